/*
 * Serves documents over HTTP GET after looking up three beans: a resource controller, an optional
 * authorization controller and a read model facade. A request with a tmpDoc parameter is answered
 * directly from a file under the configured temp directory. Any other request path becomes a
 * document name. That name goes through a download rule and, for downloads, an authorization
 * check, and is then streamed from the resource controller with a content type guessed from the
 * file extension. Denied resources are redirected to a configured page or get a 401, and unknown
 * ones get a 404.
 */
package com.seldetia.solrbrowser.view.resource;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.resource.IResourceController;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotFoundException;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.document.impl.SHIDocumentImpl;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * servlet that allows access to resources without
 * the session overhead. it requires a <url-mapping> in the web.xml, eg:
 * <pre>
 * <servlet>
 *      <display-name>ResourceServlet</display-name>
 *      <servlet-name>ResourceServlet</servlet-name>
 *      <servlet-class>com.seldetia.solrbrowser.view.resource.ResourceServerServletV2</servlet-class>
 * </servlet>
 * <servlet-mapping>
 *      <servlet-name>ResourceServlet</servlet-name>
 *      <url-pattern>/docs/*</url-pattern>
 * </servlet-mapping>
 * </pre>
 *
 *
 */
public class ResourceServerServletV2 extends HttpServlet {
    private static final long serialVersionUID = 7360742748605414134L;
    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(ResourceServerServletV2.class);
    /**
     * Servlet init parameter names whose values override the default bean names returned by the
     * three name getters below.
     */
    private static final String INIT_PARAM_RESCTRL_NAME = "resourceControllerBeanName";
    private static final String INIT_PARAM_AUTHCTRL_NAME = "authControllerBeanName";
    private static final String INIT_PARAM_MFR_NAME = "modelFacadeReadBeanName";
    /**
     * Configuration key that decides whether PDF and octet-stream responses are sent as
     * attachments by default; the fdl request parameter can flip this per request.
     */
    private static final String DOWNLOAD = "com.seldetia.solrbrowser.download.forceBinDownload.DEFAULT";

    /**
     * Copy buffer of 10240 bytes used by writeDocument.
     */
    private static final int BUFFER_SIZE = 1024 * 10;
    /**
     * Extension-to-content-type map, built on the first call of determineContentType and then
     * shared by every request this servlet instance handles.
     */
    private Map<String, String> extToContentType = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doGet(final HttpServletRequest req,
                         final HttpServletResponse resp) throws ServletException,
            IOException {
        // The resource controller and model facade are required; the authorization controller may
        // be null, and then downloads are not authorized.
        final WhatINeed controllers = getWhatINeed(req, resp);
        if (controllers == null || controllers.resControl == null
                || controllers.mfr == null) {
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "did not get required controllers");
            return;
        }

        // serve a file from the temp directory directly
        if (req.getParameter("tmpDoc") != null) {
            LOGGER.error("Start print tmpDoc!");
            OutputStream output = resp.getOutputStream();
            String nameParam = req.getParameter("name");
            // The type comes from the extension of the name parameter; it is null when name is
            // missing, empty or has no extension.
            resp.setContentType(determineContentType(nameParam));

            if ((nameParam != null) && (!"".equals(nameParam))) {
                // Names containing both "printedDocument" and ".htm" are always sent as text/html,
                // even when the extension alone would map to another type.
                if ((nameParam.contains("printedDocument")) && (nameParam.contains(".htm"))) {
                    resp.setContentType("text/html");
                }
            }
            // Temp root comes from the global.temp setting, falling back to the JVM temp
            // directory, with a trailing separator appended.
            String tmpPath = controllers.mfr.getConfiguration().getString("global.temp", System.getProperty("java.io.tmpdir")) + File.separator ;

            // dir and name are raw request parameters; a missing one is concatenated as the text
            // "null".
            String filePath = tmpPath + req.getParameter("dir") + File.separator + req.getParameter("name");

            File dlFile = new File(filePath);
            // only files inside the temp directory are served
            boolean insideTmp = dlFile.getCanonicalPath()
                    .startsWith(new File(tmpPath).getCanonicalPath() + File.separator);
            // Canonical paths resolve ".." and links, so a dir such as "../x" ends up outside the
            // root and is refused; the appended separator keeps a sibling directory such as
            // "/tmpX" from matching "/tmp". A refused or missing file yields an empty body with
            // the default status.
            if (insideTmp && dlFile.exists()) {
                try (FileInputStream fileInputStream = new FileInputStream(dlFile)) {
                    // The whole file is read into memory before it is written.
                    byte[] fileByteArray = IOUtils.toByteArray(fileInputStream);
                    output.write(fileByteArray);
                }
            }
            output.close();
            return;
        }

