package com.seldetia.solrbrowser.control.view.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.view.IRenderController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps render values by key for the parts of a view. Clearing drops all values except those of
 * the keys in PERSISTENTRENDERCONTROLLER_KEYSTOKEEP, which stay between views.
 * 
 * @param <V>
 *            type of the values
 */
public class PersistentRenderController<V> extends Controller implements IRenderController<String, V> {

	/** maps the key to its render value. */
	protected Map<String, V> renderValues = new HashMap<String, V>();

	/**
	 * A key is rendered when it has a value other than false.
	 */
	@Override
	public boolean isRender(String key) {
		V value = renderValues.get(key);
		// Any value whose string form is exactly "false" hides the part, for example Boolean.FALSE
		// or the string "false". "False" with a capital F still renders.
		return value != null && !"false".equals(String.valueOf(value));
	}

	@Override
	public boolean isRender(String key, V value) {
		// A null value never matches, even for a key that has no value.
		return value != null && value.equals(renderValues.get(key));
	}

	@Override
	public void clearRenderValues() {
		List<String> keysToKeep = getProperty(PropertieEntry.PERSISTENTRENDERCONTROLLER_KEYSTOKEEP);
		// If the property is missing, keysToKeep is null and every value is removed.
		renderValues.keySet().removeIf(key -> keysToKeep == null || !keysToKeep.contains(key));
	}

	@Override
	public V getRenderValue(String key) {
		return renderValues.get(key);
	}

	/**
	 * A null value removes the key.
	 */
	@Override
	public void setRenderValue(String key, V value) {
		if (value == null) {
			renderValues.remove(key);
		} else {
			renderValues.put(key, value);
		}
	}
}
