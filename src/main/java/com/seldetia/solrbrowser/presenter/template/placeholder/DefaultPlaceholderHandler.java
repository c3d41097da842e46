/*
 * Supplies fallback values for placeholders from a configured map of attribute defaults, found by
 * a case-insensitive key match. The map is read from the configuration on first use and kept for
 * later calls, so config and propertyPrefix must be set before the first handlePlaceholder call,
 * and later configuration changes are not seen.
 */
package com.seldetia.solrbrowser.presenter.template.placeholder;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.presenter.template.ListItemAttributeProvider;

import java.util.Map;
import java.util.Optional;

public class DefaultPlaceholderHandler implements IPlaceholderHandler<SHIListItem> {

  private IConfigurationServiceProvider config;
  /**
   * Configuration prefix used for the defaults map; ListItemAttributeProvider's simple name unless
   * replaced through setPropertyPrefix.
   */
  private String propertyPrefix = ListItemAttributeProvider.class.getSimpleName();
  private Map<String, String> defaultValues;

  @Override
  public String handlePlaceholder(String placeholder, SHIListItem node) {

    if (defaultValues == null) {
      defaultValues = config.getStringMapEntry(propertyPrefix,
          PropertieEntry.LIST_ITEM_ATTRIBUTE_DEFAULTS);
    }

    String keyToHandle = placeholder;
    // A differently cased name such as "title" for a configured "Title" still finds its value;
    // with no match the placeholder itself is looked up, and an unknown name yields null.
    Optional<String> matchingKey =
        defaultValues.keySet().stream().filter(placeholder::equalsIgnoreCase).findFirst();

    if (matchingKey.isPresent()) {
      keyToHandle = matchingKey.get();
    }

    return defaultValues.getOrDefault(keyToHandle, null);
  }

  @Override
  public void setAttributeProvider(final IAttributeProvider<SHIListItem> attributeProvider) {
    // Default values come from the configuration; no attribute provider is used.
  }

  public IConfigurationServiceProvider getConfig() {
    return config;
  }

  public void setConfig(IConfigurationServiceProvider config) {
    this.config = config;
  }

  public String getPropertyPrefix() {
    return propertyPrefix;
  }

  public void setPropertyPrefix(String propertyPrefix) {
    this.propertyPrefix = propertyPrefix;
  }
}
