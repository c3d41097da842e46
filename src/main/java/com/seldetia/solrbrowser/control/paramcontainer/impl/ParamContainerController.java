package com.seldetia.solrbrowser.control.paramcontainer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.ILinkController;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;
import com.seldetia.solrbrowser.control.paramcontainer.ParamContainerKeys;
import com.seldetia.solrbrowser.model.impl.ObservableProperty;
import com.seldetia.solrbrowser.model.link.impl.BasicLinkItem;
import com.seldetia.solrbrowser.model.paramcontainer.IParamContainer;
import com.seldetia.solrbrowser.model.paramcontainer.ISavedParam;
import com.seldetia.solrbrowser.model.paramcontainer.impl.ParamContainer;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * The server Controller of the paramcontainer function.
 *
 */
public class ParamContainerController extends ServerController implements IParamContainerController {

    /** The param container. */
    private IParamContainer paramContainer;

    /** The saved param containers. */
    private Map<String, ISavedParam> savedParamContainers;

    /** My logger. */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ParamContainerController.class);

    /** The link controller. */
    private ILinkController linkController = null;

    /** The container params. */
    protected Map<String, List<String>> containerParams;

    /** The observable properties. */
    protected Map<String, ObservableProperty<String[]>> observedParams = new HashMap<>();

    /** The event groups: key: registered event name, value: group name. */
    protected Map<String, String> eventGroups;

    /** The last event per group: key: group name, value: last event of that group. */
    protected Map<String, String> lastGroupEvent;

    /** The last event valid */
    private String lastEvent = null;

    /** The first valid initialisation passed? */
    protected boolean init = true;

    /** The Constant PROPERTIE for the available events in the configuration file. */
    public static String EVENT_PROPERTIE = "com.seldetia.paramcontainer.event";

    /** The Constant PROPERTIE for the event parameters in the configuration file. */
    public static String EVENT_PARAM_PROPERTIE = "com.seldetia.paramcontainer.params.";

    /** The Constant OUTCOME_PROPERTIE for the outcome function. */
    public static String OUTCOME_PROPERTIE = "com.seldetia.paramcontainer.outcome.";

    /** The Constant PROPERTIE for the event groups in the configuration file. */
    public static String EVENT_PROPERTIE_GROUP = "com.seldetia.paramcontainer.event.group";

    public static String PROPERTY_HANDLEBASE_ON_NOEVENT = "com.seldetia.paramcontainer.handleBaseOnNoEvent";

    /**
     * Inits the parametercontainer. The first valid run of the function will instantiate the containers. All following calls will do nothing.
     */
    protected void init() {
        // Runs only once per controller. Later calls keep the existing containers and group maps,
        // so configuration changes are not picked up.
        if (init) {
            if (paramContainer == null) {
                paramContainer = new ParamContainer();
            }

            if (savedParamContainers == null) {
                savedParamContainers = new HashMap<>();
            }

            /** Get all events which can be applied by call link. */
            List<String> propertieEvents = modelFacade.getConfiguration().getList(EVENT_PROPERTIE);
            if (propertieEvents == null) {
                propertieEvents = new ArrayList<>();
            }

            /**
             * Add all other events which has to be predefined in the config file. Read all events references from the keys.
             */
            propertieEvents.addAll(ParamContainerKeys.EVENT_KEYS);

            /**
             * create new ParamContainer for each event (key).
             */
            if (savedParamContainers.isEmpty() && propertieEvents != null && !propertieEvents.isEmpty()) {
                for (String eventKey : propertieEvents) {
                    savedParamContainers.put(eventKey, new ParamContainer());
                }
            }

            /**
             * initial the paramlists which contains the allowed parameters for the event.
             */
            if (containerParams == null || containerParams.isEmpty()) {
                containerParams = new HashMap<>();
                for (String key : propertieEvents) {
                    setParams(key);
                }
            }

            /** Initial or reset the the groupname:groupelement reference. */
            lastGroupEvent = new HashMap<>();

            eventGroups = new HashMap<>();

            if (modelFacade.getConfiguration().getStringMap(EVENT_PROPERTIE_GROUP) != null) {
                // Built-in groups are added last, so they override a configured group for the same
                // event name.
                eventGroups.putAll(modelFacade.getConfiguration().getStringMap(EVENT_PROPERTIE_GROUP));
                eventGroups.putAll(ParamContainerKeys.EVENT_GROUPS);
            } else {
                eventGroups.putAll(ParamContainerKeys.EVENT_GROUPS);
            }

            init = false;
        }
    }

    /**
     * Gets the params for the given event and add also the propertie param list to the given list.
     *
     * @param containerKey
     *            the container key
     */
    private void setParams(String containerKey) {
        List<String> param = new ArrayList<>();

        /* get parameters from the predefined keys */
        List<String> paramList = ParamContainerKeys.getParamList(containerKey);
        if (paramList != null && !paramList.isEmpty()) {
            param.addAll(paramList);
        }

        /* get parameters from the propertie file key */
        List<String> propertieParams = modelFacade.getConfiguration().getList(EVENT_PARAM_PROPERTIE + containerKey);
        if (propertieParams != null) {
            param.addAll(propertieParams);
        }

        // An event with neither predefined nor configured params gets an empty list, so
        // setEventParams stores nothing for it.
        containerParams.put(containerKey, param);
    }

    /**
     * Param handle function for the right distribution of the parameters in the several keys. Based on the available event in the configuration. The parameter usualy will modified by the handleparam function of the
     * subclassess.
     *
     * @param paramMap
     *            the param map
     */
    @Override
    public void handleParams(Map<String, String[]> paramMap) {
        init();

        /* Session or parameter doesnt make sense? -> both none exists */
        if (paramMap == null || paramMap.isEmpty()) {
            /* event base must be handled because params will be parsed to the url too on pagechange */
            handleNoEvent(paramMap);
            return;
        }
        boolean isGroupEvent = false;

        /* local variable can be changed without any side effects for the reference holder of paramMap */
        paramMap = new HashMap<>(paramMap);

        /**
         * check if all needed params are available in the paramMap. If not, add the missing ones.
         */
        completeLinkParams(paramMap);

        /** Remember the event stored in the current param container. */
        updateLastEvent();

        /**
         * Request with an event? Can be hidden in case if ajax triggered a reloading of a site or as normal request parameter. The event is needed to know which parameters are to store in the paramcontainer.
         */
        String[] requestEvent = paramMap.get("event");

        String event = null;

        // A visible "event" takes precedence over the hidden "h_event". Only the first value is
        // used.
        if (requestEvent != null) {
            event = requestEvent[0];
        } else {
            requestEvent = paramMap.get("h_event");

            if (requestEvent != null) {
                event = requestEvent[0];
            }
        }

        /** Event from UI? */
        if (StringUtils.isNotBlank(event)) {

            /** check groupevent. If group event -> get the last (savved) event so handleXX(event) works as usual */
            if (event.endsWith("*")) {
                isGroupEvent = true;

                // A group event is looked up by its full name, star included, so lastGroupEvent
                // must hold the group name as configured, e.g. "search*". With no remembered
                // member, the star is stripped and the bare name becomes the event, e.g. "search*"
                // becomes "search".
                String tmpEvent = lastGroupEvent.get(event);

                if (StringUtils.isBlank(tmpEvent)) {
                    tmpEvent = event.replace("*", "");
                }

                event = tmpEvent;
            }

            if (event.equals(ParamContainerKeys.EVENT_NEWSEARCH)) {

                handleEventNewSearch(paramMap, isGroupEvent);

            } else if (event.equals(ParamContainerKeys.EVENT_SEARCH)) {

                handleEventSearch(paramMap, isGroupEvent);

            } else if (event.equals(ParamContainerKeys.EVENT_NAVIGATION)) {

                // The docChange marker is set before handleEventNavigation. The navigation
                // handling then records this request as the group's last navigation, and checking
                // afterwards would compare the docId with itself.
                handleChangeDoc(paramMap);
                handleEventNavigation(paramMap, isGroupEvent);

            } else {

                handleEvent(paramMap, event, isGroupEvent);

            }

            additionalHandles(event, paramMap);

        } else {

            /* event base must be handled if configured because also occurs on general links. else should NOT, just add the params for the search */
            if (getConfiguration().getBooleanEntry(null, PropertieEntry.PARAM_ALWAYS_HANDLE_LASTEVENTS)) {

                handleLastGroupEvents(null);
            }

            /* leave as new search */
            handleNoEvent(paramMap);

        }

        /**
         * The view observed parameter which has regisitered for observing with the addObserver method. The value will only updated if a change occurs.
         */
        for (String param : observedParams.keySet()) {

            ObservableProperty<String[]> observedParam = observedParams.get(param);

            String[] currentValue = getCurrentParam(param);

            String[] observedValue = observedParam.get();

            // A null current value is always set, even when the observed value is null too.
            // Otherwise listeners fire only when the array contents differ.
            if (currentValue == null || !Arrays.equals(currentValue, observedValue)) {

                observedParam.set(currentValue);
            }

        }

    }

    private void updateLastEvent() {
        Map<String, String[]> params = getParamContainer().getParams();
        if (params.containsKey("event")) {
            String[] storedEvent = params.get("event");
            // An empty or blank stored event does not overwrite the previous lastEvent.
            if (storedEvent.length > 0 && !StringUtil.isNullOrEmpty(storedEvent[0])) {
                lastEvent = storedEvent[0];
            }
        }
    }

    /**
     * Adds a marker which prevents the navigation page to autoscroll to last position.
     * 
     * @param paramMap
     */
    protected void handleChangeDoc(Map<String, String[]> paramMap) {
        // get new docId
        if (!paramMap.containsKey("docId"))
            return;
        String newDocID = paramMap.get("docId")[0];

        // get last navigation
        String lastNavigationEvent = lastGroupEvent.get(ParamContainerKeys.EVENT_NAVIGATION_GROUP);

        // create marker cases
        String[] changeTrue = {"t"};
        String[] changeFalse = {"f"};

        // case: first search
        if (StringUtils.isEmpty(lastNavigationEvent)) {
            paramMap.put("docChange", changeTrue);
            return;
        }

        // get old navigation
        ISavedParam lastNavigation = savedParamContainers.get(lastNavigationEvent);

        // If lastNavigationEvent names an event with no saved container, lastNavigation is null
        // and this line throws.
        String[] oldDocIdArray = lastNavigation.getParams().get("docId");

        // case: first search, but search with different event key
        if (oldDocIdArray == null || oldDocIdArray.length == 0) {
            // treat like first search
            paramMap.put("docChange", changeTrue);
            return;
        }

        // extract oldDocId
        String oldDocId = oldDocIdArray[0];

        // case navigation without docId, last navigation with docId or first search, but search
        if (StringUtils.isEmpty(oldDocId)) {
            // treat like first search
            paramMap.put("docChange", changeTrue);
            return;
        }

        // case same docId but different event key
        if (oldDocId.equalsIgnoreCase(newDocID)) {
            // mark with false
            paramMap.put("docChange", changeFalse);
        } else {
            paramMap.put("docChange", changeTrue);
        }

    }

    /**
     * Check for params&values which has no values (it can be alias only), then check params and set the values in alias,docid etc. by using the link controller.
     *
     * @param paramMap
     */
    protected void completeLinkParams(Map<String, String[]> paramMap) {
        if (linkController == null) {
            LOGGER.info("no doc controller set. no param correction is done.");
            return;
        }

        // The literal string "null", as it can arrive from serialised links, is treated the same
        // as a missing value.
        String alias = checkNullString(getFirstValue(paramMap, "alias"));
        String docId = checkNullString(getFirstValue(paramMap, "docId"));
        String anchor = checkNullString(getFirstValue(paramMap, "anchor"));

        // test if some of the search parameters already exists
        if (StringUtil.isNullOrEmpty(alias) && StringUtil.isNullOrEmpty(docId) && StringUtil.isNullOrEmpty(anchor)) {
            return;
        }

        String docType = getFirstValue(paramMap, "docType");

        BasicLinkItem linkItem = new BasicLinkItem(alias, docId, docType, anchor, null);
        // Server search for corresponding linkitem
        if (!linkController.completeLinkItem(linkItem)) {
            return;
        }

        // set link item values in param map if previous param values differ from new ones
        setParamIfDifferentValues(paramMap, "alias", alias, linkItem.getAlias());
        setParamIfDifferentValues(paramMap, "docId", docId, linkItem.getDocId());
        setParamIfDifferentValues(paramMap, "docType", docType, linkItem.getDocType());
        // only set anchor if previous anchor param value is null or empty
        if (StringUtil.isNullOrEmpty(anchor)) {
            setParamIfDifferentValues(paramMap, "anchor", anchor, linkItem.getAnchor());
        }
    }

    /**
     * @param str
     *            The String to prove.
     * @return null if null or String equal "null"
     */
    private String checkNullString(String str) {
        if (str == null || str.contentEquals("null")) {
            return null;
        } else {
            return str;
        }
    }

    /**
     * @param map
     *            The map from which to retrieve the key.
     * @param key
     *            The key the value of which is looked for.
     * @return The first value of the Map for a given key or <code>null</code> if no value exists.
     */
    private String getFirstValue(Map<String, String[]> map, String key) {
        if (map == null) {
            return null;
        }
        String[] values = map.get(key);
        if (values == null || values.length < 1) {
            return null;
        }
        return values[0];
    }

    /**
     * Sets the new value into the param map under a given key if old and new String value differ.
     * 
     * @param paramMap
     *            The param map to set the new value into.
     * @param paramName
     *            The key of the parameter.
     * @param oldValue
     *            The old value before setting a new one.
     * @param newValue
     *            The updated new value.
     */
    private void setParamIfDifferentValues(Map<String, String[]> paramMap, String paramName, String oldValue, String newValue) {
        // Null and whitespace are treated as empty before comparing, so "" and null count as
        // equal, as do " 12" and "12". A value that differs is written as a single-element array
        // holding the trimmed new value.
        oldValue = StringUtil.getStringInstance(oldValue).trim();
        newValue = StringUtil.getStringInstance(newValue).trim();
        if (oldValue.equals(newValue)) {
            return;
        } else {
            paramMap.put(paramName, new String[] { newValue });
        }
    }

    /**
     * The function added for the model facade using hook for eventhandling in the model facade.
     *
     * @param event
     *            the event
     * @param paramMap
     *            the param map
     */
    protected void additionalHandles(String event, Map<String, String[]> paramMap) {
        /*
         * Read map and call private functions to handle the model map
         */
    }

    /**
     * Handle base params. Must be called in any case or save references to the values.
     *
     * @param paramMap
     *            the param map
     */
    protected void handleBaseParams(Map<String, String[]> paramMap) {
        setEventParams(paramMap, ParamContainerKeys.EVENT_BASE);
        paramContainer.setParams(savedParamContainers.get(ParamContainerKeys.EVENT_BASE).getParams());
    }

    /**
     * Handle new search: clears the saved search params and handles the request as search.
     *
     * @param paramMap
     *            the param map
     * @param isGroupEvent
     */
    protected void handleEventNewSearch(Map<String, String[]> paramMap, boolean isGroupEvent) {
        savedParamContainers.get(ParamContainerKeys.EVENT_SEARCH).clearParams();
        handleEvent(paramMap, ParamContainerKeys.EVENT_SEARCH, isGroupEvent);
    }

    /**
     * Handle search. TWO cases:
     * <ol>
     * <li>manual search.</li>
     * <li>back from navigation page.</li>
     * </ol>
     *
     * @param paramMap
     *            the param map
     * @param isGroupEvent
     */
    protected void handleEventSearch(Map<String, String[]> paramMap, boolean isGroupEvent) {
        handleEvent(paramMap, ParamContainerKeys.EVENT_SEARCH, isGroupEvent);
    }

    /**
     * Handle navigation page.
     *
     * @param paramMap
     *            the param map
     * @param isGroupEvent
     */
    protected void handleEventNavigation(Map<String, String[]> paramMap, boolean isGroupEvent) {
        handleEvent(paramMap, ParamContainerKeys.EVENT_NAVIGATION, isGroupEvent);
    }

    /**
     * Handle event.
     *
     * @param paramMap
     *            the param map
     * @param event
     *            the event (can be a group event)
     * @param isGroupEvent
     */
    protected void handleEvent(Map<String, String[]> paramMap, String event, boolean isGroupEvent) {
        /*
         * check if the current event has a group and initialize if not. On group events this case cant NOT be happen this is only for registered events
         */
        String currentGroupEvent = eventGroups.get(event);
        // Recording the event as its group's latest must happen before handleLastGroupEvents, so
        // that call reads this event's own saved params.
        if (!StringUtils.isBlank(currentGroupEvent)) {
            lastGroupEvent.put(currentGroupEvent, event);
        }

        /* reset the current params */
        paramContainer.clearParams();

        /*
         * handle events by group if the event inst the last event from the group or the event has no group -> clear the container and reinitialise
         */
        if (!isGroupEvent && savedParamContainers != null && savedParamContainers.containsKey(event)) {
            savedParamContainers.get(event).clearParams();
        }

        setEventParams(paramMap, event);

        /*
         * get saved params from the last event in the group
         */
        handleLastGroupEvents(event);

        handleBaseParams(paramMap);

        /* store the params to be dispatched in the constant event parameter as well */
        paramContainer.setParams(paramMap);

        if (savedParamContainers.get(event) != null) {

            paramContainer.setParams(savedParamContainers.get(event).getParams());
        }

        /* write the event amd its params to the params container */
        String[] eventValue = { event };

        // Set last, so the resolved event name replaces any "event" or group name copied from the
        // request map.
        paramContainer.setSingleParam("event", eventValue);

    }

    /**
     * Sets the event params. WARNING, hidden keys are always prefered by value of the non hidden value
     *
     * @param paramMap
     *            the param map
     * @param event
     *            the event
     */
    protected void setEventParams(Map<String, String[]> paramMap, String event) {

        if (containerParams.get(event) != null) {

            for (String param : containerParams.get(event)) {

                String hiddenParam = "h_" + param;

                // The hidden "h_" value is stored first and a visible value, if present, then
                // overwrites it. Blank but non-null values are stored too, so an empty field
                // clears the saved value. Example: h_q=["a"] with q=["b"] saves q=["b"], while
                // h_q=["a"] alone saves q=["a"].
                if (paramMap.get(hiddenParam) != null && paramMap.get(hiddenParam).length > 0) {

                    if (StringUtils.isNotBlank(paramMap.get(hiddenParam)[0])) {

                        // This assumes savedParamContainers holds a container for every event that
                        // has an entry in containerParams. init() creates both from the same event
                        // list.
                        savedParamContainers.get(event).setParam(param, paramMap.get(hiddenParam));
                    } else if (paramMap.get(hiddenParam)[0] != null) {

                        savedParamContainers.get(event).setParam(param, paramMap.get(hiddenParam));
                    }
                }

                if (paramMap.get(param) != null && paramMap.get(param).length > 0) {

                    if (StringUtils.isNotBlank(paramMap.get(param)[0])) {

                        savedParamContainers.get(event).setParam(param, paramMap.get(param));

                    } else if (paramMap.get(param)[0] != null) {

                        savedParamContainers.get(event).setParam(param, paramMap.get(param));
                    }

                }
            }

        }
    }

    /**
     * Handle last params. Updates or set the values of the modelfacademap which where only referenced in the last saved states of the events.
     *
     * @param currentEvent
     *            the current event
     */
    protected void handleLastGroupEvents(String currentEvent) {

        /* Get the search params of the last search event */

        String lastSearchEvent = lastGroupEvent.get(ParamContainerKeys.EVENT_SEARCH_GROUP);
        Map<String, String[]> lastSearchParams = null;
        if (!StringUtils.isBlank(lastSearchEvent)) {
            lastSearchParams = getSavedParams(lastSearchEvent);
        }

        if (lastSearchParams != null) {
            paramContainer.setParams(lastSearchParams);
        }

        /* get params from last navigationevent */
        String lastNavigationEvent = lastGroupEvent.get(ParamContainerKeys.EVENT_NAVIGATION_GROUP);
        Map<String, String[]> lastNavigationParams = null;
        if (!StringUtils.isBlank(lastNavigationEvent)) {
            lastNavigationParams = getSavedParams(lastNavigationEvent);
        }

        /* set the params from the last navigation event */
        if (lastNavigationParams != null) {

            paramContainer.setParams(lastNavigationParams);
        }

    }

    /**
     * Handle no event.
     *
     * @param paramMap
     *            the param map
     */
    protected void handleNoEvent(Map<String, String[]> paramMap) {

        // Base params are only merged on no-event requests when this flag is configured. The
        // default is false.
        if (getConfiguration().getBoolean(PROPERTY_HANDLEBASE_ON_NOEVENT, false)) {
            handleBaseParams(paramMap);
        }

        paramContainer.setParams(paramMap);
    }

    @Override
    public void setParamContainer(IParamContainer container) {
        this.paramContainer = container;

    }

    @Override
    public String[] getCurrentParam(String key) {
        return paramContainer.getParams().get(key);
    }

    @Override
    public String[] getParamFromLastEvent(String event, String param) {
        Map<String, String[]> eventParams = getSavedParams(event);

        if (eventParams == null) {
            return null;
        } else {
            return eventParams.get(param);
        }

    }

    @Override
    public Map<String, String[]> getSavedParams(String event) {
        init();

        // Names ending in "*" are resolved to the group's most recent member. An unknown plain
        // event returns null.
        if (StringUtils.isNotBlank(event) && event.endsWith("*")) {
            return getGroupEventContainer(event);
        }

        if (savedParamContainers.containsKey(event)) {
            return savedParamContainers.get(event).getParams();
        }

        return null;
    }

    /**
     * The outcome is looked up by currentPage and event in configuration.properties. If this doesn't provide a valid outcome, currentPage will be returned.
     *
     * @param currentPage
     *            usually the viewRoot.viewId taken from FacesContext.
     * @param event
     *            The event which is to be looked up in the configuration.
     * @return outcome or currentPage
     */
    @Override
    public String outcome(String currentPage, String event) {
        String page;

        if (StringUtil.isNullOrEmpty(currentPage)) {
            /* If current page is being called with an emtpy or null String -> get the current page from the request */
            LOGGER.error("Empty or Null in function parameter: currentPage in function outcome() is null or empty -> defaulting");
            HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
            page = req.getRequestURI();
            if (page == null) {
                /* Set page to first start page if nothing else helps */
                return PropertieEntry.APP_START_PAGE.getDefaultValue();
            }
        } else {
            page = currentPage;
        }

        /* First remove Parameterlist, beginning with ;. Then keep only the last path element */
        if (page.contains(";")) {
            // URL path parameters after ";" are cut off, e.g. "/app/page.xhtml;jsessionid=x"
            // becomes "/app/page.xhtml".
            page = page.split(";")[0];
        }
        String outcome;
        try {
            String[] chunks = page.split("/");
            /* Use the last path element (Filename.xhtml) as key for the properties file */
            page = chunks[chunks.length - 1];
            /* Drop the file extension, to allow direct usage of Facelets extension in the properties file */
            if (page.contains(".")) {
                // The extension is dropped, e.g. "/app/result.xhtml" becomes key prefix "result",
                // giving the lookup "com.seldetia.paramcontainer.outcome.result.<event>".
                page = page.split("\\.")[0];
            }
            /* Look up the outcome for page.event */
            outcome = getConfiguration().getString(OUTCOME_PROPERTIE + page + "." + event);
            if (!StringUtils.isBlank(outcome)) {
                return outcome;
            }
        } catch (ArrayIndexOutOfBoundsException aioobex) {
            // nothing to be done
        }
        /* Look for event-key just by event within paramcontainer.properties */
        outcome = getConfiguration().getString(OUTCOME_PROPERTIE + event);
        if (StringUtils.isBlank(outcome)) {
            /* Look for event in ParamContainerKeys */
            outcome = ParamContainerKeys.getOutcome(event);
            if (StringUtils.isBlank(outcome)) {
                /* Return currentPage if nothing is found */
                outcome = currentPage;
            } else {
                /* Use baseurl found in configuration.properties for paramcontainer keys */
                outcome = getConfiguration().doReplacements(null, "%BASEURL%") + outcome;
            }
        }

        return outcome;
    }

    @Override
    public Map<String, String[]> getGroupEventContainer(String groupEvent) {
        if (StringUtils.isBlank(groupEvent)) {
            return null;
        }

        String event = lastGroupEvent.get(groupEvent);

        if (StringUtils.isNotBlank(event)) {
            // Throws if the group's last event has no saved container.
            return savedParamContainers.get(event).getParams();
        }

        return null;
    }

    public void setLinkController(ILinkController linkController) {
        this.linkController = linkController;
    }

    @Override
    public IParamContainer getParamContainer() {
        return paramContainer;
    }

    @Override
    public IConfigurationServiceProvider getConfiguration() {
        return modelFacade.getConfiguration();
    }

    @Override
    public void clearParams() {
        paramContainer.clearParams();
    }

    @Override
    public String getLastEvent() {
        return lastEvent;
    }

    @Override
    public Map<String, String[]> getLastParams() {
        if (StringUtil.isNullOrEmpty(lastEvent)) {
            return getParamContainer().getParams();
        }

        return getSavedParams(lastEvent);
    }

    public List<String> getCurrentEventParams(String event) {
        // A group's params are the union of its members' configured params, with duplicates
        // removed and in no fixed order. Only configuration is read here, not the predefined keys.
        if (event.endsWith("*")) {
            Set<String> hashSet = new HashSet<String>();
            Map<String, String> map = getConfiguration().getStringMap("com.seldetia.paramcontainer.group." + event);
            if (map == null) {
                return new ArrayList<String>();
            }
            for (String paramValue : map.values()) {
                List<String> groupParams = getConfiguration().getList("com.seldetia.paramcontainer.params." + paramValue);
                if (groupParams != null) {
                    hashSet.addAll(groupParams);
                }
            }
            return new ArrayList<String>(hashSet);
        } else {
            List<String> list = getConfiguration().getList("com.seldetia.paramcontainer.params." + event);
            if (list == null) {
                list = new ArrayList<String>();
            }
            return list;
        }
    }

    public String getCurrentEvent() {
        Map<String, String[]> params = getParamContainer().getParams();
        String[] requestEvent = params.get("event");
        String event = null;
        if (requestEvent != null) {
            // Assumes a stored "event" array is never empty.
            event = requestEvent[0];
        }
        return event;
    }

    public String getGroup(String event) {
        Map<String, String> map = getConfiguration().getStringMap("com.seldetia.paramcontainer.event.group");
        if (map == null || !map.containsKey(event)) {
            return null;
        }

        return map.get(event);
    }

    public Map<String, String> getCurrentEventParamMap() {
        String event = getCurrentEvent();
        if (event == null) {
            return new HashMap<String, String>();
        }
        return getEventParamMap(event);
    }

    public Map<String, String> getEventParamMap(String event) {
        Map<String, String> params = new HashMap<String, String>();
        List<String> list = getCurrentEventParams(event);
        Map<String, String[]> map = getSavedParams(event);
        if (map == null) {
            return params;
        }

        for (String key : list) {
            String[] value = map.get(key);

            // Only the first value of each param is returned, and empty ones are skipped.
            if (value != null && !StringUtil.isNullOrEmpty(value[0])) {
                params.put(key, value[0]);
            }
        }

        return params;
    }

    /**
     * Adds a PropertyChangeListener to the {@link ObservableProperty} defined by paramName.
     * 
     * @param paramName
     *            The name of the ParamControler parameter the {@link PropertyChangeListener} is to be registered to.
     * @param listener
     *            The {@link PropertyChangeListener} to be registered.
     */
    @Override
    public void addParamObserver(String paramName, PropertyChangeListener listener) {
        // One observable is created per name and shared by all listeners. Its value is first
        // filled in on the next handleParams call.
        if (!observedParams.containsKey(paramName)) {
            observedParams.put(paramName, new ObservableProperty<>(paramName));
        }
        observedParams.get(paramName).addPropertyChangeListener(listener);
    }

}
