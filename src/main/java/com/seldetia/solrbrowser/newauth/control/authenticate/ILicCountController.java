/*
 * Pairs blocking and unblocking a license for a user; only blocking reports a result.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface ILicCountController {
	
	public boolean blockLicense(User user);
	public void unblockLicense(User user);

}
