/*
 * Answers servlet requests whose parameters arrive encrypted, and always writes exactly one JSON
 * object back to the response. handleRequest creates the parameter decipherer on first use, and
 * handleAction then branches on the "action" parameter to login, logout or ping. Each of these
 * fills the shared JSONObject with a "status" and, where needed, a "message", an authId and user
 * details. Login goes to the injected auth controller, while ping and logout work on authIds held
 * by the injected storage handler, so both collaborators must be set before the first request.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthServletController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IStorageHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutInfo;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.AuthServletStatus;
import com.seldetia.solrbrowser.view.paramcontainer.impl.ParamContainerBB;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This controller handles AuthServlet-Requests and
 * forwards them to the underlying components
 * the resulting data is packaged as a JSON-Object
 * and is then written to the ServletResponse.
 * Additionally this class takes care of decrypting
 * the encrypted request parameters.
 *
 */
public class AuthServletController extends Controller implements IAuthServletController{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ParamContainerBB.class);
	/**
	 * Maximum age in milliseconds of a deciphered timeStamp; with 5000, a stamp sent 3000 ms ago
	 * passes and one sent 6000 ms ago fails.
	 */
	private long threshold = 5000;  //threshold (in milliseconds) that is allowed for waiting incoming (encypted and timestamped) request

	/**
	 * Holds the authIds of active logins; ping looks them up and refreshes them, and logout
	 * removes them.
	 */
	private IStorageHandler<User, ITimed<User>> storageHandler; //the underlying components are modeled as fields
	private IAuthController authController;
	/**
	 * Created on the first handleRequest call and then reused for every later request on this
	 * instance.
	 */
	private ParamCypherController enhancer;

	/**
	 * The JSON object is filled in place by handleAction and serialized afterwards, so every
	 * branch must have put its status before writeOutput runs.
	 */
	@Override
	public void handleRequest(final Map<String, String[]> paramMap, final HttpServletResponse resp){

		JSONObject json = new JSONObject();
		
		// Needs getModelFacade() to return a usable facade by the first request, because the
		// decipherer is bound to it once and never rebound.
		if(enhancer == null){
			enhancer = new ParamCypherController();
			enhancer.setModelFacade(getModelFacade());
		}
		
		handleAction(paramMap, json);
		
		writeOutput(resp, json); 
	}
	
	/**
	 * Accepts an md5 parameter only when no password parameter comes with it, and only if the md5
	 * value deciphers without an exception.
	 */
	private boolean validMd5(Map<String, String[]> paramMap) {
		
		if(paramMap.containsKey("md5")){
				if(paramMap.containsKey("password")){ 
					return false;
				} else {
					String md5Param = paramMap.get("md5")[0];
					return isValidMd5(md5Param);
				} 
			} 
		return false;
	}
	
	/**
	 * The deciphered value is discarded; passing means only that decryption did not throw.
	 */
	private boolean isValidMd5(String md5) {
		try {
			enhancer.decypherParam(md5);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Only the first value of a repeated timeStamp parameter is checked.
	 */
	private boolean validTimestamp(Map<String, String[]> paramMap) {
		if(paramMap.containsKey("timeStamp")){
			String timestampParam = paramMap.get("timeStamp")[0];
			return isValid(timestampParam);
		} else return false;
	}
	
	/**
	 * Deciphers the stamp, parses it as epoch milliseconds and compares its age with threshold; a
	 * decryption failure yields false.
	 */
	private boolean isValid(String timeStamp){
		try {
			String decypheredStamp = enhancer.decypherParam(timeStamp);
			long sentTime = Long.parseLong(decypheredStamp);
			return (System.currentTimeMillis() - sentTime < threshold);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void writeTimestampError(JSONObject json) {
 		try {
			json.put("status", AuthServletStatus.ERROR);
 			json.put("message", "Dieser Link ist nicht mehr gültig.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first "action" value counts; an unknown action gets an ERROR listing the supported
	 * ones.
	 */
	private void handleAction(Map<String, String[]> paramMap, JSONObject json) {
		String actionParam;
		if(paramMap.containsKey("action")){
			actionParam = paramMap.get("action")[0];
			switch(actionParam) {
			case "login": {
				// Login is attempted when either check passes; md5 is tried first, so timeStamp is
				// only deciphered if md5 fails.
				if(validMd5(paramMap) 
					|| validTimestamp(paramMap)){
					doLogin(json);
				} else {
					writeTimestampError(json);
				}
				
				break;
			}
			case "logout":{
				doLogout(paramMap, json);
				break;
			}
			case "ping": {
				doPing(paramMap, json);
				break;
			}
			default: {
				generateUnsupportedActionMessage(json, actionParam);
				break;
			}
			
			}
		} else {
			// With no action parameter, the request is answered with ERROR and a usage text.
			try {
				json.put("status",  AuthServletStatus.ERROR);
				json.put("message", "Es wurde keine Aktion angegeben. Bitte übergeben Sie einen der folgenden action-Parameter:\n" +
																		"\"action=login\": Es soll versucht werden den Benutzer mittels Passwort, IP oder Hashwert anzumelden.\n" +
																		"\"action=ping\": Eine bestehende Anmeldung soll verlängert werden.");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void generateUnsupportedActionMessage(JSONObject json, String actionParam) {
		try {
			json.put("status",  AuthServletStatus.ERROR);
			json.put("message", "Die angegebene Aktion " + actionParam + " wird nicht unterstützt.\n"
														+ " Die unterstützen Aktionen sind: \n"
														+ "- login \n"
														+ "- ping \n"
														+ "- logout");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Extends an existing login: the deciphered authId is parsed as an int and answered with OK if
	 * the storage handler still has it, otherwise DENIED.
	 */
	private void doPing(Map<String, String[]> paramMap, JSONObject json) {
		String authIdParam = null;
		int id;
		if(paramMap.containsKey("authId")){
			authIdParam = paramMap.get("authId")[0];
			
			try {
				// If deciphering throws, authIdParam keeps its raw value and is parsed as it
				// stands.
				authIdParam = enhancer.decypherParam(authIdParam);
			} catch (IllegalBlockSizeException e1) {
				e1.printStackTrace();
			} catch (BadPaddingException e1) {
				e1.printStackTrace();
			}	
			
			id = Integer.parseInt(authIdParam);
			// update is called only after find succeeds, so an expired id is reported as DENIED
			// rather than recreated.
			if(storageHandler.find(id)){ // object is still here
				storageHandler.update(id); 
				try {
					json.put("status",  AuthServletStatus.OK);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {		
					json.put("status",  AuthServletStatus.DENIED);
					json.put("message", "Die angegebene AuthId wurde nicht gefunden. Der User wurde abgemeldet.");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				json.put("status",  AuthServletStatus.ERROR);
				json.put("message", "Es wurde keine AuthID angegeben. Bitte übergeben Sie die AuthID des Benutzers als Parameter.");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A login counts as successful only if the user returned by the auth controller carries an
	 * AUTH_ID.
	 */
	private void doLogin(JSONObject json) {
		authController.authenticate();
		User newUser = authController.getCurrentUser();
		if(!newUser.getAuthInfos().contains (IntAuthInfo.AUTH_ID)){
			try {
				// A null message list gives "Login fehlgeschlagen"; a non-null list sets a message
				// only for a LICCOUNT_EXCEEDED issue, so other failures get DENIED without a
				// message.
				if(authController.getLastAuthMessages() != null){
					AuthMessageList messages = authController.getLastAuthMessages();
					for(AuthMessage message : messages){
						if(message.getIssue().equals (AuthMessageIssue.LICCOUNT_EXCEEDED)){
							json.put("message", "Lizenzanzahl überschritten.");
						}
					}
				} else {
					json.put("message", "Login fehlgeschlagen.");
				}
				json.put("status",  AuthServletStatus.DENIED);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else{
			buildUserJSON(json, newUser);
		}
	}

	/**
	 * Removes the deciphered authId from storage and logs out the current user as USER_TRIGGERED,
	 * then answers OK in either case.
	 */
	private void doLogout(Map<String, String[]> paramMap, JSONObject json) {
		String authIdParam = null;
		int id;
		if(paramMap.containsKey("authId")){
			authIdParam = paramMap.get("authId")[0];
			
			try {
				authIdParam = enhancer.decypherParam(authIdParam);
			} catch (IllegalBlockSizeException e1) {
				e1.printStackTrace();
			} catch (BadPaddingException e1) {
				e1.printStackTrace();
			}
			id = Integer.parseInt(authIdParam);
			storageHandler.remove(id);
			authController.logout(new LogoutInfo(LogoutReason.USER_TRIGGERED));
			try {
				json.put("status",  AuthServletStatus.OK);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				json.put("status",  AuthServletStatus.ERROR);
				json.put("message", "Keine AuthId angegeben. Logout nicht erfolgt.");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds nothing if the JSON already holds an ERROR status; coming from doLogin the object is
	 * still empty, so the status check passes.
	 */
	private void buildUserJSON(JSONObject json, User user) {
		try {
			if(json.isNull("status") || !AuthServletStatus.ERROR.equals(json.get("status"))){
				if(authController.getCurrentUser() != null){
					// An EXPIRED flag set to true gives status EXPIRED, while a missing or false
					// flag gives OK; the authId and name fields are added in every case.
					if(authController.getCurrentUser().getAuthInfos().contains(BoolAuthInfo.EXPIRED)){
						if(authController.getCurrentUser().getAuthInfos().get(BoolAuthInfo.EXPIRED)){
							json.put("status", AuthServletStatus.EXPIRED);
							json.put("message", "Registrierungscode abgelaufen.");
						} else {
							json.put("status", AuthServletStatus.OK);
						}
					} else { 
						json.put("status", AuthServletStatus.OK);
					}
				} else{
					// A null current user still gets the authId and name fields from the user
					// passed in.
					json.put("status", AuthServletStatus.DENIED);
					json.put("message", "Login fehlgeschlagen.");
				}
				json.put("authId", user.getAuthInfos().get(IntAuthInfo.AUTH_ID));
				
				json.put("salutation", user.getAuthInfos().get(StringAuthInfo.SALUTATION));
				json.put("lastname", user.getAuthInfos().get(StringAuthInfo.LAST_NAME));
				json.put("accesstype", user.getAuthInfos().get(StringAuthInfo.ACCESSTYPE));
			}
			
		} catch (JSONException e) {
			// Any JSON failure while building replaces status and message with a generic ERROR,
			// even if some user fields were already written.
			try {
				json.put("status", AuthServletStatus.ERROR);
				json.put("message", "Ein Fehler beim Erstellen der Antwort ist aufgetreten.");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Writes the JSON as UTF-8 bytes and closes the stream, so nothing else can be written to this
	 * response afterwards.
	 */
	private void writeOutput(HttpServletResponse resp, final JSONObject json) {
		try {
			OutputStream response = resp.getOutputStream();
			
			response.write(json.toString().getBytes("UTF-8"));
			
			response.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	 
	public IStorageHandler<User, ITimed<User>> getStorageHandler() {
		return storageHandler;
	}

	public void setStorageHandler(final IStorageHandler<User, ITimed<User>> storageHandler) {
		this.storageHandler = storageHandler;
	}

	public IAuthController getAuthController() {
		return authController;
	}

	public void setAuthController(final IAuthController authController) {
		this.authController = authController;
	}


	public long getThreshold() {
		return threshold;
	}

	public void setThreshold(final long threshold) {
		this.threshold = threshold;
	}
}
