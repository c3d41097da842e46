/*
 * Applies tab-specific settings to a SolrJ query: paging, boost function, filters, facets,
 * returned and highlighted fields, and sort. The tab controller supplies the tab values. The same
 * object, cast through getController, supplies request parameters and configuration, so it must be
 * a Controller as well as an ITabController. enhance runs the steps in a fixed order, each adding
 * to the same query.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.ITabController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISolrQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;

public class TabBasedQueryEnhancer extends Controller implements ISolrQueryEnhancer {

	/* Tab controller providing the tab settings */
	private ITabController tabController;

	public TabBasedQueryEnhancer() {
		super();
	}

	protected Controller getController() {
		if (this.tabController instanceof Controller)
			return (Controller) this.tabController;
		else
			return null;
	}

	public TabBasedQueryEnhancer(final ITabController controller) {
		this.tabController = controller;
	}

	public ITabController getTabController() {
		return this.tabController;
	}

	public void setTabController(final ITabController tabController) {
		this.tabController = tabController;
	}

	@Override
	public void enhance(final SolrQuery query) {
		this.setTabRows(query);
		this.setBoostFunction(query);
		this.setFilterQuerys(query);
		this.setTabFilterQuery(query);
		this.setTabFacetfields(query);
		this.setTabHitfields(query);
		this.setTabHighlightFields(query);
		this.setSort(query);
	}

	private SolrQuery setSort(final SolrQuery solrQuery) {
		// An explicit sort parameter wins. Otherwise the default sort configured for the current
		// tab is used; the tab comes from the currentTab parameter or from the configured default
		// tab.
		String sort = this.getController().getParam("sort");
		if (StringUtil.isNullOrEmpty(sort)) {
			String currentTab = this.getController().getParam("currentTab");
			if (StringUtil.isNullOrEmpty(currentTab)) {
				currentTab = this
						.getController()
						.getConfiguration()
						.getString(
								"com.seldetia.solrbrowser.control.tabcontroller.default.tab");
			}
			sort = this
					.getController()
					.getConfiguration()
					.getString(
							"com.seldetia.solrbrowser.control.searchcontroller." + currentTab + ".default.sort");
		}
		if (!StringUtil.isNullOrEmpty(sort)) {
			// Expects entries like "date desc,title asc", where each entry has exactly two
			// space-separated parts. After a comma-space, " title asc" splits into three parts and
			// is skipped. The order must be lower-case asc or desc to match SolrQuery.ORDER;
			// otherwise valueOf throws IllegalArgumentException.
			final String[] sorts = sort.split(",");
			for (final String srt : sorts) {
				final String[] sortArr = srt.split(" ");
				if (sortArr.length == 2) {
					final String field = sortArr[0];
					final String order = sortArr[1];
					solrQuery.addSort(field, SolrQuery.ORDER.valueOf(order));
				}
			}
		}
		return solrQuery;
	}

	private SolrQuery setBoostFunction(final SolrQuery solrQuery) {
		final String boostFunction = this.tabController.getTabBoostFunction();
		if (StringUtil.isNullOrEmpty(boostFunction))
			return solrQuery;
		// setParam replaces any existing bf value rather than adding a second one.
		solrQuery.setParam("bf",
				new String[] { boostFunction });
		return solrQuery;

	}

	private SolrQuery setFilterQuerys(final SolrQuery solrQuery) {
		final String filterQuerys = this.getController().getParam("fqs");
		if (StringUtil.isNullOrEmpty(filterQuerys)) {
			;
		} else {
			// Several filters arrive in one fqs parameter separated by @@, so "a:1@@b:2" adds two
			// separate filter queries.
			final String[] fqs = filterQuerys.split("@@");
			for (int i = 0; i < fqs.length; i++) {
				solrQuery.addFilterQuery(new String[] { fqs[i] });
			}
		}

		// When the inherited intelligent search response is present, its hit ids are excluded
		// here: ids 1 and 2 give the filter -id:(1 OR 2). No hits give an empty id string and no
		// filter.
		if (super.getIntelligentSearchResponse() != null) {

			final String topHitIds = this.getTopHitIds( super.getIntelligentSearchResponse().getResults() );
			if (!StringUtil.isNullOrEmpty(topHitIds)) {
				final String[] topHitFqs = topHitIds.split(",");
				String topHitIdsExcludeQuery = "-id:(";
				for (int i = 0; i < topHitFqs.length; i++) {
					topHitIdsExcludeQuery += topHitFqs[i];
					if (i < topHitFqs.length - 1)
						topHitIdsExcludeQuery += " OR ";
				}
				topHitIdsExcludeQuery += ")";
				solrQuery
						.addFilterQuery(new String[] { topHitIdsExcludeQuery });
			}
		}
		return solrQuery;
	}

	protected String getTopHitIds(SHIQueryResults response) {
		String topHitIds = "";
		// Reads the first id value of each of the first getHitCount hits and joins them with
		// commas, in hit order.
		for (int i = 0; i < response.getHitCount(); i++) {
			topHitIds += response.getHits().get(i).getFirstValue("id");
			if (i != response.getHitCount() - 1)
				topHitIds += ",";
		}
		return topHitIds;
	}

	private SolrQuery setTabFilterQuery(final SolrQuery solrQuery) {
		final String fq = this.tabController.getTabFilterQuery();
		if (!StringUtil.isNullOrEmpty(fq))
			solrQuery.addFilterQuery(new String[] { this.tabController
					.getTabFilterQuery() });
		return solrQuery;
	}

	private SolrQuery setTabFacetfields(final SolrQuery solrQuery) {
		final List<String> facetfields = this.tabController
				.getTabFacetFields();
		if (facetfields != null) {
			for (int i = 0; i < facetfields.size(); i++) {
				solrQuery.addFacetField(new String[] { facetfields.get(i) });
			}
			// Minimum count and index ordering are set only when the tab defines facet fields; a
			// null list leaves faceting untouched.
			solrQuery.setFacetMinCount(1);
			solrQuery.setFacetSort("index");
		}
		return solrQuery;
	}

	private SolrQuery setTabHitfields(final SolrQuery solrQuery) {
		final List<String> fields = this.tabController.getTabFields();
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				solrQuery.addField(fields.get(i));
			}
		}
		return solrQuery;
	}

	private SolrQuery setTabRows(final SolrQuery solrQuery) {

		String start = this.getController().getParam("start");
		// A missing start parameter means offset 0. Rows always come from the tab controller, and
		// setParam replaces any earlier start and rows values.
		if (StringUtil.isNullOrEmpty(start)) {
			start = "0";
		}
		final String tabRows = String.valueOf(this.tabController.getTabRows());
		solrQuery.setParam("start", new String[] { start });
		solrQuery.setParam("rows", new String[] { tabRows });
		return solrQuery;
	}

	private SolrQuery setTabHighlightFields(final SolrQuery solrQuery) {
		final List<String> fields = this.tabController
				.getTabHighlightFields();
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				solrQuery.addHighlightField(fields.get(i));
			}
		}
		return solrQuery;
	}
}
