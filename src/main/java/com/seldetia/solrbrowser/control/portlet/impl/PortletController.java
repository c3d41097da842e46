package com.seldetia.solrbrowser.control.portlet.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.outlook.IOutlookController;
import com.seldetia.solrbrowser.control.portlet.IPortletController;

import java.util.List;

/**
 * The Portlet Controller check if the Portlet should display or not
 * 
 */

public class PortletController extends Controller implements IPortletController{
	private IOutlookController outlook;
	private List<String> aliasList = null;
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PortletController.class);
	/**
	 * The default prefix is the class name followed by a dot, which the key built in
	 * displayPortlet relies on.
	 */
	private String propertyPrefix = PortletController.class.getName() + ".";
	
	@Override
	public boolean displayPortlet() {
		
		// Read again on every call. With a prefix of portlet given to setPropertyPrefix, the key
		// is portlet.NO_PORTLET.OUTLOOKTABS_OPEN.
		this.aliasList      = this.getConfiguration().getList(this.propertyPrefix + "NO_PORTLET.OUTLOOKTABS_OPEN");
		
		List<String> openTabs = outlook.getOpenTab();
		
		//If one of the configured tabs is open, don't display the portlet -> return false		
		if(this.aliasList != null && openTabs != null)
			for(int i = 0; i < aliasList.size(); i++){
				for(int j = 0; j < openTabs.size(); j++) {
					if(aliasList.get(i).equals(openTabs.get(j))) {
						return false;
					}
				}
			}
		
		return true;		
	}

	public void setOutlook(IOutlookController outlook) {
		this.outlook = outlook;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		// Adds the separating dot, matching the default prefix.
		this.propertyPrefix = propertyPrefix + ".";
	}
}
