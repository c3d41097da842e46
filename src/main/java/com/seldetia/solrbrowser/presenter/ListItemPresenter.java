/*
 * Renders a selected list item to a string by delegating entirely to the template handler injected
 * through setTemplateHandler. That handler must be set before present is called.
 */
package com.seldetia.solrbrowser.presenter;

import com.seldetia.solrbrowser.control.tree.ITemplateHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

public class ListItemPresenter {
	
	private ITemplateHandler<SHIListItem> templateHandler;
	
	public String present(SHIListItem selection) {
		return templateHandler.getEntry(selection);
	}

	
	public ITemplateHandler<SHIListItem> getTemplateHandler() {
		return templateHandler;
	}

	
	public void setTemplateHandler(ITemplateHandler<SHIListItem> templateHandler) {
		this.templateHandler = templateHandler;
	}

}
