/*
 * Wraps another placeholder handler and escapes its answer. A placeholder of the form
 * ESC_<mode>_<name>, with mode HTML, JS or URL, asks the wrapped handler for <name> and escapes a
 * non-null result for that context. Any other placeholder is passed to the wrapped handler
 * unchanged. The wrapped handler must be set before use, since both the lookup and
 * setAttributeProvider delegate to it.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;

public class StringEscapePlaceholderHandler<T> implements IPlaceholderHandler<T> {

  private static final String PLACEHOLDER_PREFIX = "ESC";

  private static enum EscapeMode {
    HTML,
    JS,
    URL
  }

  /**
   * Joins the enum names into "HTML|JS|URL", so the pattern follows the enum; a mode without a
   * switch case would pass through unescaped.
   */
  private static final String PLACEHOLDER_INFIX = Arrays
      .asList(EscapeMode.values()).stream()
      .map(mode -> mode.toString())
      .collect(Collectors.joining("|"));

  /**
   * The match covers the whole string and is case-sensitive: "ESC_HTML_title" gives mode HTML and
   * key "title", while "esc_html_title" is just delegated.
   */
  private static final Pattern PLACEHOLDER_PATTERN = Pattern
      .compile(PLACEHOLDER_PREFIX + "_(" + PLACEHOLDER_INFIX + ")_(.+)");

  private static final int MODE_INDEX = 1;
  private static final int PLACEHOLDER_INDEX = 2;

  private IPlaceholderHandler<T> valueProvider;

  /*
   * (non-Javadoc)
   *
   * @see
   * com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler#handlePlaceholder
   * (java.lang.String, java.lang.Object)
   */
  @Override
  public String handlePlaceholder(String placeholder, T node) {
    String value = null;

    Matcher mat = PLACEHOLDER_PATTERN.matcher(placeholder);
    if (mat.matches()) {
      try {
        // The mode always parses, because the alternation comes from the same enum. The catch also
        // takes any IllegalArgumentException from the wrapped handler or the escaping, and leaves
        // the value null.
        EscapeMode mode = EscapeMode.valueOf(mat.group(MODE_INDEX));
        String key = mat.group(PLACEHOLDER_INDEX);
        value = valueProvider.handlePlaceholder(key, node);
        if (value != null) {
          switch (mode) {
            case HTML:
              value = handleHTMLEscape(value);
              break;
            case JS:
              value = handleJSEscape(value);
              break;
            case URL:
              value = handleURLEscape(value);
              break;
            default:
              break;
          }
        }
      } catch (IllegalArgumentException e) {
        // enum not registered
      }
    } else {
      // just delegate
      value = valueProvider.handlePlaceholder(placeholder, node);
    }

    return value;
  }

  private String handleURLEscape(String value) {
    String result = value;
    try {
      // On an encoding exception, the unencoded value is returned. URLEncoder turns spaces into
      // "+".
      result = URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException e) {
      // will not happen, because UTF-8 is always supported :)
    }
    return result;
  }

  private String handleJSEscape(String value) {
    return StringEscapeUtils.escapeJavaScript(value);
  }

  private String handleHTMLEscape(String value) {
    return StringEscapeUtils.escapeHtml(value);
  }

  @Override
  public void setAttributeProvider(IAttributeProvider<T> attributeProvider) {
    // No provider is kept here; it is forwarded, so valueProvider must already be set.
    valueProvider.setAttributeProvider(attributeProvider);
  }

  public IPlaceholderHandler<T> getValueProvider() {
    return valueProvider;
  }

  /**
   * @param valueProvider
   * the valueProvider to set
   */
  public void setValueProvider(IPlaceholderHandler<T> valueProvider) {
    this.valueProvider = valueProvider;
  }

}
