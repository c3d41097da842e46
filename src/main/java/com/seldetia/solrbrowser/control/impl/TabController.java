/*
 * Reads per-tab search settings from configuration keys built from the current tab name.
 * getCurrentTab resolves that name from the "currentTab" request parameter, then from the first
 * configured tab, then "default". getAllTabs builds one SHITab per configured tab name. Most other
 * getters combine the resolved name with a suffix such as ".fq", ".facetfields" or ".rows", so
 * they all follow the same request. A value passed to setTabRows replaces the configured row count
 * for this instance.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.IAdjustableTabController;
import com.seldetia.solrbrowser.model.impl.SHITab;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TabController extends Controller implements IAdjustableTabController {

    /**
     * Null means no override is set, so getTabRows falls back to the configured value or 10.
     */
    private Integer tabRows = null;

    @Override
    public List<SHITab> getAllTabs() {
        List<SHITab> tabs = new ArrayList<>();

        List<String> tabNames = super.getConfiguration().getList("com.seldetia.solrbrowser.control.tabcontroller.tabs");
        for (String t: tabNames) {
            SHITab tab = new SHITab();
            tab.setTabName(t);
            // For a tab named "news" this reads "...currenttab.news" and falls back to
            // "startpage"; the outcome and display name keys below fall back to an empty string.
            tab.setCurrentTab(super.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.currenttab." + t, "startpage"));
            tab.setOutcome(super.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.outcome." + t, ""));
            tab.setDisplayName(super.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.displayName." + t, ""));
            // Only the exact value "internal" marks a tab internal; a missing key or any other
            // value gives false.
            if ("internal".equals(super.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.tabtype." + t))) {
                tab.setInternal(true);
            } else {
                tab.setInternal(false);
            }
            tabs.add(tab);
        }

        return tabs;
    }

    @Override
    public String getTabFilterQuery() {
        return super.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".fq", "");
    }

    @Override
    public List<String> getTabFacetFields() {
        return super.getConfiguration().getList("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".facetfields");
    }

    @Override
    public List<String> getTabDefaultFacetFields() {
        List<String> facetFields = super.getConfiguration().getList("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".facetfields");
        // The "Rubrik" facet is kept only when this per-tab flag is true; it defaults to false, so
        // the loop below removes "Rubrik" entries from the list read from configuration.
        boolean rubrikChk = super.getConfiguration().getBoolean("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".facetfields.Rubrik.default", false);
        for (int i=0; i<facetFields.size(); i++) {
            if(rubrikChk == false) {
                if (facetFields.get(i).equals("Rubrik")) {

                    facetFields.remove(i);

                }
            }
        }
        return facetFields;
    }

    @Override
    public List<String> getTabHighlightFields() {
        return super.getConfiguration().getList("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".hl.fl");
    }

    @Override
    public int getTabRows() {
        // With no override, the per-tab ".rows" key is read on every call; for example, a missing
        // key yields 10.
        if (this.tabRows == null) {
            return super.getConfiguration().getInt("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".rows", 10);
        } else {
            return this.tabRows;
        }
    }

    @Override
    public int getTabHighligtTextLength() {
        return super.getConfiguration().getInt("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".HighligtTextLength", 400);
    }

    @Override
    public List<String> getTabFields() {
        List<String> fields = super.getConfiguration().getList("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".fl");
        // A null or empty field list becomes ["*", "score"], which asks Solr for all stored fields
        // plus the relevance score.
        if (fields == null) {
            fields = new ArrayList<>();
        }
        if (fields.size() == 0) {
            fields.add("*");
            fields.add("score");
        }
        return fields;
    }

    @Override
    public String getTabBoostFunction() {
        return super.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller." + this.getCurrentTab() + ".bf", "");
    }

    @Override
    public String getCurrentTab() {
        // The request parameter wins; an empty value falls through to the first entry of the
        // configured tab list, and to "default" if that is also missing.
        String currentTab = super.getParam("currentTab");
        if (StringUtil.isNullOrEmpty(currentTab)) {
            List<String> tabList = super.getConfiguration().getList("com.seldetia.solrbrowser.control.tabcontroller.tabs");
            if (tabList != null && !tabList.isEmpty()) {
                currentTab = tabList.get(0);
            }
        }
        if (StringUtil.isNullOrEmpty(currentTab)) {
            currentTab = "default";
        }

        return currentTab;
    }

    public String getTabBodyField() {
        // This key uses the documentcontroller prefix, not the tabcontroller one; when it is blank
        // or whitespace-only, the global body field key is used, defaulting to "text".
        final String CFGKEY =  "com.seldetia.solrbrowser.control.impl.documentcontroller." + this.getCurrentTab() + ".field.body";
        String fieldName = super.getConfiguration().getString(CFGKEY);
        if (StringUtils.isBlank(fieldName)) {
            fieldName = super.getConfiguration().getString("com.seldetia.solrbrowser.control.impl.documentcontroller.field.body", "text");
        }
        return fieldName;
    }

    @Override
    public String getParamPDFQuery() {
        return super.getParam("pdfquery");
    }

    @Override
    public void setTabRows(int tabRows) {
        this.tabRows = tabRows;
    }
}
