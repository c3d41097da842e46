/*
 * When the previewDoc or docId request parameter is set, replaces q with a src: query on that
 * value, with square brackets removed and Solr special characters escaped, and resets start to 0.
 * previewDoc takes precedence when both are set.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.util.ClientUtils;

public class BreadCrumbQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private String name;
	/**
	 * Keeps the stripped value from the latest enhance call that had a parameter; calls without a
	 * parameter do not reset it.
	 */
	private String replacedPreviewDoc;

	public BreadCrumbQueryEnhancer() {
		this.name = "BreadCrumbInlineQueryEnhancer";
		this.replacedPreviewDoc = "";
	}

	@Override
	public void enhance(SHIQuery query) {
		String previewDoc = this.getParam("previewDoc");
		String docId = this.getParam("docId");
		if (StringUtils.isNotBlank(previewDoc) || StringUtils.isNotBlank(docId)) {
			/*
			 * remove all "["/"]" from content
			 * apply to solr query
			 */
			replacedPreviewDoc = !StringUtils.isEmpty(previewDoc) ? previewDoc.replace("[", "").replace("]", "") :
					!StringUtils.isEmpty(docId) ? docId.replace("[", "").replace("]", "") : "";

			query.setQ("src:" + ClientUtils.escapeQueryChars(replacedPreviewDoc));
			query.setStart(0);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
