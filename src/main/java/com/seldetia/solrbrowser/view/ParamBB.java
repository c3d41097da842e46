package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.impl.ParamController;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.view.util.SHIViewException;

import java.io.IOException;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.iterators.ArrayIterator;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Copies request parameters into the ParamController model. It can act as a bean, as a phase
 * listener before restore view, and as a servlet filter; a request attribute makes sure the update
 * runs only once per request.
 */
public class ParamBB extends ABaseBB implements PhaseListener, Filter {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 929516439904901293L;

    /**
     * Logger for this class
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ParamBB.class);

    /**
     * Parameter name for defining the name of the param bb variable
     */
    private static final String PARAM_BEAN_NAME_PARAMETER = "paramBeanName";

    /**
     * Default name for param bb variable
     */
    private static final String PARAM_BEAN_NAME_DEFAULT = "paramBB";

    /**
     * Request attribute to store whether this phaselistener already triggered an update of the parameters
     */
    public static final String REQUEST_ATTR_UPDATE_TRIGGERED = ParamBB.class.getName() + ".UPDATE_TRIGGERED";

    /**
     * Controller handling parameter manipulation.
     */
    private ParamController paramControl;

    private String paramBBName = null;

    /**
     * General parameter access.
     * 
     * @return Request parameters.
     */
    public Map<String, String> getParam() {
        return paramControl.getParams();
    }

    /**
     * Returns all parameter values that were stored before page load.
     * 
     * @return all parameter values that were stored before page load.
     */
    public Map<String, String> getSavedParam() {
        return paramControl.getSavedParams();
    }

    /**
     * Sets core management for this bean.
     * 
     * @param pParamController
     *            The business logic controller.
     */
    public void setParamController(final ParamController pParamController) {
        paramControl = pParamController;
    }

    /**
     * Assigns the request params to the internal model of paramcontroller.
     * 
     * @param request
     *            The HTTP request holding the parameters.
     * @return Navigation string.
     */
    private String updateParameters(final HttpServletRequest request) {
        // Get the seperator that defines the relationship of the key-value pairs
        String PARAM_VALUES_SEPERATOR = this.paramControl.getConfiguration().getString(getPropertyPrefix(this)
                + "PARAM_VALUES_SEPERATOR", "|");

        // Skip the update on ajax requests unless it is forced, or whenever it is explicitly prevented.
        FacesContext ctx = FacesContext.getCurrentInstance();
        // Ajax requests keep the current model unless forceParamUpdate is "true";
        // preventParamUpdate "true" skips the update on every request type.
        if ((ctx != null && ctx.getPartialViewContext().isAjaxRequest()
                && !"true".equals(request.getParameter("forceParamUpdate")))
                || "true".equals(request.getParameter("preventParamUpdate"))) {
            return "";
        }

        // The model is cleared before the empty check, so a request without parameters leaves an
        // empty model and updateDone is not called.
        paramControl.deleteAll();

        Map<String, String[]> parameter = request.getParameterMap();

        // never allow to set empty parameters. They are useless anyway.
        if (parameter.isEmpty()) {
            return "";
        }

        // assign all parameters of request to paramcontroller model
        for (String key : parameter.keySet()) {
            ArrayIterator iter = new ArrayIterator(parameter.get(key));

            // create buffer for key-value pairs. This need to be because:
            // * we want to maintain multiple values
            // How this works: The request parameters are key-value stored with a String-String mapping. Multiple values
            // cannot be mapped to the key right now. Therefore you need to put some seperation character into the value
            // to be able to reconstruct from a single string value a collection of values. This is why you are required
            // to put some seperation character into the value of each list of values.
            StringBuffer buffer = new StringBuffer();
            while (iter.hasNext()) {
                // current value of array
                String value = (String) iter.next();

                // never allow to set empty values.
                if (StringUtils.isNotBlank(value)) {
                    // Blank values are dropped. The separator is added whenever more values
                    // follow, even when they are blank, so values "a", "b", " " give "a|b|" with
                    // the default separator.
                    buffer.append(value);
                    if (iter.hasNext()) {
                        // for each element in the array append the control character as seperation in the value of the key.
                        buffer.append(PARAM_VALUES_SEPERATOR);
                    }
                }
            }

            // dont set param if it only consists of empty strings
            if (StringUtils.isNotBlank(buffer.toString())) {
                paramControl.setParam(key, buffer.toString());
            }
        }
        paramControl.updateDone();
        return "";
    }

