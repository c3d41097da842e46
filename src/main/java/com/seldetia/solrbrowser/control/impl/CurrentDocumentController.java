/*
 * Fetches the Solr document named by the request's docId parameter and keeps it in the controller,
 * so later calls reuse it until that parameter changes. getCurrentDocument drives the flow: it
 * reads the id from the parameters, builds an escaped exact-match query with the inherited
 * document filter query, takes the first hit, and stores the id in currentDocId for the next
 * comparison.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.ICurrentDocumentController;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.util.ClientUtils;

public class CurrentDocumentController extends ServerController implements ICurrentDocumentController {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(HitlistController.class);

	protected SHIHitItem currentDocument;
	/**
	 * Id the cached document was loaded for; set only when a query returns at least one hit.
	 */
	protected String currentDocId;



	@Override
	public SHIHitItem getCurrentDocument() {
		// A null cache, including after a lookup that found nothing, triggers a fresh query on
		// every call.
		if (currentDocument == null) {
			currentDocument = getSolrDocument();
		} else {
			String paramDocId = getDocumentIdFromParams();
			// A missing parameter or no recorded id keeps the cached document: with A cached,
			// docId=B reloads, while no docId returns A.
			if (paramDocId != null && currentDocId != null) {
				if (!paramDocId.equals(currentDocId)) { // Only reload doc if new
														// request
					currentDocument = getSolrDocument(paramDocId);
				}
			}
		}
		return currentDocument;
	}

	protected SHIHitItem getSolrDocument() {
		String docId = getDocumentIdFromParams();
		return getSolrDocument(docId);
	}

	protected SHIHitItem getSolrDocument(String docId) {
		return getSolrDocumentWithCore(docId, null);
	}

	protected String getDocumentIdFromParams() {
		String docId = super.getParam("docId");
		if (StringUtil.isNullOrEmpty(docId)) {
			LOGGER.error("No docId was found in the parameters");
			return null;
		}
		return docId;
	}

	protected SHIHitItem getSolrDocumentWithCore(String docId, DataAccessTypes coreType) {
		if (StringUtil.isNullOrEmpty(docId)) {
			LOGGER.error("No DocId where found in Params");
		}
		SolrQuery solrQuery = new SolrQuery();
		// Escape the id so request parameters cannot alter the query syntax
		String escapedDocId = docId == null ? null : ClientUtils.escapeQueryChars(docId);
		// The quotes make the escaped id one phrase matched against the docId field.
		solrQuery.setQuery("docId:\"" + escapedDocId + "\"");

		solrQuery.setFilterQueries(new String[] { this.getUserFilterQueryDocument() });

		SHIQueryResults response = null;
		try {
			response = SHIQueryConverter.convertToSHIQueryResults(getSolrServer(coreType).query(solrQuery));
		} catch (Exception e) {
			LOGGER.error("Error occured while sending a query to solr", e);
		}
		if (response != null && response.getHits() != null) {
			if (response.getHits().size() >= 1) {
				// Only the first hit is used, and even a null entry still updates currentDocId.
				SHIHitItem currentDocument = response.getHits().get(0);
				if (currentDocument == null) {
					LOGGER.error("SolrDocument with id:" + docId + " was null");
				}
				currentDocId = docId;
				return currentDocument;
			}
		}

		// Reached on a query error or zero hits, leaving currentDocId unchanged.
		return null;
	}

}
