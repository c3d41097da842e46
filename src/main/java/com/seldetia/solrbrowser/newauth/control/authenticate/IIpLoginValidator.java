/*
 * Reports whether login by IP is possible for a list of addresses.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import java.util.List;

public interface IIpLoginValidator {

	boolean isIpLoginPossible(List<String> userIp);

}
