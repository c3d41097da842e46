/*
 * Writes a marker map of strings and reads a user's marker back as an object-valued map.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.util.Map;

public interface ILoginMarkerWriter {

	void writeMarker(Map<String, String> marker);
	Map<String,Object> getMarker(User user);

}
