/*
 * Authenticates a request by the client IP sent, encrypted, in the clientIp parameter, using the
 * SQL authenticator's user data provider for the lookup. authenticate reads the parameters,
 * decrypts the IP through the injected ParamCypherController, drops addresses matching the
 * private-range pattern, then looks up each remaining IP and builds a user from the first result,
 * marked with IP_USER. The enhancer must be set before authenticate runs with a clientIp
 * parameter. An iplogin value of "false" or a missing clientIp yields null.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.model.IParamRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.ParamCypherController;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class IPSQLAuthenticator extends SQLAuthenticator{

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(IPTextFileAuthenticator.class);
	
	private IEnvironmentProvider envProvider = null;
	
	private ParamCypherController enhancer;
	
	
	/**
	 * Authenticates the user by the encrypted client IP parameter; private IPs are ignored.
	 */
	@Override
    public User authenticate(AuthMessageList authMessageList) {
	    
        // retrieve Param object
        IParamRead paramRead = getParamRead();
        
        // An explicit iplogin=false turns IP login off for this request before any decryption is
        // tried.
        if (paramRead != null && "false".equals(paramRead.getParam("iplogin"))) {
            return null;
        }

        List<String> clientIPs = null;
        
        // A null or empty clientIp ends here, so the else branch always has a value to decrypt.
        if (paramRead == null || paramRead.getParam("clientIp") == null || "".equals(paramRead.getParam("clientIp"))) {
            LOGGER.warn("Cannot perform ip authentication, got no client IPs!");
            return null;
        }
        else {
            
        	clientIPs = new ArrayList<String>();
            Pattern privateIPPattern = Pattern.compile("(^127\\.0\\.0\\.1)|(^10\\.)|(^172\\.1[6-9]\\.)|(^172\\.2[0-9]\\.)|(^172\\.3[0-1]\\.)|(^192\\.168\\.)"); 
        	try {
				// On a block-size or padding error nothing is added, so the size check below
				// returns null.
				String clientIPString = enhancer.decypherParam(paramRead.getParam("clientIp"));
                if(!privateIPPattern.matcher(clientIPString).find()) {
                	clientIPs.add(clientIPString);
                }
				
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
        	
            
        }
        
        // clientIPs holds at most one entry here, so this branch runs only for one decrypted,
        // non-private IP.
        if ( clientIPs != null && clientIPs.size() >= 1) {

            List<IUserData> users = null;
      
            users = findIpEntry(clientIPs);
            if (users == null || users.isEmpty()) {
                return null;
            }
            User user = createUserFromUserData(users.get(0));
            // A non-null user gets IP_USER set to true; the cast requires createUserFromUserData
            // to return a UserImpl.
            if (user != null) {
				((UserImpl)user).getAuthInfos().set(
				        BoolAuthInfo.IP_USER, true);
            }
            return user;
        } else {
            LOGGER.warn("Cannot perform ip authentication, got no client IPs!");
            return null;
        }
        
    }

    /**
     * find userData for each of the given client ips.
     * 
     * @param clientIPs
     *            IPs to look for
     * 
     * @return the user data found per IP, or null if no IPs were given
     */
    private List<IUserData> findIpEntry(List<String> clientIPs) {

        if (clientIPs == null || clientIPs.size() < 1) {
            LOGGER.error("empty parameters");
            return null;
        }

        // One lookup per IP in input order, so result positions match clientIPs positions.
        List<IUserData> users = new ArrayList<IUserData>();
        for (String ip : clientIPs) {
        
        	users.add(getUserDataProvider().getUserDataByIP(ip));
        }
        
        return users;
    } // end findIpEntry

  
	public IEnvironmentProvider getEnvProvider() {
		return envProvider;
	}

	public void setEnvProvider(IEnvironmentProvider envProvider) {
		this.envProvider = envProvider;
	}

	/**
	 * The override keeps the enhancer in this class's own field, which authenticate reads
	 * directly.
	 */
	@Override
	public ParamCypherController getEnhancer() {
		return enhancer;
	}

	@Override
	public void setEnhancer(ParamCypherController enhancer) {
		this.enhancer = enhancer;
	}

}
