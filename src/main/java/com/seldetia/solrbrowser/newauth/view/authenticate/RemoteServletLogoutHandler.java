/*
 * Tells a remote storage service over HTTP that a user has logged out, so the entry held there
 * under the user's auth id is dropped as well. onLogout filters by reason and by whether the user
 * carries an AUTH_ID, then logoutUserFromStorage sends a GET with action=logout and the id and
 * reads the reply. The storage address comes from the configuration read through the model facade,
 * which must be set before the first qualifying logout.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.IStorageHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class RemoteServletLogoutHandler implements ILogoutHandler
{
    private IStorageHandler<User, ITimed<User>> storageHandler = null;
    private IModelFacadeRead    modelFacade;
    private String              remoteStorageAddress;
    private String              propertyPrefix = RemoteServletLogoutHandler.class.getSimpleName();

    @Override
    public void onLogout(User loggedOutUser, LogoutReason reason)
    {
        // A logout caused by a new login is skipped entirely, and every other reason goes on. A
        // null reason throws here.
        if(!reason.equals(LogoutReason.NEW_LOGIN))
        {
            if (remoteStorageAddress == null)
            {
                // The address is read lazily on the first qualifying logout and kept for the
                // object's lifetime. It is looked up even when the user then turns out to have no
                // auth id.
                remoteStorageAddress = modelFacade.getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.AUTH_REMOTE_STORAGE_ADDRESS);
            }
            
            // Users who never got an auth id have nothing stored remotely, so no request is sent.
            if(!loggedOutUser.getAuthInfos().contains(IntAuthInfo.AUTH_ID))
            {
                return;
            }
            logoutUserFromStorage(loggedOutUser);
        }
        
    }
    
    private String logoutUserFromStorage(User user)
    {
        BufferedReader in = null;
        StringBuffer response = new StringBuffer();
        try
        {
            int authId = user.getAuthInfos().get(IntAuthInfo.AUTH_ID);
            // For auth id 42 the request target is the configured address followed by
            // ?action=logout&authId=42, so the address is expected to carry no query string of its
            // own.
            URL remoteStorage = new URL(remoteStorageAddress + "?action=logout&authId=" + authId);
            URLConnection yc = remoteStorage.openConnection();
            in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
            String inputLine;
            // Lines are joined without their line breaks.
            while ((inputLine = in.readLine()) != null)
            {
                response.append(inputLine);
            }
            
        }
        catch (IOException e)
        {
            // A failed request is only printed, not thrown, so the method returns what was read so
            // far, possibly an empty string.
            e.printStackTrace();
        }
        finally
        {
            // in stays null when opening the connection or its stream failed, and then there is
            // nothing to close.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
        }
        return response.toString();
    }

    public IStorageHandler<User, ITimed<User>> getStorageHandler()
    {
        return storageHandler;
    }

    public void setStorageHandler(IStorageHandler<User, ITimed<User>> storageHandler)
    {
        this.storageHandler = storageHandler;
    }

    public IModelFacadeRead getModelFacade()
    {
        return modelFacade;
    }

    public void setModelFacade(IModelFacadeRead modelFacade)
    {
        this.modelFacade = modelFacade;
    }

}