        // get resource uri
        String requestedPath = SHIUrlUtil.getUriRelToContext(
                req.getRequestURI(), req);
        // determine docName
        if (requestedPath.startsWith("/")) {
            // The leading slash is dropped so the name compares with servlet-mapping prefixes that
            // are configured without it.
            requestedPath = requestedPath.substring(1);
        }
        final String docName = determineDocName(requestedPath,
                controllers.mfr);
        // determineDocName returns null for an empty path, for example a request to the mapping
        // root itself.
        if (StringUtil.isNullOrEmpty(docName)) {
            LOGGER.error("could not determine docName from '" + requestedPath
                    + "'");
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    "could not determine docName");
            return;
        }

        // determine content type and set it
        String contentType = determineContentType(requestedPath);
        // With no known type, the servlet falls back to whatever content type the response already
        // carries, which may be null.
        if (StringUtil.isNullOrEmpty(contentType)) {
            contentType = resp.getContentType();
        }
        final String forceDownloadParam = req.getParameter("fdl");
        // Anything from the first semicolon on is removed for the comparison below, so
        // "application/pdf; x=y" becomes "application/pdf".
        final String respContentType = StringUtil.getStringInstance(
                contentType).replaceFirst(";.*", "");

        boolean isDownload = false;
        if ("application/octet-stream".equals(respContentType)
                || "application/pdf".equals(respContentType)) {
            final boolean forceBinDownloadDefault = controllers.mfr
                    .getConfiguration().getBoolean(DOWNLOAD,
                            true);
            // With the default true, the request downloads unless fdl=false; with the default
            // false, it downloads only when fdl=true.
            if ((forceBinDownloadDefault && !"false".equals(forceDownloadParam))
                    || (!forceBinDownloadDefault && "true"
                    .equals(forceDownloadParam))) {
                if (controllers.authControl != null) {
                    if (!controllers.authControl.authorize(
                            DocAuthAction.DOWNLOAD, new SHIDocumentImpl(docName))) {
                        handleNotAllowed(resp, controllers.mfr.getConfiguration());
                        return;
                    }
                }
                isDownload = true;
            }
        }

        // get the resource from the controller
        InputStream inputStream = null;
        try {
            // The original query string is passed on to the controller, so "a/b.html" with "x=1"
            // is requested as "a/b.html?x=1".
            String queryString = StringUtil.getStringInstance(req
                    .getQueryString());
            if (!StringUtil.isNullOrEmpty(queryString)) {
                queryString = "?" + queryString;
            }
            inputStream = controllers.resControl.getResource(docName
                    + queryString);
        } catch (final ResourceNotAllowedException e) {
            handleNotAllowed(resp, controllers.mfr.getConfiguration());
            return;
        } catch (final ResourceNotFoundException e) {
            LOGGER.error("resource not found: " + docName);
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // A null stream from the controller is answered like a missing resource.
        if (inputStream == null) {
            LOGGER.error("resourceController returned null for resource: "
                    + docName);
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        resp.setContentType(contentType);
        if (isDownload && inputStream != null) {
            // The attachment filename is taken from the requested path, not from the cleaned
            // document name.
            resp.setHeader("Content-Disposition", "attachment; filename=\""
                    + FileUtil.getFileName(requestedPath) + "\"");
        }
        try {
            // The input stream is closed even when copying fails; the output stream is left to the
            // container.
            writeDocument(inputStream, resp.getOutputStream());
        } finally {
            inputStream.close();
        }

    }

    /**
     * Redirects to the configured unauthorized page when one is set, otherwise sends 401.
     */
    private void handleNotAllowed(final HttpServletResponse resp,
                                  final IConfigurationServiceProvider config)
            throws IOException {
        final String forwardPage = config
                .getString("com.seldetia.solrbrowser.view.resourceServer.UNAUTHORIZED_FORWARD_PAGE");
        if (StringUtil.isNullOrEmpty(forwardPage)) {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } else {
            resp.sendRedirect(forwardPage);
        }
    }

    /**
     * Looks up the lowercased extension in the shared map. Unmapped extensions become
     * application/octet-stream, which then falls under the download rule in doGet; null is
     * returned only when the path or extension is missing.
     */
    private String determineContentType(final String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            LOGGER.warn("no path");
            return null;
        }
        String ext = FileUtil.getExtension(path);
        if (StringUtil.isNullOrEmpty(ext)) {
            LOGGER.warn("no extension: " + path);
            return null;
        }

        ext = ext.toLowerCase();
        if (extToContentType == null) {
            // Double-checked lock: after the first build, the outer null check lets later calls
            // skip the lock.
            synchronized (this) {
                if (extToContentType == null) {
                    extToContentType = new HashMap<String, String>();
                    extToContentType.put("htm", "text/html");
                    extToContentType.put("html", "text/html");
                    extToContentType.put("preview", "text/html");
                    extToContentType.put("css", "text/css");
                    extToContentType.put("js", "text/javascript");
                    extToContentType.put("pdf", "application/pdf");
                    extToContentType.put("gif", "image/gif");
                    extToContentType.put("png", "image/png");
                    extToContentType.put("jpg", "image/jpeg");
                    extToContentType.put("svg", "image/svg+xml");
                    extToContentType.put("doc", "application/octet-stream");
                    extToContentType.put("xls", "application/octet-stream");
                    extToContentType.put("xlsx", "application/octet-stream");
                }
            }
        }
        String contentType = extToContentType.get(ext);
        if (StringUtil.isNullOrEmpty(contentType)) {
            LOGGER.warn("could not get content type for extension '" + ext
                    + "'. set to default 'octet-stream'");
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    /**
     * Strips the first configured servlet mapping that prefixes the name, with or without a
     * leading slash, then runs the name through URI parsing. String.replace removes every
     * occurrence, so with mapping "docs/" the name "docs/a/docs/b" becomes "a/b".
     */
    private String determineDocName(final String relativeUrl,
                                   final IModelFacadeRead modelFacade) {
        String docName = relativeUrl;
        final boolean removeServletMapping = modelFacade
                .getConfiguration()
                .getBoolean(
                        "com.seldetia.solrbrowser.view.resourceServer.servletMappingRemove",
                        false);
        if (StringUtil.isNullOrEmpty(docName)) {
            return null;
        }
        if (removeServletMapping) {
            final List<String> servletMappings = modelFacade
                    .getConfiguration()
                    .getList(
                            "com.seldetia.solrbrowser.view.resourceServer.servletMapping");
            for (final String servletMapping : servletMappings) {
                if (docName.startsWith(servletMapping)) {
                    docName = docName.replace(servletMapping, "");
                    break;
                }
                if (docName.startsWith("/" + servletMapping)) {
                    docName = docName.replace("/" + servletMapping, "");
                    break;
                }
            }
        }
        try {
            // getPath drops any query or fragment and decodes percent escapes, so "a%20b.html"
            // becomes "a b.html"; on a syntax error, the name is kept unchanged.
            docName = new URI(docName).getPath();
        } catch (final URISyntaxException e) {
            LOGGER.warn("could not get clean path from uri: " + docName);
        }
        return docName;
    }

    /**
     * Copies in BUFFER_SIZE chunks until read returns zero or less; it neither flushes nor closes
     * either stream.
     */
    private void writeDocument(final InputStream streamedDocument,
                               final OutputStream output) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int length = 0;
        while ((length = streamedDocument.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
    }

    /**
     * The beans are first looked up with the request and response only. If a required one is
     * missing, all three are looked up again through a faces context obtained for this request,
     * and that context is removed afterwards. The result can still hold nulls, which doGet checks.
     */
    private WhatINeed getWhatINeed(final HttpServletRequest req,
                                   final HttpServletResponse resp) {
        final WhatINeed whatCallerNeeds = new WhatINeed();
        whatCallerNeeds.resControl = (IResourceController) JSFUtil.findBean(
                getResourceControllerName(), req, resp, false);
        whatCallerNeeds.authControl = (IAuthController) JSFUtil.findBean(
                getAuthControllerName(), req, resp, false);
        whatCallerNeeds.mfr = (IModelFacadeRead) JSFUtil.findBean(
                getModelFacadeReadName(), req, resp, false);
        // The authorization controller is not needed for this early return.
        if (whatCallerNeeds.resControl != null && whatCallerNeeds.mfr != null) {
            return whatCallerNeeds;
        }

        final FacesContext fc = JSFUtil.getFacesContext(req, resp);
        if (fc == null) {
            LOGGER.error("did not get faces context");
            return whatCallerNeeds;
        }
        whatCallerNeeds.resControl = (IResourceController) JSFUtil.findBean(
                getResourceControllerName(), fc);
        whatCallerNeeds.authControl = (IAuthController) JSFUtil.findBean(
                getAuthControllerName(), fc);
        whatCallerNeeds.mfr = (IModelFacadeRead) JSFUtil.findBean(
                getModelFacadeReadName(), fc);

        // cleanup
        JSFUtil.removeFacesContext();
        return whatCallerNeeds;
    }

    /**
     * Uses the init parameter when it is set and non-empty, else "resourceController"; the two
     * getters below follow the same pattern.
     */
    private String getResourceControllerName() {
        String resCtrlName = getInitParameter(INIT_PARAM_RESCTRL_NAME);
        if (StringUtil.isNullOrEmpty(resCtrlName)) {
            resCtrlName = "resourceController";
        }
        return resCtrlName;
    }

    private String getAuthControllerName() {
        String resCtrlName = getInitParameter(INIT_PARAM_AUTHCTRL_NAME);
        if (StringUtil.isNullOrEmpty(resCtrlName)) {
            resCtrlName = "authenticationController";
        }
        return resCtrlName;
    }

    private String getModelFacadeReadName() {
        String mfrName = getInitParameter(INIT_PARAM_MFR_NAME);
        if (StringUtil.isNullOrEmpty(mfrName)) {
            mfrName = "modelFacade";
        }
        return mfrName;
    }

    /**
     * Per-request holder for the looked-up beans; any field may be null.
     */
    private class WhatINeed {
        IResourceController resControl = null;
        IAuthController authControl = null;
        IModelFacadeRead mfr = null;
    }
}
