package com.seldetia.solrbrowser.control.outlook.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.outlook.IOutlookController;
import com.seldetia.solrbrowser.control.resource.IResourceController3;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the tabs to open from, in order, document navigation, an explicitly clicked tab, and
 * finally the configured default tabs.
 */
public class OutlookController extends Controller implements IOutlookController {

  private boolean multiTabs = false;

  private List<String> aliasList = null;

  private IResourceController3 documentController;

  private ITreeDataController treeDataController = null;

  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(OutlookController.class);

  private List<String> openTabList = new ArrayList<String>();

  private String propertyPrefix = OutlookController.class.getName() + ".";

  /**
   * A missing alias prefix list becomes an empty list, so init runs only once and later loops need
   * no null check.
   */
  private void init() {
    aliasList = getConfiguration().getList(propertyPrefix + "TAB_CHANGE.META_PREFIX");
    if (aliasList == null) {
      aliasList = new ArrayList<String>(0);
    }
  }

  public List<String> getOpenTab() {
    if (aliasList == null) {
      init();
    }
    // With multiTabs set, neither navigation nor clickedTab changes the list, so the tabs kept
    // from earlier calls stay as they are.
    if (!multiTabs) {
      // Document Navigation / Open Document
      if (aliasList != null && isNavigationAllow()) {
        String newTab = docNavigation();
        if (newTab != null) {
          openTabList.clear();
          openTabList.add(newTab);
        }
      }
      // ClickedTab
      if (getModelFacade().getParam("clickedTab") != null) {
        openTabList.clear();
        openTabList.add(getModelFacade().getParam("clickedTab"));
      }
    }

    // Defaults are added only when nothing is open, which also fills the list on the first call.
    if (openTabList.size() < 1) { // no tabs
      List<String> openTabs = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.OUTLOOK_DEFAULT_TABS);
      if (openTabs != null) {
        openTabList.addAll(openTabs);
      }
    }
    // Returns the live field, so callers share and may alter the stored tab list.
    return openTabList;
  }

  /**
   * checks if current open Tabs are allowed for a auto navigation<br>
   * <ul>
   * <li>openTab is set AND openTabs entry in config is not empty AND no openTab is in configured openTabs -> false</li>
   * <li>else -> true</li>
   * </ul>
   */
  private boolean isNavigationAllow() {
    // With no open tabs yet, navigation is always allowed.
    if (openTabList != null && !openTabList.isEmpty()) {
      List<String> allowedTabs = getConfiguration().getList(propertyPrefix + "TAB_CHANGE.TABID");
      if (allowedTabs == null || allowedTabs.isEmpty()) {
        return true; // not set in properties -> always
      } else {
        for (String openTab : openTabList) {
          for (String allowedTab : allowedTabs) {
            // Tab ids match case-insensitively; one allowed open tab is enough.
            if (allowedTab.equalsIgnoreCase(openTab)) { // allowed
              return true;
            }
          }
        }
        return false;
      }

    }
    return true; // not set -> always
  }

  /**
   * gets the current document meta and checks whether one if the meta prefixes is in the meta<br>
   * <ul>
   * <li>if so, the tab id, specified in property the property is retrieved</li>
   * <li>null is returned otherwise</li>
   * </ul>
   * docChange parameter is checked!
   */
  private String docNavigation() {
    // Navigation happens only when the docChange parameter is "t", case ignored.
    if (!"t".equalsIgnoreCase(getModelFacade().getParam("docChange"))) {
      return null;
    }
    String docID = getModelFacade().getParam("docId");
    String aliasChain = null;

    String currentAlias = getModelFacade().getParam("alias");
    // The alias chain from the tree node is preferred; the document's meta field is a fallback
    // when no chain was found.
    if (!StringUtil.isNullOrEmpty(currentAlias) && treeDataController != null) {
      IStatefulTreeNode node = treeDataController.getNode(currentAlias, true);
      if(node != null)
        aliasChain = node.getData().getAliasChain();
    }
    if (StringUtil.isNullOrEmpty(aliasChain) && documentController != null) {
      aliasChain = documentController.getMeta(getConfiguration().getString(propertyPrefix + "METAFIELD"), docID);
    }
    // Wrapping in slashes lets whole segments match, so alias "ab" matches "/x/ab/" but not
    // "/x/abc/".
    aliasChain= "/" + StringUtil.getStringInstance(aliasChain) + "/";
    // The first alias in configured order that matches decides the tab.
    for (String alias : aliasList) {
      if (aliasChain.contains("/" + alias + "/")) {
        return getConfiguration().getString(propertyPrefix + "TAB_CHANGE.TABID." + alias);
      }
    }
    return null;
  }

  public void setMultiTabs(boolean multiTabs) {
    this.multiTabs = multiTabs;
  }

  public void setDocumentController(IResourceController3 documentController) {
    this.documentController = documentController;
  }

  public void setTreeDataController(ITreeDataController treeDataController) {
    this.treeDataController = treeDataController;
  }

  @Override
  public void setPropertyPrefix(String propertyPrefix) {
    // A dot is appended, so "a.b" yields keys like "a.b.METAFIELD".
    this.propertyPrefix = propertyPrefix + ".";
  }

}
