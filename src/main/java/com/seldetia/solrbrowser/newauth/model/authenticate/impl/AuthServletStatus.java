/*
 * Declares four status constants, OK, DENIED, ERROR and EXPIRED, which carry no data.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate.impl;

public enum AuthServletStatus {
	OK,
	DENIED,
	ERROR,
	EXPIRED
}
