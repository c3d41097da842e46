package com.seldetia.solrbrowser.view.facetelement;

import com.seldetia.solrbrowser.control.search.facetelement.impl.MultiLevelFacetProviderController;
import com.seldetia.solrbrowser.model.search.facetelement.impl.FacetOptionDisplayItem;

import java.util.Set;

/**
 * Backing bean for multi-level facets; each getter returns the controller's set as is, so the
 * controller must be injected before the view reads it.
 */
public class MultiLevelFacetProviderBB
{
	private MultiLevelFacetProviderController controller;
	
	/**
	 * gets the possible facet options as a Set Collection of FacetOptionDisplayitems..
	 * @return
	 * a Set Collection of FacetOptionDisplayitems.
	 */
	public Set<FacetOptionDisplayItem> getFacetOptions()
	{
		// Returns every selectable facet option held by the controller.
		return controller.getFacetOptions();
	}
	
	/**
	 * returns the possible Selected Options as a Set Collection.
	 * @return
	 * Set Collection of FacetOptions.
	 */
	public Set<FacetOptionDisplayItem> getSelectedOptions()
	{
		return controller.getSelectedOptions();
	}
	
	/**
	 * returns the Selected Filter Options as a Set Collection.
	 * @return
	 * Set Collection of SelectedFilters.
	 */
	public Set<FacetOptionDisplayItem> getSelectedFilters()
	{
		// Returns the filter options the controller reports as selected, separate from
		// getSelectedOptions.
		return controller.getSelectedFilters();
	}

	public MultiLevelFacetProviderController getController()
	{
		return controller;
	}

	public void setController(MultiLevelFacetProviderController controller)
	{
		this.controller = controller;
	}
}
