/*
 * Serves documents from the document database as piped streams, after an authorization check that
 * either rethrows a denial or swaps in a configured forbidden page. The private getDocumentStream
 * runs the preprocessors and links the reader's output to the caller's PipedInputStream, either
 * directly or through a ManipulatorPipe. It then submits the reader, and the pipe if one was
 * built, to the executor so the caller can read while they write. getDocumentString and
 * getDocumentHeadTags drain that stream, and the meta accessors merge meta controller values with
 * dynamic value providers. Request parameters such as docId, pdf_page, search and highlightingTerm
 * drive the helpers for page source, title, iframe use and PDF page.
 */
package com.seldetia.solrbrowser.control.resource;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.control.resource.impl.DocumentStreamerImpl;
import com.seldetia.solrbrowser.control.resource.impl.ResourceControllerReader;
import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ManipulatorPipe;
import com.seldetia.solrbrowser.control.resource.manipulator.factory.IManipulatorFactory;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dynamic.provider.IDynamicValueProvider;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.model.document.impl.SHIDocumentImpl;
import com.seldetia.solrbrowser.util.concurrent.SHIConcurrentUtil;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

/**
 * Configuration is held in fields that are either injected through setters (factories,
 * preprocessors, dynamic providers) or read lazily from configuration and then kept (NO_IFRAME
 * flag, extra PDF params).
 */
