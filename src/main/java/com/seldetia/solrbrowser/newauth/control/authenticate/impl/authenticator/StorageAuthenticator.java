/*
 * Restores a previously stored user by looking up the authId request parameter in the storage
 * handler, and marks that user as restored. Both collaborators are injected through the setters
 * and must be set before authenticate is called. Null is returned when the parameter is absent,
 * when nothing is stored under it, or when the stored entry holds no user.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticator;
import com.seldetia.solrbrowser.newauth.control.authenticate.IStorageHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.EditableAuthInfoMap;

public class StorageAuthenticator implements IAuthenticator {
    private IModelFacadeRead modelFacade;
    /**
     * Looked up by the authId parameter value; each entry wraps a user that getValue returns.
     */
    private IStorageHandler<User, ITimed<User>> storageHandler;

    @Override
    public User authenticate(AuthMessageList authMessageList) {
        User user = null;
        if (modelFacade.getParam("authId") != null) {
            final ITimed<User> stored = storageHandler.getFromStorage(modelFacade.getParam("authId"));
            if (stored != null) {
                user = stored.getValue();
                if (user != null) {
                    // The RESTORED flag is set through whichever editable view exists: the user
                    // itself if it is an EditableUser, otherwise its auth-info map if that map is
                    // editable. If neither is editable, the user is returned without the flag.
                    if (user instanceof EditableUser) {
                        ((EditableUser) user).getAuthInfos().set(BoolAuthInfo.RESTORED, true);
                    }
                    else if (user.getAuthInfos() instanceof EditableAuthInfoMap) {
                        ((EditableAuthInfoMap) user.getAuthInfos()).set(BoolAuthInfo.RESTORED, true);
                    }
                }
            }
        }
        return user;
    }

    public IModelFacadeRead getModelFacade() {
        return modelFacade;
    }

    public void setModelFacade(IModelFacadeRead modelFacade) {
        this.modelFacade = modelFacade;
    }

    public IStorageHandler<User, ITimed<User>> getStorageHandler() {
        return storageHandler;
    }

    public void setStorageHandler(IStorageHandler<User, ITimed<User>> storageHandler) {
        this.storageHandler = storageHandler;
    }

}
