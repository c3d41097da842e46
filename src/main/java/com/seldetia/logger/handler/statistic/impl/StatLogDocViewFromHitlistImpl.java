/*
 * Document-view record opened from a hit list. It copies the whole search context of an existing
 * IStatLogHitlist into a new record, then adds the document id, a source label and the clicked hit
 * position.
 */
package com.seldetia.logger.handler.statistic.impl;

import com.seldetia.logger.handler.statistic.StatLogType;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogDocViewFromHitlist;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogHitlist;
import com.seldetia.logger.model.RequestInfos;

import java.util.Map;

public class StatLogDocViewFromHitlistImpl extends StatLogHitlistImpl implements IStatLogDocViewFromHitlist {
	private final String docId;
	private final String from;
	private final long hitClickPos;

	/**
	 * Older form with no extra info; the null becomes an empty map in the base class.
	 */
	@Deprecated
	public StatLogDocViewFromHitlistImpl(IStatLogHitlist logHitlist, RequestInfos requestInfos, String docId, String from, long hitClickPos) {
		this(logHitlist, requestInfos, docId, from, hitClickPos, null);
	}

	public StatLogDocViewFromHitlistImpl(IStatLogHitlist logHitlist, RequestInfos requestInfos, String docId, String from, long hitClickPos, Map<String, Object> additionalInfos) {
		// The protected superclass constructor is used so that the type is DOCVIEW, not HITLIST.
		// Publication name and search values come from logHitlist, while requestInfos comes from
		// the current call. Lists and maps are shared by reference, and a null logHitlist throws
		// NullPointerException.
		super(StatLogType.DOCVIEW,
				logHitlist.getPublicationName(),
				requestInfos,
				logHitlist.getSearchMaskName(),
				logHitlist.getSearchFields(),
				logHitlist.getFacetFields(),
				logHitlist.getIntelliSearchInfos(),
				logHitlist.getHitCount(),
				logHitlist.getQtime(),
				logHitlist.getSortExpr(),
				logHitlist.getCompleteQuery(),
				additionalInfos);
		this.docId = docId;
		this.from = from;
		this.hitClickPos = hitClickPos;
	}

	@Override
	public String getDocId() {
		return this.docId;
	}

	@Override
	public String getFrom() {
		return this.from;
	}

	@Override
	public long getHitClickPos() {
		return this.hitClickPos;
	}

}