public class ResourceController3 extends DocumentStreamerImpl implements IResourceController3, IResourceController, IConfigurable {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ResourceController3.class);

	/**
	 * Fallback prefix used by getPropertyPrefix; getTitle also builds its
	 * TITLE_FALLTHROUGHS_ACTIVE key from it directly, ignoring any configured prefix.
	 */
	private static String PROPERTY_PREFIX = ResourceController3.class.getName();

	private static final String HITLIST_VIEW_KEY = "com.seldetia.solrbrowser.include.hitlist";
	private static final String DOCUMENT_VIEW_KEY = "com.seldetia.solrbrowser.include.documentview";
	private static final String PROPERTY_FORCE_IFRAME = ".FORCE_IFRAME";
	/**
	 * Matches sources ending in .htm or .html, optionally followed by a query, a ;jsessionid
	 * suffix or a fragment, ignoring case; "a/b.HTML?x=1" matches, "a/b.html.bak" and
	 * "a/b.pdf#page=2" do not.
	 */
	private static final Pattern HTM_DOC_MATCHER = Pattern.compile(".*\\.htm(?:l){0,1}(?:$|\\?.*|;jsessionid=.*|#.*)", Pattern.CASE_INSENSITIVE);
	private static final String PROPERTY_NO_IFRAME = ".NO_IFRAME";
	private String propertyPrefix;
	/**
	 * Tri-state cache for the NO_IFRAME setting: -1 means not read yet, otherwise the configured
	 * int; only 1 means no iframe.
	 */
	private int isNoIframe = -1;
	/**
	 * Loaded on first use in getCurrentDocSrc and replaced by an empty list when configuration has
	 * none, so configuration is read only once.
	 */
	private List<String> additionalParams;

	/**
	 * When set, these replace the inherited manipulators, and each call to getManipulators asks
	 * every factory for a manipulator.
	 */
	private List<IManipulatorFactory> manipulatorFactories;

	/**
	 * Run in list order before reading starts; a STOP_CHAIN result skips the remaining ones.
	 */
	private List<IResourcePreProcessor> resourcePreProcessors = new ArrayList<IResourcePreProcessor>();

	/**
	 * Keyed by meta name; a provider's value replaces any stored meta with the same name.
	 */
	private Map<String, IDynamicValueProvider> dynamicValueProviders = new HashMap<>();

	@Override
	public void getDocumentStream(ResourceControllerData resourceData, ExecutorService service) throws ResourceNotAllowedException {

		// THREAD_TIMEOUT is read as milliseconds, while getDownloadStream reads its timeout as
		// minutes.
		Duration threadTimeout = Duration
		        .of(getProperty(PropertieEntry.THREAD_TIMEOUT).intValue(), ChronoUnit.MILLIS);

		getDocumentStream(resourceData, service, threadTimeout);
	}

	private void getDocumentStream(ResourceControllerData resourceData, ExecutorService service, Duration threadTimeout)
	        throws ResourceNotAllowedException {

		LOGGER.debug("start getDocumentStream");
		// Temporary documents skip authorization. A denial is rethrown unless redirectForbidden is
		// set, in which case docId becomes the configured forbidden page; any other exception
		// always falls back to the forbidden page.
		if (!resourceData.isTmpDoc()) {
			try {
				checkAuth(resourceData);
			} catch (ResourceNotAllowedException e) {
				LOGGER.info(e.getMessage());
				if (!resourceData.getRedirectForbidden()) {
					throw e;
				}
				resourceData.setDocId(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.RESOURCE_FORBIDDEN_PAGE));
			} catch (Exception e) {
				LOGGER.error("something appeared", e);
				resourceData.setDocId(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.RESOURCE_FORBIDDEN_PAGE));
			}
		}

		// The reader receives resourceData only after the preprocessors have run, so it reads any
		// docId or settings they changed.
		IResourceControllerReader reader = new ResourceControllerReader();

		// A DDB already set by the caller is kept.
		if (resourceData.getDDB() == null) {
			LOGGER.debug("init ddb");
			resourceData.setDDB(getDDB());
		}

		for (IResourcePreProcessor preProcessor : resourcePreProcessors) {
			IResourcePreProcessor.ProcessorResult result = preProcessor.process(resourceData);
			if (IResourcePreProcessor.ProcessorResult.STOP_CHAIN.equals(result)) {
				break;
			}
		}

		reader.setResourceData(resourceData);

		PipedOutputStream out = null;

		ManipulatorPipe pipe = null;

		// Fetched once so the same list decides whether manipulators apply and is given to the
		// pipe.
		List<IResourceManipulator> manipulators = getManipulators();

		if (checkManipulatorUse(resourceData, manipulators)) {
			// use manipulators

			resourceData.setService(getService());
			// The service and timeout are stored on the shared data object before the pipe is
			// built from it.
			resourceData.setThreadTimeout(threadTimeout);

			// Collects all values of the meta field named by LINKS_LIST_FIELD for this document;
			// an empty or null result leaves the data's links untouched.
			List<String> links = getMetaController()
			        .getAllMetaValues(super.getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.LINKS_LIST_FIELD),
			                resourceData.getDocId());

			if (links != null && !links.isEmpty()) {
				resourceData.setAllLinks(links);
			}

			pipe = initManipulatorPipe(resourceData, reader, manipulators);
			// With manipulators the chain is reader output, then pipe input, then pipe output,
			// then the caller's input; otherwise the reader feeds the caller directly.
			out = pipe.getPipedOutputStream();
		} else {
			out = reader.getPipedOutputStream();
		}

		try {
			// A failed connection is only logged; the threads below are still started.
			resourceData.setPipedInputStream(new PipedInputStream(out));
		} catch (IOException e) {
			LOGGER.error("streams couldn't connect!", e);
		}

		// Threads start only after the caller's input is connected; a piped stream blocks its
		// writer once the buffer fills, so the caller must keep reading.
		startResourceProcessing(reader, threadTimeout, pipe);
	}

	private void startResourceProcessing(IResourceControllerReader reader, Duration threadTimeout, ManipulatorPipe manipulatorPipe) {
		ExecutorService service = getService();

		// Reader and pipe run as separate tasks under the same timeout; the pipe is submitted only
		// when manipulators are in use.
		SHIConcurrentUtil.addThread(service, reader, threadTimeout, "ResourceReader");

		if (manipulatorPipe != null) {
			SHIConcurrentUtil.addThread(service, manipulatorPipe, threadTimeout, manipulatorPipe.getName());
		}
	}

	@Override
	public String getDocumentString(ResourceControllerData resourceData) {
		try {
			// Reads the whole stream into one string using the configured DOCUMENT_ENCODING, then
			// closes it.
			getDocumentStream(resourceData);
			String doc = IOUtils.toString(resourceData.getPipedInputStream(),
			        getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.DOCUMENT_ENCODING));
			resourceData.getPipedInputStream().close();

			return doc;
		} catch (ResourceNotAllowedException rnae) {
			LOGGER.error("resource not allowed", rnae);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		// Every failure yields an empty string, never null.
		return "";
	}

	public Map<String, List<Map<String, String>>> getDocumentHeadTags(ResourceControllerData resourceData) {

		// Cached per docId. On a miss the document is fully read only so that processing fills
		// head tags on resourceData.
		final String cacheKey = "getDocumentHeadTags";
		Map<String, Map<String, List<Map<String, String>>>> cache = null;
		if (SHICacheManager.isCacheEnable(this, cacheKey)) {
			cache = SHICacheManager.getCache(this, cacheKey, true);
			if (cache.containsKey(resourceData.getDocId())) {
				Map<String, List<Map<String, String>>> cached = cache.get(resourceData.getDocId());
				if (cached != null) {
					return cached;
				}
			}
		}

		getDocumentString(resourceData);

		// The cache is fetched with its create flag even when caching was reported disabled above,
		// so results are stored either way.
		cache = SHICacheManager.getCache(this, cacheKey, true);

		Map<String, List<Map<String, String>>> headTags = resourceData.getHeadTags();

		if (headTags != null) {
			cache.put(resourceData.getDocId(), resourceData.getHeadTags());
		}

		if (cache.containsKey(resourceData.getDocId())) {
			Map<String, List<Map<String, String>>> cached = cache.get(resourceData.getDocId());
			if (cached != null) {
				return cached;
			}
		}

		// No head tags for this document yields an empty map.
		return new HashMap<String, List<Map<String, String>>>();
	}

	@Override
	public Map<String, String> getCurrentMetas() {
		// Keeps only the first value per meta of the current document; {author:[A,B], x:[]}
		// becomes {author:A}, and null means no metas were found.
		Map<String, List<String>> values = getAllMetas(getCurrentDocSrc(true));
		Map<String, String> res = new HashMap<String, String>();
		if (values != null) {
			values.forEach((key, vals) -> {
				if (vals.size() > 0) {
					res.put(key, vals.get(0));
				}
			});
			return res;
		} else {
			return null;
		}
	}

	@Override
	public Map<String, List<Object>> getCurrentMetasAll() {
		Map<String, List<String>> values = getAllMetas(getCurrentDocSrc(true));
		Map<String, List<Object>> res = new HashMap<String, List<Object>>();
		if (values != null) {
			values.forEach((key, vals) -> {
				if (vals != null && vals.size() > 0) {
					// Copies each non-empty value list into a fixed-size List<Object>.
					res.put(key, Arrays.asList(vals.toArray()));
				}
			});
			return res;
		} else {
			return null;
		}
	}

	@Override
	public Map<String, List<Object>> getCurrentMetasAll(String docId) {
		Map<String, List<String>> metas = getAllMetas(docId);
		Map<String, List<Object>> res = new HashMap<String, List<Object>>();
		if (metas != null) {
			metas.forEach((key, vals) -> {
				if (vals != null && vals.size() > 0) {
					// Same as getCurrentMetasAll() but for an explicit docId, without the source
					// prefix or fragment.
					res.put(key, Arrays.asList(vals.toArray()));
				}
			});
			return res;
		} else {
			return null;
		}
	}

	@Override
	public Map<String, String> getMetas(String docId) {
		Map<String, List<String>> metas = getAllMetas(docId);
		Map<String, String> res = new HashMap<String, String>();
		if (metas != null) {
			metas.forEach((key, vals) -> {
				if (vals != null && 0 < vals.size()) {
					res.put(key, vals.get(0));
				}
			});
			return res;
		} else {
			return null;
		}
	}

	private Map<String, List<String>> getAllMetas(String docId) {
		// The map from the meta controller is changed in place. Each provider is called with docId
		// and its result is stored as a one-element list via String.valueOf. A document without
		// metas gets no dynamic values.
		Map<String, List<String>> metas = getMetaController().getAllMetas(docId);
		if (metas != null) {
			for (String dynamicMetaName : dynamicValueProviders.keySet()) {
				metas.put(dynamicMetaName,
				        Arrays.asList(
				                new String[] { String.valueOf(dynamicValueProviders.get(dynamicMetaName).getDynamicValue(docId)) }));
			}
		}

		return metas;
	}

	private ManipulatorPipe initManipulatorPipe(ResourceControllerData resourceData, IResourceControllerReader reader,
	        List<IResourceManipulator> manipulators) {

		// The pipe reads from the reader's output; if connecting fails this is only logged and the
		// unconnected pipe is still returned.
		ManipulatorPipe pipe = new ManipulatorPipe(manipulators);
		pipe.setData(resourceData);

		try {
			PipedOutputStream readerOutput = reader.getPipedOutputStream();
			pipe.setPipedInputStream(new PipedInputStream(readerOutput));
		} catch (IOException e) {
			LOGGER.error("Couldn't initialize Manipulator-Pipe.", e);
		}

		return pipe;
	}

	@Override
	public boolean isAllowed(ResourceControllerData resourceControllerData) {
		// Null data and a denial both give false; any other exception from checkAuth propagates.
		if (resourceControllerData == null) {
			return false;
		}
		try {
			return this.checkAuth(resourceControllerData);
		} catch (ResourceNotAllowedException e) {
			return false;
		}
	}

	@Override
	public InputStream getResource(String relUrl) {
		ResourceControllerData data = new ResourceControllerData();
		// docId is the URL after removeParamsFromUrl; onlyBody defaults to false and
		// highlightingTerm becomes the search term.
		data.setDocId(SHIUrlUtil.removeParamsFromUrl(relUrl));
		data.setOnlyBody(StringUtil.getBoolean(SHIUrlUtil.getParameter(relUrl, "onlyBody"), false));
		data.setSearchTerm(SHIUrlUtil.getParameter(relUrl, "highlightingTerm", true));
		data.setSearchTerm(SHIUrlUtil.getParameter(relUrl, "highlightingTerm", true));

		try {
			this.getDocumentStream(data);
		} catch (ResourceNotAllowedException rnae) {
			LOGGER.error("resource not allowed", rnae);
			// On denial null is returned; otherwise the stream is returned while the reader
			// threads may still be writing into it.
			return null;
		}

		return data.getPipedInputStream();
	}

	@Override
	public boolean resourceExists(String relUrl) {
		// Both true and false results are cached per relUrl, but only when caching is enabled.
		final String cacheKey = "resourceExists";
		Map<String, Boolean> cache = null;
		if (SHICacheManager.isCacheEnable(this, cacheKey)) {
			cache = SHICacheManager.getCache(this, cacheKey);
			Boolean exists = cache.get(relUrl);
			if (exists != null) {
				return exists.booleanValue();
			}
		}

		boolean exists = getDDB().docExists(relUrl);

		if (cache != null) {
			cache.put(relUrl, exists);
		}

		return exists;
	}

	@Override
	public void addScaffoldDocId(String docId) {
		// The contains check keeps the inherited scaffold list free of duplicates.
		if (!this.scaffoldList.contains(docId)) {
			this.scaffoldList.add(docId);
		}
	}

	@Override
	public String getPropertyPrefix() {
		// A null or blank prefix falls back to the class name, and the fallback is stored so later
		// calls return it.
		if (StringUtil.isNullOrEmpty(this.propertyPrefix, true)) {
			this.propertyPrefix = PROPERTY_PREFIX;
		}
		return propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	@Override
	public String getMeta(String metaKey) {
		// Uses only the first value of the meta on the current document.
		Map<String, String> metaMap = this.getCurrentMetas();
		if (null != metaMap && metaMap.containsKey(metaKey)) {
			return metaMap.get(metaKey);
		} else {
			return null;
		}
	}

	@Override
	public String getMeta(String metaKey, String docId) {
		Map<String, String> metaMap = this.getMetas(docId);
		if (null != metaMap && metaMap.containsKey(metaKey)) {
			return metaMap.get(metaKey);
		} else {
			return null;
		}
	}

	public List<String> getMetaAll(String metaKey, String docId) {
		Map<String, List<Object>> metaMap = this.getCurrentMetasAll(docId);
		if (null != metaMap && metaMap.containsKey(metaKey)) {
			// All values of the meta, converted with String.valueOf; null when the document or key
			// is absent.
			return metaMap.get(metaKey).stream().map(String::valueOf).collect(Collectors.toList());
		} else {
			return null;
		}
	}

	public List<String> getMetaAll(String metaKey) {
		// Reads current metas straight from the meta controller, so dynamic providers are not
		// merged here, unlike the docId variant.
		Map<String, List<String>> metaMap = this.getMetaController().getAllCurrentMetas();
		if (null != metaMap && metaMap.containsKey(metaKey)) {
			return metaMap.get(metaKey).stream().map(String::valueOf).collect(Collectors.toList());
		} else {
			return null;
		}
	}

	public boolean isSearchResult() {
		// True when the highlightingTerm request parameter is non-blank.
		return !StringUtil.isNullOrEmpty(getParam("highlightingTerm"), true);
	}

	public String getNavigationPage() {
		// A non-blank search parameter selects the hit list include, otherwise the document view
		// include.
		if (!StringUtil.isNullOrEmpty(getParam("search"), true)) {
			return this.getConfiguration().getString(HITLIST_VIEW_KEY);
		} else {
			return this.getConfiguration().getString(DOCUMENT_VIEW_KEY);
		}
	}

	@Override
	public String getStaticStartPage() {
		return getConfiguration().getString("com.seldetia.solrbrowser.startsite", "./static/start.htm");
	}

	@Override
	public String getStartPage() {
		return this.getNavigationPage();
	}

	@Override
	public String getTitle() {
		return getTitle(null);
	}

	@Override
	public String getTitle(String docId) {
		// Without a docId the current source is used, including its prefix and any #page fragment.
		// Order: title meta, then, only if fallthroughs are on, the first tree node holding the
		// document, then docId itself; with fallthroughs off an empty title is returned as is.
		if (StringUtil.isNullOrEmpty(docId)) {
			docId = getCurrentDocSrc(true);
		}

		String title = this.getMeta(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.FTS_TITLE_FIELD), docId);
		if (!StringUtil.isNullOrEmpty(title)) {
			return title;
		}

		if (!this.getConfiguration().getBoolean(PROPERTY_PREFIX + ".TITLE_FALLTHROUGHS_ACTIVE", false)) {
			return title;
		}

		ITree tree = (ITree) DataAccessFactory.getDataAccessObject(DataAccessTypes.CDP);
		if (tree != null) {
			ITreeNodeData node = tree.getFirstNodeWithDoc(docId);
			if (node != null) {
				title = node.getTitle();
				if (!StringUtil.isNullOrEmpty(title)) {
					return title;
				}
			}
		}

		return docId;
	}

	@Override
	public boolean getIsWithIframe() {
		// Forced iframe wins; any non-HTML source such as "x.pdf#page=3" uses an iframe; HTML or a
		// null source uses one unless NO_IFRAME is 1.
		if (getConfiguration().getBoolean(getPropertyPrefix() + PROPERTY_FORCE_IFRAME, false)) {
			return true;
		}

		String currentDocSrc = getCurrentDocSrc(true);

		if (currentDocSrc != null && !HTM_DOC_MATCHER.matcher(currentDocSrc).matches()) {
			return true;
		}

		if (isNoIframe()) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isNoIframe() {
		if (isNoIframe == -1) {
			// Read once and kept; the default 0 means iframes stay on.
			isNoIframe = getConfiguration().getInt(getPropertyPrefix() + PROPERTY_NO_IFRAME, 0);
		}

		return isNoIframe == 1;
	}

	@Override
	public String getScaffoldDocName(String documentId) {
		// Null when SCAFFOLD authorization fails or no scaffold controller is available.
		if (!this.getAuthController().authorize(DocAuthAction.SCAFFOLD, new SHIDocumentImpl(documentId))) {
			return null;
		}

		if (this.getScaffoldController() == null) {
			LOGGER.warn("scaffoldcontroller not found!");
			return null;
		}

		return this.getScaffoldController().getScaffoldDocument(documentId);
	}

	public boolean getIsScaffoldActive() {

		if (this.getScaffoldController() == null) {
			LOGGER.warn("scaffoldcontroller not found!");
			return false;
		}

		return this.getScaffoldController().isScaffoldActive();
	}

	public boolean getIsLosDoc() {
		// True only when a docId parameter exists, its scaffold name resolves and that resource
		// exists (which may be answered from the resourceExists cache).
		String docId = this.getParam("docId");
		if (StringUtil.isNullOrEmpty(docId, true)) {
			return false;
		} else {
			String scaffoldDocId = this.getScaffoldDocName(docId);
			if (!StringUtil.isNullOrEmpty(scaffoldDocId, true) && this.resourceExists(scaffoldDocId)) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void getDownloadStream(ResourceControllerData data) throws ResourceNotAllowedException {
		ExecutorService service = getService();
		// Same streaming path as getDocumentStream, but THREAD_DOWNLOAD_TIMEOUT is read as
		// minutes.
		Duration threadTimeout = Duration
		        .of(getProperty(PropertieEntry.THREAD_DOWNLOAD_TIMEOUT), ChronoUnit.MINUTES);

		this.getDocumentStream(data, service, threadTimeout);
	}

	public boolean getIsInFts() {
		// Any metas map, even an empty one, counts as present.
		if (this.getMetaController() != null) {
			Map<String, List<String>> metas = this.getMetaController().getAllMetas(this.getParam("docId"));
			if (metas != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same authorization and forbidden-page redirect as getDocumentStream, but returns the raw DDB
	 * stream with no preprocessors, manipulators or threads.
	 */
	public InputStream getDDBStream(ResourceControllerData resourceData) throws ResourceNotAllowedException {
		LOGGER.debug("start getDDBStream");

		if (!resourceData.isTmpDoc()) {
			try {
				checkAuth(resourceData);
			} catch (ResourceNotAllowedException e) {
				LOGGER.info(e.getMessage());
				if (!resourceData.getRedirectForbidden()) {
					throw e;
				}
				resourceData.setDocId(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.RESOURCE_FORBIDDEN_PAGE));
			} catch (Exception e) {
				LOGGER.error("something appeared", e);
				resourceData.setDocId(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.RESOURCE_FORBIDDEN_PAGE));
			}
		}

		if (resourceData.getDDB() == null) {
			LOGGER.debug("init ddb");
			resourceData.setDDB(getDDB());
		}

		return resourceData.getDDB().getResourceStream(resourceData.getDocId());
	}

	public String getPdfPage(String docId) {
		// With VALIDATE_PDF_PAGE on, both page-range metas are required, or null is returned.
		// Without it end stays -1 and a requested page is returned unchanged: pdf_page=7 gives
		// "7". Non-numeric values throw NumberFormatException.
		boolean check = getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.VALIDATE_PDF_PAGE);

		int start = 0, end = -1;
		if (check) {
			String sPageStart = getMeta(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.PAGE_START_FIELD), docId);
			String sPageEnd = getMeta(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.PAGE_END_FIELD), docId);
			if (StringUtil.isNullOrEmpty(sPageStart) || StringUtil.isNullOrEmpty(sPageEnd)) {
				return null;
			}
			start = Integer.parseInt(sPageStart);
			end = Integer.parseInt(sPageEnd);
		}

		String sParam = getParam("pdf_page");
		if (!StringUtil.isNullOrEmpty(sParam)) {
			int param = Integer.parseInt(sParam);
			if (end < 0) {
				return String.valueOf(param);
			}
			// With validation on, the page is mapped against the start/end range; an empty result
			// falls through to the extended search parameter.
			String res = SHIConvertUtil.getPdfPage(start, end, param);
			if (!StringUtil.isNullOrEmpty(res)) {
				return res;
			}
		}
		// The extended page parameter's name comes from configuration and is tried only when
		// pdf_page gave no result.
		String sExtParam = getParam(getConfiguration().getStringEntry(getPropertyPrefix(),
		        PropertieEntry.SEARCH_EXTENDED_PAGE_FIELD_NAME));
		if (!StringUtil.isNullOrEmpty(sExtParam)) {
			int extParam = Integer.parseInt(sExtParam);
			if (end < 0) {
				return String.valueOf(extParam);
			}
			String res = SHIConvertUtil.getPdfPage(start, end, extParam);
			if (!StringUtil.isNullOrEmpty(res)) {
				return res;
			}
		}
		return null;
	}

	public String getCurrentDocSrc(boolean withPrefix) {
		// Example: prefix "p/", docId "a/b.pdf", pdf_page 3 and extra params ["zoom=100"] give
		// "p/a/b.pdf#page=3&zoom=100". A missing docId gives the static start page without the
		// prefix.
		String prefix = "";

		if (withPrefix) {
			prefix = this.getConfiguration().getStringEntry("", PropertieEntry.DOCSRC_PREFIX);
		}

		String src = this.getParam("docId");

		if (StringUtil.isNullOrEmpty(src)) {
			src = this.getStaticStartPage();
		} else {
			src = prefix + src;
		}

		if (!StringUtil.isNullOrEmpty(src)) {
			String page = this.getParam("pdf_page");
			// Starts as "#", so a length above 1 means something was appended and the fragment is
			// worth attaching.
			StringBuffer additional = new StringBuffer("#");

			// The check is case-sensitive and needs no dot, so "X.PDF" gets no fragment.
			if (src.endsWith("pdf")) {
				if (!StringUtil.isNullOrEmpty(page)) {
					additional.append("page=" + page);
				}

				if (additionalParams == null) {
					additionalParams = getConfiguration().getListEntry(null, PropertieEntry.RESOURCE_ADDITIONAL_PDF_PARAMS);

					if (additionalParams == null) {
						additionalParams = new ArrayList<String>();
					}
				}

				if (additionalParams != null && !additionalParams.isEmpty()) {
					for (int i = 0; i < additionalParams.size(); i++) {
						// "&" is added only between entries, not before the first one.
						if (additional.length() > 1) {
							additional.append("&");
						}
						additional.append(additionalParams.get(i));
					}
				}
			}

			if (additional.length() > 1) {
				src += additional.toString();
			}

		} else {
			src = "";
		}
		return src;
	}

	@Override
	public List<IResourceManipulator> getManipulators() {
		// Factories take precedence over the inherited list and yield a new list on every call.
		if (manipulatorFactories != null) {
			return manipulatorFactories.stream().map(factory -> factory.getManipulator()).collect(Collectors.toList());
		}

		return super.getManipulators();
	}

	public List<IManipulatorFactory> getManipulatorFactoryList() {
		return manipulatorFactories;
	}

	public void setManipulatorFactoryList(List<IManipulatorFactory> manipulatorFactoryList) {
		this.manipulatorFactories = manipulatorFactoryList;
	}

	public List<IResourcePreProcessor> getResourcePreProcessors() {
		return resourcePreProcessors;
	}

	public void setResourcePreProcessors(List<IResourcePreProcessor> resourcePreProcessors) {
		// Replaces the default empty list; the order given is the order of processing.
		this.resourcePreProcessors = resourcePreProcessors;
	}

	public Map<String, IDynamicValueProvider> getDynamicValueProviders() {
		return dynamicValueProviders;
	}

	public void setDynamicValueProviders(Map<String, IDynamicValueProvider> dynamicValueProviders) {
		this.dynamicValueProviders = dynamicValueProviders;
	}
}
