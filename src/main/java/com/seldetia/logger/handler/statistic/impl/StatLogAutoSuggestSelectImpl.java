/*
 * Statistic record for a selected autosuggest entry: it stores the selected value on top of the
 * base record, whose type is fixed to AUTOSUGGESTSELECT.
 */
package com.seldetia.logger.handler.statistic.impl;

import com.seldetia.logger.handler.statistic.StatLogType;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogAutoSuggestSelect;
import com.seldetia.logger.model.RequestInfos;

import java.util.Map;

public class StatLogAutoSuggestSelectImpl extends AStatLogImpl implements IStatLogAutoSuggestSelect {
	private final String autoSuggestSelect;

	/**
	 * Older form with no extra info; it passes null, which the base turns into an empty map.
	 */
	@Deprecated
	public StatLogAutoSuggestSelectImpl(String publicationName, RequestInfos requestInfos, String autoSuggestSelect) {
		this(publicationName, requestInfos, autoSuggestSelect, null);
	}

	public StatLogAutoSuggestSelectImpl(String publicationName, RequestInfos requestInfos, String autoSuggestSelect, Map<String, Object> additionalInfos) {
		// The type is always the AUTOSUGGESTSELECT name, whichever constructor is used.
		super(StatLogType.AUTOSUGGESTSELECT.toString(), publicationName, requestInfos, additionalInfos);
		this.autoSuggestSelect = autoSuggestSelect;
	}

	@Override
	public String getAutoSuggestSelect() {
		return this.autoSuggestSelect;
	}

}
