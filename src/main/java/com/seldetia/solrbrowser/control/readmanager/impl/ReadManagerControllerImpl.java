/*
 * Keeps two selected document ids, left and right, on top of the inherited watchlist, and resolves
 * titles and current metas through an injected meta controller. Callers set the ids, may run
 * validateSelections to clear rejected ids, then read titles. The meta controller and validator
 * list must be set before those calls.
 */
package com.seldetia.solrbrowser.control.readmanager.impl;

import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.control.readmanager.IReadManagerController;
import com.seldetia.solrbrowser.control.readmanager.ISelectionValidator;
import com.seldetia.solrbrowser.control.watchlist.impl.DocumentWatchlistController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReadManagerControllerImpl extends DocumentWatchlistController implements IReadManagerController {
	private String right;
	private String left;
	private IMetaController metaController;
	private List<ISelectionValidator> validators;
	
	public ReadManagerControllerImpl() {
		// Saving the inherited watchlist as a file is turned off for every instance.
		setSaveAsFile(false);
	}
	
	public boolean hasRight() {
		// Counts as no selection both a value StringUtil treats as null or empty and the literal
		// text "null".
		if (StringUtil.isNullOrEmpty(right, true) || "null".equals(right)) {
			return false;
		}
		return true;
	}

	public boolean hasLeft() {
		if (StringUtil.isNullOrEmpty(left, true) || "null".equals(left)) {
			return false;
		}
		return true;
	}
	
	public void validateSelections() {
		// Each validator checks both ids; after one rejects an id it becomes null, and later
		// validators receive null.
		for (ISelectionValidator validator : validators) {
			if (!validator.validate(left)) {
				left = null;
			}
			if (!validator.validate(right)) {
				right = null;
			}
		}
	}

	public String getLeft() {
		return left;
	}

	public String getRight() {
		return right;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public void setRight(String right) {
		this.right = right;
	}
	
	public String getLeftTitle() {
		return metaController.getFirstMetaValue("title", left);
	}

	public String getRightTitle() {
		return metaController.getFirstMetaValue("title", right);
	}
	
	public int getMaxEntries() {
		if (maxEntries <= 0) {
			// Reads the configured limit only while the cached field is zero or negative, falling
			// back to Integer.MAX_VALUE when the key is absent.
			maxEntries = getConfiguration().getInt(getPropertyPrefix() + ".maxEntries", Integer.MAX_VALUE);
		}
		return super.getMaxEntries();
	}
	
	public Map<String, String> getCurrentMetas() {
		Map<String, List<String>> metas = getMetaController().getAllCurrentMetas();
		// Stays null when there are no current metas; otherwise each non-empty list contributes
		// only its first value.
		Map<String, String> map = null;
		if (metas != null) {
			map = new HashMap<String, String>();
			Set<String> keys = metas.keySet();
			for (String key : keys) {
				if (metas.containsKey(key) && metas.get(key).size() > 0) {
					map.put(key, metas.get(key).get(0));
				}
			}
			// Needs a non-empty src list, whose first value fills docId.
			if (!metas.containsKey("docId")) {
				map.put("docId", metas.get("src").get(0));
			}
		}
		return map;
	}
	
	public IMetaController getMetaController() {
		return metaController;
	}
	
	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}
	
	public List<ISelectionValidator> getValidators() {
		return validators;
	}
	
	public void setValidators(List<ISelectionValidator> validators) {
		this.validators = validators;
	}
}
