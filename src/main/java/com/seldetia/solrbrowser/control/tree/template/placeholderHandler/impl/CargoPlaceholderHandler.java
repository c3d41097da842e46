package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.control.tree.template.ATreePlaceholderHandler;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles placeholders beginning with "CARGO_"
 * <p>{@link ITreeNodeData#getCargo()}
 */
public class CargoPlaceholderHandler extends ATreePlaceholderHandler {

	private static final String PLACEHOLDER_PREFIX = "CARGO_";

	@Override
	public String handlePlaceholder(final String placeholder, final IStatefulTreeNode node) {

		// only do CARGO bits
		if (!placeholder.toUpperCase().startsWith(PLACEHOLDER_PREFIX)) {
			return null;
		}

		final Map<String, String> cargoPairs = buildCargoMap(node);
		final String cargoKey = placeholder.substring(PLACEHOLDER_PREFIX.length(), placeholder.length()).toLowerCase();

		if (cargoPairs.containsKey(cargoKey)) {
			return cargoPairs.get(cargoKey);
		} else {
			return "";
		}

	}

	/**
	 * Turns a cargo string in an object with key + value
	 * <p>
	 * Can handle multiple cargo values, given as "key:Value|key2:Value2".
	 * @param node
	 */
	private Map<String, String> buildCargoMap(final IStatefulTreeNode node) {

		final HashMap<String, String> cargoPairs = new HashMap<>();
		if (node.getData().getCargo() != null) {
			// "a:1|b:2" gives {a=1, b=2}. Parts without a colon are skipped; only the first colon
			// separates key and value, and later duplicate keys overwrite earlier ones.
			final String[] cargoArray = node.getData().getCargo().split("\\|");

			for (String part : cargoArray) {
				if (part.contains(":")) {
					final String[] keyValuePair = part.split(":", 2);
					if (keyValuePair.length > 1) {
						cargoPairs.put(keyValuePair[0].toLowerCase(), keyValuePair[1]);
					}
				}
			}
		}
		return cargoPairs;
	}
}
