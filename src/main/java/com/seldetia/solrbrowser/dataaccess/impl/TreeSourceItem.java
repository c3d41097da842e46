/*
 * Holds the settings of one tree source that is to be inserted into a combined tree. The
 * constructor splits a slash-separated root alias into its last segment and the chain before it.
 * When the source supports editing, it is given the short root alias at construction.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.edit.ITreeEdit;

/**
 * just a struct working with this items
 */
public class TreeSourceItem {
    
    public String aliasChainToInsert;
    public String aliasPrefix;
    public ITree treeSource;
    public String rootAlias;
    public String rootParentAliasChain;
    public String title;
    public boolean isRootSource;
    public boolean isHideRootNode;
    
    /**
     * Defaults to showing the root node.
     */
    public TreeSourceItem(String aliasChainToInsert, String aliasPrefix, ITree treeSource, String rootAlias, String title, boolean isRootSource) {
        this(aliasChainToInsert, aliasPrefix, treeSource, rootAlias, title, isRootSource, false);
    }
    public TreeSourceItem(String aliasChainToInsert, String aliasPrefix, ITree treeSource, String rootAlias, String title, boolean isRootSource, boolean hideRootNode) {
        super();
        this.aliasChainToInsert = aliasChainToInsert;
        this.aliasPrefix = aliasPrefix;
        this.treeSource = treeSource;  
        // The greedy regexes split at the last slash: a/b/c gives rootParentAliasChain a/b and
        // rootAlias c. An alias without a slash, or null, is kept as it is with an empty parent
        // chain.
        if (rootAlias != null && rootAlias.contains("/")) {
            this.rootParentAliasChain = rootAlias.replaceFirst("(.*)\\/.*", "$1");
            this.rootAlias = rootAlias.replaceFirst(".*\\/(.*)", "$1");
        } else {
            this.rootParentAliasChain = "";
            this.rootAlias = rootAlias;
        }
        this.title = title;
        this.isRootSource = isRootSource;
        
        if (this.treeSource instanceof ITreeEdit) {
            ((ITreeEdit) this.treeSource).setRootNodeAlias(this.rootAlias);
        }
        
        isHideRootNode = hideRootNode;
    }
}
