package com.seldetia.solrbrowser.control.document.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.document.IDocumentControllerV2;
import com.seldetia.solrbrowser.control.document.IInlineDocument;
import com.seldetia.solrbrowser.control.document.IStartPageGetter;
import com.seldetia.solrbrowser.control.impl.DocumentController;
import com.seldetia.solrbrowser.control.impl.InlineDisplayDocumentProcessor;
import com.seldetia.solrbrowser.control.resource.IResourceController;
import com.seldetia.solrbrowser.control.resource.exception.ResourceException;
import com.seldetia.solrbrowser.control.usertracker.impl.SHIUserTracker;
import com.seldetia.solrbrowser.model.document.MetaField;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.document.impl.SHIDocumentImpl;
import com.seldetia.solrbrowser.util.impl.SearchReplaceFromConfig;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.SearchParamBB;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;

/**
 * Document controller that decides whether the current document is shown in an iframe or inline,
 * swaps in a scaffold or preview document, and tracks document changes per user.
 */
public class DocumentControllerV2 extends DocumentController implements IDocumentControllerV2 {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DocumentControllerV2.class);

	private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.document.";
	private static final String PROPERTY_FORCE_IFRAME = PROPERTY_PREFIX + "FORCE_IFRAME";
	private static final String PROPERTY_NO_IFRAME = PROPERTY_PREFIX + "NO_IFRAME";
	private static final String PROPERTY_PREFIX_DOCID_TO_SCAFFOLD_REPLACER = PROPERTY_PREFIX + "DOC_TO_SCAFFOLD";
	private static final String PROPERTY_PREFIX_SCAFFOLD_TO_DOCIDS_REPLACER = PROPERTY_PREFIX + "SCAFFOLD_TO_DOC";

	private static final String PROPERTY_DOCSRC_PREFIX = PROPERTY_PREFIX + "DOCSRC.PREFIX";

	private static final String PROPERTY_PREVIEW_ON_NO_RIGHTS = PROPERTY_PREFIX + "PREVIEW_ON_NO_RIGHTS";
	private static final String PROPERTY_MSG_NO_RIGHTS_FILE = PROPERTY_PREFIX + "MSG.NO_RIGHTS.FILE";

	private static final String PROPERTY_PREVIEW_URL = PROPERTY_PREFIX + "PREVIEW_URL";
	private static final String PLACEHOLDER_DOCID = "%DOCID%";
	private static final String PROPERTY_PREVIEW_URL_DEFAULT = PLACEHOLDER_DOCID + ".preview";

	/**
	 * Matches sources ending in .htm or .html, optionally followed by a query string, a
	 * ;jsessionid= suffix or an anchor; any other source is always shown in an iframe.
	 */
	private static final Pattern HTM_DOC_MATCHER = Pattern.compile(".*\\.htm(?:l){0,1}(?:$|\\?.*|;jsessionid=.*|#.*)", Pattern.CASE_INSENSITIVE);
	@Deprecated
	private SearchParamBB searchParamBB = null;

	private IResourceController resControl;
	private Boolean isNoIframe = null;
	private IInlineDocument inlineDocProc;
	private SearchReplaceFromConfig docidToScaffoldReplacer;
	private SearchReplaceFromConfig scaffoldToDocidsReplacer;
	private IStartPageGetter startPageGetter = null;
	private String currentDocId = null;

	
	private SHIUserTracker userTracker;

	@Override
	@PostConstruct
	public void init() {
		inlineDocProc = new InlineDisplayDocumentProcessor(getConfiguration());
		docidToScaffoldReplacer = new SearchReplaceFromConfig(getConfiguration(), PROPERTY_PREFIX_DOCID_TO_SCAFFOLD_REPLACER);
		scaffoldToDocidsReplacer = new SearchReplaceFromConfig(getConfiguration(), PROPERTY_PREFIX_SCAFFOLD_TO_DOCIDS_REPLACER);
	}

	/**
	 * @param userTracker
	 *            the userTracker to set
	 */
	public void setUserTracker(SHIUserTracker userTracker) {
		this.userTracker = userTracker;
	}

	@Deprecated
	public void setSearchParamBB(SearchParamBB searchParamBB) {
		this.searchParamBB = searchParamBB;
	}

	public void setResourceController(IResourceController resControl) {
		this.resControl = resControl;
	}

	/**
	 * returns true if the documents should always be without iframe, default is false
	 * 
	 * @return
	 */
	private boolean isNoIframe() {
		// The config value is read once and cached; a value set through setNoIframe, including
		// null to force a re-read, takes precedence.
		if (isNoIframe == null) {
			isNoIframe = getConfiguration().getBoolean(PROPERTY_NO_IFRAME, false);
		}
		return isNoIframe;
	}

	public void setNoIframe(final Boolean isNoIframe) {
		this.isNoIframe = isNoIframe;
	}

	/**
	 * Order matters: FORCE_IFRAME wins over everything, non-htm sources come next, and NO_IFRAME
	 * only applies to htm documents. The default is true.
	 */
	@Override
	public boolean getIsWithIframe() {
		// check force iframe
		if (getConfiguration().getBoolean(PROPERTY_FORCE_IFRAME, false)) {
			return true;
		}
		// non-htm documents always need an iframe
		final String currentDocSrc = getCurrentDocSrc();
		if (currentDocSrc != null && !HTM_DOC_MATCHER.matcher(currentDocSrc).matches()) {
			return true;
		}
		// check no iframe
		if (isNoIframe()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean getIsScaffold() {
		// use scaffoldDoc for further test
		return !StringUtil.isNullOrEmpty(getScaffoldDocIfPossible(getCurrentDocId()));
	}

	/**
	 * Only .htm, .html or .preview ids may be scaffolded, and then only if the auth controller
	 * allows the SCAFFOLD action; null or empty ids give false.
	 */
	public boolean getIsShowScaffold(final String docId) {
		// check format
		if (!StringUtil.isNullOrEmpty(docId)) {
			if (docId.endsWith(".htm") || docId.endsWith(".html") || docId.endsWith(".preview")) {
				return this.authController.authorize(DocAuthAction.SCAFFOLD, new SHIDocumentImpl(docId));
			}
		}
		return false;
	}

	@Override
	public String getCurrentDocSrc() {

		return getCurrentDocSrc(true);

	}

	/**
	 * returns the document source for the current document; the source may be altered (depending on the configuration) by different things like current search, scaffold, highlighting, authorisation, preview,...
	 * 
	 * @param withPrefix
	 * @return the document source for the current document, or the no-doc-found or start page if there is no current document
	 */
	private String getCurrentDocSrc(final boolean withPrefix) {
		String prefix = "";
		if (withPrefix) {
			prefix = getDocSrcPrefix();
		}
		// get docId from controller
		final String currentDocId = getCurrentDocId();
		if (StringUtil.isNullOrEmpty(currentDocId)) {
			LOGGER.warn("got no docId");
			String page = getNoDocFound();
			// getStartPage you must use the Parameter "startSite" with value "true"
			if ("true".equals(getParam("startSite"))) {
				page = getStaticStartPage();
			}
			return prefix + page;
		}
		// check authorisation
		String docSrc = null;
		// Unauthorised documents resolve in this order: special handling, then the preview (only
		// when enabled and itself displayable), then the no-rights page.
		if (!this.authController.authorize(DocAuthAction.DISPLAY, new SHIDocumentImpl(currentDocId))) {
			docSrc = doSpecialHandlingOnProtectedDoc(currentDocId);
			if (!StringUtil.isNullOrEmpty(docSrc)) {
				// use the result of special handling !!
				return prefix + docSrc;
			}
			// use preview doc if possible and allowed
			if (getConfiguration().getBoolean(PROPERTY_PREVIEW_ON_NO_RIGHTS, false)) {
				docSrc = getPreviewDocSrc(currentDocId);
				if (!this.authController.authorize(DocAuthAction.DISPLAY, new SHIDocumentImpl(docSrc))) {
					docSrc = null;
				}
			}
			if (StringUtil.isNullOrEmpty(docSrc)) {
				docSrc = getConfiguration().getString(PROPERTY_MSG_NO_RIGHTS_FILE, "./static/norights.htm");
			}
			return prefix + docSrc;
		}
		// use scaffoldDoc for further processing
		if (getIsShowScaffold(currentDocId)) {
			docSrc = getScaffoldDocId(currentDocId);
			// A scaffold id that is empty or has no existing resource falls back to the current
			// document itself.
			if (StringUtil.isNullOrEmpty(docSrc) || !docExists(docSrc)) {
				docSrc = null;
			}
		}
		// scaffold could not be used, use current doc
		if (StringUtil.isNullOrEmpty(docSrc)) {
			docSrc = currentDocId;
		}

		// check highlighting
		if (docSrc.contains(".htm") || docSrc.contains(".html") || docSrc.contains(".xhtml")) {
			final String highlightQuery = this.getHighlightQuery();
			if (!StringUtil.isNullOrEmpty(highlightQuery)) {
				docSrc += "?highlightingTerm=" + StringUtil.urlEncode(highlightQuery);
			}
		}
		// evaluate anchor param
		final String anchor = this.getParam("anchor");
		if (!StringUtil.isNullOrEmpty(anchor)) {
			docSrc += "#" + anchor;
		}
		return prefix + docSrc;
	}

	/**
	 * Returns null when the replacer leaves the id unchanged, so an identity mapping never counts
	 * as a scaffold.
	 */
	private String getScaffoldDocIfPossible(final String docId) {
		if (!this.getIsShowScaffold(docId)) {
			return null;
		}
		final String scaffoldDocId = getScaffoldDocId(docId);
		if (StringUtil.isNullOrEmpty(scaffoldDocId) || scaffoldDocId.equals(docId)) {
			// scaffoldDocId not set
			return null;
		}
		if (!docExists(scaffoldDocId)) {
			return null;
		}
		return scaffoldDocId;
	}

	private String getPreviewDocSrc(final String docId) {
		final String previewUrlTmpl = getConfiguration().getString(PROPERTY_PREVIEW_URL, PROPERTY_PREVIEW_URL_DEFAULT);
		// With the default template, docId "a/b.htm" becomes "a/b.htm.preview".
		return previewUrlTmpl.replace(PLACEHOLDER_DOCID, docId);
	}

	private String getDocSrcPrefix() {
		return getConfiguration().getString(PROPERTY_DOCSRC_PREFIX, "");
	}

	/**
	 * Uses the source without prefix, because the resource controller loads it directly. The
	 * parsed result is cached by source, so repeated calls for the same document do not re-read
	 * the resource.
	 */
	@Override
	public IInlineDocument getInlineDocument() {
		final String docSrc = getCurrentDocSrc(false);
		if (docSrc == null) {
			inlineDocProc.reset();
			return inlineDocProc;
		}
		// On every failure path below, the processor is returned unchanged, so callers may see the
		// content of the previous document.
		if (docSrc.equals(inlineDocProc.getParsedDocId())) {
			return inlineDocProc;
		}
		if (resControl == null) {
			LOGGER.error("got no resourceController");
			return inlineDocProc;
		}
		InputStream inputStream = null;
		try {
			inputStream = resControl.getResource(docSrc);
		} catch (ResourceException e) {
			LOGGER.error("error getting resource " + docSrc, e);
		}
		if (inputStream == null) {
			LOGGER.error("did not get resource: " + docSrc);
			return inlineDocProc;
		}
		String sContent = "";
		try {
			// Encoding comes from global.documentEncoding and defaults to UTF-8.
			sContent = IOUtils.toString(inputStream, getConfiguration().getString("global.documentEncoding", "UTF-8"));
		} catch (final Exception e) {
			LOGGER.error("exception reading content form inputstream: " + docSrc);
			return inlineDocProc;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		inlineDocProc.parse(docSrc, sContent, null);
		return inlineDocProc;
	}

	@Override
	public List<MetaField> getMetas() {
		return getInlineDocument().getMetas();
	}

	private String getHighlightQuery() {
		// check if highlightTerm param is set (from external links)
		String param = this.getParam("highlightingTerm");
		if (StringUtil.isNullOrEmpty(param, true)) {
			// if not, use search param
			param = this.modelFacade.getParamModel().getParam("search");
		}
		return param;
	}

	/**
	 * documents that are not authorized to display should be checked if they may be special handled (for example redirected to a login page) by this method
	 * 
	 * @param docId
	 *            the docId of the current document
	 * @return the source to display instead, or null if there is no special handling
	 */
	private String doSpecialHandlingOnProtectedDoc(final String docId) {
		// take this if you got a loginpage or similar that you want to redirect your user to if he has no rights.
		// simply return the docId or Source of the document that should be displayed.
		// for example: return "/login/login.htm";
		return null;
	}

	/**
	 * The docId request param wins; otherwise the start page when startSite=true, else the last
	 * known id. Each call also runs onDocChange, so this getter has side effects.
	 */
	@Override
	public String getCurrentDocId() {
		String ret = null;
		// get doc from url
		ret = this.getParam("docId");
		// if not found use current home page
		if (ret == null) {
			if ("true".equals(getParam("startSite"))) {
				ret = this.getStaticStartPage();
			} else {
				ret = this.currentDocId;
			}
		}
		this.onDocChange(ret);
		return ret;
	}

	private void onDocChange(final String newDocId) {

		// Start page views are neither tracked nor stored as the current document.
		if ("true".equals(getParam("startSite"))) {
			return;
		}

		if (userTracker != null) {
			// Tracking fires only when the id actually changes and the user may display it, so
			// repeated getter calls within a view are not counted twice.
			if (newDocId != null && !newDocId.equals(currentDocId)
					&& this.authController.authorize(DocAuthAction.DISPLAY, new SHIDocumentImpl(newDocId))) {
				userTracker.trackDocument(this.authController.getCurrentUser().getUserId(), newDocId);
			}
		}
		currentDocId = newDocId;
	}

	private boolean docExists(final String docSrc) {
		return resControl.resourceExists(docSrc);
	}

	/**
	 * returns the scaffold document id for the given document id
	 * 
	 * @param config
	 * @param documentId
	 *            the documentId
	 * @return
	 */
	@Override
	protected String getScaffoldDocName(final IConfigurationServiceProvider config, final String documentId) {
		return getScaffoldDocId(documentId);
	}

	/**
	 * returns scaffold doc; make sure scaffolddoc exists before using it for further processing !!
	 * 
	 * @param documentId
	 * @return the scaffoldDocId
	 */
	private String getScaffoldDocId(String documentId) {
		// Runs the configured DOC_TO_SCAFFOLD search/replace; the result may not exist, so callers
		// check it with docExists.
		documentId = StringUtil.getStringInstance(documentId);
		return docidToScaffoldReplacer.replaceOnString(documentId);
	}

	@Override
	protected String getDocumentIdFromParams() {
		return getCurrentDocId();
	}

	/**
	 * Registers this controller back with the auth controller, giving the two a mutual reference.
	 */
	@Override
	public void setAuthController(final IAuthController authController) {
		super.setAuthController(authController);
		authController.setDocumentController(this);
	}

	protected String getNoDocFound() {
		return getConfiguration().getString("com.seldetia.solrbrowser.noDocFound", "./static/noDocFound.htm");
	}

	@Override
	public SHIHitItem getCurrentDoc() {
		return this.solrDoc;
	}

	/**
	 * Returns null with no current doc; otherwise a fallback list holding just the current id when
	 * currentDocIfNoScaffold is set, else null, on every failure path.
	 */
	@Override
	public List<String> getCurrentScaffoldDocIds(final boolean currentDocIfNoScaffold) {
		// getting current doc id
		final String currentDocId = getCurrentDocId();
		if (StringUtil.isNullOrEmpty(currentDocId)) {
			// no current doc was found
			return null;
		}
		// get return docId
		List<String> defaultList = null;
		if (currentDocIfNoScaffold) {
			defaultList = new ArrayList<String>(1);
			defaultList.add(currentDocId);
		}
		// check if is scaffolded
		if (!getIsScaffold()) {
			return defaultList;
		}
		// get scaffold representative
		final String scaffoldName = getScaffoldDocId(currentDocId);
		if (StringUtil.isNullOrEmpty(scaffoldName)) {
			LOGGER.error("could not get scaffoldName for docId: " + currentDocId);
			return defaultList;
		}
		// replace scaffold to docIds
		final String docIdsQuery = scaffoldToDocidsReplacer.replaceOnString(scaffoldName);
		if (StringUtil.isNullOrEmpty(docIdsQuery)) {
			LOGGER.error("could not get docIdsQuery for scaffold doc: " + scaffoldName);
			return defaultList;
		}
		// do query to get all other docIds
		if (searchController == null) {
			LOGGER.error("no search controller set");
			return defaultList;
		}
		final SHIQuery query = new SHIQuery();
		// The SCAFFOLD_TO_DOC replacement is used as the filter value on the src field, sorted by
		// itemcounter_fts ascending.
		query.addFq(new SHIFilterQueryContainer(new SHIFilterQuery("src", docIdsQuery)));
		// sort by itemcounter
		query.setSort(new SHISortClause("itemcounter_fts", SHIQueryType.SortOrder.asc));
		// Caps the result at 9999 hits; any further scaffold members are dropped.
		query.setRows(9999);
		SHIQueryResults results = searchController.searchWithoutSave(query);

		if (results != null && results.getHits() != null && results.getHits().size() >= 1) {
			// extract docIds
			final List<String> docIdList = new ArrayList<String>(results.getHits().size());
			for (SHIHitItem currentHit : results.getHits()) {
				docIdList.add((String) currentHit.getFirstValue("src"));
			}
			return docIdList;
		}
		LOGGER.error("got no docIds for query: src:" + docIdsQuery);
		return defaultList;
	}

	/**
	 * A per-user page from startPageGetter wins; a null or empty result falls back to the parent's
	 * start page.
	 */
	@Override
	public String getStaticStartPage() {
		String startPage = null;
		if (startPageGetter != null) {
			startPage = startPageGetter.getStartPage(authController.getCurrentUser());
		}
		if (StringUtil.isNullOrEmpty(startPage)) {
			startPage = super.getStaticStartPage();
		}
		return startPage;
	}

	public void setStartPageGetter(final IStartPageGetter startPageGetter) {
		this.startPageGetter = startPageGetter;
	}

}
