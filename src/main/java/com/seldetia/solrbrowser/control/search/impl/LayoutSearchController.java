/*
 * Reads page-layout data from the CDP tree: the column aliases below a layout alias, the entries
 * of a column, the document id behind a cargo node, and the navbar children.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;

import java.util.List;

public class LayoutSearchController extends CDPSearchController {

	private ITree cdpAccess;
   
	public List<String> getLayoutColumns(String alias) {
		// cdpAccess is set here and in getNavbarEntries, so the other methods throw NullPointerException until
		// one of them has been called.
		cdpAccess =(ITree)getDataAccessObject(DataAccessTypes.CDP);
		ShiLoggerFactory.getLogger(LayoutSearchController.class).info(cdpAccess.toString());
		return cdpAccess.getDirectChildAliasses(alias);
	}
	
	public List<ITreeNodeData> getLayoutColumnEntries(String columnAlias) {
		 // The column node's level is passed on so the tree returns the children at that depth.
		 ITreeNodeData columnNode = cdpAccess.getNode(columnAlias);
		return cdpAccess.getChildrenOf(columnAlias, columnNode.getLevel()); //returns all cargos
	}

	public String getSrcForCargo(String cargo) {
		return cdpAccess.getNode(cargo).getDocID();
	}
	
	public List<ITreeNodeData> getNavbarEntries() {
		if (cdpAccess == null) {
			// Falls back to the cached CDP access from getTreeAccess when getLayoutColumns has not
			// yet set the field.
			cdpAccess = getTreeAccess();
		}
		// Navbar entries are the children of the node aliased "navbar" at level 1.
		return cdpAccess.getChildrenOf("navbar", 1);
	}
	

	
}
