package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.tree.template.ATreePlaceholderHandler;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

public class DiffPlaceholderHandler extends ATreePlaceholderHandler {

	private NodeAttributeProvider provider;
	private int size = 12;
	private boolean init = false;

	public DiffPlaceholderHandler() {
		// intentional no-args constructor
	}

	/**
	 * Runs once on first use, since the model facade is only available after injection; it
	 * overwrites any size set earlier.
	 */
	private void init() {
		init = true;
		setSize(getConfig().getIntEntry(getPropertyPrefix(), PropertieEntry.BOOTSTRAP_GRID_SIZE));
	}

	protected IConfigurationServiceProvider getConfig() {
		return getModelFacade().getConfiguration();
	}

	/**
	 * Handles "DIFF", "LEVEL-[n]", "[n]-LEVEL" and "[n]-HIDDEN_NODE_LEVEL".
	 */
	@Override
	public String handlePlaceholder(final String placeholder, final IStatefulTreeNode node) {

		if (!init) {
			init();
		}

		String replacement = null;

		if (placeholder.contentEquals("DIFF")) {
			int diff = getSize();
			// Example: size 12, level 3, not edit: 12-3-1 = 8, then pre-decrement gives 7; in edit
			// mode 5. Zero or less leaves the placeholder unreplaced (null).
			diff = diff - node.getData().getLevel();
			diff--;
			if (node.getData().isEdit()) {
				diff--;
				diff--;
			}

			// don't replace when eq/less/0
			if (--diff > 0) {
				replacement = String.valueOf(diff);
			}

		} else if (placeholder.contains("-")) {
			// split into two parts (order: LEVEL-[n] or [n]-LEVEL)
			String[] parts = placeholder.split("\\-");
			if (parts.length == 2) {
				if (arrayContains(parts, "LEVEL")) {

					// get the indexes for level and integer (0 and 1)
					int levelIndex = ("LEVEL".equalsIgnoreCase(parts[0]) ? 0 : 1);
					int numberIndex = (levelIndex == 0 ? 1 : 0);

					// do calc
					int rep = 0;
					switch (levelIndex) {
						case 0: // LEVEL - n
							rep = node.getData().getLevel() - Integer.parseInt(parts[numberIndex]);
							break;
						case 1: // n - LEVEL
							rep = Integer.parseInt(parts[numberIndex]) - node.getData().getLevel();
							break;
						default:
							break;
					}

					// don't replace when less 0
					replacement = (rep < 0 ? "0" : String.valueOf(rep));
				}
			}

			// "10-HIDDEN_NODE_LEVEL" subtracts the hide level from 10, clamped at "0".
			if (parts.length == 2 && parts[1].contentEquals("HIDDEN_NODE_LEVEL")) {
				int rep = Integer.parseInt(parts[0]) - node.getData().getHideLevel();

				// don't replace when less 0
				replacement = (rep < 0 ? "0" : String.valueOf(rep));
			}
		}
		return replacement;
	}

	/**
	 * Grid size used for the DIFF calculation (default 12, read from BOOTSTRAP_GRID_SIZE).
	 */
	public int getSize() {
		return size;
	}

	public void setSize(final int size) {
		this.size = size;
	}

	private boolean arrayContains(final String[] array, final String lookup) {
		for (String s : array) {
			if (s.equalsIgnoreCase(lookup)) {
				return true;
			}
		}
		return false;
	}
}
