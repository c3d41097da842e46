/*
 * Receives request infos and records three events: a hit list for a query, a document view, and a
 * chosen auto-suggest value.
 */
package com.seldetia.solrbrowser.control.statlog;

import com.seldetia.logger.model.RequestInfos;
import com.seldetia.solrbrowser.model.query.SHIQuery;

public interface IStatisticLogger {

	void setRequestInfos(RequestInfos requestInfos);
	
	void logHitlist(SHIQuery query);
	
	void logDocView();
	
	void logAutoSuggestSelect(String value);

}
