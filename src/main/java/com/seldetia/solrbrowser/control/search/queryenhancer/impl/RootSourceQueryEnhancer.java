package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.tree.provider.IRootSourceProvider;
import com.seldetia.solrbrowser.dataaccess.impl.TreeSourceItem;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * Enhancer for enhance the query with an additional filterquery over the given Configuration for a Rootsource in the WebApplication.
 * The Configuration must have the PropertieEntry.TREE_SOURCE_ROOT_FQ (and the alias in it)
 * for the active rootsource and the Provider with the active rootsource must set 
 * 
 * 
 */
public class RootSourceQueryEnhancer extends AConfigSHIQueryEnhancer {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(RootSourceQueryEnhancer.class);

	private IRootSourceProvider provider;
	private IModelFacadeRead modelFacade;

	/**
	 * Getter: modelFacade
	 * @return modelFacade
	 */
	public IModelFacadeRead getModelFacade() {
		return modelFacade;
	}

	/**
	 * Setter: modelFacade
	 * @param model the modelFacade to set
	 */
	public void setModelFacade(IModelFacadeRead model) {
		this.modelFacade = model;
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer#enhance(com.seldetia.solrbrowser.model.query.SHIQuery)
	 */
	@Override
	public void enhance(SHIQuery query) {

		// the request parameter "noRSFq" switches the root source filter off
		if (this.getModelFacade()== null){
			LOGGER.warn("NO ModelFacade is Configured, we can not Exclude the ROOTSourceEnhancer over Propertie SEARCH_ENHANCER_ROOTSOURCE_NO_FILTER_SITEIDS");
		}else{
			// A value of "true", in any case, skips the root source filter for this request.
			// Without a model facade this check is impossible and the filter is always applied.
			String param = this.getModelFacade().getParam("noRSFq");
			if (param != null && param.equalsIgnoreCase("true")){
				return;
			}
		}
		
		// The provider must be set, and no filter is added while no root source is active.
		TreeSourceItem source = provider.getActive();
		if (source != null) {
			String fqBase = this.getConfig().getStringEntry(this.getPropertyPrefix(), PropertieEntry.TREE_SOURCE_ROOT_FQ);
			// The TREE_SOURCE_ROOT_FQ entry must not be null, since replaceAll runs before the
			// empty check. rootAlias is a regex replacement, so '$' and '\' in it are read as
			// group references and escapes.
			String fq = fqBase.replaceAll("%ROOTALIAS%", source.rootAlias);
			// A base that yields an empty string adds no filter query.
			if (!StringUtil.isNullOrEmpty(fq)) {
				query.addFq(SHIFilterQueryContainer.build(fq));
			}
		}

	}

	public IRootSourceProvider getProvider() {
		return provider;
	}

	public void setProvider(IRootSourceProvider provider) {
		this.provider = provider;
	}

}
