/*
 * Builds download links to all documents that share the current document's parent alias in the
 * tree. init reads the entry limits and the alias field name from the search controller's
 * configuration, so setCdpSearchController, and setPropertyPrefix if used, must be called before
 * init runs. getLinks reads the docId request parameter, resolves its parent alias, fetches every
 * document under that alias and turns each one into a link item. The result is cached in links,
 * which getCount reads, so the count always reflects the most recent getLinks call.
 */
package com.seldetia.solrbrowser.control.downloads.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.downloads.IDownloadsController;
import com.seldetia.solrbrowser.control.search.impl.CDPSearchController;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.model.link.impl.LinkItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

public class DownloadsController implements IDownloadsController {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DownloadsController.class);

    private static final String PROPERTY_MAX_ENTRIES = "MAX_ENTRIES";
    private static final String PROPERTY_MAX_DISPLAYED_ENTRIES = "MAX_DISPLAYED_ENTRIES";
    private static final String PROPERTY_ALIAS_FIELD = "ALIAS_FIELD";

    private CDPSearchController cdpSearchController;
    private String propertyPrefix;
    private List<ILinkItem> links;
    private int maxEntries;
    private int maxDisplayedEntries;
    private String aliasField;

    @PostConstruct
    public void init() {
        // Starts empty so getCount returns 0 before any getLinks call.
        this.links = new ArrayList<>();

        if (this.propertyPrefix == null) {
            // Without an injected prefix, keys become the fully qualified class name, a dot and
            // the key name.
            this.propertyPrefix = this.getClass().getName() + ".";
        }
        // Defaults apply when a key is absent: 10 entries, 5 displayed entries and the alias field
        // "alias".
        this.maxEntries = cdpSearchController.getConfiguration().getInt(propertyPrefix + PROPERTY_MAX_ENTRIES, 10);
        this.maxDisplayedEntries = cdpSearchController.getConfiguration().getInt(propertyPrefix + PROPERTY_MAX_DISPLAYED_ENTRIES, 5);
        this.aliasField = cdpSearchController.getConfiguration().getString(propertyPrefix + PROPERTY_ALIAS_FIELD, "alias");
    }

    @Override
    public List<ILinkItem> getLinks() {

        String docId = cdpSearchController.getModelFacade().getParamModel().getParam("docId");
        // Without a docId parameter, the links from the previous call are returned unchanged.
        if (docId != null) {
            String parentAlias = getParentAlias(docId);
            if (StringUtil.isNullOrEmpty(parentAlias)) {
                // Clears this.links, so getCount reports no entries for this document.
                this.links = new ArrayList<>();
                // Returns null rather than the empty list it has just stored.
                return null;
            }
            List<ITreeNodeData> docs = this.cdpSearchController.getTreeAccess().getAllDocsForAlias(parentAlias);
            this.links = getLinksFromTreeDocs(docs);
        }
        return this.links;
    }

    private List<ILinkItem> getLinksFromTreeDocs(List<ITreeNodeData> docs) {
        List<ILinkItem> links = new ArrayList<>();
        // A lone document yields an empty list; with two or more, every returned document gets a
        // link.
        if (docs.size() > 1) {
            for (ITreeNodeData doc : docs) {
                LinkItem link = new LinkItem();
                link.setAlternateText(doc.getTitle());
                // Each link sets docId to the target document, is titled with its file name and
                // uses the document title as alternate text.
                link.setParameterName("docId");
                link.setParameterValue(doc.getDocID());
                link.setTitle(getFileName(doc.getDocID()));
                links.add(link);
            }
        }
        return links;
    }

    private String getParentAlias(String docId) {
        SHIQuery query = new SHIQuery("src:\"" + docId + "\"");
        query.setFields(this.aliasField);

        // The alias comes from the first tree node that holds the document; with no node there is
        // no parent alias.
        ITreeNodeData node = this.cdpSearchController.getTreeAccess().getFirstNodeWithDoc(docId);

        if (node == null) {
            return null;
        }

        String alias = node.getAlias();

        // remove _IDX suffix
        if (alias != null && alias.matches("^.+_\\d+$")) {
            // Cuts at the last underscore, e.g. "reports_3" becomes "reports" and "a_b_12" becomes
            // "a_b"; "reports" has no numeric suffix and is kept.
            alias = alias.substring(0, alias.lastIndexOf("_"));
        }
        return alias;
    }

    private String getFileName(String docId) {
        String fileName = null;
        // Takes the text after the last slash, e.g. "dir/sub/file.pdf" gives "file.pdf"; an id
        // without a slash is returned whole, and one ending in a slash gives an empty string.
        int lastIndexOfSlash = docId.lastIndexOf("/");
        if (lastIndexOfSlash > -1) {
            fileName = docId.substring(docId.lastIndexOf("/") + 1, docId.length());
        } else {
            fileName = docId;
        }

        return fileName;
    }

    @Override
    public int getMaxEntries() {
        return maxEntries;
    }

    @Override
    public int getMaxDisplayedEntries() {
        return maxDisplayedEntries;
    }

    @Override
    public int getCount() {
        // Size of the list from the most recent getLinks call, not a fresh lookup.
        return links.size();
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    public void setCdpSearchController(CDPSearchController cdpSearchController) {
        this.cdpSearchController = cdpSearchController;
    }

}
