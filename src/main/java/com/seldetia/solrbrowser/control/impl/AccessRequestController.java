package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.control.IAccessRequestController;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.model.impl.UserGroup;

/**
 * Klasse zum Prüfen von Zugriffsberechtigungen auf die <code>Solr Index
 * Suchoberfläche</code>.
 *
 */
public class AccessRequestController extends ServerController implements IAccessRequestController {

	/**
	 * Every action is denied, whatever the action or user group.
	 */
	@Override
	public boolean isActionAllowed(String action, UserGroup userGroup) {
		// Aktionen werden grundsätzlich nicht erlaubt.
		return false;
	}

}
