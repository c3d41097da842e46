/*
 * Serves the signed-in user's notes as a downloadable text file. doGet builds a FacesContext for
 * the request and looks up the notes controller and the authentication controller through it,
 * retrying when that fails. If either bean is still missing, or any unexpected error occurs, the
 * request is handed to the superclass. The finally block removes the FacesContext, so no request
 * leaves one attached. Because doGet is synchronized, one servlet instance handles these requests
 * one at a time.
 */
package com.seldetia.solrbrowser.view.notes;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.notes.INotesController;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.view.controller.FacesContextAwareServlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NotesExportServlet extends FacesContextAwareServlet {
    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(NotesExportServlet.class);

    /** Ser.UID */
    private static final long serialVersionUID = 1L;

    /** the name of the controller bean reference. */
    private static final String CONTROLLER_BEAN = "notesController";
    /** the name of the controller bean reference. */
    private static final String AUTHCONTROLLER_BEAN = "authenticationController";
    
    /** The content type for a txt file */
    private static final String TXTCONTENTTYPE = "text/csv";
    
    private static final String TXTCONTENTDISPOSITION =  "Content-Disposition";
    
    /**
     * MessageFormat fills {0} with the file name, so "notizenExport.txt" gives attachment;
     * filename="notizenExport.txt".
     */
    private static final String TXTCONTENTDISPOSITIONFORMAT =  "attachment; filename=\"{0}\"";
    
    /**
     * handles the get request and delegates the work to the Controller
     * 
     * @param req
     *            http request object
     * @param resp
     *            http response object
     * @throws ServletException
     *             servlet exception
     * @throws IOException
     *             i-o exception
     */
    @Override
    protected synchronized void doGet(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        try {
            INotesController controller = null;
            IAuthController authController = null;
            int i = 0;
            // At most 20 attempts, with i running from 0 to 19 and a 100 ms pause after each
            // failure, so the loop gives up after about two seconds.
            while (i < 20) {
                try {
                    FacesContext context = getFacesContext(req, resp);
                    controller = (INotesController) getManagedBean(
                            CONTROLLER_BEAN, context);
                    authController = (IAuthController) getManagedBean(
                            AUTHCONTROLLER_BEAN, context);
        
                    break;
                } catch (Exception e) {
                    // Dropping the failed context makes the next getFacesContext call build a
                    // fresh one instead of reusing the broken one.
                    removeFacesContext();
                    LOGGER.warn("Try " + i + " for retrieving beans failed.");
                    // An InterruptedException from this sleep is not caught here; it reaches the
                    // outer catch, which logs it and falls back to super.doGet.
                    Thread.sleep(100);
                    i++;
                }
            }
            
            // Both beans are checked because a lookup can also return null without throwing, which
            // ends the loop early.
            if (controller == null || authController == null) {
                LOGGER.error("Required beans not found");
                super.doGet(req, resp);
                return;
            }
            String export;
            // Unauthorized users get no content type or attachment header, so this German sign-in
            // prompt is sent as the plain response body.
            if (!authController.authorize(AuthAction.USE_FAVORITES)) {
                export = "Bitte melden Sie sich an!";
            } else { 
                // Must run before getNotesResults: an empty search text with the user id as author
                // fills the controller's result list that is exported next.
                controller.findNotes("", authController.getCurrentUser().getUserId());
                resp.setContentType(TXTCONTENTTYPE);
                resp.addHeader(TXTCONTENTDISPOSITION, MessageFormat.format(TXTCONTENTDISPOSITIONFORMAT, "notizenExport.txt"));
                export = controller.getExportFromNotesContainer(controller.getNotesResults());
            }
            try {
                // OutputStreamWriter without a charset also uses the JVM default, so the declared
                // encoding matches the bytes actually written.
                resp.setCharacterEncoding(Charset.defaultCharset().name());
                OutputStreamWriter wr = new OutputStreamWriter(resp.getOutputStream());
                wr.write(export);
                wr.flush();
                wr.close();
            } catch (IOException e) {
                LOGGER.error("Error writing notes response", e);
            }
        } catch(Exception e) {
            LOGGER.error("Unexpected error while processing notes export", e);
            super.doGet(req, resp);
        } finally {
            removeFacesContext();
        }
    }
}
