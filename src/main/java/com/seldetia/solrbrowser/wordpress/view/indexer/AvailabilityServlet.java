package com.seldetia.solrbrowser.wordpress.view.indexer;

import com.seldetia.solrbrowser.wordpress.model.indexer.IndexerResponseMessage;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used for basic service availability checks for the wordpress
 * services. Each request to this servlet will be answered with a basic message
 * that indicates that the service is running.
 */
public class AvailabilityServlet extends HttpServlet {

    /**
     * Handles all get request. Will write a basic message to the response.
     * Post requests are handled by calling this.doGet
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
        WordpressResponseWriter responseWriter = new WordpressResponseWriter(resp);
        // Fixed message with no controller lookup. It only shows that the servlet itself answers.
        responseWriter.writeTag(IndexerResponseMessage.HTMLTag.SPAN, "Service verfügbar.", "success");
        responseWriter.finalizeResponse();
    }

    /**
     * POST returns the same message as GET.
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
        this.doGet(req, resp);
    }
}
