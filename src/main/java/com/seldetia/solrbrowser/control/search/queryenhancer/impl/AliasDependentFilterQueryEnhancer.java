/*
 * Adds alias-dependent filter queries to a browsing query, meaning one whose q is empty by
 * StringUtil's check or is exactly "*:*"; any other q is left unchanged. It takes an alias chain
 * from the tree controller, splits it with a configured delimiter and looks up configured filter
 * queries for the chain's aliases from last to first. The list it settles on is added as one
 * container joined by a configured operator. Name and property prefix are the same value here, so
 * setName changes where configuration is looked up.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

public class AliasDependentFilterQueryEnhancer extends Controller implements ISHIQueryEnhancer{

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AliasDependentFilterQueryEnhancer.class);

	private ITreeDataController treeDataController;

	@Override
	public void enhance(SHIQuery query) {
		boolean isSearch = (!StringUtil.isNullOrEmpty(query.getQ(), true)) && (!query.getQ().contentEquals("*:*"));
		//don't enhance a specific search nor without configuration or tree controller
		if(getConfiguration() == null || getTreeDataController() == null || isSearch) {
			return;
		}
		String currentAliasChain = getCurrentAliasChain();
		if(!StringUtil.isNullOrEmpty(currentAliasChain)) {
			List<String> fqs = getFQsByAliasChainTraversing(currentAliasChain);
			addFilterQueries(query, fqs);
		} else {
			LOGGER.info("Unable to enhance query due to missing alias chain");
		}
	}



	@Override
	public String getName() {
		return getPropertyPrefix();
	}

	@Override
	public void setName(String name) {
		setPropertyPrefix(name);

	}

	public ITreeDataController getTreeDataController() {
		return treeDataController;
	}


	public void setTreeDataController(ITreeDataController treeDataController) {
		this.treeDataController = treeDataController;
	}

	private String getCurrentAliasChain() {
		String aliasChain = null;
		// A node found for the alias parameter decides at once and its chain is returned.
		// Otherwise the current node's chain is used, and when there is no current node the raw
		// alias parameter serves as the chain.
		IStatefulTreeNode node = getTreeDataController().getNode(getParam("alias"), true);
		if(node != null) {
			return node.getData().getAliasChain();
		}
		if(StringUtil.isNullOrEmpty(aliasChain)) {
			node = getTreeDataController().getCurrentNode(true);
			aliasChain = (node != null) ? node.getData().getAliasChain() : getParam("alias");
		}
		return aliasChain;
	}

	private List<String> getFQsByAliasChainTraversing(String aliasChain) {
		List<String> fqs = null;
		String delimiter = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.PROPERTY_DELIMITTER);
		// split reads the delimiter as a regular expression. For example, chain "a/b/c" with
		// delimiter "/" gives a, b and c, and c is tried first.
		String[] aliasElements = aliasChain.split(delimiter);
		boolean traverse = getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.ALIAS_DEPENDENT_TRAVERSE);
		// The loop stops at the first non-empty list, or after the last element when traversing is
		// off. With traversing on and every list empty, the list for the first element is
		// returned.
		for (int i = aliasElements.length-1; -1 < i; i-- ) {
			fqs = getConfiguredFilterQueries(aliasElements[i]);
			if(!fqs.isEmpty() || !traverse) {
				break;
			}
		}
		return fqs;
	}

	private List<String> getConfiguredFilterQueries(String alias) {
		return getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.ALIAS_DEPENDENT_FILTER_QUERIES, alias);
	}

	private void addFilterQueries(SHIQuery query, List<String> fqs) {
		SHIFilterQueryContainer fqContainer = new SHIFilterQueryContainer();
		String configOperator = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.ALIAS_DEPENDENT_FQ_OPERATOR);
		// valueOf needs the configured text to match an enum constant name exactly, and throws
		// IllegalArgumentException otherwise.
		SHIQueryType.QueryOperator operator =SHIQueryType.QueryOperator.valueOf(configOperator);
		fqContainer.setOperator(operator);

		for (String filterQuery : fqs) {
			fqContainer.addFilterQueryEntry(new SHIFilterQuery(filterQuery));
		}
		// An empty container is not added, so an alias with no configured filters leaves the
		// query's filter queries as they were.
		if(fqContainer.getFilterQueryEntries().size() > 0) {
			query.addFq(fqContainer);
		}
	}
}
