/*
 * Builds the parameter list straight from the map held by the injected parameter controller. It
 * overrides getParams, so the base class's name and value hooks are never called. getParams
 * dereferences the controller, so setParamController must be called first.
 */
package com.seldetia.solrbrowser.control.param.impl;

import com.seldetia.solrbrowser.control.IParamController;
import com.seldetia.solrbrowser.control.param.IParamsProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CurrentParamsProvider extends AParamsProvider {

  private IParamController paramController = null;

  public List<Param> getParams(boolean urlEncode, String... excludes) {
    Map<String, String> paramsMap = paramController.getParams();
    if (paramsMap == null || paramsMap.size() < 1)
      return Collections.emptyList();
    List<Param> result = new ArrayList<Param>(paramsMap.size());
    // Entries with an empty value, an empty name or an excluded name are skipped. Order follows
    // the map's iteration order.
    for (Map.Entry<String, String> entry: paramsMap.entrySet()) {
      String value = entry.getValue();
      if (StringUtil.isNullOrEmpty(value))
        continue;
      String paramName = entry.getKey();
      if (StringUtil.isNullOrEmpty(paramName) || isToExclude(paramName, excludes))
        continue;
      // Values stay raw when the configured encoding is NONE.
      if (urlEncode)
        value = urlEncode(value);
      result.add(new Param(paramName, value));
    }
    return result;
  }

  public void setParamController(IParamController paramController) {
    this.paramController = paramController;
  }

  /**
   * Both hooks throw because the overriding getParams above does not use them.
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
