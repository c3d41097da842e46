/*
 * Resolves the period that applies to a user and the notification text shown for it.
 */
package com.seldetia.solrbrowser.newauth.control.period;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface IPeriodController {

	IPeriod getCurrentPeriod(User u);
	String getCurrentPeriodNotification(User u);
}
