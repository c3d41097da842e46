/*
 * Lists document tab items using a supplied object factory, loads items from a text value, and
 * accepts a writable model facade.
 */
package com.seldetia.solrbrowser.control.docTab;

import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.view.docTab.IObjectFactory;

import java.util.List;

public interface IDocTabController {
	public List<IDocTabItem> getItems(IObjectFactory objectFactory);
	public void loadItems(String text);
	public void setModelFacade(IModelFacadeWrite modelConnector);
}
