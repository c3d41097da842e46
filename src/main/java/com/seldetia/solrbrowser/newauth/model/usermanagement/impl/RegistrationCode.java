/*
 * Mutable bean behind IRegistrationCode. Beyond the interface it adds setters for the code, the
 * multi-use flag and the java.sql.Date expiry.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.impl;

import com.seldetia.solrbrowser.newauth.model.usermanagement.IRegistrationCode;

import java.sql.Date;

public class RegistrationCode implements IRegistrationCode {

	private String registrationCode;
	/**
	 * Read through getIsValid rather than isValid, as the interface requires; it defaults to
	 * false.
	 */
	private boolean isValid;
	private boolean isMultiCode;
	private Date expiry;
	
	public String getRegistrationCode() {
		return registrationCode;
	}
	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}
	public boolean getIsValid() {
		return isValid;
	}
	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}
	public boolean isMultiCode() {
		return isMultiCode;
	}
	public void setMultiCode(boolean isMultiCode) {
		this.isMultiCode = isMultiCode;
	}
	public Date getExpiry() {
		return expiry;
	}
	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}
	
}
