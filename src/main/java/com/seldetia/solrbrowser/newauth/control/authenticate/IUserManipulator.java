/*
 * A hook that changes an editable user in place.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser;

public interface IUserManipulator {
	
	public void manipulateUser(EditableUser user);

}
