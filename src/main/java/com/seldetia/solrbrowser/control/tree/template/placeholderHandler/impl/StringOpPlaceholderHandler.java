package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.control.tree.template.AListItemPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Implementation of {@link IPlaceholderHandler} which handles simple functions like concat etc. for {@link SHIListItem}.
 */
public class StringOpPlaceholderHandler extends AListItemPlaceholderHandler {

  private static final String CONCAT_FUNCTION = "CONCAT";

  private static final String[] PLACEHOLDERS = new String[] {
      CONCAT_FUNCTION,
  };

  /** This pattern includes groups that disassemble a placeholder which might look like:
   * CONCAT(alias,&quot;;&quot;)
   * The quotes have to be written as HTML entities.
   *
   * Groups:
   *   1. function
   *   2. placeholder alias
   *   3. delimiter
   */
  private static final Pattern PLACEHOLDER_PATTERN = initPlaceholderPattern();
  /**
   * The placeholder name must be word characters and the delimiter must be wrapped in &quot;
   * entities, as in CONCAT(alias,&quot;;&quot;).
   */
  private static final String PLACEHOLDER_FORMAT = "({0})\\((\\w+)(?:,&quot;(.+)&quot;\\))+";

  private static final int PATTERN_FUNCTIONNAME_INDEX = 1;
  private static final int PATTERN_PLACEHOLDER_INDEX = 2;
  private static final int PATTERN_ARGUMENTS_INDEX = 3;


  @Override
  public String handlePlaceholder(String placeholder, SHIListItem node) {
    String result = null;

    // Returns null for anything not matching, letting other handlers try it.
    Matcher mat = getPlaceholderMatcher(placeholder);
    if (mat.matches()) {
      String functionName = mat.group(PATTERN_FUNCTIONNAME_INDEX);
      String placeholderName = mat.group(PATTERN_PLACEHOLDER_INDEX);
      String arguments = mat.group(PATTERN_ARGUMENTS_INDEX);

      // The pattern is case-insensitive but this switch is not, so "concat(...)" matches yet
      // produces null.
      switch (functionName) {
        case CONCAT_FUNCTION:
          result = concat(node, placeholderName, arguments);
          break;

        default:
          break;
      }
    }

    return result;
  }

  /**
   * Values are joined with the delimiter between them; no values give an empty string, not null.
   */
  private String concat(SHIListItem node, String placeholderName, String delimiter) {
    StringBuilder sb = new StringBuilder();
    String[] values = getAttributeValues(node, placeholderName);
    if (values != null) {
      for (String val : values) {
        if (sb.length() > 0) {
          sb.append(delimiter);
        }
        sb.append(val);
      }
    }

    return sb.toString();

  }

  /**
   * Joins the function names with "|" into the first group; MessageFormat treats single quotes
   * specially, so the format must not contain any.
   */
  private static Pattern initPlaceholderPattern() {
    String phString = "";
    for (String ph : StringOpPlaceholderHandler.PLACEHOLDERS) {
      if (phString.length() != 0) {
        phString += "|";
      }

      phString += ph;
    }

    return Pattern.compile(
        MessageFormat.format(StringOpPlaceholderHandler.PLACEHOLDER_FORMAT, phString),
        Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
  }

  private Matcher getPlaceholderMatcher(String placeholder) {
    return PLACEHOLDER_PATTERN.matcher(placeholder);
  }

}
