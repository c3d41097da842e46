/*
 * Declares the base read operation: finding user records by user name, returned as a list because
 * a name may match several rows.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.joomla;

import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaUserData;

import java.util.List;

public interface IUserDataProvider {
  
  List<JoomlaUserData> getUserDataByUserName(String userName);

}
