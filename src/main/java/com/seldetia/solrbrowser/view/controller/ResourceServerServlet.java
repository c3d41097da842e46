/*
 * Serves documents over HTTP, with GET handled exactly like POST. A request with a "tmpDoc"
 * parameter streams a file from the configured temp directory. Any other request turns its URI
 * into a document name and streams it from the IDDB held by a resource-server controller bean. For
 * documents that are not static assets, the auth controller bean picks what is served: the
 * document, a ".preview" variant, a notice page or a scaffold document named by configurable
 * regexes. Per-request state travels between methods in ValueRef holders, and the Content-Type set
 * early is read back later to decide on a download header.
 */
package com.seldetia.solrbrowser.view.controller;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.impl.ResourceServerController;
import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;
import com.seldetia.solrbrowser.newauth.model.document.impl.SHIDocumentImpl;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.SearchReplaceFromConfig;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.ValueRef;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

/** Servlet used to serve up the preview text or to download the document
 */
public class ResourceServerServlet extends HttpServlet {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ResourceServerServlet.class);

	/**
	 * Servlet init-parameter names; getInitParam falls back to the bean names given in the getters
	 * below when a parameter is missing or empty.
	 */
	private static final String RESOUCE_SERVER_CONTROLLER_BEAN_NAME = "resourceServerControllerBeanName";
	private static final String AUTHCONTROLLER_BEAN_NAME = "authControllerBeanName";
	private static final String MODELFACADE_BEAN_NAME = "modelFacadeBeanName";
	/**
	 * Any document name containing this path fragment is served as a static file without an
	 * authorization check; readProperty turns the default's backslash into "/", giving
	 * "static/absolute".
	 */
	private static final String ABSOLUTE_STATIC_PREFIX_PATH_PROPERTY = "com.seldetia.solrbrowser.static.absolute.prefix.path";
	private static final String DEFAULT_STATIC_ABSOLUTE_PREFIX_PATH = "static\\absolute";
	/**
	 * Path of the notice page served to restricted users asking for protected files; it is
	 * resolved through ServletContext.getRealPath, so it is relative to the web application root.
	 */
	private static final String ARBEITSHILFENVERZEICHNIS_HINWEIS_PATH_PROPERTY = "com.seldetia.solrbrowser.arbeitshilfenverzeichnis.hinweis.path";
	private static final String DEFAULT_ARBEITSHILFENVERZEICHNIS_HINWEIS_PATH = "static/hinweis_arbeitshilfe.html";
	/**
	 * Semicolon-separated name fragments; a document whose name contains any of them counts as
	 * protected.
	 */
	private static final String ARBEITSHILFENVERZEICHNIS_PROTECTED_FILES_PROPERTY = "com.seldetia.solrbrowser.arbeitshilfenverzeichnis.protected.files";
	private static final String DEFAULT_ARBEITSHILFENVERZEICHNIS_PROTECTED_FILES = ".doc";
	/**
	 * Replaces the static prefix fragment in static document names; it defaults to the empty
	 * string.
	 */
	private static final String STATIC_PATH = "com.seldetia.solrbrowser.static.path";
	/**
	 * Master switch for scaffold (load-on-scroll) handling; with the default false,
	 * isScaffoldToReturn always answers false.
	 */
	private static final String SCAFFOLD_PROPERTY = "com.seldetia.solrbrowser.loadOnScroll";
	private static final boolean ACTIVATE_SCAFFOLD_DEFAULT = false;

	private static final long serialVersionUID = 7623299995833765078L;
	/**
	 * Chunk size in bytes for copying a document stream into the response.
	 */
	private static final int BUFFER_SIZE = 10240;

	/**
	 * Configuration key for whether PDFs and binary files are sent as attachments; it counts as
	 * true when absent.
	 */
	private static final String DOWNLOAD = "com.seldetia.solrbrowser.download.forceBinDownload.DEFAULT";

	/**
	 * Both holders are created per request and passed down, so the auth path can report a
	 * user-facing message or the restricted-user flag back to this method. The Content-Type is set
	 * from the path before the stream is fetched, and getInputStream may overwrite it.
	 */
	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		// per-request state, so that concurrent requests do not share it
		ValueRef<String> iframeMessage = new ValueRef<String>(null);
		// Set to true only when handleSpecialAuthDoc serves the notice page.
		ValueRef<Boolean> isDocProtectedAndRestrictedUser = new ValueRef<Boolean>(false);
		FacesContext facesContext = JSFUtil.getFacesContext(req, resp);
		IModelFacadeRead modelFacade = (IModelFacadeRead) JSFUtil.findBean(getModelFacadeName(), facesContext);
		OutputStream output = resp.getOutputStream();

		if (req.getParameter("tmpDoc") != null) {
			String nameParam = req.getParameter("name");
			String dirParam = req.getParameter("dir");
			// The trailing separator is needed both for the path concatenation in writeTmpDoc and
			// for its directory-containment check.
			String tmpPath = modelFacade.getConfiguration().getString("global.temp", System.getProperty("java.io.tmpdir")) + File.separator;
			// With no iframe message yet, "a.pdf" gives "application/pdf", "a.htm" gives
			// "text/html", "a.html" gives null (only a warning), and "a.xlsx" gives
			// "application/octet-stream".
			String tmpDocContentType = determineContentType(nameParam, iframeMessage, isDocProtectedAndRestrictedUser);
			if (tmpDocContentType != null) {
				resp.setContentType(tmpDocContentType);
			}
			// The temp-file branch bypasses document resolution and authorization entirely, so
			// only the containment check in writeTmpDoc limits which files are readable.
			writeTmpDoc(tmpPath, nameParam, dirParam, output);
			JSFUtil.removeFacesContext();
			return;
		}

		IDDB fSDDBImpl = null;
		// Null when there is no FacesContext; in that case nothing is written and the response
		// body stays empty.
		fSDDBImpl = getDDBDataAccess(req.getSession(), facesContext);
		if (fSDDBImpl == null) {
			JSFUtil.removeFacesContext();
			return;
		}

		// Derived from the path info only, so it is provisional; static files and protected files
		// get a different type inside getInputStream.
		String contentType = determineContentType(req.getPathInfo(), iframeMessage, isDocProtectedAndRestrictedUser);
		if (contentType != null) {
			resp.setContentType(contentType);
		}
		InputStream streamedDocument = getInputStream(req, fSDDBImpl, resp, facesContext, iframeMessage, isDocProtectedAndRestrictedUser);
		// The configured no-document page is looked up only when no stream was found and no
		// message was set. If that lookup also fails, writeContentIntoOutput falls back to the
		// configured no-document text.
		if (streamedDocument == null && iframeMessage.getValue() == null) {
			streamedDocument = getNoDocPage(modelFacade, fSDDBImpl);
		}
		writeContentIntoOutput(streamedDocument, modelFacade, output, iframeMessage);
		JSFUtil.removeFacesContext();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp); // ggf. unterscheiden...
	}

	/**
	 * get the init param of the servlet or return the default value
	 * @param paramName
	 * @param defaultValue
	 * @return
	 */
	private String getInitParam(String paramName, String defaultValue) {
		// An empty init parameter is treated like a missing one.
		String value = getInitParameter(paramName);
		if (StringUtil.isNullOrEmpty(value)) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * get the name of the {@link ResourceServerController}
	 * @return
	 */
	private String getResourceServerControllerName() {
		return getInitParam(RESOUCE_SERVER_CONTROLLER_BEAN_NAME, "resourceServerController");
	}

	/**
	 * gets the name of the auth controller bean
	 * @return
	 */
	private String getAuthControllerName() {
		return getInitParam(AUTHCONTROLLER_BEAN_NAME, "authenticationController");
	}

	/**
	 * gets the name of the model facade bean
	 * @return
	 */
	private String getModelFacadeName() {
		return getInitParam(MODELFACADE_BEAN_NAME, "modelFacade");
	}

	/**
	 * Resolves the document name and picks one of three routes: the static-file route, the
	 * authorized-document route or the plain asset route. It then decides whether to add a
	 * Content-Disposition attachment header. A null return makes doPost fall back to the
	 * no-document page or the message.
	 */
	private InputStream getInputStream(final HttpServletRequest req, IDDB fSDDBImpl, HttpServletResponse resp, FacesContext facesContext, ValueRef<String> iframeMessage, ValueRef<Boolean> isDocProtectedAndRestrictedUser) throws IOException {
		InputStream streamedDocument = null;
		IModelFacadeRead modelFacade = (IModelFacadeRead) JSFUtil.findBean(getModelFacadeName(), facesContext);
		// The URI is taken relative to the context path and URL-decoded before any check, so
		// encoded ".." segments are caught as well.
		String docName = determineDocName(SHIUrlUtil.getUriRelToContext(req.getRequestURI(), req), modelFacade);
		// A missing name or any ".." path segment yields null, and the caller then serves the
		// no-document page.
		if (StringUtil.isNullOrEmpty(docName) || containsParentSegment(docName)) {
			return null;
		}

		String staticPrefixProperty = readProperty(modelFacade, ABSOLUTE_STATIC_PREFIX_PATH_PROPERTY, DEFAULT_STATIC_ABSOLUTE_PREFIX_PATH);
		// The check uses contains, not startsWith, so the fragment may appear anywhere in the
		// name; this route forces "text/html" and skips authorization.
		if (docName.contains(staticPrefixProperty)) {
			resp.setContentType("text/html");
			return getInputStreamForStaticFile(docName, staticPrefixProperty, modelFacade, fSDDBImpl);
		} else {
			docName = docName.replaceAll("^/", ""); // removes leading "/" from docName
			Boolean onlyBody = false;
			// Scripts, styles and images go straight to the data access; everything else passes
			// through handleAuthDoc.
			if (isAuthCheckRequired(docName) && fSDDBImpl != null) {
				StringBuilder docNameSB = new StringBuilder(docName);
				ValueRef<Boolean> onlyBodyRef = new ValueRef<Boolean>(onlyBody);
				InputStream[] docStreams = handleAuthDoc(docNameSB, facesContext, modelFacade, req, resp, fSDDBImpl, onlyBodyRef, iframeMessage, isDocProtectedAndRestrictedUser);
				onlyBody = onlyBodyRef.getValue();
				// Slot 0 holds a special page such as the notice page, which is returned at once
				// and never gets an attachment header; slot 1 holds the regular document or null.
				if (docStreams[0] != null) {
					return docStreams[0];
				}
				if (docStreams[1] != null) {
					streamedDocument = docStreams[1];
				}
			} else {
				streamedDocument = fSDDBImpl.getResourceStream(docName);
				if (streamedDocument == null) {
					streamedDocument = fSDDBImpl.getResourceStream(docName);
				}
			}
		}

		String forceDownloadParam = req.getParameter("fdl");
		// Octet-stream always qualifies, PDF only when a stream exists. With the default true, a
		// missing "fdl" gives an attachment and fdl=false shows it inline. With the default false,
		// only fdl=true gives an attachment. The "application/doc" type set for protected files
		// never qualifies.
		if ("application/octet-stream".equals(resp.getContentType())
				|| ("application/pdf".equals(resp.getContentType()) && streamedDocument != null)) {
			boolean forceBinDownloadDefault = modelFacade.getConfiguration().getBoolean(DOWNLOAD, true);
			if ((forceBinDownloadDefault && !"false".equals(forceDownloadParam))
					|| (!forceBinDownloadDefault && "true".equals(forceDownloadParam))) {
				// The header filename is the document name with every "docs/" removed.
				resp.setHeader("Content-Disposition", "attachment; filename=\"" + docName.replace("docs/", "") + "\"");
			}
		}

		return streamedDocument;
	}

	/**
	 * Splits on both "/" and "\" and trims each segment, so "a/ ../b" is caught while "a..b" is
	 * not.
	 */
	private static boolean containsParentSegment(String name) {
		for (String segment : name.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the whole stream into memory in the given encoding, keeps the body part found by
	 * StringUtil.getBody and re-encodes it in the same charset. If reading fails, the empty string
	 * is passed on.
	 */
	private InputStream keepOnlyBodyInStream(InputStream streamedDocument, String encoding) {
		String content = "";
		try {
			content = IOUtils.toString(streamedDocument, encoding);
		} catch (IOException e) {
			// TODO: Throw Exception
			e.printStackTrace();
		}
		String bodyString = StringUtil.getBody(content);
		return new ByteArrayInputStream(bodyString.getBytes(Charset.forName(encoding)));
	}

	/**
	 * Same as the stream variant for text already in memory; null content gives null.
	 */
	private InputStream keepOnlyBodyInStream(String content, String encoding) {
		if (content == null) {
			return null;
		}
		String bodyString = StringUtil.getBody(content);
		return new ByteArrayInputStream(bodyString.getBytes(Charset.forName(encoding)));
	}

	/**
	 * Returns two strings: everything up to and including the opening body tag, and everything
	 * from the closing body tag on. For "<html><BODY class=x>t</BODY></html>" this is
	 * ["<html><body class=x>", "</body></html>"]. Only the all-lower, capitalised and all-upper
	 * tag spellings are normalised; if either tag is missing, null is returned.
	 */
	private String[] getEverythingExceptBody(String content) {
		if (content == null) {
			return null;
		}
		content = content.replaceAll("<Body", "<body");
		content = content.replaceAll("<BODY", "<body");
		content = content.replaceAll("</Body>", "</body>");
		content = content.replaceAll("</BODY>", "</body>");
		int iBodyEnd = content.indexOf("</body>");
		int iBodyBegin = content.indexOf("<body");
		int iBodyBeginEnd = content.indexOf('>', iBodyBegin);
		// everything up to and including the opening body tag, and everything from the closing body tag on
		if (iBodyEnd > -1 && iBodyBegin > -1 && iBodyBeginEnd > -1 && iBodyBeginEnd > iBodyBegin) {
			String beforeBody = content.substring(0, iBodyBeginEnd + 1);
			String afterBody = content.substring(iBodyEnd);
			String[] res = new String[2];
			res[0] = beforeBody;
			res[1] = afterBody;
			return res;
		}
		// TODO: wenn body nicht gefunden wird, global ersetzen
		return null;
	}

	private String getScaffoldDocName(IConfigurationServiceProvider config, String documentId) {
		// Removes every ".preview" occurrence, not only a trailing one.
		String docName = documentId.replace(".preview", "");
		// With the single-regex flag, one configured search/replace rule set replaces the
		// composed-name logic below.
		if (config.getBoolean("com.seldetia.solrbrowser.document.DOC_TO_SCAFFOLD.SINGLE_REGEX", false)) {
			return getScaffoldDocIdWithReplacer(docName, config);
		}
		String prefix = config.getString("com.seldetia.solrbrowser.scaffold.prefix", "");
		String areaRegex = config.getString("com.seldetia.solrbrowser.scaffold.areaRegex", "");
		int areaRegexGroupNr = config.getInt("com.seldetia.solrbrowser.scaffold.areaRegexGroupNr", 0);
		String docRegexPrefix = config.getString("com.seldetia.solrbrowser.scaffold.docRegexPrefix");
		int docRegexPrefixGroupNr = config.getInt("com.seldetia.solrbrowser.scaffold.docRegexPrefixGroupNr", 0);
		String docRegexId = config.getString("com.seldetia.solrbrowser.scaffold.docRegexId");
		int docRegexIdGroupNr = config.getInt("com.seldetia.solrbrowser.scaffold.docRegexIdGroupNr", 0);
		String docRegexSuffix = config.getString("com.seldetia.solrbrowser.scaffold.docRegexSuffix");
		int docRegexSuffixGroupNr = config.getInt("com.seldetia.solrbrowser.scaffold.docRegexSuffixGroupNr", 0);
		String suffix = config.getString("com.seldetia.solrbrowser.scaffold.suffix");
		String concatChar = config.getString("com.seldetia.solrbrowser.scaffold.concatChar");
		String scaffoldArea = config.getString("com.seldetia.solrbrowser.scaffold.scuffoldArea");
		String scaffoldAreaDelimiterChar = config.getString("com.seldetia.solrbrowser.scaffold.scuffoldAreaDelimiterChar");
		List<String> ignoreConcatChar = config.getList("com.seldetia.solrbrowser.scaffold.ignoreConcatChar");
		Pattern patternAreaRegex = Pattern.compile(areaRegex);
		Pattern patternDocRegexPrefix = Pattern.compile(docRegexPrefix);
		Pattern patternDocRegexId = Pattern.compile(docRegexId);
		Pattern patternDocRegexSuffix = Pattern.compile(docRegexSuffix);

		// Each regex must match the whole name (matches(), not find()), otherwise its part is null
		// and is skipped; the default empty area regex only matches an empty name.
		Matcher matcher = patternAreaRegex.matcher(docName);
		String area = matcher.matches() ? matcher.group(areaRegexGroupNr) : null;

		matcher = patternDocRegexPrefix.matcher(docName);
		String docPrefix = matcher.matches() ? matcher.group(docRegexPrefixGroupNr) : null;

		matcher = patternDocRegexId.matcher(docName);
		String docId = matcher.matches() ? matcher.group(docRegexIdGroupNr) : null;

		matcher = patternDocRegexSuffix.matcher(docName);
		String docSuffix = matcher.matches() ? matcher.group(docRegexSuffixGroupNr) : null;

		String scaffold = "";
		String[] parts = {prefix, area, docPrefix, docId, docSuffix, suffix};
		String[] partsName = {"prefix", "area", "docPrefix", "docId", "docSuffix", "suffix"};
		// Non-empty parts are appended in this fixed order, each followed by concatChar unless its
		// part name is listed in ignoreConcatChar. With prefix "P", area "A", docId "7",
		// concatChar "_" and an empty ignore list, the result is "P_A_7_"; listing "docId" gives
		// "P_A_7".
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null && !"".equals(parts[i])) {
				scaffold += parts[i];
				if (!ignoreConcatChar.contains(partsName[i])) {
					scaffold += concatChar;
				}
			}
		}
		// The scaffold area and its delimiter are prepended; with area "S" and delimiter "/" the
		// example above becomes "S/P_A_7".
		scaffold = scaffoldArea + scaffoldAreaDelimiterChar + scaffold;
		return scaffold;
	}

	private boolean isHighlighting(IConfigurationServiceProvider config, HttpServletRequest req) {
		boolean highlighting = false;
		String highlightingParam = req.getParameter("highlighting");
		// A non-empty "highlighting" parameter overrides the configuration; any value other than
		// "true" (ignoring case) means false.
		if (highlightingParam != null && !"".equals(highlightingParam)) {
			highlighting = Boolean.parseBoolean(highlightingParam);
		} else {
			highlighting = config.getBoolean("com.seldetia.solrbrowser.highlighting", false);
		}
		return highlighting;
	}

	/**
	 * Scaffolding needs three things: the global switch, an HTML or preview document, and
	 * load-on-scroll. Load-on-scroll comes from the "los" parameter or else from SCAFFOLD
	 * authorization, and a non-empty "losSca" parameter can still veto it. For example, with "los"
	 * absent, SCAFFOLD authorized and losSca=false, the answer is false.
	 */
	private boolean isScaffoldToReturn(IConfigurationServiceProvider config, IAuthController authController, HttpServletRequest req, SHIDocument shiDoc) {
		if (!config.getBoolean(SCAFFOLD_PROPERTY, ACTIVATE_SCAFFOLD_DEFAULT)) {
			return false;
		}
		String docName = shiDoc.getDocId();
		if (!docName.endsWith(".htm") && !docName.endsWith(".html") && !docName.endsWith(".preview")) {
			return false;
		}
		// request parameter "los" overrides the authorization based decision
		boolean loadOnScroll = false;
		String losParam = req.getParameter("los");
		if (losParam != null && !"".equals(losParam)) {
			loadOnScroll = Boolean.parseBoolean(losParam);
		} else {
			loadOnScroll = authController.authorize(DocAuthAction.SCAFFOLD, shiDoc);
		}
		boolean scaffold = false;
		if (loadOnScroll) {
			scaffold = true;
			String losScaffold = req.getParameter("losSca");
			if (losScaffold != null && !"".equals(losScaffold)) {
				scaffold = Boolean.parseBoolean(losScaffold);
			}
		}
		return scaffold;
	}

	/**
	 * all streams except static resources (scripts, styles, images) must be checked
	 * @param docName
	 * @return
	 */
	protected boolean isAuthCheckRequired(String docName) {
		// The match ignores case and is anchored at the end, so "logo.PNG" skips the check while
		// "logo.png.html" does not.
		if (docName.matches("(?i).*\\.(?:js|css|gif|jpg|jpeg|png|svg)$")) {
			return false;
		}
		return true;
	}

	private String readProperty(IModelFacadeRead modelFacade, String property, String defaultValue) {
		String propertyValue = modelFacade.getConfiguration().getString(property, defaultValue);
		// Backslashes become slashes so that Windows-style configuration values can match
		// URL-style document names.
		if (propertyValue.contains("\\")) {
			propertyValue = propertyValue.replace("\\", "/");
		}
		return propertyValue;
	}

	private void writeTmpDoc(String tmpPath, String nameParam, String dirParam, OutputStream output) throws IOException {
		// Both the directory and the name come straight from request parameters, which is why the
		// canonical-path check below is needed.
		String filePath = tmpPath + dirParam + File.separator + nameParam;
		File file = new File(filePath);
		// only files below the temp directory may be served
		if (!file.getCanonicalPath().startsWith(new File(tmpPath).getCanonicalPath() + File.separator)) {
			output.close();
			return;
		}
		FileInputStream fileInputStream = new FileInputStream(file);
		try {
			// The whole file is loaded into memory before writing.
			byte[] fileByteArray = IOUtils.toByteArray(fileInputStream);
			output.write(fileByteArray);
		} finally {
			fileInputStream.close();
		}
		output.close();
	}

	private IDDB getDDBDataAccess(HttpSession session, FacesContext facesContext) {
		IDDB fSDDBImpl = null;
		String resourceServerControllerName = getResourceServerControllerName();
		if (resourceServerControllerName != null && facesContext != null) {
			ResourceServerController resourceServerController = null;
			// The JSF bean lookup comes first, with the session attribute of the same name as
			// fallback.
			resourceServerController = (ResourceServerController) JSFUtil.findBean(resourceServerControllerName, facesContext);
			if (resourceServerController == null) {
				resourceServerController = (ResourceServerController) session.getAttribute(getResourceServerControllerName());
			}
			fSDDBImpl = resourceServerController.getDDB();
		}
		return fSDDBImpl;
	}

	/**
	 * Maps an extension to a MIME type. Apart from svg, css and js, the rules are: ".htm" →
	 * text/html; an already set iframe message → text/html; ".pdf" → application/pdf; ".html",
	 * ".preview" or a restricted user → null with a warning, so the type is left to later code;
	 * anything else → octet-stream.
	 */
	private String determineContentType(String path, ValueRef<String> iframeMessage, ValueRef<Boolean> isDocProtectedAndRestrictedUser) {
		String contentType = null;
		if (path.endsWith(".svg")) {
			contentType = "image/svg+xml";
		} else if (path.endsWith(".css")) {
			contentType = "text/css";
		} else if (path.endsWith(".js")) {
			contentType = "text/javascript";
		} else {
			if (!path.endsWith(".htm")
					&& (path.endsWith(".svg") || path.endsWith(".css") || path.endsWith(".js") || iframeMessage.getValue() == null)) {
				if (path.endsWith(".pdf")) {
					contentType = "application/pdf";
				} else if (path.endsWith(".htm") || path.endsWith(".html") || path.endsWith(".preview") || isDocProtectedAndRestrictedUser.getValue()) {
					// should be displayed in the browser
					LOGGER.warn("Could not determine content type for " + path);
				} else {
					// Standard eintrag fuer download
					contentType = "application/octet-stream";
				}
			} else {
				contentType = "text/html";
			}
		}
		return contentType;
	}

	private InputStream getNoDocPage(IModelFacadeRead modelFacade, IDDB fSDDBImpl) throws IOException {
		InputStream streamedDocument = null;
		String propertiesEntry = modelFacade.getConfiguration().getString("resourceServer.noDocFound");
		// The configured value names a resource inside the same IDDB, not a file path.
		String pageName = propertiesEntry == null ? null : new String(propertiesEntry.getBytes("UTF-8"));
		if (pageName != null) {
			streamedDocument = fSDDBImpl.getResourceStream(pageName);
		}
		return streamedDocument;
	}

	private void writeDocument(InputStream streamedDocument, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int length = 0;
		// Copies until read reports end of stream; neither stream is closed here.
		while ((length = streamedDocument.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
	}

	private void writeIframeMessage(OutputStream output, String iframeMessage) throws IOException {
		// The message is written raw as UTF-8 bytes inside a div with class iframeMessage, so
		// configured messages may contain markup.
		byte[] iframeMessageArr = iframeMessage.getBytes("UTF-8");
		output.write("<div class='iframeMessage'>".getBytes("UTF-8"));
		output.write(iframeMessageArr);
		output.write("</div>".getBytes("UTF-8"));
	}

	private void writeNoDocFoundMessage(IModelFacadeRead modelFacade, OutputStream output) throws IOException {
		String propertiesEntry = modelFacade.getConfiguration().getString("resourceServer.noDocFoundMessage");
		// If the property is empty, nothing is written and the response body stays empty.
		if (!StringUtil.isNullOrEmpty(propertiesEntry)) {
			byte[] noDocFoundMessage = propertiesEntry.getBytes("UTF-8");
			output.write("<div class='iframeMessage'>".getBytes("UTF-8"));
			output.write(noDocFoundMessage);
			output.write("</div>".getBytes("UTF-8"));
		}
	}

	private void writeContentIntoOutput(InputStream streamedDocument, IModelFacadeRead modelFacade, OutputStream output, ValueRef<String> iframeMessage) throws IOException {
		// Priority order: the document, then the iframe message, then the configured no-document
		// text.
		try {
			if (streamedDocument != null) {
				writeDocument(streamedDocument, output);
			} else if (iframeMessage.getValue() != null) {
				writeIframeMessage(output, iframeMessage.getValue());
			} else {
				writeNoDocFoundMessage(modelFacade, output);
			}
		} finally {
			try {
				output.close();
			} catch (Exception ignored) {
			}
			try {
				streamedDocument.close();
			} catch (Exception ignored) {
			}
		}
	}

	/*
	 * this method determines the docName by decoding the url and replacing the servletMapping if needed
	 */
	private String determineDocName(String relativeUrl, IModelFacadeRead modelFacade) {
		// Decoding happens before the empty check and before the mapping removal.
		String docName = StringUtil.urlDecode(relativeUrl);
		boolean removeServletMapping = modelFacade.getConfiguration().getBoolean("com.seldetia.solrbrowser.view.resourceServer.servletMappingRemove", false);
		if (StringUtil.isNullOrEmpty(docName)) {
			return null;
		}
		// replace removes every occurrence of the mapping, not just the leading one, so
		// "docs/a/docs/b" becomes "a/b"; "/docs/a" is caught by the second branch and becomes "a".
		if (removeServletMapping) {
			String servletMapping = modelFacade.getConfiguration().getString("com.seldetia.solrbrowser.view.resourceServer.servletMapping", "docs") + "/";
			if (docName.startsWith(servletMapping)) {
				docName = docName.replace(servletMapping, ""); // remove servletMapping (/docs), because we expect to get stream relativ to root
			} else if (docName.startsWith("/" + servletMapping)) {
				docName = docName.replace("/" + servletMapping, ""); // remove servletMapping (/docs), because we expect to get stream relativ to root
			}
		}
		return docName;
	}

	/*
	 * get the input stream for a static file
	 */
	private InputStream getInputStreamForStaticFile(String docName, String staticPrefixProperty, IModelFacadeRead modelFacade, IDDB fSDDBImpl) {
		// With STATIC_PATH "web", "/static/absolute/x.html" becomes "web/x.html" after one leading
		// slash is stripped.
		docName = docName.replace(staticPrefixProperty, readProperty(modelFacade, STATIC_PATH, ""));
		return fSDDBImpl.getResourceStream(docName.replaceAll("^/", ""));
	}

	/*
	 * test if a file is protected (.doc file usually but it can be any file name extension) and sets the content type to an application
	 */
	private boolean isProtectedFileRequested(String docName, IModelFacadeRead modelFacade, HttpServletResponse resp) {
		// protected extensions are separated by ";"
		String[] protectedFiles = readProperty(modelFacade, ARBEITSHILFENVERZEICHNIS_PROTECTED_FILES_PROPERTY, DEFAULT_ARBEITSHILFENVERZEICHNIS_PROTECTED_FILES).split(";");
		boolean protectedFileFound = false;
		// Each fragment is tested with contains, so ".doc" also marks "x.docx" as protected; each
		// match sets "application/" plus the fragment without dots, so the last match in the list
		// wins.
		for (String file : protectedFiles) {
			if (docName.contains(file)) {
				protectedFileFound = true;
				resp.setContentType("application/" + file.replace(".", ""));
			}
		}
		return protectedFileFound;
	}

	/**
	 * Returns a two-slot array: slot 0 is a final special page, slot 1 the regular document or
	 * null. Through the ValueRef holders it reports a denial message and whether the HTML was
	 * reduced to its body. When a scaffold name is chosen, docNameSB is rewritten in place.
	 */
	private InputStream[] handleAuthDoc(StringBuilder docNameSB, FacesContext facesContext, IModelFacadeRead modelFacade, HttpServletRequest req, HttpServletResponse resp, IDDB fSDDBImpl, ValueRef<Boolean> onlyBody, ValueRef<String> iframeMessage, ValueRef<Boolean> isDocProtectedAndRestrictedUser) throws IOException {

		InputStream[] inStreams = new InputStream[2];
		InputStream streamedDocument = null;
		String docName = docNameSB.toString();
		IAuthController authController = (IAuthController) JSFUtil.findBean(getAuthControllerName(), facesContext);
		boolean protectedFileFound = isProtectedFileRequested(docName, modelFacade, resp);
		// The protection check runs before authorization because it sets the response type as a
		// side effect.
		SHIDocumentImpl shiDoc = new SHIDocumentImpl(docName);
		Boolean authorized = authController.authorize(DocAuthAction.DISPLAY, shiDoc);
		// not authorized: serve the notice page for protected files or retry with the preview document
		if (!authorized) {
			ValueRef<Boolean> authorizedRef = new ValueRef<Boolean>(authorized);
			ValueRef<String> docNameRef = new ValueRef<String>(docName);
			InputStream specialDoc = handleSpecialAuthDoc(docNameRef, authController, resp, modelFacade, protectedFileFound, authorizedRef, shiDoc, isDocProtectedAndRestrictedUser);
			authorized = authorizedRef.getValue();
			docName = docNameRef.getValue();
			if (specialDoc != null) {
				inStreams[0] = specialDoc;
				return inStreams;
			}
		}

		if (!authorized) {
			// TODO: noch ein Ersatzdokument oder so
			String propertiesEntry = modelFacade.getConfiguration().getString("resourceServer.notAllowedMessage");
			if (StringUtil.isNullOrEmpty(propertiesEntry)) {
				propertiesEntry = modelFacade.getConfiguration().getString("resourceServer.noDocFoundMessage");
			}
			if (!StringUtil.isNullOrEmpty(propertiesEntry)) {
				iframeMessage.setValue(propertiesEntry);
			} else {
				iframeMessage.setValue("Leider haben Sie nicht die n\u00f6tigen Rechte, um diese Dokumentenvorschau zu sehen. Bitte melden Sie sich an oder erwerben Sie das entsprechende Paket!");
			}
		} else {

			boolean isScaffoldToReturn = isScaffoldToReturn(modelFacade.getConfiguration(), authController, req, shiDoc);
			// The unscaffolded name is kept so getStreamForDocument can fall back to it.
			String savedDocName = docName;
			if (isScaffoldToReturn) { // also known as document preview/viewer
				// Do if: Document should be displayed and scaffolding is
				// activated
				docName = getScaffoldDocName(modelFacade.getConfiguration(), docName);
				docNameSB.setLength(0);
				docNameSB.append(docName);
			}
			streamedDocument = getStreamForDocument(docName, savedDocName, modelFacade, fSDDBImpl, isScaffoldToReturn, iframeMessage);
			boolean scaffoldMode = false;
			// Uses the same key as SCAFFOLD_PROPERTY with the same false default.
			if (modelFacade.getConfiguration().getBoolean("com.seldetia.solrbrowser.loadOnScroll", false)) {
				scaffoldMode = authController.authorize(DocAuthAction.SCAFFOLD, shiDoc);
			}
			
			// Body stripping applies only when a document was found, no scaffold was chosen,
			// SCAFFOLD is authorized and the name is HTML-like. The stripped page can then be
			// embedded in a surrounding scaffold.
			if (streamedDocument != null && !isScaffoldToReturn && scaffoldMode && (docName.endsWith(".htm") || docName.endsWith(".html") || docName.endsWith(".preview"))) {
				// TODO: Scaffolding
				streamedDocument = keepOnlyBodyInStream(streamedDocument, modelFacade.getConfiguration().getString("global.documentEncoding", "UTF-8"));
				onlyBody.setValue(true);
			}
		}
		inStreams[1] = streamedDocument;
		return inStreams;
	}

	private InputStream handleSpecialAuthDoc(ValueRef<String> docNameRef, IAuthController authController, HttpServletResponse resp, IModelFacadeRead modelFacade, boolean protectedFileFound, ValueRef<Boolean> authorizedRef, SHIDocument shiDoc, ValueRef<Boolean> isDocProtectedAndRestrictedUser) throws IOException {
		// A protected file requested by a user whose auth infos contain an expiry date gets the
		// notice page from the web application instead of the document, and the restricted flag is
		// set.
		if (protectedFileFound && authController.getCurrentUser().getAuthInfos().get(DateAuthInfo.EXPIREDATE) != null) {
			String arbeitshilfenverzeichnisPath = readProperty(modelFacade, ARBEITSHILFENVERZEICHNIS_HINWEIS_PATH_PROPERTY, DEFAULT_ARBEITSHILFENVERZEICHNIS_HINWEIS_PATH);
			resp.setContentType("text/html");
			ServletContext context = this.getServletContext();
			String path = context.getRealPath(arbeitshilfenverzeichnisPath);
			isDocProtectedAndRestrictedUser.setValue(true);
			return new FileInputStream(path);
		} else if (!protectedFileFound) {
			String docName = docNameRef.getValue();
			docName = docName.concat(".preview");
			shiDoc = new SHIDocumentImpl(docName);
			authorizedRef.setValue(authController.authorize(DocAuthAction.DISPLAY, shiDoc));
			docNameRef.setValue(docName);
			return null;
		} else {
			return null;
		}
	}

	private InputStream getStreamForDocument(String docName, String savedDocName, IModelFacadeRead modelFacade, IDDB fSDDBImpl, boolean isScaffoldToReturn, ValueRef<String> iframeMessage) {
		InputStream streamedDocument;
		// Lookup order: the exact name, then the lower-cased name, then, only for scaffold
		// requests, the original unscaffolded name.
		streamedDocument = fSDDBImpl.getResourceStream(docName);
		if (streamedDocument == null) {
			streamedDocument = fSDDBImpl.getResourceStream(docName.toLowerCase());
		}
		if (streamedDocument == null && isScaffoldToReturn) {
			// if doc not found under the scaffold name... try getting the
			// document under its original name
			modelFacade.getParamModel().setParameter("los", "false"); // FIXME misuse
			streamedDocument = fSDDBImpl.getResourceStream(savedDocName);
			// A missing preview document leaves a no-preview message for the caller to show.
			if (streamedDocument == null && savedDocName.contains(".preview")) {
				iframeMessage.setValue("F\u00fcr dieses Dokument gibt es keine Vorschau. Bitte melden Sie sich an oder erwerben Sie das entsprechende Paket!");
			}
		}
		return streamedDocument;
	}

	private String getScaffoldDocIdWithReplacer(String documentId, IConfigurationServiceProvider config) {
		// Applies the search/replace rules configured under the DOC_TO_SCAFFOLD key prefix to the
		// document name.
		SearchReplaceFromConfig scaffoldIdReplacer = new SearchReplaceFromConfig(config, "com.seldetia.solrbrowser.document.DOC_TO_SCAFFOLD");
		documentId = StringUtil.getStringInstance(documentId);
		return scaffoldIdReplacer.replaceOnString(documentId);
	}

}
