package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.ReadOnlyAuthInfoMap;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringMapAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.AuthServletStatus;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.StreamUtil;
import com.seldetia.solrbrowser.util.impl.UserMessage;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authenticates by passing request parameters over HTTP to a remote storage and reading a JSON
 * user back. It is also a servlet filter that pings that storage for the logged-in user on each
 * request.
 */
public class RemoteServletAuthenticator implements IAuthenticator, Filter {
	
	/** Default Bean Name for this Class (This Class registers itself as Filter and
	 * that is why this is needed)
	 */
	private static final String BEAN_NAME_DEFAULT = "remoteServletAuthenticator";
	/** Remote Storage Address reachable over the Interweb. */
	private String remoteStorageAddress;
	/** {@link IModelFacadeRead} to read the configuration and the parameters from. */
	private IModelFacadeRead modelFacade;
	/** Prefixed descriptor to search for the Remote Storage Address in the Configuration. */ 
	private String propertyPrefix = RemoteServletAuthenticator.class.getSimpleName();
	
	/** Variable for the Beans Name. */
	private String beanName = null;
	
	/** User this is supposed to authenticate. Only set after successful login.*/
	private User currentUser;

	/**
	 * Each configured trigger parameter found in the request leads to one remote login attempt.
	 * The first OK answer wins. Otherwise it returns null, so other authenticators can run.
	 */
	@Override
	public User authenticate(AuthMessageList authMessageList) {
    	
    	// Find Relevant Request Parameters and Pass them to the Remote Storage
		for (String paramToCheck : this.modelFacade.getConfiguration().getListEntry(
				this.propertyPrefix, PropertieEntry.REMOTE_AUTH_PARAMS_TO_CHECK)) {
			if (this.modelFacade.getParam(paramToCheck) != null) {
				// Parameters missing from the request are left out of the passed map. A name that
				// appears twice in this list makes Collectors.toMap throw IllegalStateException.
				List<String> paramsToPass = this.modelFacade.getConfiguration().getListEntry(
						this.propertyPrefix + "." + paramToCheck, PropertieEntry.REMOTE_AUTH_PARAMS_TO_PASS);
				// The pass list must contain no null entries, or this trigger parameter is
				// skipped.
				if (StreamUtil.allNotNull(paramsToPass)) {
					// Lookup address of the Remote-Storage in the configuration
					if (remoteStorageAddress == null) {
						// Read from configuration only while unset. A value given through the
						// setter is kept.
						remoteStorageAddress = this.modelFacade.getConfiguration().getStringEntry(
								this.propertyPrefix, PropertieEntry.AUTH_REMOTE_STORAGE_ADDRESS);
					}
					
					// Find Parameters
					Map<String,String> paramMap = paramsToPass.stream()
							.filter(paramKey -> this.modelFacade.getParam(paramKey) != null)
							.collect(Collectors.toMap(
							paramKey -> paramKey, paramKey -> this.modelFacade.getParam(paramKey)));
					
					// Ask for the User-Data as JSON
					String response = requestUserInformation(paramMap, authMessageList);
					
					// Form User Data and return the User
					try {
						// An empty or non-JSON response, as after a connection failure, throws
						// JSONException. That exception is only printed, and the loop goes on to
						// the next trigger parameter.
						JSONObject json = new JSONObject(response.toString());
						// Messages are added before the status check, so a rejected attempt still
						// reports them.
						unwrapAuthMessagesFromJSON(json, authMessageList);
						// must make this or return null to be able to combine authenticators
						if (!AuthServletStatus.OK.toString().equals(json.getString("status"))) {
							continue;
						} else {
							return buildUserFromJSON(json, authMessageList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Means no valid Parameters have been found
		return null;
	}
    
	/** Unwraps the {@link AuthMessageList} (<tt>authMessages</tt>) from a JSONObject.
	 * @param json the JSONObject to unwrap.
	 * @param authMessageList {@link AuthMessageList} object to store the AuthMessages to.
	 */
	private void unwrapAuthMessagesFromJSON(JSONObject json, AuthMessageList authMessageList) {
		// authMessages must be a string field holding the list as JSON text. Jackson parses that
		// text a second time and reads private fields directly.
		if (!json.has("authMessages")) return;
		try {
			String json_authMessages = json.getString("authMessages");
			ObjectMapper mapper = new ObjectMapper();
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			AuthMessageList unwrapped_authMessages = mapper.readValue(json_authMessages, AuthMessageList.class);
			authMessageList.addAll(unwrapped_authMessages);
		} catch (JSONException | IOException e) {
			e.printStackTrace();
			// Any parse failure adds one generic INTERNAL_ERROR message in place of the remote
			// ones.
			authMessageList.add(new AuthMessage("Internal Error while creating AuthMessages.",
					UserMessage.Severity.ERROR, AuthMessageIssue.INTERNAL_ERROR));
		}
	}

	/**
     * Reads the userinformation from the remote-storage.
     * 
	 * @param paramsToPass parameters to pass
	 * @param messages list to add eventuall messages to
     * @return userinformation as JSON format
     */
	@SuppressWarnings("resource")
    private String requestUserInformation(Map<String,String> paramsToPass, AuthMessageList messages) {
        // Lines are concatenated without separators. On an IO failure, whatever was read so far is
        // returned, and that may be empty.
        BufferedReader in = null;
        StringBuffer response = new StringBuffer();
        try { 
        	
        	// Collect Params to pass to Remote Storage via Http Request
        	String params = paramsToPass.keySet().stream().map(key -> {
						try {
							// Keys are passed unencoded; only values are encoded. For example,
							// {q="a b"} gives "&q=a+b". UTF-8 is always available in Java, so the
							// empty fallback is not reached.
							return "&" + key + "=" + URLEncoder.encode(paramsToPass.get(key), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							// the lambda cannot propagate the checked exception
							return "";
						}
					}).collect(Collectors.joining());
        	
        	// send a plain url to the evaluation server with the current time stamp
        	String timeStampParam = "&timeStamp=" + System.currentTimeMillis();
            // Every parameter part starts with "&", so it can follow "?action=login" directly. The
            // millisecond timestamp makes each request URL differ.
            URL remoteStorage = new URL(this.remoteStorageAddress + "?action=login" + params + timeStampParam);
            URLConnection yc = remoteStorage.openConnection();
            in = new BufferedReader(
                                    new InputStreamReader(
                                    yc.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) 
                response.append(inputLine);
            
        } catch (IOException e) { e.printStackTrace(); } 
        finally {
        	if (in != null) {
	            try { in.close(); } 
	            catch (IOException e) { e.printStackTrace(); }
        	}
        }
        return response.toString();
    }
    
    /**
     * Creates a user from the given json
     * @param json JSONObject containing the "userdata" to create the user from
     * @param messages list to add eventuall messages to
     * @return created user
     */
    private User buildUserFromJSON(JSONObject json, AuthMessageList messages) {
        // Returns null if userdata is missing, not a string, or cannot be mapped to UserImpl. Each
        // failure is only printed.
        User user = null;
        try {
        	String jsonUserdata = json.getString("userdata");
			ObjectMapper mapper = new ObjectMapper();
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			SimpleModule simpleModule = new SimpleModule();
			// map keys of the AuthInfo enums by their names
			simpleModule.addKeyDeserializer(Enum.class, new AuthInfoEnumDeserializer());
			mapper.registerModule(simpleModule);
			user = mapper.readValue(jsonUserdata, UserImpl.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // only occurs on successful login
        currentUser = user;
        
        // currentUser now holds this result, and that is null after a parse failure. A null
        // currentUser stops pings until the next login.
        return user;
    }

    public String getRemoteStorageAddress() {
		return remoteStorageAddress;
	}

	public void setRemoteStorageAddress(String remoteStorageAddress) {
		this.remoteStorageAddress = remoteStorageAddress;
	}

	public IModelFacadeRead getModelFacade() {
		return modelFacade;
	}

	public void setModelFacade(IModelFacadeRead modelFacade) {
		this.modelFacade = modelFacade;
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}
	
	/** Deserializer for Enum Classes getting their keys transformed into Strings to
	 * use as keys for Java Maps.
	 */
	private class AuthInfoEnumDeserializer extends KeyDeserializer {
		@Override
		public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException,
				JsonProcessingException {
			// Matching ignores case. The enums are tried in the order String, Int, StringList,
			// StringMap, Bool, so a name present in two of them resolves to the first. An unknown
			// key gives null.
			String key_upper = key.toUpperCase();
			for (StringAuthInfo info : StringAuthInfo.values()) {
				if (info.name().equals(key_upper)) {
					return StringAuthInfo.valueOf(key_upper);
				}
			}
			for (IntAuthInfo intInfo : IntAuthInfo.values()) {
				if (intInfo.name().equals(key_upper)) {
					return IntAuthInfo.valueOf(key_upper);
				}
			}
			for (StringListAuthInfo info : StringListAuthInfo.values()) {
				if (info.name().equals(key_upper)) {
					return StringListAuthInfo.valueOf(key_upper);
				}
			}
			for (StringMapAuthInfo info : StringMapAuthInfo.values()) {
				if (info.name().equals(key_upper)) {
					return StringMapAuthInfo.valueOf(key_upper);
				}
			}
			for (BoolAuthInfo info : BoolAuthInfo.values()) {
				if (info.name().equals(key_upper)) {
					return BoolAuthInfo.valueOf(key_upper);
				}
			}
			return null;
		}
	}
	
	/** Opens a ping connection to the remote storage for the current user's auth id. */
	private void sendPing() {
		// Pings only after this bean logged in a user whose auth infos contain AUTH_ID.
		if (currentUser != null) {
			ReadOnlyAuthInfoMap currentAuthInfos = currentUser.getAuthInfos();
			// only send Ping for true Users with an ID
			if (currentAuthInfos.contains(IntAuthInfo.AUTH_ID)) {
				int authId = currentAuthInfos.get(IntAuthInfo.AUTH_ID);
				try {
					URL remoteStorage = new URL(this.remoteStorageAddress + "?action=ping&authId=" + authId);
		            // Opening the input stream sends the request. The response body is never read.
		            remoteStorage.openConnection().getInputStream().close();
		        } catch (MalformedURLException e) { e.printStackTrace(); } 
		        catch (IOException e) { e.printStackTrace(); }
			}
		}
	}

	@Override
	public void destroy() {
		// not needed
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The bean holding currentUser is looked up by name on each request. The ping runs before
		// the chain, and its failures are only printed, so they never stop the request.
		RemoteServletAuthenticator filterBean = 
				(RemoteServletAuthenticator) JSFUtil.findBean(this.beanName,
			    (HttpServletRequest) request,
			    (HttpServletResponse) response, true);
		if (filterBean != null) {
			filterBean.sendPing();
		}
		
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		// A missing or empty beanName init parameter falls back to the default name.
		String beanName = config.getInitParameter("beanName");
		if (beanName != null && !"".equals(beanName)) { 
			this.beanName = beanName;
		} else {
			this.beanName = BEAN_NAME_DEFAULT;
		}
	}

}
