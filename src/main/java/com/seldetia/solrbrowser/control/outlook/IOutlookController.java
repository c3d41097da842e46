package com.seldetia.solrbrowser.control.outlook;

import java.util.List;

/**
 * Supplies the tab ids to show as selected, in precedence order.
 */
public interface IOutlookController {

  /**
   * gets a List of initial selected Tabs<br>
   * Tabs previously selected by user should have precedence.<br>
   * Default tabs (to be configured) if no tabs have been selected by user <br>
   * first position in list has highest precedence
   */
  public List<String> getOpenTab();

}
