/*
 * Copies authentication details onto a user's auth-info map. The details are grouped first by
 * value type and then by detail name. apply walks the outer map's type keys and passes each inner
 * map to the matching apply method. That method resolves each name to its key type, converts or
 * casts the value, and stores it through the user's auth infos. The user is modified in place and
 * returned as the same instance.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.AuthInfoType;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.EditableAuthInfoMap;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AuthInfoFactory {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthInfoFactory.class);

	private AuthInfoFactory() {
    }

    public static User apply(final User user, final Map<AuthInfoType, Map<String,Object>> details) {

    	// A null inner map under a type key would fail inside the apply method, since each one
    	// iterates its map directly.
    	for(AuthInfoType type: details.keySet()) {
    		
    		// Each continue leaves the switch and moves to the next type key; types without a case
    		// are skipped.
    		switch(type) {
	    		case STRING:
	    			applyString(user, details.get(type));
	    			continue;
	    		case BOOL:
	    			applyBool(user, details.get(type));
	    			continue;
	    		case DATE:
	    			applyDate(user, details.get(type));
	    			continue;
	    		case STRINGLIST:
	    			applyStringList(user, details.get(type));
	    			continue;
	    		case INT:
	    			applyInt(user, details.get(type));
	    			continue;
	    		default:
	    			continue;
    		}
    		
    	}

        return user;
    }

	/**
	 * Each apply method casts the user's auth infos to EditableAuthInfoMap, so a user whose map is
	 * not of that type causes a ClassCastException.
	 */
	private static void applyString(User user, Map<String, Object> stringDetails) {
		for (Map.Entry<String, Object> detail : stringDetails.entrySet()) {
    		StringAuthInfo key = StringAuthInfo.valueOf(detail.getKey());
    		if (key != null) {
    			// String.valueOf turns a null value into the text "null" instead of failing.
    			final String detailString = String.valueOf(detail.getValue());
    			LOGGER.debug("setting string authInfo, key: " + key.name() + ", value: " + detailString);
    			((EditableAuthInfoMap) user.getAuthInfos()).set(key, detailString);
    		}

    	}
	}

	private static void applyBool(User user, Map<String, Object> boolDetails) {
		for (Map.Entry<String, Object> detail : boolDetails.entrySet()) {
    		BoolAuthInfo key = BoolAuthInfo.valueOf(detail.getKey());
    		if (key != null) {
    			// Only text equal to "true", ignoring case, gives true; anything else, including a
    			// null value, gives false.
    			boolean booleanResult = Boolean.parseBoolean(String.valueOf(detail.getValue()));
    			LOGGER.debug("setting boolean authInfo, key: " + key.name() + ", value: " + booleanResult);
    			((EditableAuthInfoMap) user.getAuthInfos()).set(key, booleanResult);
    		}

    	}
	}

	private static void applyStringList(User user, Map<String, Object> stringListDetails) {
		for (Map.Entry<String, Object> detail : stringListDetails.entrySet()) {
    		StringListAuthInfo key = StringListAuthInfo.valueOf(detail.getKey());
    		if (key != null) {
    			// The cast is unchecked: elements are not verified as strings here, only when they
    			// are later read.
    			@SuppressWarnings("unchecked")
				List<String> listDetail = (List<String>) detail.getValue();
    			LOGGER.debug("setting boolean authInfo, key: " + key.name() + ", value: " + listDetail);
    			((EditableAuthInfoMap) user.getAuthInfos()).set(key, listDetail);
    		}

    	}
	}

	private static void applyDate(User user, Map<String, Object> dateDetails) {
		for (Map.Entry<String, Object> detail : dateDetails.entrySet()) {
    		DateAuthInfo key = DateAuthInfo.valueOf(detail.getKey());
    		if (key != null) {
    			// A non-Date value throws ClassCastException; null passes the cast and is stored
    			// as null.
    			Date detailDate = (Date) detail.getValue();
    			LOGGER.debug("setting string authInfo, key: " + key.name() + ", value: " + detailDate);
    			((EditableAuthInfoMap) user.getAuthInfos()).set(key, detailDate);
    		}

    	}
	}

	private static void applyInt(User user, Map<String, Object> intDetails) {
		for (Map.Entry<String, Object> detail : intDetails.entrySet()) {
    		IntAuthInfo key = IntAuthInfo.valueOf(detail.getKey());
    		if (key != null) {
    			// Non-numeric text throws NumberFormatException; for example "42" gives 42, but
    			// "4.2" or a null value fails.
    			final int detailInt = Integer.parseInt(String.valueOf(detail.getValue()));
    			LOGGER.debug("setting string authInfo, key: " + key.name() + ", value: " + detailInt);
    			((EditableAuthInfoMap) user.getAuthInfos()).set(key, detailInt);
    		}

    	}
	}

}
