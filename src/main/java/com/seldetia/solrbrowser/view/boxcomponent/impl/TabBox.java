/*
 * Renders a tabbed box in which the children of the node named by src are the tabs and the
 * children of the active tab are the entries. init looks up the parent node, loads its children as
 * tabs and reads maxTabs, which defaults to 5. getTabNames runs init on first use, makes the first
 * tab active and, when there are more than maxTabs tabs, truncates the list and appends a "more"
 * tab built from a template. setActiveTab maps a tab title back to its alias, and getContent
 * renders up to maxEntries children of that alias, adding an overview link when more exist. src,
 * the tree controller, the configuration and the prefix must be set before init runs.
 */
package com.seldetia.solrbrowser.view.boxcomponent.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.impl.BoxProperties;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.view.boxcomponent.IBoxComponent;
import com.seldetia.solrbrowser.view.tree.TreeBB;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;

public class TabBox extends TreeBB implements IBoxComponent {

    private static ISHILogger logger = ShiLoggerFactory.getLogger(TabBox.class);

    private String title;
    private String activeTab;
    private String activeTabAlias;
    private String src;
    /**
     * Stays true until getTabNames finds at least one tab, so init runs again on every call while
     * the tab list is empty.
     */
    private boolean isFirst = true;
    private List<IStatefulTreeNode> tabNodes;
    /**
     * Entries are fetched with parentLevel + 1 because the active tab sits one level below the
     * parent node.
     */
    private int parentLevel;
    /**
     * Zero until setMaxEntries is called; with zero, getContent renders no entries and appends the
     * overview whenever the tab has any children.
     */
    private int maxEntries;
    private int maxTabs;
    private boolean showMore = false;

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    @PostConstruct
    public void init() {
        String parentAlias = src;
        IStatefulTreeNode parentNode = this.getTreeController().getNode(parentAlias, true);
        // When no parent node is found, tabNodes keeps its old value, null at first, so
        // getTabNames returns an empty list; maxTabs is still read.
        if (parentNode == null) {
            logger.error("No ParentNode for(" + parentAlias + ") found for this TabBox. This indicates a missing solr.");
        } else {
            this.tabNodes = this.getTreeController().getChildren(parentAlias, parentNode.getData().getLevel(), true);
            this.parentLevel = parentNode.getData().getLevel();
        }
        this.maxTabs = this.getConfiguration().getInt(this.getPropertyPrefix() + "maxTabs", 5);
    }

    public List<String> getTabNames() {
        if (this.isFirst) {
            this.init();
        }
        List<String> titles = new ArrayList<String>();
        if (this.tabNodes != null) {
            for (IStatefulTreeNode tab : this.tabNodes) {
                titles.add(tab.getData().getTitle());
            }
        }
        if (!titles.isEmpty()) {
            if (this.isFirst) {
                this.activeTab = titles.get(0);
                this.activeTabAlias = this.tabNodes.get(0).getData().getAlias();
                this.isFirst = false;
            }
            // E.g. with 7 tabs and maxTabs 5, the result is the first five titles plus the more
            // tab, six items in all; add on the ArrayList subList view appends after the fifth.
            if (titles.size() > this.maxTabs) {
                this.showMore = true;
                titles = titles.subList(0, this.maxTabs);
                titles.add(getMoreTab());
            }
        }
        return titles;
    }

    private String getMoreTab() {
        // The more tab is a template with %ROOTALIAS% set to this box's src.
        String templateSrc = this.getConfiguration().getString(this.getPropertyPrefix() + "more.template");
        String moreTemplate = FileUtil.getFileContent(templateSrc);
        moreTemplate = moreTemplate.replace("%ROOTALIAS%", this.src);
        return moreTemplate;
    }

    @Override
    public String getContent() {
        // activeTabAlias is assigned only by getTabNames or setActiveTab, so one of them must run
        // before this.
        List<IStatefulTreeNode> children = this.getTreeController().getChildren(this.activeTabAlias, this.parentLevel + 1, true);
        String templateSrc = this.getConfiguration().getString(this.getPropertyPrefix() + "entry.template");
        String entryTemplate = FileUtil.getFileContent(templateSrc);
        templateSrc = this.getConfiguration().getString(this.getPropertyPrefix() + "parentEntry.template");
        String parentTemplate = FileUtil.getFileContent(templateSrc);
        StringBuilder sb = new StringBuilder();
        // Stops at whichever limit comes first, e.g. maxEntries 3 with 5 children renders three
        // entries and then the overview, since 3 < 5.
        for (int i = 0; i < this.maxEntries && i < children.size(); ++i) {
            String replacedTemplate;
            IStatefulTreeNode child = children.get(i);
            // Children that have children of their own use the parent template.
            if (child.getData().hasChildren()) {
                replacedTemplate = parentTemplate;
            } else {
                replacedTemplate = entryTemplate;
            }
            // Null node fields become empty strings.
            replacedTemplate = replacedTemplate.replace("%ENTRY_TITLE%", child.getData().getTitle() == null ? "" : child.getData().getTitle());
            replacedTemplate = replacedTemplate.replace("%ROOTALIAS%", this.src);
            replacedTemplate = replacedTemplate.replace("%DOCID%", child.getData().getDocID() == null ? "" : child.getData().getDocID());
            replacedTemplate = replacedTemplate.replace("%ALIAS%", child.getData().getAlias() == null ? "" : child.getData().getAlias());
            replacedTemplate = replacedTemplate.replace("%ANCHOR%", child.getData().getAnchor() == null ? "" : child.getData().getAnchor());
            sb.append(replacedTemplate);
        }
        // The overview is appended only when some children were left out.
        if (this.maxEntries < children.size()) {
            String overviewSrc = this.getConfiguration().getString(this.getPropertyPrefix() + "overview.template");
            String overviewTemplate = FileUtil.getFileContent(overviewSrc);
            overviewTemplate = overviewTemplate.replace("%ALIAS%", this.activeTabAlias);
            overviewTemplate = overviewTemplate.replace("%ROOTALIAS%", this.src);
            sb.append(overviewTemplate);
        }
        return sb.toString();
    }

    /**
     * tab is a title; if no tab has that title, activeTabAlias keeps its previous value.
     */
    public void setActiveTab(String tab) {
        this.activeTab = tab;
        this.updateCurrentAlias(tab);
    }

    /**
     * activeTab is null until getTabNames or setActiveTab assigns it.
     */
    public boolean getIsActive(String tab) {
        return this.activeTab.equals(tab);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setSrc(String src) {
        this.src = src;
    }

    public String getId() {
        return this.src;
    }

    @Override
    public void handleBoxProperties(BoxProperties prop, Object ctrl) {
        switch (prop) {
        case CONFIGURATION:
            this.setConfiguration((IConfigurationServiceProvider) ctrl);
            break;
        case PROPERTYPREFIX:
            this.setPropertyPrefix((String) ctrl);
            break;
        case TREECONTROLLER:
            this.setTreeController((ITreeDataController) ctrl);
            break;
        default:
            break;
        }
    }

    /**
     * The loop does not break, so when titles repeat, the last matching tab's alias is used.
     */
    private void updateCurrentAlias(String title) {
        for (IStatefulTreeNode tab : this.tabNodes) {
            if (Objects.equals(tab.getData().getTitle(), title)) {
                this.activeTabAlias = tab.getData().getAlias();
            }
        }
    }

    public int getMaxEntries() {
        return this.maxEntries;
    }

    /**
     * Becomes true only after getTabNames truncates the list, and is never reset.
     */
    public boolean showMore() {
        return this.showMore;
    }

    public void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

}
