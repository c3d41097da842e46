package com.seldetia.solrbrowser.wordpress.view.deletion;

import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.wordpress.control.deletion.WordpressDeletionController;
import com.seldetia.solrbrowser.wordpress.view.indexer.WordpressResponseWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet provides the capability to start a deletion process for
 * wordpress content via an http request.
 */
public class WordpressDeletionServlet extends HttpServlet {

    /**
     * Name of the Wordpress deletion controller bean to manage wordpress data.
     */
    private String controllerName = "wordpressDeletionController";

    /**
     * Handles all get requests. Will start a request for deletion of wordpress
     * content via the WordpressDeletionController specified by the controller
     * name. This function also handles post requests. Implemented by calling
     * this.doGet
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) {

        // The bean may be null. In that case nothing is deleted, but the writer is still created
        // and finalized.
        WordpressDeletionController ctrl = (WordpressDeletionController) JSFUtil.findBean(controllerName, req,
                        resp, true);
        WordpressResponseWriter responseWriter = new WordpressResponseWriter(resp);
        if (ctrl != null) {
            ctrl.deleteWordpressContent(responseWriter);
        }
        // Runs whether or not a controller was found, so every request gets a response.
        responseWriter.finalizeResponse();
    }

    /**
     * POST behaves exactly like GET, so either method triggers deletion.
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
        this.doGet(req, resp);
    }
}
