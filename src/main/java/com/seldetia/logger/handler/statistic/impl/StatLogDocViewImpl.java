/*
 * Statistic record for viewing a document. It stores the document id and a free-form source label,
 * and its type is fixed to DOCVIEW.
 */
package com.seldetia.logger.handler.statistic.impl;

import com.seldetia.logger.handler.statistic.StatLogType;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogDocView;
import com.seldetia.logger.model.RequestInfos;

import java.util.Map;

public class StatLogDocViewImpl extends AStatLogImpl implements IStatLogDocView {
	private final String docId;
	private final String from;

	/**
	 * Older form with no extra info; the null becomes an empty map in the base class.
	 */
	@Deprecated
	public StatLogDocViewImpl(String publicationName, RequestInfos requestInfos, String docId, String from) {
		this(publicationName, requestInfos, docId, from, null);
	}

	public StatLogDocViewImpl(String publicationName, RequestInfos requestInfos, String docId, String from, Map<String, Object> additionalInfos) {
		// The type is always the DOCVIEW name; the tree subclass reuses this constructor.
		super(StatLogType.DOCVIEW.toString(), publicationName, requestInfos, additionalInfos);
		this.docId = docId;
		this.from = from;
	}

	@Override
	public String getDocId() {
		return this.docId;
	}

	@Override
	public String getFrom() {
		return this.from;
	}

}
