/*
 * Writes a user's login result into a JSON response object. A status of ERROR already present
 * leaves the object untouched. Otherwise a null user gives DENIED with a failure message, a user
 * whose EXPIRED flag is true gives EXPIRED with a message, and any other user gives OK. For any
 * user the auth id, salutation, last name and access type are then added, and a JSONException
 * replaces status and message with ERROR.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.servlet;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.AuthServletStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicUserResponseHandler implements IUserResponseHandler {

	@Override
	public void buildUserResponse(JSONObject json, User user) {
		try {
			// A missing or JSON-null status skips the ERROR comparison.
			if (!json.isNull("status")) {
				if (AuthServletStatus.ERROR.equals(json.get("status"))) {
					return;
				}
			}
		
		if (user != null) {
			// A user with no EXPIRED entry is treated as not expired.
			if (user.getAuthInfos().contains(BoolAuthInfo.EXPIRED)) {
				if (user.getAuthInfos().get(BoolAuthInfo.EXPIRED)) {
					json.put("status", AuthServletStatus.EXPIRED);
					json.put("message", "Registrierungscode abgelaufen.");
				} else {
					json.put("status", AuthServletStatus.OK);
				}
			} else {
				json.put("status", AuthServletStatus.OK);
			}
		} else {
			json.put("status", AuthServletStatus.DENIED);
			json.put("message", "Login fehlgeschlagen.");
		}
		if (user != null) {
			json.put("authId", user.getAuthInfos().get(IntAuthInfo.AUTH_ID));
			json.put("salutation", user.getAuthInfos().get(StringAuthInfo.SALUTATION));
			json.put("lastname", user.getAuthInfos().get(StringAuthInfo.LAST_NAME));
			json.put("accesstype", user.getAuthInfos().get(StringAuthInfo.ACCESSTYPE));
		}
		} catch (JSONException e) {
			try {
				json.put("status", AuthServletStatus.ERROR);
				json.put("message", "Ein Fehler beim Erstellen der Antwort ist aufgetreten.");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
