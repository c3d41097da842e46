/*
 * Backing bean that offers sort choices for the current tree node and tracks the chosen and
 * default sort clauses. getOptions walks the node's alias chain from its last segment backwards,
 * asking the sort provider for a comma-separated sort list. A search parameter selects the search
 * variant of that list. The bean labels each entry from configuration. preRenderViewEvent reads
 * the "sort" parameter into the current clause, and the getters fall back from the current clause
 * to the default clause to "score desc".
 */
package com.seldetia.solrbrowser.view.sort;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.ISortProvider;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.ISHISortClause;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.ISortBB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SortBB extends Controller implements ISortBB {
	private static final ISHILogger LOGGER = ShiLoggerFactory
			.getLogger(SortBB.class);

	private ISortProvider sortProvider;
	private ISHISortClause currentSortClause;
	private ISHISortClause defaultSortClause;
	private boolean isShowEmptyOption = false;

	/**
	 * Used only when no default clause is set.
	 */
	private final String ABSOLUTEDEFAULTFIELD = "score";
	private final String ABSOLUTEDEFAULTDIRECTION = "desc";

	/**
	 * Has no trailing dot, so label keys join with ".label.": the field price gives the class name
	 * followed by ".label.price".
	 */
	private final String PROPERTY_PREFIX = SortBB.class.getName();
	private ITreeDataController treeDataController;
	private String propertyPrefix;

	@Override
	public String getPropertyPrefix() {
		// A blank prefix is replaced by the class name and stored, so later calls reuse it.
		if (StringUtil.isNullOrEmpty(this.propertyPrefix, true)) {
			this.propertyPrefix = this.PROPERTY_PREFIX;
		}
		return this.propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	public ITreeDataController getTreeDataController() {
		return this.treeDataController;
	}

	public void setTreeDataController(final ITreeDataController treeDataController) {
		this.treeDataController = treeDataController;
	}
	
	/**
	 * Null when there is no tree controller or no current node, in which case getOptions finds no
	 * provider list.
	 */
	protected String getAliasChain(){
		if (this.getTreeDataController() == null) {
			return null;
		}
		final IStatefulTreeNode node = this.getTreeDataController().getCurrentNode(
				true);
		if (node == null) {
			return null;
		}
		return node.getData().getAliasChain();
	}

	@Override
	public String getCurrentSortField() {
		if (getCurrentSortClause() != null) {
			return getCurrentSortClause().getSortField();
		}
		return getDefaultSortField();
	}

	@Override
	public String getCurrentSortDirection() {
		if (getCurrentSortClause() != null) {
			return getCurrentSortClause().getSortOrder();
		}
		return getDefaultSortDirection();
	}

	@Override
	public ISHISortClause getCurrentSortClause() {
		return this.currentSortClause;
	}

	@Override
	public void setCurrentSortClause(ISHISortClause clause) {
		this.currentSortClause = clause;
	}

	@Override
	public String getDefaultSortField() {
		if (getDefaultSortClause() != null) {
			return getDefaultSortClause().getSortField();
		}
		return ABSOLUTEDEFAULTFIELD;
	}

	@Override
	public String getDefaultSortDirection() {
		if (getDefaultSortClause() != null) {
			return getDefaultSortClause().getSortOrder();
		}
		return ABSOLUTEDEFAULTDIRECTION;
	}

	@Override
	public ISHISortClause getDefaultSortClause() {
		return this.defaultSortClause;
	}

	@Override
	public void setDefaultSortClause(ISHISortClause clause) {
		this.defaultSortClause = clause;
	}

	@Override
	public List<Map.Entry<String, String>> getOptions() {
		final List<Map.Entry<String, String>> options = new ArrayList<Map.Entry<String, String>>();
		if (getIsShowEmptyOption()) {
			options.add(getDefaultSortEntry());
		}

		String prop = null;
		final boolean isSearch = !StringUtil.isNullOrEmpty(
				getParam("search"), true);

		final String aliasChain = getAliasChain();
		if (!StringUtil.isNullOrEmpty(aliasChain, true)) {

			String[] splits = aliasChain.split("/");
			// String.split drops trailing empty strings, so a chain such as "/" yields no parts;
			// the whole chain is then used as the only alias.
			if (splits.length == 0) {
				splits = new String[] { aliasChain };
			}
			// For "shop/books/novels", novels is asked first, then books, then shop, stopping at
			// the first non-null answer. A non-null empty answer also stops the loop and yields no
			// options.
			for (int i = splits.length - 1; -1 < i && (prop == null); i--) {
				prop = isSearch ? this.getSortProvider().getAvailableSorts(
						splits[i]) : this.getSortProvider().getNoSearchSorts(
						splits[i]);
			}

		}

		if (!StringUtil.isNullOrEmpty(prop, true)) {
			final String[] sList = prop.split(",");
			for (final String value : sList) {
				// Each entry must be exactly "field direction" after trimming. "price  asc" with
				// two spaces splits into three parts and is skipped with a warning.
				final String[] parts = value.trim().split(" ");
				// Format--> "categoryTree desc"
				if (parts.length == 2) {
					final String label = getConfiguration().getString(
							this.getPropertyPrefix() + ".label." + parts[0],
							parts[0]);

					// The untrimmed entry is stored as the value, for example " price asc";
					// getIsCurrentOption trims it before comparing.
					options.add(new SortOption<String, String>(label, value));
				} else {
					LOGGER.warn("invalid format: '" + value + "'");
				}
			}
		}
		LOGGER.debug(options.size() + " items for sorting");
		return options;
	}

	@Override
	public int getOptionsSize() {
		return getOptions().size();
	}

	@Override
	public boolean getIsShowEmptyOption() {
		return this.isShowEmptyOption;
	}

	@Override
	public void setIsShowEmptyOption(boolean isShowEmptyOption) {
		this.isShowEmptyOption = isShowEmptyOption;
	}

	@Override
	public void setIsShowEmptyOption() {
		this.setIsShowEmptyOption(true);
	}

	@Override
	public String getCurrentValue() {
		return getCurrentSortField() + " " + getCurrentSortDirection();
	}

	private Map.Entry<String, String> getDefaultSortEntry() {
		// The empty option stands for the default sort, by default "score desc" labelled "score"
		// unless configured.
		final String value = getDefaultSortField() + " "
				+ getDefaultSortDirection();
		final String label = getConfiguration().getString(
				this.getPropertyPrefix() + ".label." + getDefaultSortField(),
				getDefaultSortField());

		return new SortOption<String, String>(label, value);
	}

	@Override
	public void preRenderViewEvent() {
		final String sort = getParam("sort");
		if (!StringUtil.isNullOrEmpty(sort, true)) {
			// The direction must be a SortOrder constant name, ignoring case, or valueOf throws
			// IllegalArgumentException. With a part count other than 2, the current clause is left
			// unchanged.
			final String[] parts = sort.trim().split(" ");
			// Format --> "categoryTree desc"
			if (parts.length == 2) {
				final ISHISortClause clause = new SHISortClause(parts[0],
						SHIQueryType.SortOrder.valueOf(parts[1].toLowerCase()));
				setCurrentSortClause(clause);
			}
		}
	}

	@Override
	public void setSortProvider(ISortProvider sortProvider) {
		this.sortProvider = sortProvider;
	}

	@Override
	public ISortProvider getSortProvider() {
		return this.sortProvider;
	}

	@Override
	public boolean getIsCurrentOption(SortOption<String, String> option) {
		// Matches only when the current clause's toString text equals the trimmed value. With no
		// current clause this is false, even for the option that equals the default.
		final String val = !StringUtil
				.isNullOrEmpty(option.getValue(), true) ? option.getValue()
				.trim() : "";
		if (this.currentSortClause != null
				&& val.contentEquals(this.currentSortClause.toString())) {
			return true;
		}
		return false;
	}
}
