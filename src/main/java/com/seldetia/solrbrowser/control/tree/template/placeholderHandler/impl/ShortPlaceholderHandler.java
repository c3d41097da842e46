/*
 * Handles placeholders that start with "SHORT". The rest of the upper-cased name is looked up
 * through the attribute provider, which is created on first use if none was set. When a character
 * limit is known and exceeded, the value is cut back to the last non-word character before the
 * limit and given a trailing "...". The limit is read once from configuration, keyed by the first
 * attribute type seen, and then cached in the instance.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.tree.template.ATreePlaceholderHandler;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shortens the value of an attribute; the attribute provider is responsible
 * for getting the value which should be shortened (defaults to {@link NodeAttributeProvider}).
 * 
 */
public class ShortPlaceholderHandler extends ATreePlaceholderHandler {

  private static final Pattern nonWordPattern = Pattern.compile("\\W");

  private IConfigurationServiceProvider config;
  /**
   * -1 means no limit is known. The limit is fetched only while it is still -1, so a value once
   * loaded is reused for every later attribute type.
   */
  private int limit = -1;
  private StringBuilder stringBuilder;
  private static final String PLACEHOLDER_PREFIX = "SHORT";

  @Override
  public String handlePlaceholder(String placeholder, IStatefulTreeNode node) {

    if (placeholder != null) {
      placeholder = placeholder.toUpperCase();
      if (!placeholder.startsWith(PLACEHOLDER_PREFIX)) {
        return null;
      }
      if (attributeProvider == null) {
        attributeProvider = new NodeAttributeProvider();
      }

      // For example, "shortTitle" becomes "SHORTTITLE" and yields the attribute name "TITLE".
      String placeholderType = placeholder.substring(PLACEHOLDER_PREFIX.length(), placeholder.length());

      if (config != null && limit == -1) {
        limit = config.getIntEntry(placeholderType, PropertieEntry.SHORTTYPE_LIMIT);
      }

      String attributeValue = attributeProvider.getAttributeValue(placeholderType, node);

      if (limit != -1 && attributeValue != null && attributeValue.length() > limit) {
        stringBuilder = new StringBuilder();

        // Example with limit 10: "Hello big world" is cut to "Hello big ", whose last non-word
        // character is at 9, giving "Hello big...". With no non-word character, the cut falls
        // exactly at the limit.
        int lastSpace = regExLastIndex(nonWordPattern, attributeValue.substring(0, limit));
        if (lastSpace == -1) {
          lastSpace = limit;
        }

        stringBuilder.append(attributeValue.substring(0, lastSpace));

        // If an ampersand sits in the last three characters kept, the text is cut again so the
        // ampersand and the character before it are dropped.
        int lastEntity = stringBuilder.lastIndexOf("&");
        if (lastEntity != -1 && lastEntity > lastSpace - 4) { // is within the last 3 characters
          stringBuilder = new StringBuilder();
          stringBuilder.append(attributeValue.substring(0, lastEntity - 1));
        }

        stringBuilder.append("...");

        return stringBuilder.toString();
      } else {
        return attributeValue;
      }
    } else {
      return null;
    }
  }

  /**
   * Returns the start index of the last match, or -1 when the pattern never matches.
   */
  private int regExLastIndex(Pattern pattern, String text) {
    Matcher matcher = pattern.matcher(text);
    int lastMatchIndex = -1;
    while (matcher.find()) {
      lastMatchIndex = matcher.start();
    }
    return lastMatchIndex;
  }

  public IAttributeProvider<IStatefulTreeNode> getAttributeProvider() {
    return attributeProvider;
  }

  /**
   * @param config
   * the config to set
   */
  public void setConfiguration(IConfigurationServiceProvider config) {
    this.config = config;
  }

}
