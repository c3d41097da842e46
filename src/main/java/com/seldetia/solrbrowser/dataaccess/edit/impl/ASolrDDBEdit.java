/*
 * Routes document inserts and deletes to the configured data providers that can edit, picking them
 * once, on the first edit call, from the inherited provider list. Inserts and deletes try those
 * providers in list order and stop at the first one that reports success, returning false if none
 * does. Deleting by source strings wraps them into one NodeItem and reuses the node-based delete.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.edit.IDDBEdit;
import com.seldetia.solrbrowser.dataaccess.edit.NodeItem;
import com.seldetia.solrbrowser.dataaccess.impl.DDBAccessImpl;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;
import com.seldetia.solrbrowser.dataprovider.edit.IDataProviderEdit;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ASolrDDBEdit extends DDBAccessImpl implements IDDBEdit {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ASolrDDBEdit.class);
	// the configured IDataProviders that also support editing
	private List<IDataProviderEdit> dataProvidersEdit = null;
	/**
	 * Makes the filtering run once, so providers added to the inherited list later are not picked
	 * up.
	 */
	private boolean editProvidersCollected = false;


	@Override
	public boolean insertDocument(InputStream binary, String id) {
		return insertDocument(binary, id, FileUtil.getFileName(id));
	}


	@Override
	public boolean insertDocument(InputStream binary, String id, String filename) {
		if (!setDataProvidersEdit()) {
			LOGGER.fatal("No Compatible Dataproviders for IDataProviderEdit are set");
			return false;
		}
		boolean result = false;// Anything SAVED
		// The loop condition stops at the first provider returning true, so at most one provider
		// stores the document.
		for (Iterator<IDataProviderEdit> iterator = dataProvidersEdit.iterator(); iterator.hasNext() && !result; ) {
			result = iterator.next().insertDocument(binary, id, filename);
		}
		return result;
	}


	@Override
	public boolean deleteDocument(List<NodeItem> nodes) {
		if (!setDataProvidersEdit()) {
			LOGGER.fatal("No Compatible Dataproviders for IDataProviderEdit are set");
			return false;
		}
		for (IDataProviderEdit component : dataProvidersEdit) {
			if (component.deleteDocuments(nodes)) {
				return true;
			}
		}
		return false;
	}


	@Override
	public boolean deleteDocument(Collection<String> srcs) {
		List<NodeItem> nodes = new ArrayList<NodeItem>();
		List<String> srcToDelete = new ArrayList<String>();

		for (String src : srcs) {
			srcToDelete.add(src);
		}

		// Only the source list is filled; the other three NodeItem arguments are null.
		NodeItem item = new NodeItem(null, null, null, srcToDelete);
		nodes.add(item);
		return deleteDocument(nodes);
	}


	private boolean setDataProvidersEdit() {
		if (getDataProviders() != null && !editProvidersCollected) {
			dataProvidersEdit = new ArrayList<IDataProviderEdit>();
			for (IDataProvider provider : getDataProviders()) {
				if (provider instanceof IDataProviderEdit) {
					dataProvidersEdit.add((IDataProviderEdit) provider);
				}
			}
			editProvidersCollected = true;
		}
		// An empty list still counts as set and returns true; false only means the providers were
		// never collected.
		if (dataProvidersEdit == null) {
			return false;
		}
		return true;
	}
}
