/*
 * Builds the period for a given period key and user, or returns null.
 */
package com.seldetia.solrbrowser.newauth.control.period;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface IPeriodFactory {

	IPeriod getPeriod(String periodKey, User u);
}
