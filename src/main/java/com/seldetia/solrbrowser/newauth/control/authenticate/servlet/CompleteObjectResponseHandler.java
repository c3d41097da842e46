/*
 * Serves as both the user handler and the message handler by serialising the whole object with
 * Jackson and storing the result under "userdata" or "authMessages". The mapper reads fields of
 * any visibility and formats dates with the given pattern. A serialisation or put failure is
 * printed and leaves the key unset.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.servlet;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteObjectResponseHandler implements IUserResponseHandler, IAuthMessagesResponseHandler {

	@Override
	public void buildUserResponse(JSONObject json, User user) {
		writeObjectToJSON(json, "userdata", user);
	}

	@Override
	public void buildAuthMessagesResponse(JSONObject json, AuthMessageList authMessages) {
		writeObjectToJSON(json, "authMessages", authMessages);
	}

	private void writeObjectToJSON(JSONObject json, String key, Object value) {
		// A new mapper is built on each call, so no mapper state carries over between calls.
		ObjectMapper mapper = new ObjectMapper();
		try {
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"));
			String jsonInString = mapper.writeValueAsString(value);
			// The value is stored as a string, so a reader finds JSON text in this field and must
			// parse it again.
			json.put(key, jsonInString);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
