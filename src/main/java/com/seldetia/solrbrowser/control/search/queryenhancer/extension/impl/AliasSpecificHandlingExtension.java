/*
 * An extension that sets a query's filter query when the request's alias parameter is among the
 * aliases listed in configuration. The alias list is read under the property prefix on the first
 * call and then kept. The per-alias map is read on each match. On a match the extension sets a
 * single filter query from the map's fq entry and returns false, which stops the extensions after
 * it. Otherwise it leaves the query alone and returns true.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.extension.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.queryenhancer.extension.IQueryEnhancerExtension;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.List;
import java.util.Map;

public class AliasSpecificHandlingExtension implements IQueryEnhancerExtension {

  private static final String aliasKey = "alias";
  private static final String fqKey = "fq";
  private IModelFacadeWrite modelFacade;
  /**
   * The default empty prefix gets no underscore, since only the setter adds one.
   */
  private String propertyPrefix = "";
  private List<String> configuredAliases;

  @Override
  public boolean extendQuery(SHIQuery query) {
    // Loaded once and kept, so changing the prefix after the first call does not reload the list.
    if (configuredAliases == null) {
      configuredAliases = getConfiguration().getListEntry(propertyPrefix,
          PropertieEntry.ENHANCER_EXTENSION_ALIAS_CONFIGURATION);
    }
    String alias = getAlias();
    if (configuredAliases.contains(alias)) {
      // The lookup key is the alias followed by the prefix. For example, alias "a" and prefix "_x"
      // give the key "a_x".
      Map<String, String> aliasSpecificInformation = getConfiguration()
          .getStringMapEntry(alias + propertyPrefix,
              PropertieEntry.ENHANCER_EXTENSION_ALIAS_CONFIGURATION_MAP);
      handleFQ(query, aliasSpecificInformation.get(fqKey));
      return false;
    }
	return true;
  }

  private void handleFQ(SHIQuery query, String configuredFQ) {
	SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
	fqc.addFilterQueryEntry(new SHIFilterQuery(configuredFQ));
    query.setFq(fqc);
  }

  private IConfigurationServiceProvider getConfiguration() {
    return modelFacade.getConfiguration();
  }

  private String getAlias() {
	IModelFacadeWrite facade = modelFacade;
    return facade.getParam(aliasKey);
  }

/**
 * @return the modelFacade
 */
public IModelFacadeWrite getModelFacade() {
	return modelFacade;
}
/**
 * @param modelFacade the modelFacade to set
 */
public void setModelFacade(IModelFacadeWrite modelFacade) {
	this.modelFacade = modelFacade;
}
	public String getPropertyPrefix() {
		return propertyPrefix;
	}
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
		// The argument must not be null, since startsWith is called on it. A leading underscore is
		// added when absent, so "x" becomes "_x" and "_x" stays "_x".
		if (!this.propertyPrefix.startsWith("_")) {
			this.propertyPrefix = "_".concat(this.propertyPrefix);
		}
	}
}
