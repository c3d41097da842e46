package com.seldetia.solrbrowser.control.autosuggest.structured;

import com.seldetia.solrbrowser.control.autosuggest.IAutosuggestController;
import com.seldetia.solrbrowser.model.autosuggest.IAutosuggestItem;

import java.util.List;

public interface IStructuredAutosuggestController extends IAutosuggestController {

	/**
	 * return all accumulated {@link IAutosuggestItem}'s 
	 * 
	 * @return list of {@link IAutosuggestItem}'s, can be null
	 */
	List<IAutosuggestItem> getAutosuggestItems();
	
	/**
	 * set new {@link IAutosuggestItem}'s to control
	 * @param items the new autosuggest item's
	 */
	void setAutosuggestItems(List<IAutosuggestItem> items);
	
	/**
	 * add one {@link IAutosuggestItem} to control
	 * @param item	the new autosuggest item
	 */
	void addAutosuggestItem(IAutosuggestItem item);
	
	/**
	 * remove one {@link IAutosuggestItem} from control
	 * @param item	the autosuggest item to remove
	 */
	void removeAutosuggestItem(IAutosuggestItem item);
	
	/**
	 * Upper bound on how many suggestions get rendered; the implementation allows a "limit"
	 * request parameter to override its configured value.
	 */
	int getRenderLimit();
	
	/**
	 * Upper bound on how many document entries may follow one facet entry.
	 */
	int getDocumentRenderLimit();
	
}
