/*
 * Sends a user who has not yet read the latest news letter to that letter right after login.
 * onLogin asks the controller whether the letter is read, marks it read and builds an absolute URL
 * from the current request. It strips any jsessionid suffix and the servlet path to get the
 * application base, then appends the document page, the configured application id and the latest
 * letter's doc id. Finally it redirects through the JSF external context. The controller and param
 * controller are injected through setters and must be set before onLogin runs.
 */
package com.seldetia.solrbrowser.view.updatenews;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.impl.ParamController;
import com.seldetia.solrbrowser.control.updatenews.impl.UpdateNewsViewerController;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Backing Bean to redirect to the latest update news letter after login
 * 
 *
 */
public class UpdateNewsViewerBB implements ILoginHandler {

    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(UpdateNewsViewerBB.class);

    private UpdateNewsViewerController controller;

    private ParamController paramController;

    private static final String NEUIMWERK_PAGE = "neuimwerk";

    public String getLatestLetterPath(String user, String folderPath) {
        String latestLetterPath = controller.getLatestLetterPath(user,
                folderPath);
        return latestLetterPath;
    }

    public boolean latestLetterAlreadyRead(String user) {
        return controller.latestLetterAlreadyRead(user);
    }

    public UpdateNewsViewerController getController() {
        return controller;
    }

    public void setController(UpdateNewsViewerController controller) {
        this.controller = controller;
    }

    public ParamController getParamController() {
        return paramController;
    }

    public void setParamController(ParamController paramController) {
        this.paramController = paramController;
    }

    public String getLatestLetter() {
        return controller.getLatestLetterDocId();
    }

    /**
     * Delegates to the controller's updateLastReadLetter. onLogin calls this before building the
     * redirect, so the letter counts as read even when the redirect later fails.
     */
    public void triggerUpdate(String user, String folderPath) {
        // save update time once
        controller.updateLastReadLetter(user);
    }

    @Override
    public void onLogin(User loggedInUser) {
        // A null user or an already read letter skips everything below, so no redirect is sent and
        // login continues as usual.
        if (loggedInUser != null
                && !latestLetterAlreadyRead(loggedInUser.getUserId())) {
            triggerUpdate(loggedInUser.getUserId(), "userdata/news");
            HttpServletRequest req = (HttpServletRequest) FacesContext
                    .getCurrentInstance().getExternalContext().getRequest();
            String requestUrl = req.getRequestURL().toString();

            // This should remove the ";jsessionid" part if present
            String[] tokens = requestUrl.split(";jsessionid");
            requestUrl = tokens[0];
            String servletPath = req.getServletPath();
            String baseUrl = requestUrl.substring(0,
                    requestUrl.length() - servletPath.length());
            StringBuilder redirectUrl = new StringBuilder();
            redirectUrl.append(baseUrl);
            // The finished URL has the form baseUrl + "/xhtml/document.jsf?docId=static/" + the
            // global.APP.ID value + "/" + the latest letter's doc id.
            redirectUrl.append("/xhtml/document.jsf?docId=static/");
            redirectUrl.append(
                    getController().getConfiguration().getString("global.APP.ID")
                            + "/");
            redirectUrl.append(getLatestLetter());
            try {
                LOGGER.info("redirecting to " + redirectUrl.toString());
                FacesContext.getCurrentInstance().getExternalContext()
                        .redirect(redirectUrl.toString());
            } catch (IOException e) {
                // A failed redirect is only logged, and the user stays on the normal login
                // response.
                LOGGER.error(
                        "error redirecting to " + redirectUrl.toString());
            }
        }
    }

}
