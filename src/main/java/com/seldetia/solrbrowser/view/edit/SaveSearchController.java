/*
 * Stores searches as nodes in an editable tree. Saving builds a new search node from the request's
 * searchName and searchPlace parameters, the last query's text and the latest "search*" event
 * parameters, then inserts it. Updating fetches an existing node by alias, changes its place,
 * owner and title, and re-inserts it at its recorded position. Deleting removes the node by alias.
 * Each change to the tree happens only when the tree access implements ITreeEdit; otherwise the
 * call writes nothing to the tree.
 */
package com.seldetia.solrbrowser.view.edit;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.edit.tree.impl.TreeEditDataController;
import com.seldetia.solrbrowser.control.paramcontainer.impl.ParamContainerController;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.edit.ITreeEdit;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.HTMLStripUtil;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.SaveSearchUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class SaveSearchController extends Controller implements ISaveSearchController {

    private IAuthController authController;
    private TreeEditDataController treeController;
    private ParamContainerController paramContainerController;

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SaveSearchController.class);


    public ParamContainerController getParamContainerController() {
        return paramContainerController;
    }

    public void setParamContainerController(ParamContainerController paramContainerController) {
        this.paramContainerController = paramContainerController;
    }

    public IAuthController getAuthController() {
        return authController;
    }

    public void setAuthController(IAuthController authController) {
        this.authController = authController;
    }

    public TreeEditDataController getTreeController() {
        return treeController;
    }

    public void setTreeController(TreeEditDataController treeController) {
        this.treeController = treeController;
    }

    /**
     * The user and query are read even when the tree is not editable, but insertion happens only
     * for an ITreeEdit tree.
     */
    public void saveSearch(IConfigurationServiceProvider conf) {
        ITree tree = treeController.getTreeAccess();
        String name = HTMLStripUtil.stripHTML(treeController.getParam("searchName"));
        String place = treeController.getParam("searchPlace");
        // Latest parameter group matching "search*", which becomes the node's JSON cargo.
        final Map<String, String[]> lastEvent = paramContainerController.getGroupEventContainer(
            "search*");
        SHIQuery query = getModelFacade().getLastSHIQuery();
        if (tree instanceof ITreeEdit) {
            ITreeEdit eTree = (ITreeEdit)tree;
            User user = authController.getCurrentUser();
            String q = query.getQ();
            // Seed is user id, current milliseconds, query, place and name joined with no
            // separator, so saving the same search twice in different milliseconds gives different
            // seeds.
            String seed = StringUtil.mkString(Arrays.asList(
                user.getUserId(),
                String.valueOf(System.currentTimeMillis()),
                q,
                place,
                name
            ), "");
            String prefix = treeController.getConfiguration().getString(
                "com.seldetia.solrbrowser.dataaccess.multisrctree.myfiles_search.ALIASPREFIX");
            // The node's alias chain is place plus "/" plus the generated alias, and its level is
            // the number of "/"-separated segments in place, e.g. "root/user" gives 2.
            TreeNodeData node = new TreeNodeData(place + "/"+SHICDPUtil.makeAlias(seed, prefix), name, q, null,
                    "search", null, null,
                    null, null, false, false, "", 0,
                    user.getUserId(), "", place.split("/").length
            );
            if (lastEvent != null && !lastEvent.isEmpty()) {
                // Only the first value of each parameter array is kept, so multi-valued parameters
                // lose their extra values.
                Map<String, String> flatLastEvent = lastEvent.entrySet().stream().collect(
                    Collectors.toMap(e -> e.getKey(), e -> e.getValue()[0]));
                String cargo = SaveSearchUtil.getInstance().convertQueryParamsToJson(
                    flatLastEvent, conf);
                node.setCargo(cargo);
            } else {
                // Without an event the node is still inserted, just with no cargo.
                LOGGER.error("SaveSearch did not get an event");
            }
            // Saving passes -1 as the position, while updateSearch passes the node's stored
            // position.
            eTree.insertNode(place, -1, node);
        }
    }

    /**
     * The alias comes from the parameter container, not the tree controller; a non-editable tree
     * makes this a no-op.
     */
    public void deleteSearch() {
        ITree tree = treeController.getTreeAccess();
        String alias = paramContainerController.getParam("alias");
        if(tree instanceof ITreeEdit) {
            ITreeEdit eTree = (ITreeEdit) tree;
            eTree.deleteNode(alias);
        }
    }

    public void updateSearch() {
        String name = HTMLStripUtil.stripHTML(treeController.getParam("searchName"));
        User user = authController.getCurrentUser();
        String place = treeController.getParam("searchPlace");
        ITree tree = treeController.getTreeAccess();
        String alias = paramContainerController.getParam("alias");
        // The cast assumes the tree returns TreeNodeData for this alias.
        TreeNodeData node = (TreeNodeData)tree.getNode(alias);
        // Keeps the node's own alias and puts it under the new place, so moving a search does not
        // change its alias.
        node.setAliasChain(place + "/"+node.getAlias());
        node.setUser(user.getUserId());
        node.setTitle(name);
        if (tree instanceof ITreeEdit) {
            ITreeEdit eTree = (ITreeEdit) tree;
            // Position is the item counter segment at the node's level, e.g. counter "0-3-2" at
            // level 1 gives 3.
            int position = Integer.parseInt(node.getItemCounter().split("-")[node.getLevel()]);
            eTree.insertNode(node.getParentAliasChain(), position, node);
        }
    }
}
