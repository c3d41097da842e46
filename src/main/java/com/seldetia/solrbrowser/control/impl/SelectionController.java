package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;
import com.seldetia.solrbrowser.util.impl.SearchReplaceFromConfig;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

/**
 * Class to store configured params (in order to show in view).
 */
public class SelectionController extends Controller {

  /**
   * Configuration provider.
   */
  private IConfigurationServiceProvider config;

  /**
   * Key: parameter name; Value: label
   */
  private Map<String, String> configuredParams;

  /**
   * List of current active (selected) params
   */
  private List<SelectionParam> currentParams = new LinkedList<SelectionParam>();

  /**
   * ParamController to query params in session scope.
   */
  private IParamContainerController paramContainerController;

  /**
   * init.
   */
  @PostConstruct
  public void init() {
    this.config = getConfiguration();
  }

  /**
   * Set ParamController needed for this controller.
   *
   * @param paramContController
   */
  public void setParamContainerController(final IParamContainerController paramContController) {
    this.paramContainerController = paramContController;
  }

  /**
   * Check all "search*" params.
   */
  public void updateParams() {

    currentParams.clear();

    // Loaded once from configuration and reused while it has entries.
    if (configuredParams == null || configuredParams.size() < 1) {
      configuredParams = config.getStringMap("restrictionFields");
    }

    // A null map ends the update with the list already cleared, so no selection is shown.
    Map<String, String[]> paramMap = paramContainerController.getSavedParams("search*");
    if (paramMap == null) {
      // no params to be updated
      return;
    }

    for (Map.Entry<String, String> entry : configuredParams.entrySet()) {
      String paramName = entry.getKey();
      String viewName = entry.getValue();
      String paramValue = null;
      String[] currentParamsValue = paramContainerController.getCurrentParam(paramName);
      // A saved value wins; a current value is used only if exactly one was given.
      if (paramMap.containsKey(paramName)) {
        paramValue = paramMap.get(paramName)[0];
      } else if (currentParamsValue != null && currentParamsValue.length == 1) {
        paramValue = currentParamsValue[0];
      } else {
        // this is not the param to be shown
        continue;
      }
      if (StringUtil.isNullOrEmpty(paramValue)) {
        // searchterm had been reset by page link or else
        continue;
      }

      String viewValue;
      // search config for label
      viewValue = new SearchReplaceFromConfig(config, "restrictionFields." + paramName)
          .replaceOnString(paramValue);

      currentParams.add(new SelectionParam(viewName, viewValue, paramName, paramValue));

    }
  }

  /**
   * Returns the current selection params.
   *
   * @return
   */
  public List<SelectionParam> getConfiguredParams() {
    return currentParams;
  }

  public void removeParam(final String paramName) {
    // Only the first entry with this name is removed.
    Iterator<SelectionParam> it = currentParams.iterator();
    while (it.hasNext()) {
      SelectionParam selParam = it.next();
      if (paramName.equals(selParam.getParamName())) {
        it.remove();
        break;
      }
    }
  }

  /**
   *
   * @param toRemove
   * @return true if, apart from toRemove, a param other than "search" remains
   */
  public boolean handleExtendedSearchParam(final SelectionParam toRemove) {
    // With two entries, picks the one that is not toRemove, or the last one if both are equal to
    // it, and reports true unless it is "search".
    if (currentParams.size() == 2) {
      Iterator<SelectionParam> it = currentParams.iterator();
      SelectionParam selParam = null;
      while (it.hasNext()) {
        selParam = it.next();
        if (!selParam.equals(toRemove)) {
          break;
        }
      }
      // Relies on the list holding two entries here, so selParam is never null.
      if (selParam.getParamName().equals("search")) {
        return false;
      } else {
        return true;
      }
    } else if (currentParams.size() > 2) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Combination of a parameter name with its label from configuration and its
   * current value.
   */
  public class SelectionParam {
    private String viewName = null;
    private String viewValue = null;
    private String paramName = null;
    private String paramValue = null;

    protected SelectionParam(final String viewName, final String viewValue,
        final String paramName, final String paramValue) {
      this.viewName = viewName;
      this.viewValue = viewValue;
      this.paramName = paramName;
      this.paramValue = paramValue;
    }

    public String getViewName() {
      return this.viewName;
    }

    public String getViewValue() {
      return this.viewValue;
    }

    public String getParamName() {
      return this.paramName;
    }

    public String getParamValue() {
      return this.paramValue;
    }
  }

}
