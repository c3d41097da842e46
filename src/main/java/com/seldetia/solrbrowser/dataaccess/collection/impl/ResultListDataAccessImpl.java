/*
 * Exposes one query result from an IResultProvider as a read-only list of SHIListItem. Each hit is
 * converted by SHIListItemFactory on every read, and id lookups scan that freshly built list. The
 * provider must be set before any read. The config is optional; when it carries a result key, that
 * key selects which result the provider returns. The write methods change nothing, and the query
 * state and total count also come from the provider.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.google.common.base.Optional;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.dataaccess.collection.IResultProvider;
import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.collection.util.SHIListItemFactory;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

public class ResultListDataAccessImpl extends ServerController implements ISHIListDataAccess {
	private IResultProvider provider = null;
	private SHIListConfig config = null;
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ResultListDataAccessImpl.class);
	
	public ResultListDataAccessImpl() {
		super();
	}

	/**
	 * Builds the whole converted list again through gets() and returns any item whose "id" entry
	 * equals id, or null when none matches.
	 */
	public SHIListItem get(String id) {
		List<SHIListItem> convertedResult = gets();

		Stream<SHIListItem> itemsWithId = convertedResult.stream().filter(listItem -> {
			return listItem.get("id").equals(id);
		});
		return itemsWithId.findAny().orElse(null);
	}

	/**
	 * The keyed lookup is used only when both the config and its result key are non-null;
	 * otherwise the provider's default result is read.
	 */
	private SHIQueryResults getProvidedResult() {
		if (config != null && config.getResultKey() != null) {
			return provider.getResult(config.getResultKey());
		}
		return provider.getResult();
	}

	public List<SHIListItem> gets() {
		SHIQueryResults providedResult = getProvidedResult();
		// A missing result, or one without hits, yields an immutable empty list rather than null.
		if (providedResult == null || providedResult.getHits() == null) {
			return Collections.emptyList();
		}
		List<SHIListItem> convertedResult = new LinkedList<SHIListItem>();
		// Items keep the provider's hit order, one new item per hit.
		for (SHIHitItem hitItem : providedResult.getHits()) {
			convertedResult.add(SHIListItemFactory.createFromSHIHitItem(hitItem));
		}
		return convertedResult;
	}

	// read-only, not applicable below
	public SHIListItem create(SHIListItem item) {
		return null;
	}

	public boolean update(SHIListItem item) {
		return true;
	}

	public boolean delete(String id) {
		return true;
	}

	public boolean delete(SHIListItem item) {
		return true;
	}

	public IResultProvider getProvider() {
		return provider;
	}

	public void setProvider(IResultProvider provider) {
		this.provider = provider;
	}

	/**
	 * The type is ignored, because this source holds a single result list.
	 */
	@Override
	public SHIListItem get(ListItemType type, String id) {
		return get(id);
	}

	@Override
	public List<SHIListItem> gets(ListItemType type) {
		return gets();
	}

	@Override
	public SHIListItem create(ListItemType type, SHIListItem item) {
		return null;
	}

	@Override
	public boolean update(ListItemType type, SHIListItem item) {
		return false;
	}

	@Override
	public boolean delete(ListItemType type, String id) {
		return false;
	}

	@Override
	public boolean delete(ListItemType type, SHIListItem item) {
		return false;
	}

	public SHIListConfig getConfig() {
		return config;
	}

	public void setConfig(SHIListConfig config) {
		this.config = config;
	}

	/**
	 * Comes straight from the provider; the type plays no part.
	 */
	@Override
	public int getQueryState(ListItemType type) {
		return provider.getQueryState();
	}

	@Override
	public long getTotalItemCount(ListItemType type) {
		// Counts the same result as gets(): the configured result key if set, else the provider's
		// default result; no result counts as 0.
		return Optional.fromNullable(getProvidedResult())
				.transform(r -> r.getHitCount())
				.or(0L);
	}

}
