/*
 * Serves a JSF page with the documents handled by a resource controller. It builds a request
 * description from a document id, an alias and flags, asks the controller for the document as a
 * stream, a string, head tags or metadata, and formats the results for the page. Request-dependent
 * values such as the current document, the alias, "los" and "highlightingTerm" are read from the
 * controller at call time, so the controller must be set before any getter runs. Besides the
 * controller, the bean keeps a lazily loaded linked page and a one-document cache of body and head
 * data, which is replaced when a request names a different id. It can also stream a document to
 * the HTTP response as a PDF download and classify a document by regular expressions on its id.
 */
package com.seldetia.solrbrowser.view.resource;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.resource.ResourceController3;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.model.resource.ResourceManipulatorChange;
import com.seldetia.solrbrowser.model.resource.SHICondition;
import com.seldetia.solrbrowser.model.resource.SHIDocument;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.IPage;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class ResourceBB implements IPage {

	/**
	 * Size in bytes of the read buffer and of each buffered stream used when streaming a PDF.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 10240; // 10KB.

	public static final String DEFAULTPAGE = "document.jsf";

	private static final ISHILogger LOGGER = ShiLoggerFactory
			.getLogger(ResourceBB.class);

	/**
	 * Filled lazily from configuration by getLinkedPage and read again while it is null or empty.
	 */
	private String linkedPage;

	/**
	 * Supplies all document data and request parameters; it must be injected before any getter is
	 * called, because none of them checks it for null.
	 */
	private ResourceController3 resourceController;

	/**
	 * One-document cache read by getDocumentBodyAsString(ResourceControllerData) and
	 * getHeadTags(String, ResourceControllerData); it starts with an empty id, so the first
	 * request with any other id loads its document.
	 */
	private CurrentDocIdContent currentDoc = new CurrentDocIdContent("", "",
			null, null, null);

	public ResourceBB() {
	}

	/**
	 * false if the "los" parameter is explicitly "false", otherwise as the
	 * controller decides
	 */
	public boolean getIsLosDoc() {
		// An explicit los=false request parameter overrides the controller's answer.
		if (isExplicitNotLOS()) {
			return false;
		}
		return resourceController.getIsLosDoc();
	}

	public String getDocId() {
		return this.currentDoc.getDocId();
	}

	/**
	 * @param resourceController
	 *            the resourceController to set
	 */
	public void setResourceController(
			final ResourceController3 resourceController) {
		this.resourceController = resourceController;
	}

	public SHIDocument getDocument(String docId) {
		throw new UnsupportedOperationException();
	}

	public SHIDocument getDocumentWithHighlighting(String docId) {
		throw new UnsupportedOperationException();
	}

	public SHIDocument getDocument(String docId,
			List<ResourceManipulatorChange> manipulatorChanges) {
		throw new UnsupportedOperationException();
	}

	public List<SHIDocument> getDocuments(SHICondition condition) {
		throw new UnsupportedOperationException();
	}

	public List<SHIDocument> getDocumentsWithHighlighting(SHICondition condition) {
		throw new UnsupportedOperationException();
	}

	public List<SHIDocument> getDocuments(SHICondition condition,
			List<ResourceManipulatorChange> manipulatorChanges) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Attaches the current session id before the controller fills the data with a stream. A
	 * refused resource is only logged, so callers still read whatever piped stream the data holds
	 * after the refusal.
	 */
	private void tryGetDocumentStream(ResourceControllerData resourceData) {
		try {
			resourceData.setSessionId(JSFUtil.getSessionID());
			resourceController.getDocumentStream(resourceData);
		} catch (ResourceNotAllowedException rnae) {
			LOGGER.error("resource not allowed", rnae);
		}
	}

	/**
	 * Whole document rather than only its body, with highlighting and without redirect on
	 * forbidden, read from the piped stream the controller attaches to the request data.
	 */
	public InputStream getDocumentContentAsStream(String docId) {
		ResourceControllerData resourceData = generateResourceData(docId);
		tryGetDocumentStream(resourceData);
		return resourceData.getPipedInputStream();
	}

	public InputStream getDocumentBodyAsStream(String docId) {
		return getDocumentBodyAsStream(docId, null);
	}

	/**
	 * Sets the body-only, redirect-on-forbidden and highlighting flags together; a null alias is
	 * passed on as it is.
	 */
	public InputStream getDocumentBodyAsStream(String docId, String alias) {
		ResourceControllerData resourceData = generateResourceData(docId,
				alias, true, true, true);
		tryGetDocumentStream(resourceData);
		return resourceData.getPipedInputStream();
	}

	public String getDocumentBodyAsString(String docId) {
		return getDocumentBodyAsString(docId, null);
	}

	public String getDocumentBodyAsString(String docId, String alias) {
		ResourceControllerData resourceData = generateResourceData(docId,
				alias, true, true, true);
		return resourceController.getDocumentString(resourceData);
	}

	/**
	 * Head tags keyed by tag name, each tag given as a list of attribute maps, requested with the
	 * same body-only, highlighted settings as the body string.
	 */
	public Map<String, List<Map<String, String>>> getHeadTags(String docId,
			String alias) {
		ResourceControllerData resourceData = generateResourceData(docId,
				alias, true, true, true);
		return resourceController.getDocumentHeadTags(resourceData);
	}

	@Deprecated
	public String getCurrentContent() {
		return getCurrentBodyContent();
	}

	/**
	 * Same request as the body without highlighting, but marked as a temporary document before the
	 * controller is asked.
	 */
	public String getBodyStaticDoc(String docId) {
		ResourceControllerData resourceData = generateResourceData(docId, null,
				true, true, false);
		resourceData.setTmpDoc(true);
		return resourceController.getDocumentString(resourceData);
	}

	public String getBodyContent(String docId) {
		return getDocumentBodyAsString(docId, null);
	}

	/**
	 * Passes false for highlighting, so any highlightingTerm parameter is ignored here.
	 */
	public String getBodyContentWithoutHighlight(String docId) {
		ResourceControllerData resourceData = generateResourceData(docId, null,
				true, true, false);
		return resourceController.getDocumentString(resourceData);
	}

	/**
	 * Uses the current source without prefix plus the alias parameter; a null or empty source
	 * returns an empty string and never reaches the controller.
	 */
	public String getCurrentBodyContent() {
		String docId = getCurrentDocSrc(false);
		String alias = getCurrentAlias();
		if (StringUtil.isNullOrEmpty(docId)) {
			return "";
		}
		return getDocumentBodyAsString(docId, alias);
	}

	/**
	 * Returns the cached content when the id equals the cached id; a null or different id reloads
	 * through saveStreamAsString first. Only the id is compared, so a later call for the same id
	 * with other flags gets the earlier content.
	 */
	public String getDocumentBodyAsString(ResourceControllerData resourceData) {
		if (resourceData.getDocId() == null
				|| !(resourceData.getDocId().equals(this.currentDoc.getDocId()))) {
			saveStreamAsString(resourceData);
		}
		return this.currentDoc.getContent();
	}

	/**
	 * Replaces the whole cache; the head tags and attributes are read from the request data after
	 * getDocumentString, once the controller has filled them in.
	 */
	private void saveStreamAsString(ResourceControllerData resourceData) {
		String doc = resourceController.getDocumentString(resourceData);
		this.currentDoc = new CurrentDocIdContent(resourceData.getDocId(), doc,
				resourceData.getHeadTags(), resourceData.getHeadAttributes(),
				resourceData.getBodyAttributes());
	}

	public List<String> getCurrentHeadMetaTags() {
		return getCurrentHeadTag("meta");
	}

	public List<String> getCurrentHeadScriptTags() {
		return getCurrentHeadTag("script");
	}

	public List<String> getCurrentHeadLinkTags() {
		return getCurrentHeadTag("link");
	}

	public List<Map<String, String>> getCurrentHeadLinks() {
		return getCurrentHeadTagAttributes("link");
	}

	/**
	 * Serializes the link attribute maps with Jackson, so one link gives a JSON array holding one
	 * object; a serialization failure yields an empty string instead of an exception.
	 */
	public String getCurrentHeadLinksJSON() {
		try {
			return new ObjectMapper().writeValueAsString(getCurrentHeadLinks());
		} catch (JsonProcessingException e) {
			return "";
		}
	}

	public List<String> getCurrentHeadStyleTags() {
		return getCurrentHeadTag("style");
	}

	public List<String> getCurrentHeadTitleTags() {
		return getCurrentHeadTag("title");
	}

	/**
	 * Fetches head tags for the current document and alias from the controller on every call and
	 * renders each attribute map of the named tag as markup. A missing source, a null map or an
	 * absent tag name all give an empty list.
	 */
	private List<String> getCurrentHeadTag(String tagName) {
		String docId = getCurrentDocSrc(false);
		String alias = getCurrentAlias();
		if (StringUtil.isNullOrEmpty(docId)) {
			return new LinkedList<String>();
		}
		Map<String, List<Map<String, String>>> tagMap = getHeadTags(docId,
				alias);
		if (tagMap != null && tagMap.containsKey(tagName)) {
			List<Map<String, String>> tagList = tagMap.get(tagName);
			List<String> tags = new LinkedList<String>();
			for (Map<String, String> map : tagList) {
				tags.add(createTag(map, tagName));
			}
			return tags;
		}
		return new LinkedList<String>();
	}

	/**
	 * Same lookup as getCurrentHeadTag, but the attribute-map list is returned from the map as it
	 * is, without being copied or rendered.
	 */
	private List<Map<String, String>> getCurrentHeadTagAttributes(
			String tagName) {
		String docId = getCurrentDocSrc(false);
		String alias = getCurrentAlias();
		if (StringUtil.isNullOrEmpty(docId)) {
			return new LinkedList<Map<String, String>>();
		}
		Map<String, List<Map<String, String>>> tagMap = getHeadTags(docId,
				alias);
		if (tagMap != null && tagMap.containsKey(tagName)) {
			List<Map<String, String>> tagList = tagMap.get(tagName);
			return tagList;
		}
		return new LinkedList<Map<String, String>>();
	}

	/**
	 * builds the tag markup; the "inline" attribute becomes the tag's content
	 */
	private String createTag(Map<String, String> attributes, String tagName) {
		// Example: script with src=a.js and inline=x gives <script src=a.js>x</script>, and link
		// with rel=icon gives <link rel=icon />. Values are written without quotes, in the map's
		// iteration order.
		String tag = "<" + tagName;
		for (Map.Entry<String, String> attr : attributes.entrySet()) {
			if (!attr.getKey().equals("inline")) {
				tag += " " + attr.getKey() + "=" + attr.getValue();
			}
		}
		// An inline entry produces an opening and closing pair around its value; without one the
		// tag closes itself.
		if (attributes.containsKey("inline")) {
			tag += ">" + attributes.get("inline") + "</" + tagName + ">";
		} else {
			tag += " />";
		}
		return tag;
	}

	/**
	 * Refreshes the one-document cache like getDocumentBodyAsString(ResourceControllerData) and
	 * then looks the type up in the cached map. A null map gives an empty list, while a type
	 * missing from the map gives null.
	 */
	private List<Map<String, String>> getHeadTags(String tagType,
			ResourceControllerData resourceData) {
		if (resourceData.getDocId() == null
				|| !(resourceData.getDocId().equals(this.currentDoc.getDocId()))) {
			saveStreamAsString(resourceData);
		}
		if (this.currentDoc.getHeadTags() == null) {
			return new LinkedList<Map<String, String>>();
		} else {
			return this.currentDoc.getHeadTags().get(tagType);
		}
	}

	/**
	 * Whole-document request with highlighting and without redirect on forbidden.
	 */
	private ResourceControllerData generateResourceData(String docId) {
		return generateResourceData(docId, null, false, false, true);
	}

	private ResourceControllerData generateResourceData(String docId,
			String alias) {
		return generateResourceData(docId, alias, false, false, true);
	}

	private ResourceControllerData generateResourceData(String docId,
			boolean onlyBody) {
		return generateResourceData(docId, null, onlyBody, false, true);
	}

	/**
	 * Every overload funnels into this one. It builds the data with the static factory and then
	 * applies two request-dependent adjustments: scaffold substitution and the highlighting term.
	 */
	private ResourceControllerData generateResourceData(String docId,
			String alias, boolean onlyBody, boolean redirectForbidden,
			boolean doHighlighting) {
		ResourceControllerData resourceData = ResourceControllerData
				.generateResourceData(docId, alias, onlyBody,
						redirectForbidden);
		// With scaffolding active and no explicit los=false, the id may be replaced by a scaffold
		// document; the data carries the replaced id, so later cache comparisons use it.
		if (resourceController.getIsScaffoldActive() && !isExplicitNotLOS()) {
			docId = getScaffoldDocName(docId);
			resourceData.setDocId(docId);
		}

		// The search term is set only when the highlightingTerm parameter passes the StringUtil
		// emptiness check.
		if (doHighlighting) {
			String searchTerm = resourceController.getParam("highlightingTerm");
			if (!StringUtil.isNullOrEmpty(searchTerm, true)) {
				resourceData.setSearchTerm(searchTerm);
			}
		}
		return resourceData;
	}

	/**
	 * Keeps the given id unless the controller names a scaffold document that exists; a found one
	 * also becomes the result and is registered with the controller. A non-empty name is logged at
	 * debug level whether it is found or not.
	 */
	private String getScaffoldDocName(String docId) {
		String tmp = resourceController.getScaffoldDocName(docId);
		if (!StringUtil.isNullOrEmpty(tmp, true) && getResourceExists(tmp)) {
			docId = tmp;
			resourceController.addScaffoldDocId(docId);
			LOGGER.debug("scaffold doc '" + tmp + "' found!");
		} else if (!StringUtil.isNullOrEmpty(tmp, true)) {
			LOGGER.debug("scaffold doc '" + tmp + "' not found!");
		}
		return docId;
	}

	/**
	 * True only for a los parameter exactly equal to "false"; an absent or empty parameter, or any
	 * other value such as "FALSE", gives false.
	 */
	private boolean isExplicitNotLOS() {
		String param = resourceController.getParam("los");
		if (!StringUtil.isNullOrEmpty(param, true)) {
			return param.equals("false");
		}
		return false;
	}

	public String getCurrentDocSrc() {
		return getCurrentDocSrc(true);
	}

	public String getCurrentDocSrc(boolean withPrefix) {
		return resourceController.getCurrentDocSrc(withPrefix);
	}

	public String getCurrentAlias() {
		return resourceController.getParam("alias");
	}

	/**
	 * Derives the alias from the document's aliasChain metadata; without that metadata the result
	 * is an empty string, not null.
	 */
	public String getAlias(String docId) {
		String aliasChain = getMeta("aliasChain", docId);
		String alias = "";
		if (!StringUtil.isNullOrEmpty(aliasChain)) {
			alias = SHICDPUtil.getAliasFromAliasChain(aliasChain);
		}
		return alias;
	}

	public boolean getResourceExists(final String docId) {
		return resourceController.resourceExists(docId);
	}

	@Override
	public String getLinkedPage() {
		// Configuration is consulted while the cached value is null or empty, so an empty
		// configured value is read again on every call.
		if (StringUtil.isNullOrEmpty(linkedPage, true)) {
			linkedPage = resourceController
					.getConfiguration()
					.getStringEntry("resource.",
							PropertieEntry.RESOURCE_LINKED_PAGE);
		}
		return linkedPage;
	}

	public String getMeta(final String metaKey) {
		return resourceController.getMeta(metaKey);
	}

	public String getMeta(final String metaKey, final String docId) {
		return resourceController.getMeta(metaKey, docId);
	}

	public List<String> getMetaAll(final String metaKey, final String docId) {
		return resourceController.getMetaAll(metaKey, docId);
	}

	public List<String> getMetaAll(final String metaKey) {
		return resourceController.getMetaAll(metaKey);
	}

	public String getMetaAllAsString(final String metaKey) {
		return StringUtils.join(resourceController.getMetaAll(metaKey), " ");
	}

	public Map<String, String> getMetas() {
		return resourceController.getCurrentMetas();
	}

	public Map<String, List<Object>> getMetasAll() {
		return resourceController.getCurrentMetasAll();
	}

	public Map<String, String> getMetas(final String docId) {
		return resourceController.getMetas(docId);
	}

	public String getStartPage() {
		return resourceController.getNavigationPage();
	}

	public String getStaticStartPage() {
		return resourceController.getStaticStartPage();
	}

	/**
	 * Example: x|docs/a.html|docs/b.html splits on the pipe and the first part starting with docs,
	 * docs/a.html, is used. Ids without a pipe, or without such a part, are passed on unchanged.
	 */
	public String getTitle(String docId) {
		String search = docId;
		if (!StringUtil.isNullOrEmpty(docId) && docId.contains("|")) {
			String[] parts = docId.split("\\|");
			boolean found = false;

			for (int i = 0; i < parts.length && !found; i++) {
				if (parts[i].startsWith("docs")) {
					found = true;
					search = parts[i];
				}
			}
		}

		return resourceController.getTitle(search);
	}

	public String getTitle() {
		return resourceController.getTitle();
	}

	public String getFtsValue(final String docId, final String fieldName) {
		return resourceController.getMeta(fieldName, docId);
	}

	public boolean docExists(final String src) {
		return resourceController.resourceExists(src);
	}

	public boolean getIsWithIframe() {
		// When the configuration entry is false and the current document is not allowed, no iframe
		// is used; in every other case the controller decides.
		if (!resourceController.getConfiguration().getBooleanEntry(null,
				PropertieEntry.RESOURCE_IFRAME_DOC_NOTALLOWED)
				&& !getIsAllowed()) {
			return false;
		}
		return resourceController.getIsWithIframe();
	}

	/**
	 * Holds one fetched document: its id, body string, and the head tags and head and body
	 * attributes produced with it; it has no setters, so a new document needs a new instance.
	 */
	public class CurrentDocIdContent {
		private String docId = null;
		private String content = null;
		private Map<String, List<Map<String, String>>> headTags;
		private Map<String, String> headAttributes;
		private Map<String, String> bodyAttributes;

		public CurrentDocIdContent(final String docId, final String content,
				Map<String, List<Map<String, String>>> headTags,
				Map<String, String> headAttributes,
				Map<String, String> bodyAttributes) {
			this.docId = docId;
			this.content = content;
			this.headTags = headTags;
			this.headAttributes = headAttributes;
			this.bodyAttributes = bodyAttributes;
		}

		public String getDocId() {
			return docId;
		}

		public String getContent() {
			return content;
		}

		public Map<String, List<Map<String, String>>> getHeadTags() {
			return headTags;
		}

		public Map<String, String> getHeadAttributes() {
			return headAttributes;
		}

		public Map<String, String> getBodyAttributes() {
			return bodyAttributes;
		}
	}

	/**
	 * Checks access with the prefixed current source, unlike the body and head getters, which use
	 * the source without prefix, together with the current alias.
	 */
	public boolean getIsAllowed() {
		String docId = getCurrentDocSrc();
		String alias = getCurrentAlias();
		ResourceControllerData data = generateResourceData(docId, alias);
		return resourceController.isAllowed(data);
	}

	public boolean getIsInFts() {
		return resourceController.getIsInFts();
	}

	public boolean isHighlightedDocument() {
		return true;
	}

	public boolean getIsShowTitlebar() {
		// True only when the current document has a non-empty category that equals, character for
		// character, one of the configured title-bar categories under the controller's property
		// prefix; a missing list gives false.
		String category = getMeta("category");
		if (!StringUtil.isNullOrEmpty(category)) {
			List<String> cats = resourceController.getConfiguration()
					.getListEntry(resourceController.getPropertyPrefix(),
							PropertieEntry.TITLE_BAR_SHOW_CATEGORIES);
			if (cats != null) {
				boolean matched = false;
				for (String entry : cats) {
					if (!matched && entry.contentEquals(category)) {
						matched = true;
					}
				}
				return matched;
			}
		}
		return false;
	}

	/**
	 * Stream specific PDF file to client.
	 */
	public void streamDownloadPdf(String docId) {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		ExternalContext externalContext = facesContext.getExternalContext();
		HttpServletResponse response = (HttpServletResponse) externalContext
				.getResponse();
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try {
			input = new BufferedInputStream(
					getDocumentContentAsStream(docId), DEFAULT_BUFFER_SIZE);
			// Resetting clears headers and buffered output already on the response before the PDF
			// headers are set.
			response.reset();
			response.setHeader("Content-Type", "application/pdf");
			// quotes and line breaks would break out of the header value
			response.setHeader("Content-Disposition", "attachment; filename=\""
					+ String.valueOf(docId).replaceAll("[\"\\r\\n]", "") + "\"");
			output = new BufferedOutputStream(response.getOutputStream(),
					DEFAULT_BUFFER_SIZE);
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int length;
			// Copies in chunks of up to 10240 bytes until read no longer returns a positive count.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Output is closed before input; a failure while closing either one is only logged.
			closeIoResource(output);
			closeIoResource(input);
		}
		// Marks the response complete so JSF renders no page over the streamed bytes; this also
		// runs after a caught IOException.
		facesContext.responseComplete();
	}

	/**
	 * return true if documnent has .pdf suffix
	 */
	public boolean getIsPdf() {
		// The pattern must match the whole docId parameter, case-sensitively, so a.pdf gives true
		// but a.pdf.html or A.PDF give false.
		return isDocType(".*\\.pdf");
	}

	/**
	 * return true if documnent has .pdf suffix
	 */
	public boolean getIsPdf(String docId) {
		return isDocType(docId, new String[] {".*\\.pdf"});
	}

	/**
	 * return true if document is a binary document
	 */
	public boolean getIsBinary() {
		return getIsBinary(null);
	}

	/**
	 * return true if document is a binary document
	 * 
	 * @param docId
	 *            the document, or null for the current "docId" parameter
	 */
	public boolean getIsBinary(String docId) {
		if (docId == null) {
			docId = resourceController.getParam("docId");
		}
		// Binary means a non-empty id that ends in neither .htm nor .html and contains a dot. For
		// example report.pdf is binary, while index.html and readme, which has no dot, are not.
		return (!StringUtil.isNullOrEmpty(docId) && !isDocType(docId,
				new String[] {".*\\.htm", ".*\\.html", "[^.]*"}));

	}

	/**
	 * return true if document has one of the suffixes
	 * 
	 * @param extension
	 *            regular expressions the document id is matched against
	 */
	public boolean isDocType(String... extension) {
		String docId = resourceController.getParam("docId");
		return isDocType(docId, extension);
	}

	/**
	 * return true if document has one of the suffixes
	 * 
	 * @param extension
	 *            regular expressions the document id is matched against
	 */
	public boolean isDocType(String docId, String[] extension) {
		// A null id matches nothing; each pattern must match the whole id, and the first match
		// ends the scan.
		if (docId != null) {
			for (String ext : extension) {
				if (docId.matches(ext)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Close the given IO resource neatly.
	 */
	private static void closeIoResource(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (IOException e) {
				LOGGER.error(
						"Error closing the IO resources after a request to print a PDF file!",
						e);
			}
		}
	}

	public boolean isSearchResult() {
		LOGGER.info("*** asking controller for search");
		return resourceController.isSearchResult();
	}

	/**
	 * returns the directory of the currently rendered document, prefixed with
	 * "../docs/", so that relative URLs inside the document resolve
	 * 
	 * @return the prefix for relative URLs
	 */
	public String getRelativeResourcePathPrefix() {
		// Example: the current source a/b/c.html gives ../docs/a/b/, while a source without a
		// slash gives ../docs/ because lastIndexOf returns -1.
		String currentResourceId = getCurrentDocSrc(false);
		return "../docs/"
				+ currentResourceId.substring(0,
						currentResourceId.lastIndexOf("/") + 1);
	}
}
