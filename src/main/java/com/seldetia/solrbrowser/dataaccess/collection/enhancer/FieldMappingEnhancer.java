/*
 * Retypes an item to the configured type: the old type name is replaced in its id, and notesType
 * is set to the new type.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

public class FieldMappingEnhancer implements IListItemEnhancer {
	
	private String type;

	@Override
	public void enhance(SHIListItem item) {
		// replace swaps every occurrence. For example, id "note-1" with type "note" and target
		// "task" becomes "task-1".
		item.setId(item.getId().replace(item.getType().get(), this.type));
		item.getAttributes().put("notesType", new String[] {this.type});
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


}
