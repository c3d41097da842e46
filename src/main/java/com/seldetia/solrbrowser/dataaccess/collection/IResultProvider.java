/*
 * Supplies query results as the application's result object or as a hit item list. By default the
 * id overload ignores its id, and the query state is 0.
 */
package com.seldetia.solrbrowser.dataaccess.collection;

import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

public interface IResultProvider {
    SHIQueryResults getResult();
    default SHIQueryResults getResult(String id) {
		return getResult();
	}
    SHIHitItemList getResultHitItemList();
    default int getQueryState() {
        return 0;
    }
}
