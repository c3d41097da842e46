/*
 * Declares one no-argument method that yields a JoomlaUserData record.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.joomla;

import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaUserData;

public interface ICurrentUserDataProvider {
  
  JoomlaUserData getCurrentUserData();
  

}
