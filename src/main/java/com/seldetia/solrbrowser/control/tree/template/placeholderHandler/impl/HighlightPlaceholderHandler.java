/*
 * Builds URL query fragments for highlighting. "highlighting" gives a fixed flag.
 * "highlightingTerm" joins the search parameter and four ext__ parameters, read from the model
 * facade, into one space-separated UTF-8 URL-encoded term. The facade lives in this class's own
 * field through the overridden getter and setter, so setModelFacade must be called before a
 * highlightingTerm lookup. Any other name returns null.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.control.tree.template.ATreePlaceholderHandler;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HighlightPlaceholderHandler extends ATreePlaceholderHandler {

  /**
   * The overridden getModelFacade and setModelFacade read and write this field rather than any
   * state in the base class.
   */
  private ModelFacade modelFacade;

  // TODO: maybe make parametrisable

  /*
   * (non-Javadoc)
   *
   * @see
   * com.seldetia.solrbrowser.control.tree.template.ITreePlaceholderHandler#handlePlaceholder
   * (java.lang.String,
   * com.seldetia.solrbrowser.model.tree.IStatefulTreeNode)
   */
  @Override
  public String handlePlaceholder(String placeholder, IStatefulTreeNode node) {
    String replacement = null;
    if (placeholder.equals("highlighting")) {
      replacement = "highlighting=true";
    }
    if (placeholder.equals("highlightingTerm")) {
      // Starts empty so absent parameters are skipped; the final trim drops the leading space left
      // when "search" is absent, e.g. only ext__text="a b" gives "highlightingTerm=a+b".
      String queryTerm = "";
      if (modelFacade.getParam("search") != null) {
        queryTerm = modelFacade.getParam("search");
      }
      if (modelFacade.getParam("ext__text") != null) {
        queryTerm += " " + modelFacade.getParam("ext__text");
      }
      if (modelFacade.getParam("ext__ismaindocument") != null) {
        queryTerm += " " + modelFacade.getParam("ext__ismaindocument");
      }
      if (modelFacade.getParam("ext__doctitle") != null) {
        queryTerm += " " + modelFacade.getParam("ext__doctitle");
      }
      if (modelFacade.getParam("ext__pictitles") != null) {
        queryTerm += " " + modelFacade.getParam("ext__pictitles");
      }
      replacement = "highlightingTerm=" + encodeParameterValue(queryTerm.trim());
    }
    return replacement;
  }

  /**
   * URLEncoder turns spaces into "+" and escapes other reserved characters as UTF-8 percent codes.
   */
  private String encodeParameterValue(String value) {
    try {
      return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always supported
      return "";
    }
  }

  @Override
  public ModelFacade getModelFacade() {
    return modelFacade;
  }

  @Override
  public void setModelFacade(ModelFacade modelFacade) {
    this.modelFacade = modelFacade;
  }
}
