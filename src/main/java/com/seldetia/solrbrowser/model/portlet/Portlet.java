package com.seldetia.solrbrowser.model.portlet;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * One portlet of a {@link PortletContainer}: its id and whether it is shown expanded.
 */
public class Portlet {

	private String id;

	/**
	 * Written as a JSON string ("true"/"false"), the form the stored layout is read back in.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING)
	private boolean expanded;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * A layout lacking "expanded" leaves the false default, so the portlet shows collapsed.
	 */
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
