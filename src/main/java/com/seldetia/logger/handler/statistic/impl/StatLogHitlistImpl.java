/*
 * Statistic record for a shown hit list. It stores the search mask name, search and facet fields,
 * intelliSearchInfos, hit count, qtime, sort expression and the full query map. Both public
 * constructors feed a protected one that also takes the record type, so a subclass can reuse every
 * field under another type.
 */
package com.seldetia.logger.handler.statistic.impl;

import com.seldetia.logger.handler.statistic.StatLogType;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogHitlist;
import com.seldetia.logger.model.RequestInfos;

import java.util.List;
import java.util.Map;

public class StatLogHitlistImpl extends AStatLogImpl implements IStatLogHitlist {
	private final String searchMaskName;
	private final List<Field> searchFields;
	private final List<Field> facetFields;
	private final List<IntelliSearchInfo> intelliSearchInfos;
	private final long hitCount;
	private final long qtime;
	private final String sortExpr;
	/**
	 * Keys map to arrays of values, so one key can hold several values.
	 */
	private final Map<String, String[]> completeQuery;

	/**
	 * Older form; both completeQuery and additionalInfos are passed as null. getCompleteQuery then
	 * returns null, while the extra-info map becomes empty in the base class.
	 */
	@Deprecated
	public StatLogHitlistImpl(String publicationName, RequestInfos requestInfos, String searchMaskName, List<Field> searchFields, List<Field> facetFields, List<IntelliSearchInfo> intelliSearchInfos, long hitCount, long qtime, String sortExpr) {
		this(StatLogType.HITLIST, publicationName, requestInfos, searchMaskName, searchFields, facetFields, intelliSearchInfos, hitCount, qtime, sortExpr, null, null);
	}

	public StatLogHitlistImpl(String publicationName, RequestInfos requestInfos, String searchMaskName, List<Field> searchFields, List<Field> facetFields, List<IntelliSearchInfo> intelliSearchInfos, long hitCount, long qtime, String sortExpr, Map<String, String[]> completeQuery, Map<String, Object> additionalInfos) {
		// Public form with the type fixed to HITLIST.
		this(StatLogType.HITLIST, publicationName, requestInfos, searchMaskName, searchFields, facetFields, intelliSearchInfos, hitCount, qtime, sortExpr, completeQuery, additionalInfos);
	}

	/**
	 * Subclasses call this form to pick the type; for example, StatLogDocViewFromHitlistImpl
	 * passes DOCVIEW.
	 */
	protected StatLogHitlistImpl(StatLogType type, String publicationName, RequestInfos requestInfos, String searchMaskName, List<Field> searchFields, List<Field> facetFields, List<IntelliSearchInfo> intelliSearchInfos, long hitCount, long qtime, String sortExpr, Map<String, String[]> completeQuery, Map<String, Object> additionalInfos) {
		super(type.toString(), publicationName, requestInfos, additionalInfos);
		// Lists and maps are stored as given, without null checks or copies, so the getters return
		// the caller's own objects.
		this.searchMaskName = searchMaskName;
		this.searchFields = searchFields;
		this.facetFields = facetFields;
		this.intelliSearchInfos = intelliSearchInfos;
		this.hitCount = hitCount;
		this.qtime = qtime;
		this.sortExpr = sortExpr;
		this.completeQuery = completeQuery;
	}

	@Override
	public String getSearchMaskName() {
		return this.searchMaskName;
	}

	@Override
	public List<Field> getSearchFields() {
		return this.searchFields;
	}

	@Override
	public List<Field> getFacetFields() {
		return this.facetFields;
	}

	@Override
	public List<IntelliSearchInfo> getIntelliSearchInfos() {
		return this.intelliSearchInfos;
	}

	@Override
	public long getHitCount() {
		return this.hitCount;
	}

	@Override
	public long getQtime() {
		return this.qtime;
	}

	@Override
	public String getSortExpr() {
		return this.sortExpr;
	}

	@Override
	public Map<String, String[]> getCompleteQuery() {
		return this.completeQuery;
	}

}
