/*
 * Lets a component receive the auth controller it should work with.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

public interface IAuthAware {

	public void setAuthController(IAuthController controller);

}
