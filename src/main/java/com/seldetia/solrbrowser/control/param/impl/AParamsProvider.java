package com.seldetia.solrbrowser.control.param.impl;

import com.seldetia.solrbrowser.configuration.GlobalConfigConstants;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.param.IParamsProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for turning parameters into name/value pairs and a query string; subclasses supply the
 * names and the raw values.
 */
public abstract class AParamsProvider implements IParamsProvider {

  protected IConfigurationServiceProvider config = null;

  public List<Param> getParams(boolean urlEncode, String... excludes) {
    List<String> paramNames = getParamNames(excludes);
    if (paramNames == null || paramNames.size() < 1)
      return Collections.emptyList();
    List<Param> result = new ArrayList<Param>(paramNames.size());
    for (String paramName : paramNames) {
      String paramValue = getParamValue(paramName);
      // Parameters with a null or empty value are left out entirely, not emitted as "name=".
      if (StringUtil.isNullOrEmpty(paramValue))
        continue;
      if (urlEncode)
        paramValue = urlEncode(paramValue);
      result.add(new Param(paramName, paramValue));
    }
    return result;
  }

  /**
   * Joins the parameters as name=value with '&' between them, and returns "" when there are none;
   * encoding is left to the urlEncode flag.
   */
  public String getParamsAsString(boolean urlEncode, String... excludes) {
    List<Param> params = getParams(urlEncode, excludes);
    if (params == null || params.size() < 1)
      return "";
    StringBuilder result = new StringBuilder();
    for (Param param : params) {
      if (result.length() > 0)
        result.append('&');
      result.append(param.getName()).append('=').append(param.getValue());
    }
    return result.toString();
  }

  /**
   * gets the value of an given param name - values are raw at this point
   * 
   * @param paramName
   *          the param
   * @return the value of this param
   */
  protected abstract String getParamValue(String paramName);

  /**
   * gets all param names, which will be used in URL, except
   * if they are specified in Excludes<br>
   * values are raw at this point
   * 
   * @param excludes
   *          an String Array of Paramnames which should be excluded
   * @return the param names
   */
  protected abstract List<String> getParamNames(String... excludes);

  protected String urlEncode(String paramValue) {
    if (StringUtil.isNullOrEmpty(paramValue))
      return paramValue;
    String urlEncoding = getUrlEncoding();
    // A null encoding, which the configured value NONE gives, leaves the value unencoded.
    if (urlEncoding == null)
      return paramValue;
    return StringUtil.urlEncode(paramValue, urlEncoding, true);
  }

  /**
   * Names match excludes exactly and case-sensitively; a null name or an empty excludes list never
   * excludes anything.
   */
  protected boolean isToExclude(String paramName, String... excludes) {
    if (excludes != null && excludes.length >= 1 && paramName != null) {
      for (String exclude : excludes) {
        if (paramName.equals(exclude))
          return true;
      }
    }
    return false;
  }

  protected String getUrlEncoding() {
    // Without a configuration the default encoding is used, and the NONE check is skipped.
    if (config == null)
      return GlobalConfigConstants.URLENCODING.getDefaultValue();
    String urlEncoding = GlobalConfigConstants.URLENCODING.get(config);
    if ("NONE".equalsIgnoreCase(urlEncoding))
      return null;
    return urlEncoding;
  }

  public void setConfiguration(IConfigurationServiceProvider config) {
    this.config = config;
  }

}
