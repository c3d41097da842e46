package com.seldetia.solrbrowser.dataaccess.collection.impl.util;

import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.link.impl.LinkItem;

/**
 * Interface for formatting a SHIListItem or LinkItem into formatted Text.
 *
 */
public interface ITextFormatter {

	String format(LinkItem item);
	
	String format(SHIListItem item);
	
}
