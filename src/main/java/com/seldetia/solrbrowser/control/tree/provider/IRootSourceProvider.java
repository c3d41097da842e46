package com.seldetia.solrbrowser.control.tree.provider;

import com.seldetia.solrbrowser.dataaccess.impl.TreeSourceItem;
import com.seldetia.solrbrowser.model.impl.ObservableProperty;

import java.util.List;

/**
 * Source provider provides a list of root nodes and a
 * {getActive}
 * For standard behaviour it returns/uses the first list element.
 * The sub children sub providers, could decide to switch the active item.
 * <p>
 * New call of the active item will use new item. No proactive refresh.
 *
 * @see IRootSourceProvider#getActive
 */
public interface IRootSourceProvider {

	/**
	 * Provides the lists of alises (rootAlias).
	 */
	public List<TreeSourceItem> getList();

	/**
	 * Set a active source by its root alias.
	 * @param id root alias of the source
	 * @return success or not found
	 */
	public boolean setActive(final String id);

	/**
	 * Clears the active setting(according to set or refresh or other children).
	 */
	public void reset();

	/**
	 * Gives access to the current active item.
	 * Initially no item is active and none is returned.
	 * @see IRootSourceProvider#getActive(boolean)
	 */
	public TreeSourceItem getActive();

	/**
	 * Gives access to the current active item.
	 * Initially no item is active and none is returned.
	 *
	 * @param withDefault
	 *			triggers a creation of the default root as a providers item,
	 *			if nothing is present. (false)
	 */
	public TreeSourceItem getActive(boolean withDefault);

	/**
	 * Updates the active root
	 * @see IRootSourceProvider#getActive(boolean)
	 */
	public default ObservableProperty<TreeSourceItem> getObservable() {
		// Each call to this default builds a fresh property, so a listener added to one result
		// never sees sets made through another; implementations that publish changes override it.
		return new ObservableProperty<>("treeSource");
	}
}
