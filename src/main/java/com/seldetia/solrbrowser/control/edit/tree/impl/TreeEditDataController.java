/*
 * Adapts tree node lookup for editing so that a usable node is still produced when the regular
 * lookup finds no real data. getNode falls back to the root node first. For a placeholder titled
 * "no data found", it either retries with the configured root alias or builds a synthetic node
 * from the configuration of the mount whose alias chain or root alias matches. Real nodes that
 * have a blank title get the matching mount's configured title instead. getMount and getTitle both
 * read multisrctree mount settings keyed by the mount name.
 */
package com.seldetia.solrbrowser.control.edit.tree.impl;

import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.impl.StatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Iterator;
import java.util.List;

public class TreeEditDataController extends TreeDataController {

    private static final long serialVersionUID = 1167621619573837385L;

    @Override
    protected IStatefulTreeNode getNode(String alias, boolean expandedState, boolean noHitCount) {
        IStatefulTreeNode result = null;
        IStatefulTreeNode node = super.getNode(alias, expandedState, noHitCount);

        if (node == null) {
            //fall back to the root node
            node = super.getNode(super.getRootNodeAlias(), noHitCount);
        }

        // The placeholder title marks a lookup without data; only in this branch can result stay
        // null, when no root alias is configured or no mount matches.
        if (("no data found").equals(node.getData().getTitle())) {
            // root alias
            if (StringUtil.isNullOrEmpty(alias, true)) {
                alias = getConfiguration().getString(getPropertyPrefix() + ".ROOT_NODE");

                if (!StringUtil.isNullOrEmpty(alias, true)) {
                    // The recursion ends because the alias is now non-empty, so a second
                    // placeholder goes to the mount branch instead of recursing again.
                    return this.getNode(alias, expandedState, noHitCount);
                }
            }

            // mount root alias
            else {
                String mount = getMount(alias);

                if (mount != null) {
                    String aliasChain = getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree."
                            + mount + ".ALIASCHAIN_TO_INSERT");
                    String rootAlias = getConfiguration()
                            .getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + mount + ".ROOTALIAS");
                    TreeNodeData data = new TreeNodeData();

                    /* Node data is mocked from the mount configuration */
                    data.setAliasChain(aliasChain.substring(0, aliasChain.lastIndexOf("/") + 1) + rootAlias);
                    data.setLevel(aliasChain.split("/").length);
                    data.setTitle(getConfiguration()
                            .getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + mount + ".TITLE"));

                    result = new StatefulTreeNode(data);
                }
            }
        }

        // fallback title
        else {
            result = node;

            // A blank title is replaced by the mount title, which is itself null when no mount
            // matches.
            if (StringUtil.isNullOrEmpty(result.getData().getTitle(), true)) {
                ((TreeNodeData) result.getData()).setTitle(getTitle(result.getData().getAlias()));
            }
        }

        return result;
    }

    private String getTitle(String alias) {
        String result = null;

        String mnt = getMount(alias);

        if (!StringUtil.isNullOrEmpty(mnt, true)) {
            String title = getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + mnt + ".TITLE",
                    "");

            if (!StringUtil.isNullOrEmpty(title, true)) {
                result = title;
            }
        }

        return result;
    }

    private String getMount(String alias) {
        String mount = null;

        List<String> mounts = this.getTreeAccess().getMounts();

        if (mounts != null) {
            Iterator<String> iterator = mounts.iterator();

            // Mounts are checked in list order and the first match wins; a null mount list yields
            // null.
            while (iterator.hasNext() && mount == null) {
                String mnt = iterator.next();
                String aliasChain = getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + mnt
                        + ".ALIASCHAIN_TO_INSERT");
                String rootAlias = getConfiguration()
                        .getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + mnt + ".ROOTALIAS");

                // This is a substring test, so alias "doc" matches the chain "root/docs/x";
                // otherwise the root alias must match exactly.
                if (aliasChain != null && aliasChain.contains(alias)) {
                    mount = mnt;
                }

                else if (rootAlias != null && rootAlias.equals(alias)) {
                    mount = mnt;
                }
            }
        }

        return mount;
    }
}
