/*
 * Exposes the hit list of an injected FTSSearchController for WebOnDisk results. The count and
 * result methods return 0 or an empty list when WEBONDISK_DEACTIVATED is true or the response
 * holds no hits. isNoHits and getIsShowMore are both derived from getHitCount.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.search.impl.FTSSearchController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * search WebOnDisk hitlist controller backing bean
 * 
 */
public class SearchWebOnDiskHitlistBB {

	private FTSSearchController webondiskHitlistController;

	public long getHitCount() {

		boolean deactivated = webondiskHitlistController.getConfiguration().getBoolean(
				"WEBONDISK_DEACTIVATED", false);
		if (deactivated)
			return 0;

		SHIHitItemList hits = webondiskHitlistController.getResponse().getHits();
		if (hits == null)
			return 0;

		return hits.getNumFound();
	}

	public long getHitCountOrZero() {

		long hits = getHitCount();
		// A negative numFound is clamped to 0 here, while getHitCount passes it on unchanged.
		if (hits < 0)
			return 0;

		return hits;
	}

	public List<Map<String, List<Object>>> getResults() {

		boolean deactivated = webondiskHitlistController.getConfiguration().getBoolean(
				"WEBONDISK_DEACTIVATED", false);
		if (deactivated)
			return Collections.emptyList();

		SHIHitItemList result = webondiskHitlistController.getResponse().getHits();
		if (result == null)
			return Collections.emptyList();

		List<Map<String, List<Object>>> results = new ArrayList<Map<String, List<Object>>>(
				Math.max(0, (int) result.getNumFound()));
		for (SHIHitItem item : result)
			results.add(item.getFieldValuesListMap());

		return results;
	}

	public void setWebondiskHitlistController(
			FTSSearchController webondiskHitlistController) {

		this.webondiskHitlistController = webondiskHitlistController;
	}

	public boolean isNoHits() {
		// Both a deactivated source and a missing hit list count as no hits; a negative count does
		// not.
		return getHitCount() == 0;
	}

	public boolean getIsShowMore() {
		int display = webondiskHitlistController.getConfiguration().getInt(
				"hitlist.webondiskhits.first.display", 3);
		// Example with the default of 3: 4 hits gives true and 3 hits gives false.
		return getHitCount() > display;
	}

}
