/*
 * Writes, deletes and rewrites documents in a Solr full-text index through the server returned by
 * the inherited getServer(). Each public method builds input documents or a query, sends it,
 * commits, and reports the outcome as a boolean, logging failures from the server calls instead of
 * throwing them. Documents are located by their slash-separated aliasChain field and carry a src
 * field. updateDocuments first queries the matching documents and then re-adds full copies built
 * by createSolrInputDocument, while moveDocument and updateDocument send "set" operation maps for
 * selected fields.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.edit.IFTSEdit;
import com.seldetia.solrbrowser.dataaccess.edit.NodeItem;
import com.seldetia.solrbrowser.dataaccess.impl.FTSSolrAccessImpl;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

public class ASolrFTSEdit extends FTSSolrAccessImpl implements IFTSEdit {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ASolrFTSEdit.class);


	@Override
	public boolean insertDocument(final Map<String, String[]> document) {
		// Every string in an entry's array is added as a separate value of that field, so one key
		// can become a multi-valued field; the buffer only collects the debug log line.
		SolrInputDocument solrDoc = new SolrInputDocument();
		StringBuffer insert = new StringBuffer();
		for (Map.Entry<String, String[]> entry : document.entrySet()) {
			insert.append("add Key: " + entry.getKey() + ":>");
			for (String val : entry.getValue()) {
				insert.append(val + ", ");
				solrDoc.addField(entry.getKey(), val);
			}
		}
		LOGGER.debug(insert.toString());
		try {
			UpdateResponse response = getServer().add(solrDoc);
			// A non-zero status is only logged here; the method still commits and returns true.
			// Both log messages read document.get("src")[0], so the map is expected to hold a
			// "src" entry.
			if (response.getStatus() != 0) {
				LOGGER.fatal("Can not save Document with id:" + document.get("src")[0] + " to FTS");
			}
			getServer().commit();
			return true;
		} catch (Exception e) {
			LOGGER.fatal("Can not save Document with id:" + document.get("src")[0] + " to FTS", e);
			return false;
		}
	}


	@Override
	public boolean deleteDocument(final String alias) {
		// The leading wildcard matches any chain ending in "/alias"; escaping turns alias "x" into
		// the query aliasChain:*\/x, which matches "root/x" but not "root/ax".
		String deleteQuery = "aliasChain:*" + ClientUtils.escapeQueryChars("/" + alias);
		try {
			UpdateResponse response = getServer().deleteByQuery(deleteQuery);
			getServer().commit();
			if (response.getStatus() == 0) {
				return true;
			}
			LOGGER.fatal("Documents can not be deleted in FTS.\nStatus:" + response.getStatus() + "\nDelete Query:"
					+ deleteQuery);
			return false;
		} catch (Exception e) {
			LOGGER.fatal("Can Not delete with Query: " + deleteQuery);
			e.printStackTrace();
			return false;
		}
	}


	@Override
	public boolean deleteDocuments(List<NodeItem> nodes) {
		String deleteQuery = "";
		String aliasChainField = "aliasChain";
		// Builds one quoted clause per node joined by OR, skipping blank chains; chains "a/b" and
		// "c" give aliasChain:"a\/b" OR aliasChain:"c".
		deleteQuery = StringUtil.mkString(nodes
				.stream()
				.filter(node -> StringUtils.isNotBlank(node.getAliasChain()))
				.map(node -> aliasChainField + ":\"" + ClientUtils.escapeQueryChars(node.getAliasChain()) + "\"")
				.collect(Collectors.toList()),
				" OR ");

		// An empty node list, or one where every chain is blank, sends nothing and returns false.
		if (StringUtils.isBlank(deleteQuery)) {
			return false;
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Query for delete FTS: " + deleteQuery);
		}
		try {
			UpdateResponse response = getServer().deleteByQuery(deleteQuery);
			getServer().commit();
			if (response.getStatus() == 0) {
				return true;
			}
			LOGGER.fatal("Documents can not be deleted in FTS.\nStatus:" + response.getStatus() + "\nDelete Query:"
					+ deleteQuery);
			return false;
		} catch (Exception e) {
			LOGGER.fatal("Can Not delete with Query: " + deleteQuery);
			e.printStackTrace();
			return false;
		}
	}


	@SuppressWarnings("unused")
	@Override
	public boolean moveDocument(List<NodeItem> nodes) {
		Collection<SolrInputDocument> updateSolrDocs = new ArrayList<SolrInputDocument>();
		for (NodeItem node : nodes) {
			// Nodes without any src are skipped; src is read as the first element of that list
			// below.
			if (node.getSrc().isEmpty()) {
				continue;
			}
			String chain[] = node.getAliasChain().split("/");
			SolrInputDocument doc = new SolrInputDocument();
			Map<String, Object> operation = new HashMap<>();
			// Wrapping the counter in a {"set": value} map sends it as an atomic set operation
			// rather than a literal field value.
			operation.put("set", node.getNewItemCounter());
			doc.setField("aliasChain", node.getNewAliasChain());
			String[] newAliasChainParts = node.getNewAliasChain().split("/");
			// Each path segment goes to its own field, so "a/b/c" sets level0=a, level1=b and
			// level2=c.
			for (int i = 0; i < newAliasChainParts.length; i++) {
				doc.setField("level" + i, newAliasChainParts[i]);
			}
			doc.setField("src", node.getSrc().get(0));
			doc.setField("itemcounter_fts", operation);

			updateSolrDocs.add(doc);

		}
		try {
			// The collection is empty only when every node was skipped, in which case nothing is
			// sent and the move counts as successful.
			if (updateSolrDocs == null || updateSolrDocs.isEmpty()) {
				return true;
			}
			UpdateResponse updateResponse = getServer().add(updateSolrDocs);
			if (updateResponse.getStatus() == 0) {
				getServer().commit();
				return true;
			}
			LOGGER.error("Can not Move the Doc in Solr");
			return false;
		} catch (Exception e) {
			LOGGER.error("Can not Move the Doc in Solr");
			e.printStackTrace();
			return false;
		}
	}


	@Override
	public boolean updateDocuments(List<NodeItem> nodes) {
		String docQuery = "";
		HashMap<String, NodeItem> nodeMap = new HashMap<String, NodeItem>();
		for (NodeItem node : nodes) {
			// Each node adds " OR aliasChainString:(chain)"; the replaceFirst below strips the
			// leading separator, so chains "a" and "b" give aliasChainString:(a) OR
			// aliasChainString:(b). A later node with the same chain replaces the earlier one in
			// nodeMap.
			docQuery += " OR aliasChainString:(" + ClientUtils.escapeQueryChars(node.getAliasChain()) + ")";
			nodeMap.put(node.getAliasChain(), node);
		}
		docQuery = docQuery.replaceFirst(" OR ", "");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Query for getUpdateDocuments FTS: " + docQuery);
		}

		QueryResponse response = null;
		try {
			SolrQuery query = new SolrQuery();
			query.setQuery(docQuery);
			// Rows are set to Integer.MAX_VALUE so every match comes back in a single response.
			query.setRows(Integer.MAX_VALUE);
			response = getServer().query(query);
			if (response.getStatus() != 0) {
				LOGGER.fatal("Can Not get UpdateDocs in FTS.\nStatus:" + response.getStatus() + "\nGetUpdateDocs Query:"
						+ docQuery);
				return false;
			}

		} catch (Exception e) {
			LOGGER.fatal("Can Not get UpdateDocs with Query: " + docQuery);
			e.printStackTrace();
			return false;
		}
		Collection<SolrInputDocument> updateSolrDocs = new ArrayList<SolrInputDocument>();

		for (SolrDocument doc : response.getResults()) {
			String aliasChain = (String) doc.getFirstValue("aliasChain");
			// The node is found by the document's stored aliasChain value, which must equal the
			// chain the node was put into nodeMap with.
			NodeItem currentNode = nodeMap.get(aliasChain);
			SolrInputDocument newDoc = createSolrInputDocument(doc, currentNode);
			updateSolrDocs.add(newDoc);
		}

		UpdateResponse updateResponse;
		try {
			updateResponse = getServer().add(updateSolrDocs);
			if (updateResponse.getStatus() != 0) {
				logUpdateFatal(updateSolrDocs);
				return false;
			}
			getServer().commit();
			return true;
		} catch (Exception e) {
			logUpdateFatal(updateSolrDocs);
			e.printStackTrace();
			return false;
		}

	}


	/**
	 * Copies every field of the fetched document unchanged, then overwrites aliasChain and
	 * itemcounter_fts with the node's new values, so the re-added document is a full replacement,
	 * not an atomic update. A null item gives null.
	 */
	private SolrInputDocument createSolrInputDocument(SolrDocument item, NodeItem node) {
		SolrInputDocument document = null;
		if (item != null) {
			document = new SolrInputDocument();
			for (final String key : item.getFieldValuesMap().keySet()) {
				Object value = item.getFieldValue(key);
				SolrInputField field = new SolrInputField(key);
				field.setValue(value);
				document.put(key, field);
			}

			document.setField("aliasChain", node.getNewAliasChain());
			document.setField("itemcounter_fts", node.getNewItemCounter());
			return document;
		} else {
			return null;
		}
	}


	/**
	 * Lists the src of each document that failed, one per line, and builds the message only when
	 * fatal logging is enabled.
	 */
	private void logUpdateFatal(Collection<SolrInputDocument> updateSolrDocs) {
		if (LOGGER.isFatalEnabled()) {
			String docInfo = "";
			for (SolrInputDocument doc : updateSolrDocs) {
				docInfo += "\n" + doc.getField("src").getFirstValue();
			}
			LOGGER.fatal("Can Not Update Docs: " + docInfo);
		}
	}


	@SuppressWarnings("unused")
	@Override
	public boolean updateDocument(Map<String, Object> map, String src) {
		Collection<SolrInputDocument> updateSolrDocs = new ArrayList<SolrInputDocument>();
		SolrInputDocument doc = new SolrInputDocument();
		for (final Map.Entry<String, Object> entry : map.entrySet()) {
			// Each map entry becomes a {"set": value} operation, so only the named fields are
			// changed on the document.
			Map<String, Object> operation = new HashMap<>();
			operation.put("set", entry.getValue());
			doc.setField(entry.getKey(), operation);
		}
		// The plain src value is sent alongside the set operations.
		doc.setField("src", src);
		updateSolrDocs.add(doc);
		try {
			// Exactly one document was just added, so this branch is never taken.
			if (updateSolrDocs == null || updateSolrDocs.isEmpty()) {
				return true;
			}
			UpdateResponse updateResponse = getServer().add(updateSolrDocs);
			if (updateResponse.getStatus() == 0) {
				getServer().commit();
				return true;
			}
			LOGGER.error("Can not update fields of the Doc in Solr");
			return false;
		} catch (Exception e) {
			LOGGER.error("Can not update fields of the Doc in Solr");
			e.printStackTrace();
			return false;
		}
	}

}
