/*
 * Asks a remote servlet whether a user holding an AUTH_ID is still known. It requests the
 * configured address with action=ping and the id, and accepts the user only when the JSON reply
 * has a "status" equal to AuthServletStatus.OK. Users without an AUTH_ID pass unchanged, so the
 * check applies only to users carrying one. Unless a setter already supplied the address, it is
 * read from configuration through the model facade on first use. Read and parse errors are printed
 * and end in a denial rather than an exception, and no message is added to the list.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.validator;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthValidator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringMapAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.AuthServletStatus;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteServletValidator implements IAuthValidator {

    /**
     * Cached after the first lookup and never reread from configuration. A later configuration
     * change needs setRemoteStorageAddress or a new instance.
     */
    private String remoteStorageAddress;
    private IModelFacadeRead modelFacade;

    /**
     * Defaults to "RemoteServletValidator". Changing it before the first validate changes which
     * configuration key the address is read from.
     */
    private String propertyPrefix = RemoteServletValidator.class.getSimpleName();

    @Override
    public boolean validate(User user, AuthMessageList authMessageList) {

        // Init remote path
        if (remoteStorageAddress == null) {
            // modelFacade must be set before the first call, unless the address was set directly.
            remoteStorageAddress = modelFacade.getConfiguration()
                    .getStringEntry(propertyPrefix, PropertieEntry.AUTH_REMOTE_STORAGE_ADDRESS);
        }

        String response = null;
        // If User exists ping USER
        if (user.getAuthInfos().contains(IntAuthInfo.AUTH_ID)) {

            // pingUser never returns null. After a connection or read failure it returns whatever
            // was read so far, often an empty string.
            response = pingUser(user, authMessageList);
            // handle response
            try {
                // An empty or partial reply is not valid JSON, so the constructor throws
                // JSONException and the user is denied. A reply without "status" makes getString
                // throw and ends the same way.
                JSONObject json = new JSONObject(response.toString());

                // Any other status text denies the user, including one that differs from
                // AuthServletStatus.OK.toString() only in case.
                if (AuthServletStatus.OK.toString().equals(json.getString("status"))) {
                    return true; // User validated
                } else {
                    return false; // deny user, because of unknown status
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        } else { // If no user exists then return to main validation chain
            // Users without an AUTH_ID are left for the other validators to judge.
            return true;
        }
    }

    /**
     * Pings the remote storage for the user
     *
     * @return the server response as read
     */
    private String pingUser(User user, AuthMessageList messages) {

        BufferedReader in = null;
        StringBuffer response = new StringBuffer();

        // Request
        try {
            // Unboxed to int and inserted into the query as decimal text.
            int authId = user.getAuthInfos().get(IntAuthInfo.AUTH_ID);
            // The address must not already carry a query string, because "?action=ping" is
            // appended as is.
            URL remoteStorage = new URL(this.remoteStorageAddress + "?action=ping&authId=" + authId);

            URLConnection yc = remoteStorage.openConnection();
            in = new BufferedReader(
                    new InputStreamReader(
                            yc.getInputStream()
                    )
            );

            // Response
            String inputLine;
            // Lines are joined without their line breaks, which JSON parsing tolerates.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // in is still null when the URL or the connection failed before the reader was
            // created.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    /**
     * Build USER from JSON
     * Unused method
     */
    private User buildUserFromJSON(JSONObject json, AuthMessageList messages) {
        User user = null;
        // get userdata from json
        try {
            String jsonUserdata = json.getString("userdata");

            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

            SimpleModule simpleModule = new SimpleModule();
            simpleModule.addKeyDeserializer(Enum.class, new AuthInfoEnumDeserializer());
            mapper.registerModule(simpleModule);

            user = mapper.readValue(jsonUserdata, UserImpl.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {

            e.printStackTrace();
        } catch (JsonMappingException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return user;
    }


    public String getRemoteStorageAddress() {
        return remoteStorageAddress;
    }

    /**
     * Setting the address before validate skips the configuration lookup.
     */
    public void setRemoteStorageAddress(String remoteStorageAddress) {
        this.remoteStorageAddress = remoteStorageAddress;
    }

    public IModelFacadeRead getModelFacade() {
        return modelFacade;
    }

    /**
     * Needed for the lazy address lookup.
     */
    public void setModelFacade(IModelFacadeRead modelFacade) {
        this.modelFacade = modelFacade;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    private class AuthInfoEnumDeserializer extends KeyDeserializer
    {
        public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException,
                JsonProcessingException {
            // Try to resolve the type
            String key_upper = key.toUpperCase();
            for (StringAuthInfo val : StringAuthInfo.values()) {
                if (val.name().equals(key_upper))
                    return StringAuthInfo.valueOf(key_upper);
            }
            for (IntAuthInfo val : IntAuthInfo.values()) {
                if (val.name().equals(key_upper))
                    return IntAuthInfo.valueOf(key_upper);
            }
            for (StringListAuthInfo val : StringListAuthInfo.values()) {
                if (val.name().equals(key_upper))
                    return StringListAuthInfo.valueOf(key_upper);
            }
            for (StringMapAuthInfo val : StringMapAuthInfo.values()) {
                if (val.name().equals(key_upper))
                    return StringMapAuthInfo.valueOf(key_upper);
            }
            for (BoolAuthInfo val : BoolAuthInfo.values()) {
                if (val.name().equals(key_upper))
                    return BoolAuthInfo.valueOf(key_upper);
            }

            return null;
        }
    }
}
