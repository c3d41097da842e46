package com.seldetia.solrbrowser.view.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.impl.DefaultBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import javax.faces.FactoryFinder;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

/**
 * Static helpers to reach the Faces context and the managed beans, also from servlets and filters
 * that run outside the Faces lifecycle.
 */
public final class JSFUtil {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JSFUtil.class);

    /** The session of the request a worker thread runs a task for (SHIConcurrentUtil). */
    private static final ThreadLocal<String> WORKER_SESSION_ID = new ThreadLocal<>();

    private JSFUtil() {
    }

    /**
     * Returns the current FacesContext, or creates one for the given request and response and makes
     * it the current one. A context created here has to be removed with {@link #removeFacesContext()}
     * once the request is done.
     */
    public static FacesContext getFacesContext(HttpServletRequest request, HttpServletResponse response) {
        // An existing context is returned as-is and the request and response are ignored.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            facesContext = createFacesContext(request, response);
        }
        return facesContext;
    }

    /**
     * Always creates a new context and makes it current, replacing any context already set for
     * this thread.
     */
    private static FacesContext createFacesContext(HttpServletRequest request, HttpServletResponse response) {
        FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder
                .getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder
                .getFactory(FactoryFinder.LIFECYCLE_FACTORY);
        Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

        FacesContext facesContext = contextFactory.getFacesContext(request.getServletContext(), request, response,
                lifecycle);
        // Made current first, so FacesContext.getCurrentInstance() in this thread returns this
        // context.
        InnerFacesContext.setFacesContextAsCurrentInstance(facesContext);
        // without a view root, code asking the context for the view (e.g. its locale) would fail
        facesContext.setViewRoot(new UIViewRoot());
        return facesContext;
    }

    /**
     * Removes the current FacesContext from the thread. Call it in a finally block after
     * {@link #getFacesContext(HttpServletRequest, HttpServletResponse)}.
     */
    public static void removeFacesContext() {
        InnerFacesContext.setFacesContextAsCurrentInstance(null);
    }

    /**
     * Resolves the bean through the EL resolver of the given context.
     *
     * @return the bean, or null if the name does not resolve
     */
    public static Object getManagedBean(String beanName, FacesContext facesContext) {
        // Unlike findBeanWithException, errors from the resolver are not wrapped; the null base
        // resolves beanName as a top-level name.
        return facesContext.getApplication().getELResolver().getValue(facesContext.getELContext(), null, beanName);
    }

    /**
     * Looks the bean up as the expression #{beanName}; managed beans not created yet are created.
     *
     * @return the bean, or null if the name does not resolve
     * @throws SHIViewException
     *             if there is no FacesContext or the lookup failed
     */
    @SuppressWarnings("unchecked")
    public static <T> T findBeanWithException(String beanName, FacesContext facesContext) throws SHIViewException {
        // Checked up front, so a missing context is an error and not a null result.
        if (facesContext == null) {
            throw new SHIViewException("no FacesContext to find bean " + beanName);
        }
        try {
            // The name is put into the expression as-is, so it can be any EL expression: "a.b"
            // evaluates #{a.b}.
            return (T) facesContext.getApplication().evaluateExpressionGet(facesContext, "#{" + beanName + "}",
                    Object.class);
        } catch (RuntimeException e) {
            // Only RuntimeExceptions are wrapped; the cause is kept.
            throw new SHIViewException("error finding bean " + beanName, e);
        }
    }

    /**
     * Like {@link #findBeanWithException(String, FacesContext)}, but a failed lookup is logged and
     * gives null.
     */
    public static <T> T findBean(String beanName, FacesContext facesContext) {
        try {
            return findBeanWithException(beanName, facesContext);
        } catch (SHIViewException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Looks the bean up for a request outside the Faces lifecycle; the FacesContext is removed
     * afterwards.
     */
    public static <T> T findBeanWithException(String beanName, HttpServletRequest request,
            HttpServletResponse response) throws SHIViewException {
        return findBeanWithException(beanName, request, response, true);
    }

    /**
     * Looks the bean up for a request outside the Faces lifecycle.
     *
     * @param removeFacesContext
     *            whether the FacesContext is removed after the lookup; if not, the caller has to
     *            remove it
     */
    public static <T> T findBeanWithException(String beanName, HttpServletRequest request,
            HttpServletResponse response, boolean removeFacesContext) throws SHIViewException {
        return findBeanWithException(beanName, request, response, removeFacesContext, false);
    }

    /**
     * Looks the bean up for a request outside the Faces lifecycle.
     *
     * @param removeFacesContext
     *            whether the FacesContext is removed after the lookup; if not, the caller has to
     *            remove it
     * @param newFacesContext
     *            whether a new FacesContext is created for the request instead of using the
     *            current one
     */
    public static <T> T findBeanWithException(String beanName, HttpServletRequest request,
            HttpServletResponse response, boolean removeFacesContext, boolean newFacesContext)
            throws SHIViewException {
        try {
            // With newFacesContext the current context is replaced; if removeFacesContext is
            // false, the new one stays current.
            FacesContext facesContext = newFacesContext ? createFacesContext(request, response)
                    : getFacesContext(request, response);
            return findBeanWithException(beanName, facesContext);
        } catch (RuntimeException e) {
            // Also covers failures while creating the context.
            throw new SHIViewException("error finding bean " + beanName, e);
        } finally {
            // Runs on success and failure alike, and removes whatever context is current,
            // including one that existed before this call.
            if (removeFacesContext) {
                removeFacesContext();
            }
        }
    }

    /**
     * Like {@link #findBeanWithException(String, HttpServletRequest, HttpServletResponse, boolean)},
     * but a failed lookup is logged and gives null.
     */
    public static <T> T findBean(String beanName, HttpServletRequest request, HttpServletResponse response,
            boolean removeFacesContext) {
        try {
            return findBeanWithException(beanName, request, response, removeFacesContext);
        } catch (SHIViewException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return the configuration service of the given context
     */
    public static IConfigurationServiceProvider getConfig(FacesContext facesContext) {
        // Null if the lookup fails, since findBean logs and returns null.
        return findBean(DefaultBean.CONFIGURATION.getName(), facesContext);
    }

    /**
     * @return the current request, from the current FacesContext
     */
    public static HttpServletRequest getRequest() {
        // Needs a current FacesContext.
        return (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    }

    /**
     * @return the id of the current session, which is created if needed; without a FacesContext
     *         the session of the request this thread works for ({@link #setWorkerSessionID}), or null
     */
    public static String getSessionID() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            // Null unless setWorkerSessionID was called in this thread.
            return WORKER_SESSION_ID.get();
        }
        // getSession(true) starts a session if the request has none.
        HttpSession session = (HttpSession) facesContext.getExternalContext().getSession(true);
        return session.getId();
    }

    /**
     * Sets the session id that {@link #getSessionID()} gives in this thread while it has no
     * FacesContext (null removes it).
     */
    public static void setWorkerSessionID(String sessionId) {
        // The value belongs to this thread only; a pooled thread keeps it until it is set to null.
        WORKER_SESSION_ID.set(sessionId);
    }

    /**
     * @return true if the current request is a JSF ajax request
     */
    public static boolean isAjaxRequest() {
        // Needs a current FacesContext.
        return FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest();
    }

    /**
     * Redirects to the given url and completes the response.
     */
    public static void redirect(FacesContext facesContext, String url) {
        try {
            facesContext.getExternalContext().redirect(url);
        } catch (IOException e) {
            // The IOException is only logged, so the caller cannot tell whether the redirect was
            // sent.
            LOGGER.error("redirect to " + url + " failed", e);
        }
    }

    /**
     * @return the name of the uploaded file without any client side path
     */
    public static String getFilename(Part part) {
        String filename = part.getSubmittedFileName();
        if (filename == null) {
            return null;
        }
        // some browsers send the full path of the client
        return filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
    }

    /**
     * Reads a JSON object from the request body, in the request's encoding.
     *
     * @return the members of the object; arrays are lists, nested objects maps
     */
    public static Map<String, ?> parseRequestBody(HttpServletRequest request) throws IOException {
        // Uses the request's character encoding; the body can only be read once.
        return parseJson(request.getReader());
    }

    /**
     * Reads a JSON object from the request body, in the given encoding.
     *
     * @return the members of the object; arrays are lists, nested objects maps
     */
    public static Map<String, ?> parseRequestBody(HttpServletRequest request, String encoding)
            throws IOException {
        // An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
        return parseJson(new InputStreamReader(request.getInputStream(), encoding));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> parseJson(Reader reader) throws IOException {
        // The body has to be a JSON object; a top-level array or invalid JSON makes Jackson throw
        // an IOException.
        return new ObjectMapper().readValue(reader, Map.class);
    }

    /**
     * Only a subclass of FacesContext may set the current instance.
     */
    protected abstract static class InnerFacesContext extends FacesContext {
        protected static void setFacesContextAsCurrentInstance(FacesContext facesContext) {
            // setCurrentInstance is protected in FacesContext, which is why this subclass exists;
            // it is never instantiated.
            FacesContext.setCurrentInstance(facesContext);
        }
    }
}
