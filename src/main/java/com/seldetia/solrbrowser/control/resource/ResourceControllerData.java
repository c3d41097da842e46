/*
 * Carries the state of one resource request: the document id and alias, flags that steer
 * authorization and streaming, the DDB to read from, and the piped input stream that receives the
 * content. The factory methods fill docId, alias, onlyBody and redirectForbidden. The streamer may
 * later rewrite docId to the start page, an alternatively mapped id or the forbidden page, and the
 * reader thread writes into the pipe whose reading end is stored here. Replacing the id through
 * setDocId moves the earlier non-empty id into authDocId, which the scaffold authorization then
 * checks.
 */
package com.seldetia.solrbrowser.control.resource;

import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.PipedInputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ResourceControllerData {

    private String docId;
    private IDDB ddb;
    private PipedInputStream pipedInputStream;
    private String highlight;
    private String searchTerm;
    private boolean onlyBody;
    private String alias;
    /**
     * A temporary document skips the authorization check in the streamer, and counts as a
     * manipulator candidate only when it is also marked isLosDocument.
     */
    private boolean isTmpDoc = false;
    /**
     * When set, a denied document is replaced by the configured forbidden page instead of raising
     * ResourceNotAllowedException.
     */
    private boolean redirectForbidden = false;
    /**
     * Filled by setDocId with the id being replaced; it stays null for a freshly generated
     * instance because the first setDocId sees no earlier id.
     */
    private String authDocId = null;
    private Map<String, List<Map<String, String>>> headTags;
    private Map<String, String> headAttributes;
    private Map<String, String> bodyAttributes;
    private List<String> allLinks;
    private boolean isPartDocument = false;
    private boolean isLosDocument = false;
    /**
     * Starts as an empty map, so getParams returns non-null unless setParams was given null.
     */
    private Map<String, String[]> params = new HashMap<>();
    private String sessionId;
    private ExecutorService service;
    private Duration threadTimeout;

    public Map<String, String[]> getParams() {
        return params;
    }

    public void setParams(Map<String, String[]> params) {
        this.params = params;
    }

    public boolean isLosDocument() {
        return isLosDocument;
    }

    public void setLosDocument(boolean isLosDocument) {
        this.isLosDocument = isLosDocument;
    }

    public boolean isPartDocument() {
        return isPartDocument;
    }

    public void setPartDocument(boolean isPartDocument) {
        this.isPartDocument = isPartDocument;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;

    }

    public String getDocId() {
        return docId;
    }

    /**
     * Example: setDocId("a.html") then setDocId("forbidden.html") leaves docId "forbidden.html"
     * and authDocId "a.html"; a null or empty earlier id leaves authDocId unchanged.
     */
    public void setDocId(String docId) {

        // the previous document id is kept for authorization of scaffold resources
        if (!StringUtil.isNullOrEmpty(this.docId)) {
            setAuthDocId(this.docId);
        }
        this.docId = docId;
    }

    public IDDB getDDB() {
        return ddb;
    }

    public void setDDB(IDDB ddb) {
        this.ddb = ddb;
    }

    public PipedInputStream getPipedInputStream() {
        return pipedInputStream;
    }

    public void setPipedInputStream(PipedInputStream pipedInputStream) {
        this.pipedInputStream = pipedInputStream;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;

    }

    public boolean getOnlyBody() {
        return onlyBody;
    }

    public void setOnlyBody(boolean onlyBody) {
        this.onlyBody = onlyBody;

    }

    public boolean isTmpDoc() {
        return isTmpDoc;
    }

    public void setTmpDoc(boolean isTmpDoc) {
        this.isTmpDoc = isTmpDoc;

    }

    public static ResourceControllerData generateResourceData(String docId) {
        return generateResourceData(docId, null, false, false);
    }

    public static ResourceControllerData generateResourceData(String docId, String alias) {
        return generateResourceData(docId, alias, false, false);
    }

    public static ResourceControllerData generateResourceData(String docId, String alias, boolean onlyBody) {
        return generateResourceData(docId, alias, onlyBody, false);
    }

    public static ResourceControllerData generateResourceData(String docId, boolean onlyBody) {
        return generateResourceData(docId, null, onlyBody, false);
    }

    /**
     * Every shorter overload lands here with a null alias or false flags. Since the instance is
     * new, setDocId finds no earlier id and leaves authDocId null.
     */
    public static ResourceControllerData generateResourceData(String docId, String alias, boolean onlyBody,
            boolean redirectForbidden) {

        ResourceControllerData resourceData = new ResourceControllerData();
        resourceData.setOnlyBody(onlyBody);
        resourceData.setDocId(docId);
        resourceData.setAlias(alias);
        resourceData.setRedirectForbidden(redirectForbidden);

        return resourceData;
    }

    public boolean getRedirectForbidden() {
        return redirectForbidden;
    }

    public void setRedirectForbidden(boolean forbidden) {
        redirectForbidden = forbidden;
    }

    public Map<String, List<Map<String, String>>> getHeadTags() {

        return headTags;
    }

    public void setHeadTags(Map<String, List<Map<String, String>>> headTags) {
        this.headTags = headTags;

    }

    public Map<String, String> getHeadAttributes() {
        return headAttributes;
    }

    public void setHeadAttributes(Map<String, String> headAttributes) {
        this.headAttributes = headAttributes;

    }

    public Map<String, String> getBodyAttributes() {
        return bodyAttributes;
    }

    public void setBodyAttributes(Map<String, String> bodyAttributes) {
        this.bodyAttributes = bodyAttributes;

    }

    public List<String> getAllLinks() {
        return allLinks;
    }

    public void setAllLinks(List<String> allLinks) {
        this.allLinks = allLinks;

    }

    /**
     * Instances with equal onlyBody, isTmpDoc, docId and alias get equal keys. The id and alias
     * are Base64 encoded from their default-charset bytes and joined, with a null counting as
     * empty. Example: onlyBody true, isTmpDoc false, docId "a" and alias null give
     * "true:false>YQ==".
     */
    public String getUniqueKey() {
        Base64.Encoder encoder = Base64.getEncoder();
        String docI = docId == null ? "" : encoder.encodeToString(docId.getBytes());
        String alia = alias == null ? "" : encoder.encodeToString(alias.getBytes());
        return String.valueOf(onlyBody) + ":" + String.valueOf(isTmpDoc) + ">" + docI + alia;
    }

    public String getAuthDocId() {
        return authDocId;
    }

    public void setAuthDocId(String authDocId) {
        this.authDocId = authDocId;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public ExecutorService getService() {
        return service;
    }

    public void setService(ExecutorService service) {
        this.service = service;
    }

    public Duration getThreadTimeout() {
        return threadTimeout;
    }

    public void setThreadTimeout(Duration timeout) {
        this.threadTimeout = timeout;
    }

    public void setSessionId(String sessionID) {
        this.sessionId = sessionID;

    }

    public String getSessionId() {
        return sessionId;
    }
}
