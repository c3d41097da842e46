/*
 * Serves documents for GET requests by filling a ResourceControllerData from the request path and
 * parameters and handing it to a resource controller bean. The servlet then copies the data
 * object's piped input stream to the response. The document id comes either from temp-document
 * parameters or from the path with an optional servlet-mapping prefix removed, and scaffold,
 * highlighting, session and download settings are added to the same data object. Content type,
 * caching and attachment headers are set before the body is written, and denied resources are
 * forwarded to a configured forbidden page. The faces context is removed after every request,
 * including failing ones.
 */
package com.seldetia.solrbrowser.view.resource;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.resource.ResourceController3;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.control.textmarker.impl.TextmarkerController;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.resource.SHIDocument;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.view.util.SHIViewException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * servlet that allows access to resources without
 * the session overhead. it requires a <url-mapping> in the web.xml, eg:
 * <pre>
 * <servlet>
 *      <display-name>ResourceServlet</display-name>
 *      <servlet-name>ResourceServlet</servlet-name>
 *      <servlet-class>com.seldetia.solrbrowser.view.resource.ResourceServlet</servlet-class>
 * </servlet>
 * <servlet-mapping>
 *      <servlet-name>ResourceServlet</servlet-name>
 *      <url-pattern>/docs/*</url-pattern>
 * </servlet-mapping>
 * </pre>
 *
 *
 */
public class ResourceServlet extends HttpServlet {
    private static final long serialVersionUID = 4690874651653221595L;
    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(ResourceServlet.class);

    /**
     * Copy buffer of 1024 bytes used by writeDocument.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Fallback extension map, consulted only when the servlet context knows no MIME type for the
     * path.
     */
    private static final Map<String, String> EXT_TO_CONTENT_TYPE = new HashMap<String, String>();
    static {
        EXT_TO_CONTENT_TYPE.put("htm", "text/html");
        EXT_TO_CONTENT_TYPE.put("html", "text/html");
        EXT_TO_CONTENT_TYPE.put("preview", "text/html");
        EXT_TO_CONTENT_TYPE.put("css", "text/css");
        EXT_TO_CONTENT_TYPE.put("js", "text/javascript");
        EXT_TO_CONTENT_TYPE.put("pdf", "application/pdf");
        EXT_TO_CONTENT_TYPE.put("gif", "image/gif");
        EXT_TO_CONTENT_TYPE.put("png", "image/png");
        EXT_TO_CONTENT_TYPE.put("jpg", "image/jpeg");
        EXT_TO_CONTENT_TYPE.put("svg", "image/svg+xml");
        EXT_TO_CONTENT_TYPE.put("doc", "application/octet-stream");
        EXT_TO_CONTENT_TYPE.put("xls", "application/octet-stream");
        EXT_TO_CONTENT_TYPE.put("xlsx", "application/octet-stream");
    }

    /**
     * The bean must be a ResourceController3, or the cast fails; the data access warmup runs only
     * when the bean was found.
     */
    private ResourceController3 getResourceObjects(final HttpServletRequest req,
                                                   final HttpServletResponse resp) {

        final ResourceController3 resourceController = (ResourceController3) JSFUtil
                .findBean("resourceController", req, resp, false);

        if (resourceController != null) {
            DataAccessFactory.warmup();
        }

        return resourceController;
    }

