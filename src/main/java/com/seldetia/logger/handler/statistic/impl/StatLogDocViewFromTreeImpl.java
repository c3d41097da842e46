/*
 * Document-view record for a document opened from a tree. It stores an alias and always sets the
 * view source to "tree".
 */
package com.seldetia.logger.handler.statistic.impl;

import com.seldetia.logger.handler.statistic.interfaces.IStatLogDocViewFromTree;
import com.seldetia.logger.model.RequestInfos;

import java.util.Map;

public class StatLogDocViewFromTreeImpl extends StatLogDocViewImpl implements IStatLogDocViewFromTree {
	private final String alias;

	/**
	 * Older form with no extra info; the null becomes an empty map in the base class.
	 */
	@Deprecated
	public StatLogDocViewFromTreeImpl(String publicationName, RequestInfos requestInfos, String docId, String alias) {
		this(publicationName, requestInfos, docId, alias, null);
	}

	public StatLogDocViewFromTreeImpl(String publicationName, RequestInfos requestInfos, String docId, String alias, Map<String, Object> additionalInfos) {
		// Because from is hard-coded as "tree", the inherited getFrom always returns "tree" for
		// this class.
		super(publicationName, requestInfos, docId, "tree", additionalInfos);
		this.alias = alias;
	}

	@Override
	public String getAlias() {
		return this.alias;
	}

}
