/*
 * Data access contract for saving a user's list of portlet containers and later restoring them,
 * for the same user, as a portlet state.
 */
package com.seldetia.solrbrowser.control.portlet.provider.access;

import com.seldetia.solrbrowser.dataaccess.IDataAccess;
import com.seldetia.solrbrowser.model.portlet.PortletContainer;
import com.seldetia.solrbrowser.model.portlet.PortletState;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.util.List;

public interface IPortletPersistenceAccess extends IDataAccess {

	public void persist(List<PortletContainer> container, User user);

	public PortletState restorePortletState(User user);
	
}
