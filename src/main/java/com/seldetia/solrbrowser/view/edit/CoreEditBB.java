/*
 * Backs the edit mode of a tree of folders, documents and saved searches, and is also an
 * HttpServlet whose GET can release an edit lock. The create, move and delete actions share one
 * pattern. Each reads request parameters through the core edit controller, locks the target alias
 * chain for the current user and builds a parameter map. It then calls the controller, unlocks in
 * a finally block and builds a redirect from the segments of the alias chain. Two pieces of state
 * connect these actions to the view: msg carries the user-facing message, and redirectTo holds a
 * redirect that getRedirectTo hands out once. The remaining getters turn the current tree node,
 * request parameters, configuration entries and resource metadata into the values the pages
 * display.
 */
package com.seldetia.solrbrowser.view.edit;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.edit.ICoreEditController;
import com.seldetia.solrbrowser.control.edit.impl.CoreEditControllerImpl;
import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;
import com.seldetia.solrbrowser.control.resource.IResourceController3;
import com.seldetia.solrbrowser.dataaccess.TreeDefaults;
import com.seldetia.solrbrowser.dataaccess.edit.ITreeEdit;
import com.seldetia.solrbrowser.dataaccess.edit.LockException;
import com.seldetia.solrbrowser.model.impl.DefaultBean;
import com.seldetia.solrbrowser.model.option.ViewOptionItem;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;
import com.seldetia.solrbrowser.util.impl.SHIParamUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Backing-Bean for Edit-Mode.<br>
 * It works with an {@linkplain ICoreEditController}, a {@linkplain SaveSearchBB}, an {@linkplain ITreeEdit} and an
 * {@linkplain IResourceController3}.
 */
public class CoreEditBB extends HttpServlet {

