package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.ILinkController;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.link.IBasicLinkItem;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * {@link ILinkController} implementation: use configured accessor
 * 
 */
public class LinkController extends ServerController implements ILinkController {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LinkController.class);
    /** accessor for treenodes */
    private ITree treeAccess = null;

    @Override
    public List<SHIHitItem> getLinks(String docid, String alias, String anchor, String refid) {
        SHIQuery query = new SHIQuery();
        boolean noFilter = true;
        // isNoneBlank with a single argument is true only for a non-null, non-blank value.
        if (StringUtils.isNoneBlank(docid)) {
            noFilter = false;
            SHIQueryUtil.addFilterQuery(query, "src:" + ClientUtils.escapeQueryChars(docid));
        }
        if (StringUtils.isNoneBlank(alias)) {
            noFilter = false;
            // wildcard query: matches alias chains ending with the alias
            SHIQueryUtil.addFilterQuery(query, "aliasChain:*" + ClientUtils.escapeQueryChars(alias));
        }
        if (StringUtils.isNoneBlank(anchor)) {
            noFilter = false;
            SHIQueryUtil.addFilterQuery(query, "aname:" + ClientUtils.escapeQueryChars(anchor));
        }
        if (StringUtils.isNoneBlank(refid)) {
            noFilter = false;
            SHIQueryUtil.addFilterQuery(query, "id:" + ClientUtils.escapeQueryChars(refid));
        }

        // With no criterion at all, nothing is queried and an empty list is returned instead of
        // every document.
        if (noFilter) {
            return new ArrayList<SHIHitItem>();
        }

        SHIQueryResults result = searchController.searchWithSave(query);

        if (result.getHitCount() == 0) {
            return new ArrayList<SHIHitItem>();
        } else {
            return result.getHits();
        }
    }

    /**
     * The purpose of this method is to find a SHIHitItem for a given anchor. The document is used to get the meta data for the
     * handed out anchor.
     * 
     * @param anchor
     *            the anchor of the document
     * @return hit containing the underlying information. Null if no document was found.
     */
    @Override
    public SHIHitItem getDocumentByAnchor(String anchor) {
        SolrQuery solrQuery = new SolrQuery();
        // escape backslashes and quotes so the anchor stays inside the phrase
        String escapedAnchor = anchor == null ? null : anchor.replace("\\", "\\\\").replace("\"", "\\\"");
        solrQuery.setQuery("aname:\"" + escapedAnchor + "\"");
        SHIQueryResults response = null;
        try {
            // Query errors are only logged; they end in a null return below.
            response = SHIQueryConverter.convertToSHIQueryResults(getSolrServer(DataAccessTypes.FTS).query(solrQuery));
        } catch (Exception e) {
            LOGGER.error("Error occured while sending a query to solr", e);
        }
        if (response == null || response.getHits() == null || response.getHits().size() < 1) {
            return null;
        }
        // Only the first hit is used when several documents share the anchor.
        return response.getHits().get(0);
    }

    /** {@inheritDoc} */
    @Override
    public boolean completeLinkItem(IBasicLinkItem item) {
        return checkLinkItem(item, true);
    }

    /**
     * check or complete the item
     * 
     * @param item
     *            item from input, set to complete method complete the item
     * @param complete
     *            set to true for complete link item
     * @return true when completing was findig something, else false
     */
    private boolean checkLinkItem(IBasicLinkItem item, boolean complete) {
        if (item == null) {
            return false;
        }
        String alias = item.getAlias();
        String docId = item.getDocId();
        String anchor = item.getAnchor();
        if (StringUtil.isNullOrEmpty(alias) && StringUtil.isNullOrEmpty(docId) && StringUtil.isNullOrEmpty(anchor)) {
            return false;
        }
        // If only the anchor is known, the document is located through the full-text index instead
        // of the tree.
        if (StringUtil.isNullOrEmpty(alias) && StringUtil.isNullOrEmpty(docId)) {
            SHIHitItem hit = getDocumentByAnchor(anchor);
            if (hit == null) {
                return false;
            }
            if (!complete) {
                // do not need complete, its ready here
                return true;
            }
            String newDocId = (String) hit.getFirstValue("src");
            if (!StringUtil.isNullOrEmpty(newDocId)) {
                item.setDocId(newDocId);
            }
            // find last alias
            String nextAlias = (String) hit.getFirstValue("level0");
            String lastAlias = nextAlias;
            int i = 0;
            // Walks level0, level1, … until the first empty level; the last non-empty one is the
            // deepest alias.
            while (!StringUtil.isNullOrEmpty(nextAlias)) {
                i++;
                nextAlias = (String) hit.getFirstValue("level" + i);
                if (!StringUtil.isNullOrEmpty(nextAlias)) {
                    lastAlias = nextAlias;
                }
            }
            if (!StringUtil.isNullOrEmpty(lastAlias)) {
                item.setAlias(lastAlias);
            }
            return true;
        }

        String docType = item.getDocType();
        ITreeNodeData foundNode = getTreeAccess().getNodeByAliasDocIdAnchorDocType(alias, docId, anchor, docType);
        if (foundNode == null) {
            // retry with merged path if docId contains ..
            if (docId != null && docId.contains("..")) {
                // Only the part from the first ".." on is merged with the prefix before one retry
                // of the lookup.
                int pos = docId.indexOf("..");
                docId = FileUtil.mergePaths(docId.substring(0, pos), docId.substring(pos), true);
                foundNode = getTreeAccess().getNodeByAliasDocIdAnchorDocType(alias, docId, anchor, docType);
            }
            if (foundNode == null) {
                LOGGER.info("no node found for doc infos - alias:" + alias + " docId:" + docId + " anchor:" + anchor
                        + " docType:" + docType + " - leaving params as they are");
                return false;
            }
        }
        if (!complete) {
            // at this point it is done with check - return true
            return true;
        }
        // complete given item
        item.setAlias(foundNode.getAlias());
        item.setDocId(foundNode.getDocID());
        item.setDocType(foundNode.getType());
        // An anchor the caller supplied is kept; only a missing one is filled from the node.
        if (StringUtil.isNullOrEmpty(item.getAnchor())) {
            item.setAnchor(foundNode.getAnchor());
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDocExists(IBasicLinkItem item) {
        return checkLinkItem(item, false);
    }

    /** @return configured accessor to treenodes */
    private ITree getTreeAccess() {
        if (treeAccess == null) {
            // Looked up lazily on first use and then cached.
            treeAccess = (ITree) getDataAccessObject(DataAccessTypes.CDP);
        }
        return treeAccess;
    }

}
