/*
 * Turns the SelectionParam entries configured in the injected SelectionController into a Param
 * list, walking them directly instead of using the base class's name and value hooks. getParams
 * uses the controller without a null check, so setSelectionController must be called first.
 */
package com.seldetia.solrbrowser.control.param.impl;

import com.seldetia.solrbrowser.control.impl.SelectionController;
import com.seldetia.solrbrowser.control.param.IParamsProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectionMapParamsProvider extends AParamsProvider {

  private SelectionController selectionController = null;

  public List<Param> getParams(boolean urlEncode, String... excludes) {
    List<SelectionController.SelectionParam> selParams = selectionController.getConfiguredParams();
    if (selParams == null || selParams.size() < 1)
      return Collections.emptyList();
    List<Param> result = new ArrayList<Param>(selParams.size());
    for (SelectionController.SelectionParam selParam : selParams) {
      String paramName = selParam.getParamName();
      // The name is checked before the value is read. With excludes {"q"}, a param named q is
      // dropped even when it has a value.
      if (StringUtil.isNullOrEmpty(paramName) || isToExclude(paramName, excludes))
        continue;
      String value = selParam.getParamValue();
      if (StringUtil.isNullOrEmpty(value))
        continue;
      // The value is left raw when the configured encoding is NONE.
      if (urlEncode)
        value = urlEncode(value);
      result.add(new Param(paramName, value));
    }
    return result;
  }

  public void setSelectionController(SelectionController paramController) {
    this.selectionController = paramController;
  }

  /**
   * Throws because the overriding getParams never calls this hook.
   */
  @Override
  protected String getParamValue(String paramName) {
    // not needed
    throw new UnsupportedOperationException();
  }

  @Override
  protected List<String> getParamNames(String... excludes) {
    // not needed
    throw new UnsupportedOperationException();
  }
}