    private static final long serialVersionUID = -2108713761290788465L;

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CoreEditBB.class);

    /**
     * Filled lazily by getPropertyPrefix; null means it has not been computed yet.
     */
    String propertyPrefix = null;

    private ICoreEditController coreEditController;
    private IResourceController3 resourceController;
    private IEnvironmentProvider environmentProvider;
    private IParamContainerController paramController;
    /**
     * Uploaded part set by the view. createDocument reads it in upload mode, and fetchParamMap and
     * getFileName use it to decide on and name the stored source.
     */
    private Part document;
    private ITreeEdit editTree;
    /**
     * Request parameters copied into the create or move parameter map, but only when their first
     * value is non-blank.
     */
    private String[] keys = new String[] {"alias","aliasChain","title","parentAliasChain","keywordsFields"};
    private SaveSearchBB searchBB;
    /**
     * Message for the user. Create, move and delete clear it when they start and set it on each
     * failure path; hasMessage and getMessage expose it to the page.
     */
    private String msg;
    public SaveSearchBB getSearchBB() {
        return searchBB;
    }
    public void setSearchBB(SaveSearchBB searchBB) {
        this.searchBB = searchBB;
    }

    /**
     * Redirect target set by moveDocuments and by a successful deleteDocument. getRedirectTo
     * returns it once and then resets it to an empty string.
     */
    private String redirectTo = "";

    /**
     * Only logs and reports success. The create, move and delete actions lock through the core
     * edit controller, not through this method.
     */
    public boolean lock(String aliasChain) {
        LOGGER.debug("locked " + aliasChain);
        return true;
    }

    public boolean unlock(String aliasChain) {
        LOGGER.debug("unlocked " + aliasChain);
        return true;
    }

    public ICoreEditController getCoreEditController() {
        return coreEditController;
    }

    public void setCoreEditController(ICoreEditController controller) {
        coreEditController = controller;
    }

    /**
     * Casts the controller to CoreEditControllerImpl, so any other ICoreEditController
     * implementation makes this throw a ClassCastException; most methods below depend on the same
     * cast.
     */
    public IConfigurationServiceProvider getConfiguration() {
        return (( CoreEditControllerImpl ) getCoreEditController()).getConfiguration();
    }

    public void setEnvironmentProvider(IEnvironmentProvider environmentProvider) {
        this.environmentProvider = environmentProvider;
    }

    // ##### BEANS #####

    public IParamContainerController getParamController() {
        // The param controller is looked up by its bean name in the current FacesContext on first
        // use and then cached in the field.
        if( paramController == null ) {
            setParamController(( IParamContainerController ) JSFUtil.findBean(DefaultBean.PARAMCONTROLLER.getName(),
                    FacesContext.getCurrentInstance()));
        }
        return paramController;
    }

    public void setParamController(IParamContainerController paramController) {
        this.paramController = paramController;
    }

    // ##### ACTIONS #####

    public String createDocument() {
        // Uses "hitlist" as the page, which selects the redirect base URL entry in createDocument.
        return createDocument("hitlist");
    }

    /**
     * @param page
     *            the current page value, can't be fetched automatically.<br>
     *            This parameter needs to be set from outside.
     */
    public String createDocument(String page) {
        // Creates or updates an entry from request parameters. The flow is: take the content from
        // the upload or the editor, find the alias chain, lock it, build the parameter map, hand
        // the stream to the controller, create, then unlock. The method returns "error" (with msg
        // set except for an invalid upload) or a faces redirect to the new entry's folder.
        msg = null;
        User user = coreEditController.getAuthController().getCurrentUser();
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();
        LOGGER.debug("create document!");
        String mode = ctrl.getParam("mode");
        LOGGER.debug("mode:" + mode);
        InputStream stream = null;
        boolean hasContent = false;
        if( "upload".equals(mode) ) {
            try {
                // Rejecting an upload here happens before any lock is taken, so nothing needs
                // releasing; msg stays null in this case.
                if( !isValidFile(document) ) {
                    return "error";
                }
                stream = document.getInputStream();
                hasContent = true;
            } catch( IOException e ) {
                // On an IOException the stream stays null and hasContent stays false, so creation
                // continues without content and no src entry is added.
                LOGGER.error("input stream from part failure", e);
            }
        } else if( "editor".equals(mode) ) {
            // Editor content is wrapped in a minimal HTML page with a documentDisplay div and
            // encoded as UTF-8. Any mode other than upload or editor sends no stream at all.
            String content = "<html><head></head><body><div id=\"documentDisplay\">" + ctrl.getParam("documentContent")
                    + "</div></body></html>";
            stream = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            hasContent = true;
        }
        // A blank aliasChain means a new entry under a folder, so the parent chain is locked and
        // used for the redirect instead.
        String aliasChain = ctrl.getParam("aliasChain");
        if( StringUtil.isNullOrEmpty(aliasChain, true) ) {
            aliasChain = ctrl.getParam("parentAliasChain");
        }
        boolean locked = false;
        try {
            locked = coreEditController.lock(user, aliasChain);
            if( !locked ) {
                LOGGER.debug("on lock failure should throw an exception");
                msg = "Der Sperrvorgang schlug fehl!";
                return "error";
            } else {

                // The parameter map is built only after the lock succeeds, so the values the
                // controller receives belong to a locked chain.
                Map<String,String[]> map = fetchParamMap(mode, hasContent);
                // The controller reads the content from this stream during createDocument, so it
                // has to be set first; the finally block clears it again.
                coreEditController.setInputStream(stream);
                boolean result = ctrl.createDocument(map);
                LOGGER.debug("after create process");
                if( !result ) {
                    msg = "wurde nicht erfolgreich angelegt!";
                    return "error";
                }
            }
        } catch( LockException lock ) {
            // The lock holder's name comes from the exception. The message names the node's title
            // when the tree knows the alias and falls back to a generic folder text otherwise.
            LOGGER.error("locked allready", lock);
            String alias = aliasChain.replaceFirst("", "");
            ITreeNodeData node = getCoreEditController().getTreeEdit().getNode(alias);
            if( node != null ) {
                msg = node.getTitle() + " wird bereits von " + lock.getUsername() + " bearbeitet.";
            } else {
                msg = "Dieses Verzeichnis wird bereits von " + lock.getUsername() + " bearbeitet.";
            }
            return "error";
        } catch( Exception e ) {
            LOGGER.error("unexpected error", e);
            msg = "wurde nicht erfolgreich angelegt!";
            return "error";
        } finally {
            // Unlock runs only when this call obtained the lock, so a failed or contested lock
            // never releases someone else's lock.
            if( locked ) {
                coreEditController.unlock(user, aliasChain);
            }
            // the session's controller must not hand this request's content to a later write
            coreEditController.setInputStream(null);
        }
        // Example: aliasChain "a/b/c" gives level 3, and the redirect filters on fq=level2:c with
        // alias=c. Level numbering starts at 0, so the last segment sits at level length-1.
        String[] splitChain = aliasChain.split("/");
        int level = splitChain.length;
        // The page value selects the configured base URL. If that entry is empty, the current
        // request servlet path is used, so the redirect stays on the same servlet.
        String baseRetUrl = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.EDIT_REDIRECT_BASE_URL, page);
        if( baseRetUrl.isEmpty() ) {
            baseRetUrl = FacesContext.getCurrentInstance().getExternalContext().getRequestServletPath();
        }
        String ret = baseRetUrl + "?faces-redirect=true&" +
                "edit_action=&" + "event=newsearch&fq=level" + (level - 1) + ":" + splitChain[level - 1] + "&" + "alias=" + splitChain[level - 1];
        return ret;
    }

    /**
     * Accepts a part only when its extension is in the controller's allowed set and its size is
     * strictly below the limit. Example: with a limit of 1000, a 999-byte file passes and a
     * 1000-byte file fails.
     */
    private boolean isValidFile(Part part) {
        String ext = FileUtil.getExtension(part.getSubmittedFileName());
        if( !getCoreEditController().getValidFileExtensions().contains(ext) ) {
            return false;
        }
        if( part.getSize() >= getValidFileSize() ) {
            return false;
        }
        return true;
    }

    /**
     * Used by moves, which have no uploaded or editor content, so hasContent is false.
     */
    private Map<String,String[]> fetchParamMap(String mode) {
        return fetchParamMap(mode, false);
    }

    /**
     * Runs the action named by edit_action and stays on the current view: it returns null on
     * success, which JSF treats as no navigation, and "failure" otherwise, including when the
     * action is blank or unknown.
     */
    public String editItemNoRedirect() {
        String action = getParam("edit_action");

        if( StringUtil.isNullOrEmpty(action) ) {
            return "failure";
        }
        boolean result = false;
        switch ( action ){
        case "create":
        case "create_folder":
        case "update":
        case "update_folder":
            // Any outcome other than "error" counts as success, including the redirect URL that
            // createDocument returns; the page is always "hitlist".
            result = !createDocument().contentEquals("error");
            break;
        case "delete_folder":
            // deleteDocument returns an empty string on success, so only "error" marks a failure
            // here.
            result = !deleteDocument().contentEquals("error");
            break;
        case "create_search":
            // The search actions are counted as successful without inspecting any result from
            // SaveSearchBB.
            searchBB.saveSearch();
            result = true;
            break;
        case "update_search":
            searchBB.updateSearch();
            result = true;
            break;
        case "delete_search":
            searchBB.deleteSearch();
            result = true;
            break;

        default:
            // An unknown action leaves result false and ends in "failure".
            LOGGER.error("editItemNoRedirect: impl case " + action + " not found!");
        }

        if( result ) {
            return null;
        }
        return "failure";
    }

    /**
     * Builds the parameter map for the controller from the keys array, with blank values dropped.
     * For an edit event whose action is not update, it adds a src pair when a part or generated
     * content exists, then passes the map through SHIParamUtil with the custom__ prefix.
     */
    private Map<String,String[]> fetchParamMap(String mode, boolean hasContent) {
        Map<String,String[]> map = new HashMap<String,String[]>();
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();

        for( String key : keys ) {
            String temp[] = ctrl.getParamArray(key);
            // A parameter is kept only when its array exists, is non-empty and has a non-blank
            // first element. Example: title=["  "] is dropped, and title=["Report"] is kept.
            if( temp != null && 0 < temp.length && !StringUtil.isNullOrEmpty(temp[0], true) ) {
                map.put(key, temp);
            }
        }
        if( "edit".equals(ctrl.getParam("event")) && !"update".equals(ctrl.getParam("edit_action")) ) {
            if( document != null || hasContent ) {
                map.put("src", getSrc(mode));
            }
            if( "update".equals(ctrl.getParam("edit_action")) ) {
                map.put("author", new String[] {getAuthor()});
            }
        }
        return SHIParamUtil.getParamsFor("custom__", getParamController(), map);
    }

    /**
     * Returns {storedName, originalName}. The stored name is the MD5 id of a random UUID plus an
     * extension. Editor content always gets ".html" and an empty original name; uploads keep their
     * own extension. Example: "report.pdf" gives {md5 + ".pdf", "report.pdf"}.
     */
    private String[] getSrc(String mode) {
        String[] result = null;
        String srcValue;
        String filename;
        if( "editor".equals(mode) ) {
            srcValue = SHIConvertUtil.getMD5Id(UUID.randomUUID().toString()) + ".html";
            filename = "";
        } else {
            filename = getFileName();
            // The extension is taken from the last dot onward, so it includes the dot; "a.b.docx"
            // yields ".docx".
            String ext = filename.substring(filename.lastIndexOf("."));
            srcValue = SHIConvertUtil.getMD5Id(UUID.randomUUID().toString()) + ext;
        }
        result = new String[] {srcValue,filename};
        return result;
    }

    /**
     * Uses the part's file name when it is non-blank; otherwise the name is "uploaded_document_"
     * plus the current milliseconds plus ".html", so it always has an extension for getSrc.
     */
    private String getFileName() {
        String result = null;
        if( document != null ) {
            String tmp = JSFUtil.getFilename(document);
            if( !StringUtil.isNullOrEmpty(tmp, true) ) {
                result = tmp;
            }
        }
        if( result == null ) {
            result = "uploaded_document_" + String.valueOf(System.currentTimeMillis()) + ".html";
        }
        return result;
    }

    /**
     * Only logs the chain and the user and returns an empty outcome; no update is performed here.
     */
    public String updateDocument() {
        String aliasChain = (( CoreEditControllerImpl ) getCoreEditController()).getParam("aliasChain");

        User user = getCoreEditController().getAuthController().getCurrentUser();
        LOGGER.debug("update document " + aliasChain + " from " + user.getUserDisplayName());

        return "";
    }

    /**
     * Calls moveDocuments().
     *
     * @see #moveDocuments()
     */
    public String moveDocument() {
        return moveDocuments();
    }

    /**
     * Moves an entry in the direction given by the direction parameter. It uses the same lock, map
     * and unlock sequence as createDocument, sends the current node's type and the direction in
     * the map, and returns a redirect that is also stored in redirectTo.
     */
    public String moveDocuments() {
        msg = null;
        User user = getCoreEditController().getAuthController().getCurrentUser();
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();
        String direction = (( CoreEditControllerImpl ) getCoreEditController()).getParam("direction");
        String aliasChain = ctrl.getParam("aliasChain");
        // The title is read before locking so that every failure message can quote it.
        String title = getTitle();
        if( StringUtil.isNullOrEmpty(aliasChain, true) ) {
            aliasChain = ctrl.getParam("parentAliasChain");
        }
        ITreeNodeData data = getCoreEditController().getCurrentNode();

        LOGGER.debug("moved documents under " + aliasChain + " " + direction + " from " + user.getUserDisplayName());
        boolean locked = false;
        try {
            locked = coreEditController.lock(user, aliasChain);
            if( !locked ) {
                LOGGER.debug("on lock failure should throw an exception");
                msg = "Der Sperrvorgang schlug fehl!";
                return "error";
            } else {

                // The empty mode means no editor content and no src entry; only the keyed
                // parameters end up in the map.
                Map<String,String[]> map = fetchParamMap("");
                if( data != null ) {
                    map.put("type", new String[] {data.getType()});
                }
                map.put("direction", new String[] {direction});

                // A move goes through the controller's createDocument, which receives the
                // direction and type entries in the map.
                boolean result = ctrl.createDocument(map);
                LOGGER.debug("after move process");
                if( !result ) {
                    msg = "\"" + title + "\" wurde nicht erfolgreich verarbeitet!";
                    return "error";
                }
            }
        } catch( LockException lock ) {
            LOGGER.error("locked allready", lock);
            msg = "\"" + title + "\" wird bereits von " + lock.getUsername() + " bearbeitet.";
            return "error";
        } catch( Exception e ) {
            LOGGER.error("unexpected error", e);
            msg = "\"" + title + "\" wurde nicht erfolgreich verarbeitet!";
            return "error";
        } finally {
            if( locked ) {
                coreEditController.unlock(user, aliasChain);
            }
        }
        String[] splittChain = aliasChain.split("/");
        int level = splittChain.length;
        // For move_to_folder the redirect targets the last segment; for any other direction it
        // targets the one before it. Example: "a/b/c" gives target 2 (c) or target 1 (b). A
        // single-segment chain with another direction gives -1, which the array access rejects.
        int target = level - (direction != null && direction.equalsIgnoreCase("move_to_folder") ? 1 : 2);
        // Unlike createDocument, this lookup has no page argument and no fallback to the servlet
        // path.
        String baseRetUrl = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.EDIT_REDIRECT_BASE_URL);
        String ret = baseRetUrl + "?faces-redirect=true&" +
                "event=newsearch&edit_action=&fq=level" + target + ":" + splittChain[target] + "&alias=" + splittChain[target];
        redirectTo = ret;
        return ret;
    }

    public boolean hasMessage() {
        // A message that is only whitespace counts as no message.
        return !StringUtil.isNullOrEmpty(msg, true);
    }

    public String getMessage() {
        return msg;
    }

    public String getMode() {
        return getCoreEditController().getEditMode();
    }

    public void setDocument(Part document) {

        this.document = document;
    }

    public Part getDocument() {

        return document;
    }

    // ##### ALIASCHAIN LIST #####
    public ITreeEdit getEditTree() {
        return editTree;
    }

    public void setEditTree(ITreeEdit editTree) {
        this.editTree = editTree;
    }

    /**
     * Maps alias chains to titles for every mount of the user and of the user's groups that the
     * edit tree knows. Each mount contributes its root entry and all descendants. A root alias is
     * added only once, and because user mounts are processed first, a user mount wins over a group
     * mount with the same root alias.
     */
    public Map<String,String> getAliasChainList() {

        Map<String,String> map = new HashMap<String,String>();
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();
        Map<String,String> userMounts = ctrl.getUserMountMap();
        Map<String,String> groupMounts = ctrl.getGroupMountMap();
        List<String> mounts = getEditTree().getMounts();
        List<String> usedAliasChains = new ArrayList<String>();
        int level = 0;

        for( Map.Entry<String,String> userMount : userMounts.entrySet() ) {
            if( mounts.contains(userMount.getKey()) ) {
                String aliasChain = getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + userMount.getKey() + ".ROOTALIAS");
                String mountAliasChain = getConfiguration().getString(
                        "com.seldetia.solrbrowser.dataaccess.multisrctree." + userMount.getKey() + ".ALIASCHAIN_TO_INSERT");
                // Example: ALIASCHAIN_TO_INSERT "x/y/z" gives level 3 and the key "x/y/" plus the
                // root alias. A value without "/" yields just the root alias, because lastIndexOf
                // returns -1 and the prefix is empty.
                level = mountAliasChain.split("/").length;
                mountAliasChain = mountAliasChain.substring(0, mountAliasChain.lastIndexOf("/") + 1) + aliasChain;
                // Mounts without a configured root alias are skipped entirely; their level is
                // still computed but not used.
                if( !StringUtil.isNullOrEmpty(aliasChain, true) ) {
                    if( !usedAliasChains.contains(aliasChain) ) {
                        map.put(mountAliasChain, getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + userMount.getKey() + ".TITLE"));
                        map.putAll(getChildren(aliasChain, level));
                        usedAliasChains.add(aliasChain);
                    }
                }
            }
        }

        // Same processing as the user mounts, applied to group mounts.
        for( Map.Entry<String,String> groupMount : groupMounts.entrySet() ) {
            if( mounts.contains(groupMount.getKey()) ) {
                String aliasChain = getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + groupMount.getKey() + ".ROOTALIAS");
                String mountAliasChain = getConfiguration().getString(
                        "com.seldetia.solrbrowser.dataaccess.multisrctree." + groupMount.getKey() + ".ALIASCHAIN_TO_INSERT");
                level = mountAliasChain.split("/").length;
                mountAliasChain = mountAliasChain.substring(0, mountAliasChain.lastIndexOf("/") + 1) + aliasChain;
                if( !StringUtil.isNullOrEmpty(aliasChain, true) ) {
                    if( !usedAliasChains.contains(aliasChain) ) {
                        map.put(mountAliasChain, getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + groupMount.getKey() + ".TITLE"));
                        map.putAll(getChildren(aliasChain, level));
                        usedAliasChains.add(aliasChain);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Recursively collects descendants depth-first. Each node's own alias chain and level drive
     * the next query, and later entries with the same chain overwrite earlier ones.
     */
    private Map<String,String> getChildren(String aliasChain, int level) {
        Map<String,String> map = new HashMap<String,String>();
        for( ITreeNodeData node : getEditTree().getChildrenOf(aliasChain, level) ) {
            map.put(node.getAliasChain(), node.getTitle());
            if( node.hasChildren() ) {
                map.putAll(getChildren(node.getAliasChain(), node.getLevel()));
            }
        }
        return map;
    }

    public List<ITreeNodeData> getChildrenOf(String parentAlias) {
        // An alias unknown to the edit tree yields an empty list; otherwise the children one level
        // below the node are returned.
        ITreeNodeData current = getEditTree().getNode(parentAlias);
        if( current == null ) {
            return new ArrayList<ITreeNodeData>();
        }
        return getEditTree().getChildrenOf(current.getAlias(), current.getLevel() + 1);
    }

    public String getAliasChainBySubAlias(String subAlias) {
        // Requires the alias to exist in the edit tree; a null node from getNode ends in a
        // NullPointerException.
        return getEditTree().getNode(subAlias).getAliasChain();
    }

    // ##### DATA ####

    public String getAction() {
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();
        String action = ctrl.getParam("edit_action");
        // A blank or missing edit_action becomes an empty string, so callers can use startsWith
        // without a null check.
        return StringUtil.isNullOrEmpty(action, true) ? "" : action;
    }

    /**
     * Check if the current node is a document, i.e. neither a folder nor a favorite, in edit mode.
     */
    public boolean getIsEditDocument() {
        return getIsEdit() ? !getIsFolder() && !getIsFavorite() : false;
    }

    public String deleteDocument() {
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();
        // The outcome comes from the configuration under the controller's property prefix.
        String outcome = getConfiguration().getStringEntry(ctrl.getPropertyPrefix(), PropertieEntry.EDIT_DELETE_OUTCOME);
        return deleteDocument(outcome);
    }

    public String deleteDocument(String outcome) {
        // Deletes the node named by the last segment of the aliasChain parameter while that chain
        // is locked. On success it returns an empty string and, when a parent exists, stores a
        // redirect to the parent folder's search in redirectTo.
        msg = null;
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();
        String aliasChain = ctrl.getParam("aliasChain");
        String title = ctrl.getParam("title");

        // A blank chain fails before locking, so there is nothing to unlock.
        if( StringUtil.isNullOrEmpty(aliasChain, true) ) {
            msg = "parameter aliasChain is invalid";
            return "error";
        }

        String alia[] = aliasChain.split("/");
        // level numbering begins with 0
        int parentLevel = alia.length - 2;
        String parentAlias = -1 < parentLevel ? alia[parentLevel] : "";

        boolean locked = false;
        User user = ctrl.getAuthController().getCurrentUser();
        try {
            locked = ctrl.lock(user, aliasChain);

            if( !locked ) {
                LOGGER.info("couldn't lock " + aliasChain);
                msg = "Der Sperrvorgang schlug fehl!";
                return "error";
            } else {

                String[] aliases = aliasChain.split("/");
                // Only the last alias is passed to the controller; the chain itself serves only
                // for locking and redirecting.
                String alias = aliases[aliases.length - 1];
                boolean result = ctrl.deleteDocument(alias);

                if( !result ) {
                    LOGGER.info("delete process failure");
                    msg = "\"" + title + "\" wurde nicht erfolgreich gelöscht.";
                    return "error";
                } else {
                    LOGGER.debug("delete process successfully");
                }

            }
        } catch( LockException lock ) {
            LOGGER.error("locked already", lock);
            msg = title + " wird bereits von " + lock.getUsername() + " bearbeitet.";
            return "error";
        } catch( Exception e ) {
            LOGGER.error("unexpected error", e);
            msg = "\"" + title + "\" wurde nicht erfolgreich gelöscht.";
            return "error";
        } finally {
            if( locked ) {
                coreEditController.unlock(user, aliasChain);
            }
        }

        // Without a parent there is no redirect target, so redirectTo keeps whatever value it had.
        if( -1 < parentLevel ) {
            String baseRetUrl = getConfiguration().getStringEntry(getPropertyPrefix(),
                    PropertieEntry.DELETE_REDIRECT_BASE_URL);

            // The redirect base URL is prefixed with the environment context when one is set.
            // Example: context "app" and base "/search" give "/app/search".
            if( environmentProvider != null ) {
                String currentContext = environmentProvider.getContext();
                if( !StringUtil.isNullOrEmpty(currentContext) ) {
                    baseRetUrl = "/" + currentContext + baseRetUrl;
                }
            }
            redirectTo = baseRetUrl + "?" + "event=search*&" +
                    "alias=" + parentAlias + "&fq=level" + parentLevel + ":" + parentAlias;
        }
        return "";
    }

    /**
     * This returns always the aliasChain!
     */
    public String getCurrentAliasChain() {
        // Tries the aliasChain parameter first, then parentAliasChain, then the current node's
        // chain. Only the second check trims, so a whitespace-only aliasChain skips the parent
        // lookup and falls through to the current node. Returns null when all three are missing.
        String result = null;
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();
        String aliasChain = ctrl.getParam("aliasChain");
        if( StringUtil.isNullOrEmpty(aliasChain) ) {
            aliasChain = ctrl.getParam("parentAliasChain");
        }
        if( !StringUtil.isNullOrEmpty(aliasChain, true) ) {
            result = aliasChain;
        } else {
            ITreeNodeData node = getCoreEditController().getCurrentNode();
            if( node != null ) {
                result = node.getAliasChain();
            }
        }
        return result;
    }

    public String getDocId() {
        return getParam("docId");
    }

    public String getParentAliasChain() {
        // A non-empty parentAliasChain parameter wins; otherwise the current node's parent chain
        // is used, or null if there is no current node.
        String result = getParam("parentAliasChain");
        if( !StringUtil.isNullOrEmpty(result) ) {
            return result;
        }

        ITreeNodeData node = getCoreEditController().getCurrentNode();
        if( node != null ) {
            result = node.getParentAliasChain();
        }
        return result;
    }

    public String getAliasChain() {
        return getCurrentAliasChain();
    }

    public String getAlias() {
        String result = null;
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();
        // A blank alias parameter yields null instead of an empty string.
        String alias = ctrl.getParam("alias");

        if( !StringUtil.isNullOrEmpty(alias, true) ) {
            result = alias;
        }
        return result;
    }

    public String getTitle() {
        String result = null;
        // For create actions the title comes from the request, because no node exists yet.
        // Otherwise it is the current node's title, falling back to the mount title when that is
        // blank, or null without a current node.
        String act = getAction();
        if( act != null && act.startsWith("create") ) {
            return getParam("title");
        }
        ITreeNodeData node = getCoreEditController().getCurrentNode();
        if( node != null ) {
            result = node.getTitle();
            if( StringUtil.isNullOrEmpty(result, true) ) {
                result = getCoreEditController().getMountTitle(node.getAlias());
            }
        }
        return result;
    }

    private String getParam(String string) {
        // Casts the controller to Controller, so it must extend that class.
        return (( Controller ) getCoreEditController()).getParam(string);
    }

    public String getParentAlias() {
        // Returns the last alias of the parent chain, or an empty string when there is no parent
        // chain.
        String parentChain = getParentAliasChain();
        if( !StringUtil.isNullOrEmpty(parentChain) ) {
            return SHICDPUtil.getAliasFromAliasChain(parentChain);
        }
        return "";
    }

    public String getTitle(String alias) {
        // Looks the alias up in the controller's multi-source tree rather than the edit tree. If
        // neither the node title nor the mount title is non-blank, the alias itself is returned.
        String result = null;
        CoreEditControllerImpl ctrl = ( CoreEditControllerImpl ) getCoreEditController();

        ITreeNodeData node = ctrl.getMultiSrcTree().getNode(alias);
        if( node != null ) {
            result = node.getTitle();
            if( StringUtil.isNullOrEmpty(result, true) ) {
                result = getCoreEditController().getMountTitle(node.getAlias());
            }
        }

        return StringUtil.isNullOrEmpty(result, true) ? alias : result;
    }

    /**
     * Checks either a folder is itself a rootnode or it has an parent node.
     *
     * @return isRootFolder
     */
    public boolean getIsRootNode() {
        // Outside edit mode this is always false. In edit mode a missing current node counts as
        // root, and otherwise the node is root when the edit tree returns a null parent list.
        if( getIsEdit() ) {
            ITreeNodeData node = getCoreEditController().getCurrentNode();
            if( node != null ) {
                List<String> parentAlias = getEditTree().getParentAliasses(node.getAlias());
                return parentAlias == null;
            }
            return true;
        }
        return false;
    }

    public boolean getIsFolder() {
        ITreeNodeData node = getCoreEditController().getCurrentNode();
        return getIsFolder(node);
    }

    public boolean getIsFolder(ITreeNodeData node) {
        boolean result = false;
        // A null node counts as a folder. A non-null node is a folder only when its type is "edit"
        // or "editfolder" and its docID is blank, so a node of any other type is never a folder.
        if( node == null || getIsEdit(node) ) {
            if( node != null ) {
                result = StringUtil.isNullOrEmpty(node.getDocID(), true);
            } else {
                result = true;
            }
        }
        return result;
    }
    
    private boolean getIsEdit(ITreeNodeData node) {
        // Throws a NullPointerException for a null node; getIsFolder calls it only for non-null
        // nodes.
        return List.of("edit", "editfolder").contains(node.getType());
    }

    public boolean getIsFavorite() {
        boolean result = false;
        // True only in edit mode, with a current node whose type equals the edit favorite type.
        if( getIsEdit() ) {
            ITreeNodeData node = getCoreEditController().getCurrentNode();
            if( node != null ) {
                result = node.getType().equals(TreeDefaults.EDIT_FAVORITE_TYPE);
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean getIsFavorite(ITreeNodeData node) {
        boolean result = false;
        // Checks the global edit mode via getIsEdit(), not the type of the passed node, before
        // comparing that node's type.
        if( getIsEdit() ) {
            if( node != null ) {
                result = node.getType().equals(TreeDefaults.EDIT_FAVORITE_TYPE);
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean getIsEdit() {
        // Delegates to the controller's mount-or-edit flag, which gates the folder, favorite,
        // document and root checks.
        return getCoreEditController().getIsMountOrEdit();
    }

    public String[] getKeywords() {
        String act = getAction();
        // During create the keywords come from the request's keywordsFields parameters and may be
        // null. Otherwise they come from the controller's list, with null or empty becoming an
        // empty array.
        if( act != null && act.startsWith("create") ) {
            return getParams("keywordsFields");
        }
        String[] words = getCoreEditController().getKeywordList();
        if( words != null && words.length > 0 ) {
            return words;
        }
        return new String[] {};
    }

    public String getActionValue() {
        String act = getAction();
        // A blank action is shown as "create", so new forms default to creation.
        return StringUtil.isNullOrEmpty(act) ? "create" : act;
    }

    private String[] getParams(String string) {
        return (( Controller ) getCoreEditController()).getParamArray(string);
    }

    public String[] getKeywordsWithDefault() {
        String[] words = getKeywords();
        if( words != null && words.length > 0 ) {
            return words;
        }
        // When no keywords exist, this returns a single element holding the configured placeholder
        // text.
        return new String[] {emptyKeyWords()};
    }

    public boolean getIsDisplayableDocument() {
        // Anything that is not an edit document (folders, favorites, outside edit mode) counts as
        // displayable. Documents are displayable only when their docID ends in a configured
        // extension, or in .html, .htm, .pdf or .txt when none is configured.
        if( !getIsEditDocument() ) {
            return true;
        }
        boolean result = false;

        ITreeNodeData node = getCoreEditController().getCurrentNode();
        if( node != null ) {
            String[] displayableExtensions = getConfiguration().getStringArray("com.seldetia.solrbrowser.view.edit.CoreEditBB.displayableExtension");
            if( displayableExtensions == null || displayableExtensions.length == 0 ) {
                displayableExtensions = new String[] {".html",".htm",".pdf",".txt"};
            }
            result = doesTermEndWith(node.getDocID(), displayableExtensions);
        }

        return result;
    }

    private boolean doesTermEndWith(String term, String... suffix) {
        // A null term or suffix array gives false; the comparison is a case-sensitive endsWith
        // over each suffix in turn.
        if( term == null || suffix == null ) {
            return false;
        }

        for( String suf : suffix ) {
            if( term.endsWith(suf) ) {
                return true;
            }
        }

        return false;
    }

    public String printKeyWords() {
        // Joins the keywords with ", ". Example: {"a","b"} gives "a, b", and an empty array gives
        // an empty string rather than the placeholder.
        String[] words = getKeywords();
        if( null == words ) {
            return emptyKeyWords();
        }
        String result = "";
        boolean print = false;
        for( String word : words ) {
            if( print ) {
                result += ", ";
            }
            result += word;
            print = true;
        }
        return result;
    }

    private String emptyKeyWords() {
        // Falls back to "no keywords available" when the configuration has no entry.
        return getConfiguration().getString("jspf.info.keywords.empty", "no keywords available");
    }

    public String getAuthor() {
        // Reads the author from the resource controller's metadata; fetchParamMap may also call
        // this to fill the author entry.
        String author = getResourceController().getMeta("author");
        return StringUtil.isNullOrEmpty(author, true) ? "" : author;
    }

    public String getDate() {
        String date = getResourceController().getMeta("date");
        return StringUtil.isNullOrEmpty(date, true) ? "" : date;
    }

    public String getUpdated() {
        Controller ctrl = ( Controller ) getCoreEditController();
        // The metadata field that holds the update date is configurable under the controller's
        // property prefix.
        String updatedField = getConfiguration().getStringEntry(ctrl.getPropertyPrefix(),
                PropertieEntry.CORE_EDIT_CONTROLLER_UPDATED_FIELD);
        String date = getResourceController().getMeta(updatedField);
        return StringUtil.isNullOrEmpty(date, true) ? "" : date;
    }

    public Date getDateObject(String date) {
        // The pattern matches the output of java.util.Date.toString(), so dates stored in that
        // form can be parsed back.
        return DateUtil.getDate(date, "EEE MMM dd HH:mm:ss z yyyy");
    }

    // ##### CONTROLLER #####

    public IResourceController3 getResourceController() {
        return resourceController;
    }

    public void setResourceController(IResourceController3 resourceController) {
        this.resourceController = resourceController;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Handles a plain GET that asks to release a lock. It finds the editBB bean for the
        // request and, when the unlock parameter parses to true, unlocks the current alias chain
        // for the current user. It writes no response body.
        CoreEditBB bb = ( CoreEditBB ) JSFUtil.findBean("editBB", req, resp, true);
        if( bb != null ) {
            String sUnlock = ((Controller)bb.coreEditController).getParam("unlock");
            if (!StringUtil.isNullOrEmpty(sUnlock, true)) {
                // A value that cannot be parsed falls back to false, so nothing is unlocked.
                boolean unlock = StringUtil.getBoolean(sUnlock, false);
                if( unlock && bb.coreEditController.unlock(
                        bb.getCoreEditController().getAuthController().getCurrentUser(), bb.getCurrentAliasChain()) ) {
                    LOGGER.info(bb.getCoreEditController().getAuthController().getCurrentUser().getUserDisplayName() + " is now unlocked!");
                }
            }
        }
    }

    public String getEditLabel() {
        // Returns the configured title of the first mount whose root alias occurs anywhere in the
        // current chain (a substring match). With no match, no chain or no title entry, the label
        // is "Sammelmappe".
        List<String> mounts = getEditTree().getMounts();
        String currentChain = getCurrentAliasChain();
        Controller ctrl = ( Controller ) getCoreEditController();
        if( !StringUtil.isNullOrEmpty(currentChain, true) ) {
            for( String mount : mounts ) {
                if( currentChain
                        .contains(ctrl.getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + mount + ".ROOTALIAS")) ) {
                    return ctrl.getConfiguration().getString("com.seldetia.solrbrowser.dataaccess.multisrctree." + mount + ".TITLE", "Sammelmappe");
                }
            }
        }
        return "Sammelmappe";
    }

    public List<ITreeNodeData> getEditFolders() {
        return getEditFolders(false);
    }

    public List<ITreeNodeData> getEditFolders(boolean withRoot) {
        return getCoreEditController().getEditFolders(withRoot);
    }

    public List<ViewOptionItem> getTargetFolders() {
        return coreEditController.getTargetFolders();
    }

    public String getType() {
        ITreeNodeData node = getCoreEditController().getCurrentNode();
        if( node != null ) {
            return node.getType();
        }
        // An empty type instead of null when there is no current node.
        return("");
    }

    public int getLevel() {
        ITreeNodeData node = getCoreEditController().getCurrentNode();
        if( node != null ) {
            return node.getLevel();
        }
        // -1 marks "no current node", because real levels start at 0.
        return -1;
    }
    
    public boolean getIsAllowed(ITreeNodeData node, final String action) {
        return coreEditController.getIsAllowed(node, action);
    }
    
    public boolean getIsAllowed(final String action) {
        return coreEditController.getIsAllowed(action);
    }
    
    public String getRedirectTo() {
        // Read-once: the stored redirect is returned and cleared, so a later render does not
        // redirect again.
        String red = redirectTo;
        redirectTo = "";
        return red;
    }
    public long getValidFileSize() {
        // The same limit isValidFile uses; uploads must be strictly smaller.
        return getCoreEditController().getValidFileSize();
    }
    public String getValidFileExtensions() {
        Set<String> exts = getCoreEditController().getValidFileExtensions();
        String[] arr = exts.toArray(new String[exts.size()]);
        // The allowed extensions joined with commas, for display or for a client-side accept list.
        return StringUtil.mkString(arr, ",");
    }
    public Boolean getIsSelected(ViewOptionItem item) {
        boolean isSelected = false;
        // An option is selected only when its value equals the current alias chain exactly; with
        // no current chain nothing is selected.
        String currentAliasChain = getCurrentAliasChain();
        if(currentAliasChain!=null) {
            //alias chain matches?
            if(item.getValue().equals(currentAliasChain)) {
                isSelected = true;
            }
        }
        return isSelected;
    }

    public List<ITreeNodeData> getUserMaps() {
        return getCoreEditController().getUserTopLevelFolders();
    }

    public List<ITreeNodeData> getUserTopFolder(String parentAliasChain) {
        // Keeps the edit folders (without the root) that sit exactly one level below the
        // configured start level and have the given parent chain. Example: start level 1 keeps
        // level-2 folders.
        int level = getConfiguration()
                .getIntEntry(((CoreEditControllerImpl) getCoreEditController()).getPropertyPrefix(), PropertieEntry.EDIT_START_LEVEL) + 1;
        return getCoreEditController().getEditFolders(false).stream().filter((item) -> (item.getLevel() == level && item.getParentAliasChain().contentEquals(parentAliasChain))).collect(Collectors.toList());
    }

    /**
     * Checks whether a subAlias parameter is given.
     *
     * @return hasSubAlias ?
     */
    public boolean hasSubAlias() {
        return !StringUtil.isNullOrEmpty(getSubAlias());
    }

    public String getSubAlias() {
        return getParam("subAlias");
    }

    /**
     * Does return the number of folders which are in the node with the given alias.
     *
     * @return number
     */
    public String getFoldersInStr(String alias) {
        long count = getFoldersIn(alias);
        return count < 0 ? "n/A" : String.valueOf(count);
    }

    /**
     * Does return the number of documents which are in the node with the given alias.
     *
     * @return number
     */
    public String getDocumentsInStr(String alias) {
        long count = getDocumentsIn(alias);
        return count < 0 ? "n/A" : String.valueOf(count);
    }

    public long getFoldersIn(String alias) {
        // Counts the children of the alias with getIsFolder; getDocumentsIn counts the remaining
        // children, so for the same alias the two sum to the child count.
        return getChildrenOf(alias).stream().filter((item) -> getIsFolder(item))
                .count();
    }

    public long getDocumentsIn(String alias) {
        return getChildrenOf(alias).stream().filter((item) -> !getIsFolder(item))
                .count();
    }

    public String printDateFormatted(TreeNodeData node) {
        // Reads the date metadata of the node's own document and shows "n/A" when it is empty.
        String date = getResourceController().getMeta("date", node.getDocID());
        return StringUtil.isNullOrEmpty(date) ? "n/A" : date;
    }

    public boolean getIsOpenFolder(ITreeNodeData data) {
        // A folder is open only when both openAlias and subAlias are present and the folder's
        // alias equals openAlias.
        String openAlias = getParam("openAlias");
        if( StringUtil.isNullOrEmpty(openAlias) ) {
            return false;
        }
        return !StringUtil.isNullOrEmpty(getSubAlias()) && data.getAlias().contentEquals(openAlias);
    }

    public String getSource() {
        // An empty edit_source parameter is reported as null.
        String src = getParam("edit_source");
        if( StringUtil.isNullOrEmpty(src) ) {
            return null;
        }
        return src;
    }
    
    public String getPropertyPrefix() {
        // Defaults to the runtime class's canonical name, so a subclass reads its configuration
        // under its own name.
        if (propertyPrefix == null) {
            propertyPrefix = this.getClass().getCanonicalName();
        }
        return propertyPrefix;
    }

}
