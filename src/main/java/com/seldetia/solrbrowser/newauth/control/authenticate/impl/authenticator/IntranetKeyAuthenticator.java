/*
 * Authenticates through an installed license key rather than user credentials. When the injected
 * key info resolver reports a nonzero license count, the default user is returned carrying that
 * count and, if known, the license expiry date. Otherwise an INVALID_LICCODE error message is
 * added to the list and null is returned. The resolver must be set through setKeyInfoResolver
 * before authenticate is called.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.solrbrowser.newauth.control.authenticate.impl.util.IntranetKeyInfoResolver;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.util.impl.UserMessage;

import java.util.Date;

/**
 * Auth Provider für die Intranet-Lizenz:
 * Auth erfolgt, wenn ein Lizensierungsschlüssel eingetragen wurde. 
 */
public class IntranetKeyAuthenticator extends TextFileAuthenticator
{
	// config entries
	private static final String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.intranet.";
	/**
	 * Appended to the property prefix, this gives by default the key
	 * com.seldetia.solrbrowser.intranet.MSG_NO_KEY for the no-key message.
	 */
	private static final String PROPERTY_POSTFIX_MSG_NO_KEY = "MSG_NO_KEY";
	 
	// Injections
	private IntranetKeyInfoResolver keyInfoResolver = null; 
	  
   // =============================================================================================
   // Konstruktor
   // =============================================================================================
   public IntranetKeyAuthenticator ()
   {
   		super();
      // setze defaults
      setPropertyPrefix(PROPERTY_PREFIX_DEFAULT);
   }
   
   public void setKeyInfoResolver (	IntranetKeyInfoResolver keyInfoResolver)
   {
   	this.keyInfoResolver = keyInfoResolver;
   }
	  
   // =============================================================================================
   // Hauptroutine: liefert den Default-User, wenn Lizenzen vorhanden sind,
   // mit Lizenzanzahl und Ablaufdatum
   // =============================================================================================
	public User authenticate(AuthMessageList authMessageList)
	{
   	// anzahl der Lizenzen 
      int licCount = keyInfoResolver.getLicCount();
      // Only a count of exactly zero is rejected; the message text comes from configuration, with
      // a German fallback.
      if (licCount == 0)
      {
      	// es wurde kein gültieger Lizenzcode eingegeben
      	String msg = getConfiguration().getString(getPropertyPrefix() + PROPERTY_POSTFIX_MSG_NO_KEY, "Es wurde noch kein Freischaltcode eingegeben.");
      	
         // The caller learns the reason only through authMessageList, since the null return alone
         // does not say why.
         authMessageList.add (new AuthMessage (msg, UserMessage.Severity.ERROR, AuthMessageIssue.INVALID_LICCODE));
      	return null;
      }

      // erfrage Auth-User
      EditableUser user = getDefaultUser ();
       
      // setze Lizenzanzahl und Ablaufdatum
      user.getAuthInfos().set(IntAuthInfo.LICENSECOUNT, licCount);
      Date expireDate = keyInfoResolver.getExpireDate();
      // If the resolver has no expiry date, no EXPIREDATE is set on the user.
      if (expireDate != null)
      	user.getAuthInfos().set(DateAuthInfo.EXPIREDATE, expireDate);
      
      return user;
   }
}
