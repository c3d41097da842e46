package com.seldetia.solrbrowser.control.paramcontainer;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.paramcontainer.IParamContainer;

import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * Interface for reading and saving the content of the {@link IParamContainer}
 * <p>
 * <b>Events</b><p>An event is the mode that caused the call to
 * {@link #handleParams(Map)}. Each event as a unique key
 * (see {@link ParamContainerKeys#EVENT_KEYS}). This relation is specified inside
 * the signature of their appropriate method (see e.g. {@link #handleParams(Map)}<br>
 * Each event has a number of parameters that belong to him. These can be read
 * by the {@link #getParamFromLastEvent(String, String)}, to read single parameters
 * of the event, or by {@link #getSavedParams(String)} to get all parameters of
 * the event
 * <p>An event is also evaluated against an outcome. That is the view that is called on a
 * specific event. While the event is only for the navigation in the controller, the outcome describes
 * the path of the view that is shown
 * <p>
 * <b>Obatining the saved params</b><p>
 * {@link #getCurrentParam(String)} reads the current parameter of the {@link #getLastEvent()}
 * event. The current event is the event that happened last and happened by a
 * call of {@link #handleParams(Map)} and is identified by his key (see
 * {@link ParamContainerKeys}). To get the saved value of a specific event
 * {@link #getParamFromLastEvent(String, String)} can be used.
 * {@link #getSavedParams(String)} gets a map of all the parameters that belong
 * to the given event.<p>
 * The parameter-map managed by this class holds two types of entries:
 * First, there are events, which have one or more parameters that specify the appropriate
 * search. These parameters are mapped to their event, which itselfs has an outcome that it
 * refers to.
 * Second, there is sort of a base-parameter that multiple events use, that e.g. handle
 * the activation of components that have a deeper connection to the GUI.<br>
 * Therefore, when the controller receives a new parameter map, the base-parameters should
 * only be overwritten by the new values if the new parameters explicitly overwrite the specific
 * base-parameter.
 * These two types of entries (t.i. the saved events and the base-parameters) can be
 * distinguished through their {@code key}-value: Events define their key in the {@code event}-parameter, 
 * while the others do not define the key and only their concrete field-value will be mapped.
 * For further information, check the implemented classes.
 * <p>
 * 
 *
 */
public interface IParamContainerController {

	/**
	 * Main method that is called by an incoming HTTP-request. The controller updates his
	 * parameters according to the new parameter-map.
	 * <p>
	 * If you have access to the {@link HttpServletRequest}, consider to pass the map like
	 * this: {@code request.getParameterMap} (for jsf use {@code FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()}
	 * )
	 * Note: The parameter-map from the request may have zero entries. Specific parameters
	 * may be mapped to an empty array.
	 * @param parameterMap
	 */
	public void handleParams(Map<String, String[]> parameterMap);

	/**
	 * Sets a {@link IParamContainer}-implementation to store the parameters.
	 * Set the container before it's used
	 * @param paramContainer
	 */
	public void setParamContainer(IParamContainer paramContainer);

	/**
	 * Gets the value of a parameter from the current event
	 * @param key
	 * @return
	 */
	public String[] getCurrentParam(String key);

	/**
	 * Gets the value of a parameter from a specific event
	 * @param event
	 * @param key
	 * @return
	 */
	public String[] getParamFromLastEvent(String event, String key);

	/**
	 * Get the parameter-map that is associated to an event
	 * @param event
	 * @return
	 */
	public Map<String, String[]> getSavedParams(String event);

	/**
	 * Gets the outcome from an event
	 * @param event
	 * @param defaultValue
	 * @return
	 */
	public String outcome(String event, String defaultValue);

	/**
	 * Gets the parameter that belong to the group
	 * If group is a blank String, the parameter gets listed which are not associated to a group
	 * @param group 
	 * @return
	 */
	public Map<String, String[]> getGroupEventContainer(String group);

	/**
	 * Get the current {@link IParamContainer}-implementation
	 * @return
	 */
	public IParamContainer getParamContainer();
	
	/**
	 * Gets the configuration of the controller
	 * @return
	 */
	public IConfigurationServiceProvider getConfiguration();
	
	/**
	 * Clear all params from the container
	 */
	public void clearParams();
	
	/**
	 * Gets the last event
	 * @return
	 */
	public String getLastEvent();

	/**
	 * Gets an event specific parameter-map which has been last updated. If the parameter-map
	 * contains a {@code key}-value, the map has the structure mentioned at {@link #getSavedParams(String)}.
	 * <br>
	 * For access to an event (and the containing parameters) that is mapped under a {@code key} in 
	 * the parameter-map of the controller, 
	 * its easiest request the map directly by its {@code key}.
	 * 
	 * @return
	 */
	public Map<String, String[]> getLastParams();

	/**
	 * Add a new observer to some params
	 * @param paramName
	 * @param listener
	 */
	public void addParamObserver(String paramName, PropertyChangeListener listener);
}
