/*
 * Contract for creating, deleting and locking documents during editing, and for exposing the edit
 * state and permission checks that edit pages need. Implementations are wired through paired
 * setters and getters with a lock manager, a tree editor, two further edit backends and an auth
 * controller. Besides the document operations, it reports the node being edited, the keyword
 * choices, the folders and top-level folders the current user may edit or target, and upload
 * limits on file size and extensions.
 */
package com.seldetia.solrbrowser.control.edit;

import com.seldetia.solrbrowser.dataaccess.edit.IDDBEdit;
import com.seldetia.solrbrowser.dataaccess.edit.IFTSEdit;
import com.seldetia.solrbrowser.dataaccess.edit.ILockManager;
import com.seldetia.solrbrowser.dataaccess.edit.ITreeEdit;
import com.seldetia.solrbrowser.dataaccess.edit.LockException;
import com.seldetia.solrbrowser.model.option.ViewOptionItem;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ICoreEditController {

    boolean createDocument(Map<String, String[]> fieldMap);

    boolean createDocument(Map<String, String[]> fieldMap, String docId, String alias);

    boolean deleteDocument(String docId);

    boolean deleteDocument(String docId, boolean parentOnly);

    void setLockManager(ILockManager lockManager);

    ILockManager getLockManager();

    void setTreeEdit(ITreeEdit treeEdit);

    ITreeEdit getTreeEdit();
    
    void setDDBEdit(IDDBEdit ddbEdit);

    IDDBEdit getDDBEdit();
    
    void setFTSEdit(IFTSEdit ftsEdit);

    IFTSEdit getFTSEdit();
    
    void setAuthController(IAuthController authController);

    IAuthController getAuthController();

    /**
     * lock can throw LockException, while unlock reports failure only through its boolean result.
     */
    boolean lock(User user, String docId) throws LockException;

    boolean unlock(User user, String docId);

    /**
     * 
     * @return the InputStream of an uploaded file
     */
    InputStream getInputStream();

    void setInputStream(InputStream inputStream);

    String getEditMode();

    ITreeNodeData getCurrentNode();

    String[] getKeywordList();

    /**
     * 
     * Indicates that a mount root or a normal doc parent is currently edited
     */
    boolean getIsMountOrEdit();

    /**
     * Returns all folders that are edit able for the current user
     */
    List<ITreeNodeData> getEditFolders(boolean showEmptyTree);

    List<ViewOptionItem> getTargetFolders();
    
    String getMountTitle(String alias);

    /**
     * Permission checks for an action, either unscoped or scoped to an alias or a tree node.
     */
    boolean getIsAllowed(String action);

    boolean getIsAllowed(String alias, String action);

    boolean getIsAllowed(ITreeNodeData node, String action);

    long getValidFileSize();

    Set<String> getValidFileExtensions();
    
    /**
     * 
     * @return user allowed top level folders
     */
    List<ITreeNodeData> getUserTopLevelFolders();
}
