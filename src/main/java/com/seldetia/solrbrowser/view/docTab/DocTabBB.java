/*
 * Exposes the open document tabs to the view by asking a tab controller for them, passing an
 * EL-based bean factory so the controller can look beans up by name. The constructor creates both
 * objects, and the controller can be swapped through its setter.
 */
package com.seldetia.solrbrowser.view.docTab;

import com.seldetia.solrbrowser.control.docTab.IDocTabController;
import com.seldetia.solrbrowser.control.docTab.IDocTabItem;
import com.seldetia.solrbrowser.control.docTab.impl.DocTabController;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;

import java.util.List;

public class DocTabBB {
	
	private IObjectFactory backingBeanFactory;
	private IDocTabController docTabController;
		
	public DocTabBB(){
		backingBeanFactory = new BackingBeanFactory();
		docTabController = new DocTabController();
	}
	
	/**
	 * Read open tabs into list.
	 * 
	 * @return List of open tabs
	 */
	public List<IDocTabItem> getItems() {
		return docTabController.getItems(backingBeanFactory);
	}
	
    public IDocTabController getDocTabController() {
        return docTabController;
    }

    public void setDocTabController(IDocTabController docTabController) {
        this.docTabController = docTabController;
    }
    
    /**
     * Goes only to the controller held at call time, so a controller set afterwards through
     * setDocTabController does not receive this facade.
     */
    public void setModelFacade(IModelFacadeWrite modelFacade) {
            docTabController.setModelFacade(modelFacade);
    }
	
}
