/*
 * Hands a field name to a FacetProviderController and returns its list of SHIFacetCount entries,
 * giving the view one call for a field's facet counts; setCtrl must run before getFacet.
 */
package com.seldetia.solrbrowser.view.facetelement;

import com.seldetia.solrbrowser.control.search.facetelement.impl.FacetProviderController;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;

import java.util.List;

public class FacetProviderBB
{
	private FacetProviderController ctrl;
	
	/**
	 * calls FacetProviderController control bean with the field name.
	 * @param fieldname
	 * @return
	 */
	public List<SHIFacetCount> getFacet(String fieldname)
	{
		return ctrl.getFacet(fieldname);
	}

	public FacetProviderController getCtrl()
	{
		return ctrl;
	}

	public void setCtrl(FacetProviderController ctrl)
	{
		this.ctrl = ctrl;
	}
}
