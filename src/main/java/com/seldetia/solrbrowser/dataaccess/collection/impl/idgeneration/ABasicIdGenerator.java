/*
 * Builds a list item id by joining the parameters a subclass supplies with underscores, so
 * parameters a, b and c give "a_b_c" and an empty list gives an empty string.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl.idgeneration;

import com.seldetia.solrbrowser.core.collection.IListItemIdGenerator;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.List;
import java.util.stream.Collectors;

public abstract class ABasicIdGenerator implements IListItemIdGenerator{

	@Override
	public String generate(SHIListItem item) {
		
		return getIdParameters(item).stream().collect(Collectors.joining("_"));
		
	}
	
	public abstract List<String> getIdParameters(SHIListItem item);
}
