/*
 * Supplies document id parameters: the DOCUMENT type string followed by the item's docId
 * attribute, which generate joins as type_docId.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl.idgeneration;

import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.List;

public class BasicDocumentItemIdGenerator  extends ABasicIdGenerator{

	@Override
	public List<String> getIdParameters(SHIListItem item) {
		
		// List.of throws NullPointerException if the docId attribute value is null.
		return List.of(ListItemType.DOCUMENT.get(), item.getAttributeValue("docId"));
	}
}
