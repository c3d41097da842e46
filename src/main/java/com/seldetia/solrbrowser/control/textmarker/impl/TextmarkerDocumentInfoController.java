/*
 * Builds TextmarkerDocument objects for repository documents, keeps the current one, and manages
 * exported HTML copies in a directory. Content is fetched by passing a ResourceControllerData to
 * the injected IDocumentStream and reading its piped stream into a string, whose 24-bit hash
 * becomes the document version. Titles, aliases and anchors come from the meta controller or from
 * tree nodes, and some results are memoized in SHICacheManager caches held per controller. refresh
 * rebuilds the current document from the "alias" parameter, and the HTML file methods map
 * repository ids to file names by dropping the "docs" folder prefix.
 */
package com.seldetia.solrbrowser.control.textmarker.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.control.resource.IDocumentStream;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerDocumentInfoController;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerDocument;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Controller for Textmarker features.
 */

public class TextmarkerDocumentInfoController extends Controller
        implements ITextmarkerDocumentInfoController, IConfigurable {

    private final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextmarkerDocumentInfoController.class);
    // TODO: Prüfen ob currentTextMarkerDoc wirklich der Richtige ist...
    protected ITreeDataController tree;
    /**
     * Set by refresh from the "alias" parameter or through the setter; a refresh whose alias
     * matches no tree node leaves it null.
     */
    private TextmarkerDocument currentTextmarkerDoc;
    private IMetaController metaController;

    private IDocumentStream streamer;

    public IDocumentStream getStreamer() {
        return streamer;
    }

    public void setStreamer(IDocumentStream streamer) {
        this.streamer = streamer;
    }

    public IMetaController getMetaController() {
        return metaController;
    }

    public void setMetaController(IMetaController metaController) {
        this.metaController = metaController;
    }

    @Override
    public TextmarkerDocument getCurrentTextmarkerDoc() {
        return currentTextmarkerDoc;
    }

    @Override
    public void setCurrentTextmarkerDoc(TextmarkerDocument currentTextmarkerDoc) {
        this.currentTextmarkerDoc = currentTextmarkerDoc;
    }

    @Override
    public TextmarkerDocument getTextMarkerDocumentObject(String id) {
        // A null or blank id returns null before any cache or stream access.
        if (StringUtil.isNullOrEmpty(id, true)) {
            return null;
        }
        // Entries are cached under the id exactly as passed, before the folder prefix is added, so
        // "a.html" and "docs/a.html" are two separate entries for the same document.
        String cacheKey = "docObject";
        Map<String, TextmarkerDocument> cache = null;
        if (SHICacheManager.isCacheEnable(this, cacheKey)) {
            cache = SHICacheManager.getCache(this, cacheKey);
            TextmarkerDocument doc = cache.get(id);
            if (doc != null) {
                return doc;
            }
        }
        TextmarkerDocument doc = new TextmarkerDocument();
        // Ids not starting with "docs" get the folder prefix: "a.html" becomes "docs/a.html",
        // while "docs/a.html" stays as is. The meta lookups and the stream both use this prefixed
        // id.
        String docId = id.startsWith("docs") ? id : "docs/" + id;
        doc.setDocFileName(docId);
        String alias = getMetaController().getFirstMetaValue("alias", docId);
        String title = getMetaController().getFirstMetaValue("title", docId);

        String anchor = getMetaController().getFirstMetaValue("anchor", docId);
        doc.setAlias(alias);
        doc.setDocTitle(title);
        doc.setDocAnchor(anchor);
        ResourceControllerData data = ResourceControllerData.generateResourceData(docId, true);
        String content = null;

        try {

            // If reading fails the error is logged and content stays null, and the document is
            // still built, cached and returned.
            getStreamer().getDocumentStream(data);
            content = IOUtils.toString(data.getPipedInputStream());
        } catch (IOException | ResourceNotAllowedException e) {
            LOGGER.error("error reading resource: " + docId, e);
        }

        try {
            doc.setContent(content);
        } catch (Exception e) {
            LOGGER.error("something goes wrong", e);
        }
        // The version is a hash of the content the document holds, so it changes whenever the
        // streamed text changes.
        doc.setDocVersion(StringUtil.get24BitHashTag(doc.getContent()));
        if (cache != null) {
            cache.put(id, doc);
        }
        return doc;
    }

    @Override
    public String getOptimalDocTitle(TextmarkerDocument doc, boolean detailed) {

        if (doc == null) {
            return null;
        }
        // The key joins the document's string form with the flag, so the short title and the
        // detailed title of one document are cached separately. This cache is used without the
        // isCacheEnable check made in getTextMarkerDocumentObject.
        String key = doc.toString() + detailed;
        Map<String, String> cache = SHICacheManager.getCache(this, "optTitle");
        String title = cache.get(key);
        if (title != null) {
            return title;
        }
        // The meta field names can be configured; with no setting, a detailed request reads
        // "title" and a short one reads "shorttitle".
        String metaTitle = getConfiguration().getString(propertyPrefix + "meta.title", "title");
        String metaShortTitle = getConfiguration().getString(propertyPrefix + "meta.shorttitle", "shorttitle");
        if (detailed) {
            title = getMetaController().getFirstMetaValue(metaTitle, doc.getDocFileName());
        } else {
            title = getMetaController().getFirstMetaValue(metaShortTitle, doc.getDocFileName());
        }
        if (StringUtils.isBlank(title)) {
            try {
                // Falls back to the title of the tree's current node, which is not looked up from
                // doc. Any exception here is only logged and leaves title blank.
                title = tree.getCurrentNode(true).getData().getTitle();
            } catch (Exception e) {
                LOGGER.error("possible nullpointer", e);
            }
        }
        if (StringUtils.isBlank(title)) {
            // An empty string is cached instead of null, so a document without any title is not
            // looked up again under the same key.
            title = "";
        }
        cache.put(key, title);
        return title;
    }

    @Override
    public boolean isCanShowTextmarkerOnDoc() {
        // Returns true only when the current document's "latest" meta value is "true" in any
        // letter case; a missing value gives false.
        String sLatest = getMetaController().getFirstCurrentMetaValue("latest");
        return Boolean.parseBoolean(sLatest);
    }

    @Override
    public boolean isCanShowTextmarkerExportImport() {
        String alias = getParam("alias");
        // Returns true only for a non-blank "alias" parameter naming a tree node that has children
        // or carries no doc id; an unknown alias or a plain document node gives false.
        if (!StringUtil.isNullOrEmpty(alias, true)) {
            IStatefulTreeNode node = getTree().getNode(alias, true);
            if (node != null)
                return (node.getData().hasChildren() || StringUtil.isNullOrEmpty(node.getData().getDocID(), true));
        }
        return false;
    }

    @Override
    public List<TextmarkerInfo> sortInfoAfterItemcounter(List<TextmarkerInfo> infoList) {
        // Returns the list as passed, without sorting it.
        return infoList;
    }

    @Override
    public List<TextmarkerDocument> sortDocsAfterItemcounter(List<TextmarkerDocument> docsList) {
        return docsList;
    }

    @Override
    public void saveHTMLFile(String dir, String docId, String alias) {
        // Does nothing unless dir names an existing directory.
        if (StringUtil.isNullOrEmpty(dir, true)) {
            return;
        }
        File trgFile = new File(dir);
        if (!trgFile.isDirectory()) {
            return;
        }
        String content = null;
        String filename = null;
        // If streaming fails, content stays null and the check below returns without writing
        // anything.
        ResourceControllerData data = ResourceControllerData.generateResourceData(docId, alias, false);
        try {
            getStreamer().getDocumentStream(data);
            content = IOUtils.toString(data.getPipedInputStream());
        } catch (IOException | ResourceNotAllowedException e) {
            LOGGER.error("io failure", e);
        }
        filename = buildPath(dir, docId);
        if (StringUtil.isNullOrEmpty(filename) || StringUtil.isNullOrEmpty(content)) {
            return;
        }
        try {
            // createNewFile returns false when the file already exists, so an earlier export is
            // not overwritten; content is written only into a file created here.
            if (new File(filename).createNewFile()) {
                FileUtil.writeInFile(content, filename);
            }
        } catch (IOException ioe) {
            LOGGER.error("write to file or create file failed", ioe);
        }
    }


    private String buildPath(String dir, String docId) {
        // Every occurrence of "docs/" or "docs\" is removed, not only a leading one: "docs/a.html"
        // becomes "a.html" and "docs/sub/docs/b.html" becomes "sub/b.html", which is then joined
        // to dir.
        docId = docId.replace("docs/", "");
        docId = docId.replace("docs\\", "");
        return FileUtil.makeFileName(dir, docId);
    }

    @Override
    public void deleteHTMLFile(String dir, String fileName) {
        if (StringUtil.isNullOrEmpty(dir, true)) {
            return;
        }
        File trgFile = new File(dir);
        if (!trgFile.isDirectory()) {
            return;
        }
        // Uses the same name mapping as saveHTMLFile, so passing the same docs-prefixed id deletes
        // the file that save wrote.
        FileUtil.delFile(buildPath(dir, fileName));
    }

    @Override
    public List<File> getPrevHTMLFiles(String dir) {
        if (StringUtil.isNullOrEmpty(dir)) {
            return new ArrayList<File>();
        }
        if (!new File(dir).isDirectory()) {
            return new ArrayList<File>();
        }
        File directory = new File(dir);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The match ignores case, so "A.HTML" is listed too; subdirectories are not
                // searched.
                return name.toLowerCase().endsWith(".html");
            }
        };
        File[] files = directory.listFiles(filter);
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(files);
    }

    @Override
    public boolean docHasPrevHTMLFile(String dir, String docFileName) {
        if (StringUtil.isNullOrEmpty(dir)) {
            return false;
        }
        if (StringUtil.isNullOrEmpty(docFileName)) {
            return false;
        }
        if (!new File(dir).isDirectory()) {
            return false;
        }
        // Strips the folder prefix the way buildPath does, so this checks for the same file
        // saveHTMLFile would create.
        docFileName = docFileName.replace("docs\\", "").replace("docs/", "");
        String fileName = FileUtil.makeFileName(dir, docFileName);
        return FileUtil.exists(fileName);
    }

    @Override
    public TextmarkerDocument getDocForRemovedDoc(String docFileName) {
        // TODO: Prüfen ob diese Funktion überhaupt benötigt wird...
        return null;
    }

    public ITreeDataController getTree() {
        return tree;
    }


    public void setTree(ITreeDataController tree) {
        this.tree = tree;
    }

    @Override
    public void refresh() {
        refreshCurrentDocument();
    }


    protected void refreshCurrentDocument() {
        // Replaces the current document on every call, with null when the alias is unknown.
        currentTextmarkerDoc = getTextmarkerDoc(getParam("alias"));
    }

    /**
     * retrieves the tree node from the repository and delivers it as a
     * TextmarkerDocument. accepts the alias as Parameter.
     *
     * @param alias The Document-Alias to search for and deliver as TextmarkerDocument.
     * @return a TextmarkerDocument filled with docId/file, anchor, title and alias and content
     * by supplied alias.
     */
    @Override
    public TextmarkerDocument getTextmarkerDoc(String alias) {
        // An unknown alias gives a null node here, and then no document.
        IStatefulTreeNode node = getTree().getNode(alias, false);
        if (node == null) {
            return null;
        }

        TextmarkerDocument doc = new TextmarkerDocument();
        doc.setAlias(node.getData().getAlias());
        doc.setDocFileName(node.getData().getDocID()); // TODO: nur Filename aber kein Pfad...
        doc.setDocAnchor(node.getData().getAnchor());
        doc.setDocTitle(node.getData().getTitle());

        // Content is read using the node's doc id and alias. On success the content and its hash
        // version are set together; on failure both stay unset and the document is still returned.
        ResourceControllerData data = ResourceControllerData.generateResourceData(node.getData().getDocID(), node.getData().getAlias());

        try {
            getStreamer().getDocumentStream(data);
            String sContent = IOUtils.toString(data.getPipedInputStream());
            doc.setContent(sContent);
            doc.setDocVersion(StringUtil.get24BitHashTag(sContent));
        } catch (IOException | ResourceNotAllowedException ioe) {
            LOGGER.error("io exception in refresh current document process", ioe);
        }

        // The doc id field is always blanked; the node's doc id is kept only as the file name set
        // above.
        doc.setDocId(""); // TODO getAttr als ID

        return doc;
    }

}
