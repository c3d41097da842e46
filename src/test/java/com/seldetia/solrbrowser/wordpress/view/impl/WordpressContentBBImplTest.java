/*
 * Checks the backing bean that lists indexed posts and pages and looks one up by id. The full-text
 * search is replaced by an anonymous FTSSearchController that returns the same two hits for any
 * query. So everything after the search, turning hits into WordpressContent and choosing by id, is
 * done by the controller and the bean.
 */
package com.seldetia.solrbrowser.wordpress.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.seldetia.solrbrowser.control.search.impl.FTSSearchController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.wordpress.control.impl.WordpressContentControllerImpl;
import com.seldetia.solrbrowser.wordpress.model.impl.WordpressContent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class WordpressContentBBImplTest {

	/**
	 * Each field is a one-element array, the shape SHIHitItem.ofFieldMap takes here.
	 */
	private static SHIHitItem hit(String id, String type, String title, String text) {
		Map<String, Object[]> fields = new HashMap<>();
		fields.put("id", new Object[] {id});
		fields.put("type", new Object[] {type});
		fields.put("title", new Object[] {title});
		fields.put("text", new Object[] {text});
		return SHIHitItem.ofFieldMap(fields);
	}

	@Test
	public void showsIndexedPostById() {
		final SHIHitItemList hits = new SHIHitItemList();
		hits.add(hit("page_7", "page", "Imprint", "<p>imprint</p>"));
		hits.add(hit("post_42", "post", "New release", "<p>out now</p>"));
		FTSSearchController search = new FTSSearchController() {
			@Override
			public SHIQueryResults searchWithoutSave(SHIQuery query) {
				SHIQueryResults results = new SHIQueryResults();
				results.setHits(hits);
				return results;
			}
		};
		WordpressContentControllerImpl controller = new WordpressContentControllerImpl();
		controller.setFtsSearcher(search);
		WordpressContentBBImpl bb = new WordpressContentBBImpl();
		bb.setController(controller);

		// Both hits are listed, the page as well as the post, so no filter on type applies.
		assertEquals(2, bb.getWordpressContent().size());
		// The id is given in upper case and still matches post_42, so the lookup ignores case. The
		// search answers every query with both hits, so the choice between them happens after the
		// search.
		WordpressContent post = bb.getWordpressContentById("POST_42").get();
		assertEquals("post", post.getType());
		assertEquals("New release", post.getTitle());
		assertEquals("<p>out now</p>", post.getText());
		// An id with no hit answers false rather than throwing.
		assertFalse(bb.isWordpressContent("post_43"));
	}
}
