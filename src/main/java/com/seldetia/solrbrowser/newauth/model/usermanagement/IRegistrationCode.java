/*
 * Describes a registration code with a multi-use flag, a java.sql.Date expiry and a validity flag
 * that can be set.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement;

import java.sql.Date;

public interface IRegistrationCode {

	public String getRegistrationCode();
	
	public boolean isMultiCode();

	public Date getExpiry();
	
	public boolean getIsValid();
	
	public void setIsValid(boolean isValid);

}
