/*
 * Extends the user-name lookup with transaction control, an email existence check, inserting and
 * updating a user, and fetching one user by id or email; each write and transaction call reports
 * its outcome as a boolean.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.joomla;

import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaUserData;

public interface IEditableUserDataProvider extends IUserDataProvider {
  
  boolean beginTransaction();
  
  boolean commitTransaction();
  
  boolean rollbackTransaction();
  
  boolean isEmailExist(String email);
  
  boolean saveNewUser(JoomlaUserData userData);

  JoomlaUserData getUserById(int id);

  JoomlaUserData getUserByEmail(String email);
  
  boolean updateUser(JoomlaUserData userData);
}
