/*
 * Fills the model facade with a fixed five-hit response and ignores the query text.
 * searchTopHitsForQuery builds hits numbered 0 to 4 with createItem, sets the hit count to the
 * list size and stores the response under the unit's name with no filter.
 */
package com.seldetia.solrbrowser.control.search.intelligentsearch.impl;

import com.seldetia.solrbrowser.control.search.intelligentsearch.IIntelligentSearchUnit;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

public class IntelligentSearchDummyUnit extends IntelligentSearchUnit implements IIntelligentSearchUnit {

	public IntelligentSearchDummyUnit() {
	}

	@Override
	public void searchTopHitsForQuery(String sQuery) {
		String number = null;
		String docid="";
		String title="";
		SHIHitItem hitItem=null;
		SHIQueryResults results=new SHIQueryResults();
		SHIHitItemList hits=new SHIHitItemList();
		// For i = 2 the hit gets docId "docs/bla2.htm" and title "Test-Dokument2".
		for(int i=0;i<5;i++){
			number=Integer.toString(i);
			docid="docs/bla"+number+".htm";
			title="Test-Dokument"+number;
			hitItem = createItem(docid, title);
			hits.add(hitItem);
		}
		results.setHits(hits);
		// The count comes from the list, so it is five here.
		results.setHitCount(hits.size());
		// No hit-count limit is checked here, unlike the other units, and the filter argument is
		// null.
		getModelFacade().setCurrentIntelligentSearchResponse(new IntelligentSearchResponse(getName(), results, null));

	}

	private SHIHitItem createItem(String docid, String title) {
		SHIHitItem hitItem = new SHIHitItem();
		// Each field value is set as a single-element String array.
		hitItem.setField("docId",new String[]{docid});
		hitItem.setField("title",new String[]{title});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		hitItem.setField("category",new String[]{"Kategorie"});
		// A new item is built on each call, so the five hits share no item instance.
		return hitItem;
	}
}
