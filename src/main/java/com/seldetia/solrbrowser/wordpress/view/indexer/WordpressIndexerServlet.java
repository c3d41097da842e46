package com.seldetia.solrbrowser.wordpress.view.indexer;

import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.wordpress.control.indexer.IWordpressIndexerController;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet provides the capability to start an indexing process for
 * wordpress content via an http request. The result of the process is written
 * to the response.
 */
public class WordpressIndexerServlet extends HttpServlet {

    /**
     * Name of the Wordpress indexer controller bean to manage wordpress data.
     */
    private String controllerName = "wordpressIndexerController";

    /**
     * Handles all get requests. Will start a request for indexing of wordpress
     * content via the IWordpressIndexerController specified by the controller
     * name. This function also handles post requests. Implemented by calling
     * this.doGet
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) {

        // If no controller bean is found, indexing is skipped, but finalizeResponse still runs, so
        // the client always gets a response.
        IWordpressIndexerController ctrl = (IWordpressIndexerController) JSFUtil.findBean(controllerName, req,
                        resp, true);
        WordpressResponseWriter responseWriter = new WordpressResponseWriter(resp);
        if (ctrl != null) {
            ctrl.indexWordpressContent(responseWriter);
        }
        responseWriter.finalizeResponse();
    }

    /**
     * POST is routed to doGet, so both methods start indexing.
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
        this.doGet(req, resp);
    }
}
