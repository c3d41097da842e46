/*
 * Exposes a facet element's value and default flag to the view by forwarding each call to an
 * injected IFacetElementController, which must be set before any getter or setter is used.
 */
package com.seldetia.solrbrowser.view.facetelement;

import com.seldetia.solrbrowser.control.search.facetelement.IFacetElementController;

public class FacetElementBB
{
	private IFacetElementController controller;
	
	public void setValue(String val)
	{
		controller.setValue(val);
	}
	
	public String getValue()
	{
		return controller.getValue();
	}
	
	public boolean isDefault()
	{
		return controller.isDefault();
	}

	public IFacetElementController getController()
	{
		return controller;
	}

	public void setController(IFacetElementController controller)
	{
		this.controller = controller;
	}
}
