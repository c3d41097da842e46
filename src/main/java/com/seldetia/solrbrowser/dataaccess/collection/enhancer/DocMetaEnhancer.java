/*
 * Copies selected metas of a referenced document onto a list item. It reads two things from
 * configuration: the attribute key that holds the document id, and the list of meta names. For
 * items that carry that key, it loads all metas of the document through the meta controller. It
 * then writes each configured meta as a string array attribute, replacing any attribute of the
 * same name.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.List;
import java.util.Map;

public class DocMetaEnhancer extends Controller implements IListItemEnhancer {
	
	private boolean initialized = false;
	private List<String> metasToAdd;
	private String srcKey;
	private IMetaController metaController;
	
	@Override
	public void enhance(SHIListItem item) {
	    if(!initialized){
	        init();
	    }
	    // Items without the source attribute are left unchanged, and no meta lookup happens for
	    // them.
	    if(item.getAttributes().containsKey(srcKey)){
	        String docId = item.getAttributeValue(srcKey);
	        Map<String, List<String>> metas = metaController.getAllMetas(docId);
	        for(String meta:metasToAdd){
	            // A document that is not found, or lacks a configured meta, leaves that meta unset.
	            if(metas != null && metas.get(meta) != null){
	                // Each meta's value list becomes an array of the same length and order.
	                item.getAttributes().put(meta, metas.get(meta).toArray(new String[metas.get(meta).size()]));
	            }
	        }
	    }

	}
	private void init() {
	    srcKey = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.DOC_META_ENHANCER_SRC_KEY);
        metasToAdd = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.DOC_META_ENHANCER_METAS_TO_ADD);
	}

	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}

}