    /**
     * Update the param model with new Values
     * 
     * @param paramsMap
     *        the Values
     */
    public void updateParamModel(Map<String, String> paramsMap) {
        // Unlike updateParameters, this adds to the existing model without clearing it, and skips
        // null or empty values.
        if (paramsMap == null || paramsMap.isEmpty()) {
            return;
        }

        String value = null;
        for (String key : paramsMap.keySet()) {
            value = paramsMap.get(key);

            if (!StringUtil.isNullOrEmpty(value, true)) {
                paramControl.setParam(key, value);
            }
        }
        paramControl.updateDone();
    }

    public void triggerUpdate(ComponentSystemEvent pEvent) {
        triggerUpdate((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest());
    }

    /**
     * Triggers the update of the parameters. Checks if the HTTP request where this is executed has already been processed.
     * 
     * @param request
     *        The HTTP request to trigger an update in
     */
    public void triggerUpdate(final HttpServletRequest request) {
        // check if something triggered the update already
        Boolean updateTriggered = (Boolean) request.getAttribute(REQUEST_ATTR_UPDATE_TRIGGERED);
        // The attribute is set only after updateParameters returns, so an exception there leaves
        // it unset.
        if (updateTriggered != null && updateTriggered) {
            // request already processed
            return;
        }

        updateParameters(request);
        request.setAttribute(REQUEST_ATTR_UPDATE_TRIGGERED, true);
    }

    /**
     * 
     * @return All active Parameters as JSON Object
     */
    public JSONObject getParamList() {
        return paramControl.getParamList();
    }

    public JSONObject getParamModel() {
        return new JSONObject(paramControl.getParams());
    }

    @Override
    public void afterPhase(PhaseEvent event) {
    }

    @Override
    public void beforePhase(PhaseEvent event) {
        // try to get the parameter bean name from the FacesContext instance
        String paramBeanName = event.getFacesContext().getExternalContext().getInitParameter(PARAM_BEAN_NAME_PARAMETER);
        // The bean name comes from the context init parameter paramBeanName, or defaults to
        // paramBB.
        if (StringUtil.isNullOrEmpty(paramBeanName)) {
            paramBeanName = PARAM_BEAN_NAME_DEFAULT;
        }

        FacesContext fc = event.getFacesContext();
        ParamBB paramBean = (ParamBB) JSFUtil.findBean(paramBeanName, fc);
        if (paramBean == null) {
            // we cant update anything
            return;
        }

        paramBean.triggerUpdate((HttpServletRequest) fc.getExternalContext().getRequest());
    }

    @Override
    public PhaseId getPhaseId() {
        return PhaseId.RESTORE_VIEW;
    }

    @Override
    public void destroy() {
        // nothing to do
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException,
            ServletException {

        // The finally block passes the request down the chain on every path, including the early
        // returns and a failed bean lookup, and then removes the faces context created for the
        // filter.
        try {
            FacesContext fc = JSFUtil.getFacesContext((HttpServletRequest) request, (HttpServletResponse) response);
            ParamBB paramBean = (ParamBB) JSFUtil.findBeanWithException(this.paramBBName, fc);
            if (paramBean == null) {
                // we cant update anything
                return;
            }

            paramBean.triggerUpdate((HttpServletRequest) request);
        } catch (SHIViewException e) {
            // if this is the case we cant actually update anything
            LOGGER.error("error finding ParamBB", e);
            return;
        } finally {
            try {
                filterChain.doFilter(request, response);
            } finally {
                JSFUtil.removeFacesContext();
            }
        }

    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        // The bean name comes from the filter init parameter, then the context init parameter,
        // then the default paramBB.
        this.paramBBName = config.getInitParameter(PARAM_BEAN_NAME_PARAMETER);

        if (StringUtil.isNullOrEmpty(this.paramBBName)) {
            this.paramBBName = config.getServletContext().getInitParameter(PARAM_BEAN_NAME_PARAMETER);

            if (StringUtil.isNullOrEmpty(this.paramBBName)) {
                this.paramBBName = PARAM_BEAN_NAME_DEFAULT;
            }
        }
    }
}