    /**
     * Returns null when no textmarker controller bean is found.
     */
    private TextmarkerController getTextmarkerObjects(final HttpServletRequest req, final HttpServletResponse resp) {
        return (TextmarkerController)JSFUtil.findBean("textmarkerController", req, resp, false);

    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void doGet(final HttpServletRequest req,
                         final HttpServletResponse resp) throws ServletException,
            IOException {
        try {
            ResourceController3 resourceController = getResourceObjects(req, resp);
            // The retry uses findBeanWithException; if it still yields nothing, the request ends
            // with no body written.
            if (resourceController == null) {
                LOGGER.error("Did not have Right FacesContext try again for:  "+SHIUrlUtil.getUriRelToContext(req.getRequestURI(), req));
                try {
                    resourceController = (ResourceController3) JSFUtil.findBeanWithException("resourceController", req, resp, true, true);
                } catch (SHIViewException e) {
                    LOGGER.error("Retry did not work");
                }
                if (resourceController == null) {
                    return;
                }

            }
            final ResourceControllerData resourceData = new ResourceControllerData();

            // get resource uri
            String requestedPath = SHIUrlUtil.getUriRelToContext(
                    req.getRequestURI(),
                    req
            );
            // The path is URL-decoded as UTF-8 before the document name is derived from it.
            requestedPath = StringUtil.urlDecode(requestedPath, "UTF-8", true);

            // determine docName
            if (requestedPath.startsWith("/")) {
                requestedPath = requestedPath.substring(1);
            }
            String docId = null;
            boolean tmpdoc = false;

            // Holt sich aus den Request die Parameter.
            Map<String, String[]> params = req.getParameterMap();
            resourceData.setParams(params);

            // TMPDOC fall
            if (!params.isEmpty()
                    && params.get("tmpDoc") != null
                    && Boolean.parseBoolean(params.get("tmpDoc")[0])) {
                // When tmpDoc is "true", a name parameter must be present.
                String docName = getTmpDocName(params.get("name")[0], resourceController.getConfiguration());
                resourceData.setTmpDoc(true);
                if (params.containsKey("dir") && params.get("dir")[0] != null && !params.get("dir")[0].isEmpty()) {
                    // dir and name are joined with a backslash unless dir already ends in one, so
                    // dir "C:\tmp" and name "a.pdf" give "C:\tmp\a.pdf".
                    String add = params.get("dir")[0].endsWith("\\") ? "" : "\\";
                    docId = params.get("dir")[0] + add + docName;
                } else {
                    resourceController.getConfiguration().getString("global.temp", System.getProperty("java.io.tmpdir"));
                    // Without dir, the converted name alone is the id.
                    docId = docName;
                }
                LOGGER.debug("temp doc id :" + docId);
                tmpdoc = true;
            } else {
                docId = determineDocName(requestedPath, resourceController
                        .getModelFacade());
            }

            /**
             * true falls nur body ohne Sonstiges Layout
             */
            boolean onlyBody = false;
            // Scaffolding applies only to non-temp documents. onlyBody=true without los=true asks
            // for the bare body; every other case marks the request as a part document.
            if (!tmpdoc && resourceController.getIsScaffoldActive()) {
                //We have a scaffolding template active
                if (!isLos(params) && isOnlyBody(params)) {
                    //get the only body result
                    onlyBody = true;
                } else {
                    //get the right part for the scaffold
                    resourceData.setPartDocument(true);
                    LOGGER.debug("scaffold file:" + resourceController.getScaffoldDocName(docId));
                }
            }
            resourceData.setDocId(docId);

            // A search term is set only when no textmarker controller exists or it holds no marks
            // for this document; highlightingTerm wins over q, and a blank q is ignored.
            if (!params.isEmpty() && params.get("highlighting") != null && Boolean.parseBoolean(params.get("highlighting")[0])) {
                TextmarkerController textmarkerController = getTextmarkerObjects(req, resp);
                if (textmarkerController == null || (textmarkerController != null && !textmarkerController.hasDocMarks(docId))) {
                    if (params.get("highlightingTerm") != null) {
                        resourceData.setSearchTerm(params.get("highlightingTerm")[0]);
                    } else if (params.get("q") != null && StringUtils.isNotBlank(params.get("q")[0])) {
                        resourceData.setSearchTerm(params.get("q")[0]);
                    }
                }
            }

            // determine content type and set it
            /*
              checks if the file needs to be downloaded
             */
            final String respContentType = StringUtil.getStringInstance(determineContentType(docId)).replaceFirst(";.*", "");
            boolean isDownload = false;
            // Without forceDownload=true, the response is a download only when its type is listed
            // in the configured download types; with forceDownload=true, it is always a download.
            if (params.isEmpty() || !StringUtil.getBoolean(req.getParameter("forceDownload"), Boolean.FALSE)) {
                List<String> downloadTypes = resourceController.getConfiguration().getListEntry("", PropertieEntry.DOWNLOAD_TYPES);
                for (String downloadType : downloadTypes) {
                    if (downloadType.equals(respContentType)) {
                        isDownload = true;
                        break;
                    }
                }
            } else {
                isDownload = true;
            }
            if (!params.isEmpty() && StringUtil.getBoolean(req.getParameter("forceDownload"), Boolean.FALSE)) {
                isDownload = true;
            }
            // Responses are not cached unless resource caching is enabled, in which case they may
            // be cached for 300 seconds.
            if (!resourceController.getConfiguration().getBooleanEntry(resourceController.getPropertyPrefix(), PropertieEntry.CACHE_RESOURCES)) {
                resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
            } else {
                resp.setHeader("Cache-Control", "max-age=300, must-revalidate");
            }
            resp.setContentType(respContentType);
            resourceData.setOnlyBody(onlyBody);
            resourceData.setSessionId(JSFUtil.getSessionID());

            // When the keep-title flag is on, a document id that ends with the forbidden page gets
            // a keepTitle header.
            String target = resourceController.getConfiguration().getStringEntry(
                    resourceController.getPropertyPrefix(),
                    PropertieEntry.RESOURCE_FORBIDDEN_PAGE);

            if (target != null) {
                if (resourceController.getConfiguration().getBooleanEntry(resourceController.getPropertyPrefix(), PropertieEntry.RESOURCE_LOS_KEEP_TITLE)) {
                    //TODO how to check for forbidden page
                    if (docId.endsWith(target))
                        resp.addHeader("keepTitle", "true");
                }

            }

            try {
                // forceDownload selects the controller's download stream instead of the document
                // stream; both fill resourceData for writeDocument.
                if (!params.isEmpty() && StringUtil.getBoolean(req.getParameter("forceDownload"), Boolean.FALSE)) {
                    resourceController.getDownloadStream(resourceData);
                } else {
                    resourceController.getDocumentStream(resourceData);
                }
            } catch (final ResourceNotAllowedException rnae) {
                LOGGER.warn("resource not allowed (" + docId + ")");
                // The forward happens only when a forbidden page is set and differs from the
                // requested id, so the forbidden page cannot forward to itself; otherwise the
                // response stays empty.
                if (target != null && !target.equals(resourceData.getDocId())) {

                    //TODO :-) Bad implementation
                    if (!target.startsWith("/"))
                        target = "/" + target;

                    // The leading slash added above makes the dispatcher resolve the target
                    // relative to the context root.
                    req.getRequestDispatcher(target).forward(req, resp);
                }
                return;
            }

            if (isDownload) {
                resp.setHeader("Content-Disposition", "attachment; filename=\"" + FileUtil.getFileName(docId) + "\"");
                long fileSize = resourceController.getFileSize(docId);
                // A size of -1 is retried with everything up to the first forward slash removed,
                // so "dir/a/b.pdf" becomes "a/b.pdf".
                if (fileSize == -1) {
                    fileSize = resourceController.getFileSize(docId.replaceFirst(".*?[\\/]", ""));
                }
                resp.setContentLength((int) fileSize);
                resp.setHeader("Content-Transfer-Encoding", "binary");
            }

            // Headers are all set before this call, because writing the body may commit the
            // response.
            writeDocument(resourceData.getPipedInputStream(), resp);
        } finally {
            JSFUtil.removeFacesContext();
        }
    }


    /**
     * Maps JSF resource names to a resources folder: "javax.faces.resource/app.js.jsf?ln=js"
     * becomes "resources/js/app.js". Such names must contain ".jsf" after the first slash; any
     * other name is returned unchanged.
     */
    private String getTmpDocName(final String value, final IConfigurationServiceProvider conf) {
        final StringBuffer buffer = new StringBuffer();

        if (value.startsWith("javax.faces.resource/")) {
            buffer.append("resources/");
            if (value.endsWith("js")) {
                buffer.append("js/");
            } else if (value.endsWith("css")) {
                buffer.append("css/");
            }
            buffer.append(value.substring((value.indexOf("/") + 1), value.indexOf(".jsf")));
        } else {
            buffer.append(value);
        }
        return buffer.toString();
    }


    /**
     * true falls Layout generiert werden soll
     */
    private boolean isLos(final Map<String, String[]> params) {
        // True only when the first los value is exactly "true"; a missing key or empty array gives
        // false.
        if (!params.containsKey("los")) {
            return false;
        }

        if (0 >= params.get("los").length) {
            return false;
        }
        return params.get("los")[0].equals("true");
    }


    /**
     * True only when the first onlyBody value is exactly "true"; a missing key or empty array
     * gives false.
     */
    private boolean isOnlyBody(final Map<String, String[]> params) {
        if (!params.containsKey("onlyBody")) {
            return false;
        }

        if (0 >= params.get("onlyBody").length) {
            return false;
        }
        return params.get("onlyBody")[0].equals("true");
    }

    /**
     * Removes the configured servlet mapping (default "docs", with a trailing slash added), with
     * or without a leading slash; replace drops every occurrence. With keepContext, a remaining
     * name that has no slash gets "docs/" put back, so "docs/a.html" becomes "a.html" and then
     * "docs/a.html".
     */
    private String determineDocName(final String relativeUrl,
                                    final IModelFacadeRead modelFacade) {

        String docName = relativeUrl;

        final boolean removeServletMapping = modelFacade
                .getConfiguration()
                .getBoolean(
                        "com.seldetia.solrbrowser.view.resourceServer.servletMappingRemove",
                        false);
        final boolean keepContext = modelFacade
                .getConfiguration()
                .getBoolean(
                        "com.seldetia.solrbrowser.view.resourceServer.keepContext",
                        false);

        if (StringUtil.isNullOrEmpty(docName)) {
            return null;
        }
        if (removeServletMapping) {
            String servletMapping = modelFacade
                    .getConfiguration()
                    .getString(
                            "com.seldetia.solrbrowser.view.resourceServer.servletMapping",
                            "docs");
            if (!servletMapping.endsWith("/"))
                servletMapping += "/";

            if (docName.startsWith(servletMapping)) {
                docName = docName.replace(servletMapping, "");
            } else if (docName.startsWith("/" + servletMapping)) {
                docName = docName.replace("/" + servletMapping, "");
            }
        }
        if (keepContext && !docName.contains("/")) {
            docName = "docs/" + docName;
        }

        return docName;
    }

    /**
     * Copies until end of stream and always closes the piped stream; when no byte was read, the
     * status is set to 404.
     */
    private void writeDocument(final PipedInputStream streamedDocument,
                               final HttpServletResponse resp) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        boolean isWrite = false;
        final OutputStream output = resp.getOutputStream();
        int readByte = -1;
        try {
            while ((readByte = streamedDocument.read(buffer)) != -1) {
                output.write(buffer, 0, readByte);
                if (!isWrite) {
                    isWrite = true;
                }
            }
        } finally {
            streamedDocument.close();
        }
        if (!isWrite) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * This and the next three public methods throw UnsupportedOperationException on any call.
     */
    public SHIDocument getDocument() {
        throw new UnsupportedOperationException();
    }

    public String getDocumentAsYaml() {
        throw new UnsupportedOperationException();
    }

    public String getDocumentListAsYaml() {
        throw new UnsupportedOperationException();
    }

    public void getDocumentAsStream() {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses the container's MIME mapping first, then the static map by lowercased extension, then
     * application/octet-stream. For example, "x.preview", which the container does not know,
     * becomes text/html. Null is returned only for an empty path, or when the container gives no
     * type and the path has no extension.
     */
    private String determineContentType(final String path) {
        String contentType = null;
        if (StringUtil.isNullOrEmpty(path)) {
            LOGGER.warn("no path");
            return null;
        }
        contentType = getServletContext().getMimeType(path);
        if (StringUtil.isNullOrEmpty(contentType)) {
            final String ext = FileUtil.getExtension(path);
            if (StringUtil.isNullOrEmpty(ext)) {
                LOGGER.warn("no extension: " + path);
                return null;
            }

            final String lowerExt = ext.toLowerCase();
            contentType = EXT_TO_CONTENT_TYPE.get(lowerExt);
        }
        if (StringUtil.isNullOrEmpty(contentType)) {
            LOGGER.warn("could not get content type for file '" + path + "'. set to default 'octet-stream'");
            contentType = "application/octet-stream";
        }
        return contentType;
    }
}
