/*
 * Servlet that accepts a POSTed HTML document and hands it to the PrintManagerBB bean for PDF
 * conversion. It builds a faces context so managed beans can be looked up, and decodes the request
 * body with the encoding configured under the PRINTSERVLET prefix. It answers with a JSON success
 * object, a 400 when the "printDocument" field is missing or empty, or a 500 on any exception.
 */
package com.seldetia.solrbrowser.view.printmanager;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PrintDocumentServlet extends HttpServlet {

    private static final long   serialVersionUID     = -4345731618755052670L;
    private static final ISHILogger LOGGER           = ShiLoggerFactory.getLogger(PrintDocumentServlet.class);

    private static final String PRINTSERVLET_PREFIX  = "PRINTSERVLET";

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {

            // The faces context exists here only for bean lookup and is removed in the outer
            // finally whatever happens.
            FacesContext fc = JSFUtil.getFacesContext(request, response);
            PrintManagerBB printManagerBB = (PrintManagerBB) JSFUtil.findBean("printManagerBB", fc);

            // When the bean can't be found, this method sets no status and writes no body.
            if (printManagerBB != null) {
                try {
                	ModelFacade model = (ModelFacade) JSFUtil.findBean("modelFacade", fc);
			        final String encoding = model.getConfiguration().getStringEntry(PRINTSERVLET_PREFIX, PropertieEntry.DOCUMENT_ENCODING);
                    Map<String, String> list = (Map<String, String>) JSFUtil.parseRequestBody(request, encoding);
                    if (list.get("printDocument") != null && !list.get("printDocument").isEmpty()) {
                        String html = list.get("printDocument");
                        // convertHtmlToPdf stores the generated file path in the bean and sets its
                        // stream flag.
                        printManagerBB.convertHtmlToPdf(html, request);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", "success");
                        response.getWriter().write(jsonObject.toString());
                    } else {
                        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                        response.getWriter().write("NO PRINT DOCUMENT GIVEN FOUND");
                    }
                } catch (Exception e) {
                    // Any failure, including a missing model bean or a body that can't be parsed,
                    // is logged and reported as a plain ERROR body with status 500.
                    LOGGER.error(e.getMessage(), e);
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    response.getWriter().write("ERROR");
                }
            }
        } finally {
            JSFUtil.removeFacesContext();
        }
    }
}
