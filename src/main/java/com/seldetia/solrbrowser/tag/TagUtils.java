package com.seldetia.solrbrowser.tag;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Static helpers for looking up components in a JSF tree.
 */
public class TagUtils {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TagUtils.class);

	private TagUtils() {
	}

	/**
	 *
	 * @param <T>
	 *            UIComponent subclass for which to search.
	 * @param parent
	 *            Parent of child for which to search.
	 * @param searchFor
	 *            Class of UIComponent subclass for which to search.
	 * @return the child subclass of UIComponent
	 */
	public static <T extends UIComponent> T getFirstChildOfType(UIComponent parent, Class<T> searchFor) {
		// Null arguments are logged and yield null instead of an exception.
		if (parent == null || searchFor == null) {
			LOGGER.warn("null argument: " + parent + "; " + searchFor);
			return null;
		}

		List<UIComponent> children = parent.getChildren();
		if (children == null || children.size() < 1) {
			LOGGER.info(parent + " has no children of type " + searchFor);
			return null;
		}

		// Only direct children are checked, in order; the first instance of the type, subclasses
		// included, is returned.
		for (UIComponent uic : children) {
			if (searchFor.isInstance(uic))
				return searchFor.cast(uic);
		}
		return null;
	}
}
