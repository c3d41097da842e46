package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.view.boxcomponent.IBoxComponent;
import com.seldetia.solrbrowser.view.boxcomponent.impl.ServiceBox;
import com.seldetia.solrbrowser.view.boxcomponent.impl.SpaltenBox;
import com.seldetia.solrbrowser.view.boxcomponent.impl.StandardBox;
import com.seldetia.solrbrowser.view.boxcomponent.impl.TabBox;
import com.seldetia.solrbrowser.view.boxcomponent.impl.ThemenBox;

import java.util.Arrays;
import java.util.List;

/**
 * Lists all box components and their respective properties and other
 * attributes.
 */
public enum BoxComponents {

	/** Spaltenbox component. */
	SPALTENBOX("<shicc:spaltenbox>", ".spaltenbox", "Spaltenbox", SpaltenBox.class, false, new BoxProperties[] {
			BoxProperties.CONFIGURATION, BoxProperties.PROPERTYPREFIX, BoxProperties.TREECONTROLLER,
			BoxProperties.TEMPLATEHANDLER }),

	/** Tab box component. */
	TABBOX("<shicc:tabbox>", ".tabbox", "Tabbox", TabBox.class, true, new BoxProperties[] {
			BoxProperties.CONFIGURATION, BoxProperties.PROPERTYPREFIX, BoxProperties.TREECONTROLLER }),

	/** Theme box component. */
	THEMEBOX("<shicc:themebox>", ".themebox", "Themenazbox", ThemenBox.class, true,
			new BoxProperties[] { BoxProperties.CONFIGURATION, BoxProperties.AUTHCONTROLLER,
					BoxProperties.MODELFACADE, BoxProperties.SERVERMODELFACADE }),

	/** Standard box. */
	STANDARDBOX("<shicc:standardbox>", ".standardbox", "Standardbox", StandardBox.class, true, new BoxProperties[] {
			BoxProperties.AUTHCONTROLLER, BoxProperties.MODELFACADE, BoxProperties.SERVERMODELFACADE }),

	/** Service box. */
	SERVICEBOX("<shicc:servicebox>", ".servicebox", "Servicebox", ServiceBox.class, false, new BoxProperties[] {
			BoxProperties.CONFIGURATION });

	/** Composite tag name (component id). */
	private String compositeName;

	/** Property suffix. */
	private String propertySuffix;

	/** Type of the respective tree node when in editing mode. */
	private String treeNodeType;

	/** Box class for instantiation. */
	private Class boxClass;

	/**
	 * Indicates whether the box uses src (source) or title primary attribute
	 * when in editing mode.
	 */
	private boolean useSrc;

	/** List of properties a box is eligible for. */
	private List<BoxProperties> boxProperties;

	/**
	 * Constructor.
	 *
	 * @param compositeName
	 *        Composite tag name (component id)
	 * @param propertySuffix
	 *        Property suffix
	 * @param treeNodeType
	 *        Type of the respective tree node when in editing mode
	 * @param boxClass
	 *        Box class for instantiation
	 * @param useSrc
	 *        Indicates whether the box uses {@code src} or {@code title}
	 *        primary attribute when in editing mode
	 * @param boxProperties
	 *        List of properties the component is eligible for
	 */
	private BoxComponents(String compositeName, String propertySuffix, String treeNodeType, Class boxClass,
			boolean useSrc, BoxProperties[] boxProperties) {
		// The setters are public, so the values of these shared enum constants can be changed at
		// runtime for the whole application.
		setCompositeName(compositeName);
		setPropertySuffix(propertySuffix);
		setTreenodetype(treeNodeType);
		setBoxClass(boxClass);
		setUseSrc(useSrc);
		// Arrays.asList gives a fixed-size list backed by the array, so add or remove on it
		// throws.
		setBoxProperties(Arrays.asList(boxProperties));
	}

	/**
	 * Get the property suffix.
	 *
	 * @return The property suffix
	 */
	public String getPropertySuffix() {
		return propertySuffix;
	}

	/**
	 * Set the property suffix.
	 *
	 * @param propertySuffix
	 *        The property suffix
	 */
	public void setPropertySuffix(String propertySuffix) {
		this.propertySuffix = propertySuffix;
	}

	/**
	 * Get the box component's id for the {@code outlook.template} file.
	 *
	 * @return The composite name (component id)
	 */
	public String getCompositeName() {
		return compositeName;
	}

	/**
	 * Set the box component's id for the {@code outlook.template} file.
	 *
	 * @param compositeName
	 *        The composite name (component id)
	 */
	public void setCompositeName(String compositeName) {
		this.compositeName = compositeName;
	}

	/**
	 * Get the respective tree node type when in editing mode.
	 *
	 * @return The tree node type
	 */
	public String getTreenodetype() {
		return treeNodeType;
	}

	/**
	 * Set the respective tree node type when in editing mode.
	 *
	 * @param treenodetype
	 *        The tree node type
	 */
	public void setTreenodetype(String treenodetype) {
		this.treeNodeType = treenodetype;
	}

	/**
	 * Instantiate the box component class.
	 *
	 * @param target
	 *        The component to instantiate
	 *
	 * @return The instance of the box component
	 */
	public IBoxComponent instantiateBox(IBoxComponent target) {
		// The target argument is overwritten; it is returned unchanged only if instantiation
		// fails. The box class needs an accessible no-argument constructor.
		try {
			target = (IBoxComponent) boxClass.newInstance();
		} catch (InstantiationException e) {
			// Failures are only printed, not rethrown, so callers must cope with getting the
			// passed-in target back, possibly null.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return target;
	}

	/**
	 * Get the box component class for this component.
	 *
	 * @return The component class
	 */
	public Class getBoxClass() {
		return boxClass;
	}

	/**
	 * Set the box component class for this component.
	 *
	 * @param boxClass
	 *        The component class
	 */
	public void setBoxClass(Class boxClass) {
		this.boxClass = boxClass;
	}

	/**
	 * Whether this component uses {@code src} or {@code title} primary attribute
	 * when in editing mode.
	 *
	 * @return {@code true} if attribute is {@code src}; otherwise {@code false}
	 */
	public boolean usesSrc() {
		return useSrc;
	}

	/**
	 * Whether this component uses {@code src} or {@code title} primary attribute
	 * when in editing mode.
	 *
	 * @param useSrc
	 *        Flag indicating the used primary attribute when in editing mode
	 */
	public void setUseSrc(boolean useSrc) {
		this.useSrc = useSrc;
	}

	/**
	 * Get the list of applicable properties for this component.
	 *
	 * @return List of {@code BoxProperties} elements
	 *
	 * @see BoxProperties
	 */
	public List<BoxProperties> getBoxProperties() {
		return boxProperties;
	}

	/**
	 * Set the list of properties this component is eligible for.
	 *
	 * @param boxProperties
	 *        the list of properties this component is eligible for
	 *
	 * @see BoxProperties
	 */
	public void setBoxProperties(List<BoxProperties> boxProperties) {
		this.boxProperties = boxProperties;
	}

}
