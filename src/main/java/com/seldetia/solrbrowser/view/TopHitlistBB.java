package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.ITopHitlistController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TopHitlistBB {

	private ITopHitlistController topHitlistController;

	/**
	 * Returns the raw number from the total hitcount by the initial Solr-request.
	 * @return
	 */
	public long getHitCount() {
		return topHitlistController.getNumFound();
	}

	/**
	 * Returns the total number of hits, but a negative count is changed to zero.
	 * @return
	 */
	public long getHitCountOrZero() {
		long hits = getHitCount();
		if (hits < 0) {
			return 0;
		}
		return hits;
	}

	public List<Map<String,List<String>>> getResults() {
		List<Map<String,List<String>>> results = new ArrayList<>();
		String sQuery = topHitlistController.getParamExtText();
		// An empty extended text falls back to the plain search parameter; the chosen query is
		// attached to every document.
		if (sQuery == null || sQuery.isEmpty()) {
			sQuery = topHitlistController.getParamSearch();
		}
		for (Map<String,Collection<Object>> result : topHitlistController.getResults()) {
			Map<String,List<String>> doc = new HashMap<>();
			Iterator<String> mapsIterator = result.keySet().iterator();
			while(mapsIterator.hasNext()) {
				List<String> values = new ArrayList<>();
				//Pick name
				String key = mapsIterator.next();
				//Pick key and extract data from all values for the key
				for (Object object : result.get(key)) {
					String objectValue = object.toString();
					if(key.equals(topHitlistController.getConfiguration()
							.getString("com.seldetia.solrbrowser.view.hitlist.taxcases.date.field.name"))) {
						// Eight characters are read as yyyyMMdd, e.g. "20190411" becomes
						// "11.04.2019".
						if(objectValue.length() == 8) { //Fits type "yyyyMMdd" and simply transforms to "dd.MM.yyyy"
							String date = objectValue.substring(6, 8) + ".";
							date = date + objectValue.substring(4, 6) + ".";
							date = date + objectValue.substring(0, 4);
							objectValue = date;
						}else if(objectValue.length() >=	27) {//Fits type Thu Apr 11 00:00:00 CEST 2019

							// Relies on the Date.toString layout: fields 1, 2 and 5 are month, day
							// and year.
							String [] dateParts = objectValue.split(" ");
							SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

							Date varDate=null;
							try {
								varDate = dateFormat.parse(dateParts[2]+"-"+dateParts[1]+"-"+ dateParts[5]);
								dateFormat = new SimpleDateFormat("dd.MM.yyyy");
							} catch (Exception e) {
								e.printStackTrace();
							}
							objectValue = dateFormat.format(varDate);

						}

					}
					//Add object value to final list
					values.add(objectValue);
					// For the "Bereich" field, the tab URL and external flag are derived from the
					// value; a later value overwrites earlier ones.
					if(key.equals("Bereich")) {
						List<String> extlValue = new ArrayList<>();
						List<String> urlValue = new ArrayList<>();
						if(objectValue.equals(topHitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.displayName.vorschriften"))) {
							urlValue.add(topHitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller."+objectValue.toLowerCase()));
							extlValue.add("true");
						}else {
							urlValue.add(topHitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller."+objectValue));
							extlValue.add("false");
						}
						doc.put("TabURL", urlValue);
						doc.put("IsExtern", extlValue);
					}
				}
				//Add key as map-key, and list of object values as map-value to final result-map
				doc.put(key, values);
			}
			String aliasChainFieldName = topHitlistController.getConfiguration().getString(
					"com.seldetia.solrbrowser.view.hitlist.aliasChainField", "aliasChain");
			// only show alias if not empty
			if(doc.containsKey(aliasChainFieldName) && !doc.get(aliasChainFieldName).isEmpty()
					&& !"".equals(doc.get(aliasChainFieldName).get(0))) {
			    // Only the part after the last slash is shown, e.g. "a/b/c" gives "c".
			    String aliasChain = doc.get(aliasChainFieldName).get(0);
			    ArrayList<String> aliasEntry = new ArrayList<>();
			    aliasEntry.add(aliasChain.substring(aliasChain.lastIndexOf("/") + 1));
			    doc.put("alias", aliasEntry);
			}
			//Store query for possible use in pdf
			if(sQuery != null && sQuery.isEmpty() == false) {
				List<String> queryList = new ArrayList<>();
				queryList.add(sQuery);
				doc.put("pdfQuery", queryList);
			}

			results.add(doc);
		}
		return results;
	}

	public void setTopHitlistController(ITopHitlistController topHitlistController) {
		this.topHitlistController = topHitlistController;
	}

	public boolean isNoHits() {
		return topHitlistController.isNoHits();
	}

	/**
	 * Returns true if the total hitcount is greater than the number of hits displayed first.
	 * @return
	 */
	public boolean getIsShowMore() {
		        // Defaults to 3 first hits when not configured.
		        int display = ((Controller)topHitlistController).getConfiguration().getInt(
		            "hitlist.tophits.first.display", 3);
		        return getHitCount() > display;
	}

}
