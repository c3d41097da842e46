/*
 * Builds one JSON object per request and writes it to the servlet response. init must run first:
 * it replaces the JSON object and stores the response. The handle methods then put status and
 * message entries into that object, and writeToReponse serializes it once and closes the stream.
 * Because this state lives in fields, one writer instance serves one request at a time.
 */
package com.seldetia.solrbrowser.control.paramaction.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.paramaction.IServletResponseWriter;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.AuthServletStatus;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for writing json messages.
 * 
 *
 */
public class JSONServletResponseWriter implements IServletResponseWriter {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JSONServletResponseWriter.class);
	private HttpServletResponse resp;
	protected JSONObject json;
	
	
	@Override
	public void handleMissingParam(String paramName) {
		try {
			json.put("status", AuthServletStatus.ERROR);
			// Only "action" and "authId" add a message; any other name leaves just the error
			// status.
			switch (paramName) {
			case "action":
				json.put("message", 
						"Es wurde keine Aktion angegeben. Bitte übergeben Sie einen der folgenden action-Parameter:\n" +
						"\"action=login\": Es soll versucht werden den Benutzer mittels Passwort, IP oder Hashwert anzumelden.\n" +
						"\"action=ping\": Eine bestehende Anmeldung soll verlängert werden.");
				break;
			case "authId":
				json.put("status", AuthServletStatus.ERROR);
				json.put("message", "Es wurde keine AuthID angegeben. Bitte übergeben Sie die AuthID des Benutzers als Parameter.");
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			// The exception is only logged, so the JSON may hold the status without a message.
			LOGGER.error("error handling param '" + paramName+ "': " + e.getMessage());
		}
	}


	@Override
	public void init(HttpServletResponse resp) {
		// A fresh object drops every entry left from the previous request.
		json = new JSONObject();
		this.resp = resp;
	}


	@Override
	public void handleOperationSuccess(User newUser, AuthMessageList authMessages) {
		try {
			json.put("status", AuthServletStatus.OK);
		} catch (JSONException e) {
			LOGGER.error("error handling success operation: " + e.getMessage());
		}
	}


	@Override
	public void writeToReponse(Map<String, String[]> paramMap) {
		try {
			OutputStream response = resp.getOutputStream();
			String encoding = "UTF-8";
			// The first nonblank "encoding" value wins, otherwise UTF-8 is used; for example,
			// encoding=ISO-8859-1 writes the umlauts as single bytes.
			if (paramMap != null && paramMap.get("encoding") != null && !StringUtil.isNullOrEmpty(paramMap.get("encoding")[0])) {
				encoding = paramMap.get("encoding")[0];
			}
			// An unknown charset name raises UnsupportedEncodingException, which is an
			// IOException, so it is logged below and the response body stays empty.
			response.write(json.toString().getBytes(encoding));
			// Closing the stream means no later call can add output to this response.
			response.close();
			
		} catch (IOException e) {
			LOGGER.error("error writing to response: " + e.getMessage());
		}
	}


	@Override
	public void handleUnknownOperation(String actionParam) {
		try {
			json.put("status", AuthServletStatus.ERROR);
			json.put("message", "Die angegebene Aktion " +actionParam+ " wird nicht unterstützt.\n Die unterstützen Aktionen sind: \n- login \n- ping \n- logout");
		} catch (JSONException e1) {
			LOGGER.error("error handling operation '" + actionParam+ "': " + e1.getMessage());
		}
	}


	@Override
	public void handleLoginFailed(AuthMessageList lastAuthMessages) {
		try {
			json.put("status", AuthServletStatus.ERROR);
		} catch (JSONException e) {
			LOGGER.error("error handling login fail: " + e.getMessage());
		}

	}
}
