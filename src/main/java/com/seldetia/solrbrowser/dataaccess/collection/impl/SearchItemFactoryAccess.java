/*
 * Supplies the search-history specifics to ASHIListFactoryAccess. It builds a new item from the
 * model facade's current parameters, shaped by the configured item schema, and requires the
 * USE_SEARCH_HISTORY permission. It tags items as SEARCH and provides a default id generator that
 * shares this object's auth controller.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.core.collection.IListItemIdGenerator;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.dataaccess.collection.impl.idgeneration.PersistableSearchItemIdGenerator;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.collection.util.SHIListItemFactory;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class SearchItemFactoryAccess extends ASHIListFactoryAccess {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SearchItemFactoryAccess.class);
	
	@Override
	protected SHIListItem createBaseItem(SHIListConfig config) {
		return SHIListItemFactory.createFromParams(getModelFacade().getCurrentParams(), config.getItemSchema());
	}
	
	@Override
	protected boolean checkAuthorization() {
		return getAuthController().authorize(AuthAction.USE_SEARCH_HISTORY);
	}
	
	/**
	 * Answers false only when "search" is null or empty and StringUtil.getBoolean, with false as
	 * its default, does not read "extendedSearch" as true; for example, an empty search with
	 * extendedSearch "true" still answers true.
	 */
	@Override
	public boolean shouldCreate() {
		String query = getParam("search");
		String extendedSearch = getParam("extendedSearch");
		
		if (StringUtil.isNullOrEmpty(query) && !StringUtil.getBoolean(extendedSearch, false)) {
			return false;
		}
		return true;
	}
	
	@Override
	public ListItemType getItemType() {
		return ListItemType.SEARCH;
	}

	@Override
	protected IListItemIdGenerator getDefaultIdGenerator() {
		// The generator needs the auth controller, so it is set before the generator is returned.
		PersistableSearchItemIdGenerator generator = new PersistableSearchItemIdGenerator();
		generator.setAuthController(getAuthController());
		return generator;
	}

}
