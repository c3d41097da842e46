/*
 * Reads licence data from an INI file whose path comes from configuration. It decodes the
 * SITE/sec.PIN value with SHIAESUtil and reads fields from fixed positions in the result: the
 * first ten characters hold the app id, characters 10–11 the count, and characters 12–15 the
 * expiry time. Count and expiry are returned only when the configured app id is a prefix of the
 * decoded app id. Each getter re-reads and decodes the file, and getLicCount and getExpireDate
 * each do so twice.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.util;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.IIntValueResolver;
import com.seldetia.solrbrowser.util.impl.SHIAESUtil;
import com.seldetia.solrbrowser.util.impl.SHIINIFile;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Date;

public class IntranetKeyInfoResolver implements IIntValueResolver
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(IntranetKeyInfoResolver.class);
	
	private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.intranet.";
	private static final String PROPERTY_POSTFIX_USERS_CODE_PATH = "KEYCODE_FILEPATH";
	private static final String PROPERTY_POSTFIX_KEYCODE_APPID = "KEYCODE_APPID";
	
	private IConfigurationServiceProvider config;
	
	public IntranetKeyInfoResolver()
	{
		this.config = null;
	}
	
	public void setConfig(IConfigurationServiceProvider config)
	{
		this.config = config;
	}
	
	/**
	 * Returns the whole pin if it is shorter than ten characters, without trimming; otherwise it
	 * returns the first ten characters, trimmed.
	 */
	public String getLicAppId()
	{
		String decodedPin = getDecodedPin();
		if (decodedPin.length() < 10)
		{
			return decodedPin;
		}
		return decodedPin.substring(0, 10).trim(); 
	}
	
	/**
	 * Returns "" when the configured file does not exist.
	 */
	public String getDecodedPin()
	{
		String sWebMod = config.getString(PROPERTY_PREFIX + PROPERTY_POSTFIX_USERS_CODE_PATH);
		if (!FileUtil.exists(sWebMod))
		{
			return "";
		}
		SHIINIFile iniFile = new SHIINIFile(sWebMod);
		String encodedPin = StringUtil.getStringInstance(iniFile.getStringProperty("SITE", "sec.PIN"));
		String decodedPin = SHIAESUtil.decode(encodedPin, false);
		decodedPin = StringUtil.getStringInstance(decodedPin);		
		return decodedPin;
	}


	/**
	 * Uses the intranet KEYCODE_APPID, falling back to global.APP.ID. It is true only when this id
	 * is a prefix of the decoded app id: "AB" against "ABCD" gives true, and "ABCDE" against
	 * "ABCD" gives false.
	 */
	private boolean isValidAppIdInKey()
	{
		String licAppId = getLicAppId();
		if (StringUtil.isNullOrEmpty(licAppId))
		{
			return false;
		}
		String appId = config.getString(PROPERTY_PREFIX + PROPERTY_POSTFIX_KEYCODE_APPID);
		if (StringUtil.isNullOrEmpty(appId))
		{
			appId = config.getString("global.APP.ID");
			if (StringUtil.isNullOrEmpty(appId))
			{
				LOGGER.error("no app id");
				return false;
			}
		}
		if (appId.length() > licAppId.length())
		{
			return false;
		}
		return appId.equals(licAppId.substring(0, appId.length()));
	}
	
	/**
	 * Returns 0 for an invalid app id, or a missing or too-short pin.
	 */
	public int getLicCount()
	{
		if (! isValidAppIdInKey())
		{
			return 0;
		}

		String decodedPin = getDecodedPin();
		if (StringUtil.isNullOrEmpty(decodedPin))
		{
			return 0;
		}
		int licCount = 0;
		if (decodedPin.length() < 12)
		{
			LOGGER.error("decoded pin is too short: " + decodedPin);
			return licCount;
		}
		// Combines two characters low-first: char 10 = 5 and char 11 = 1 give 5 + 1*256 = 261.
		licCount =	(decodedPin.charAt(10)) + 
					(decodedPin.charAt(11)) * 256;
		// A stored zero is reported as -1, so callers can tell it apart from the 0 returned for an
		// invalid key.
		if (licCount == 0)
			licCount = -1;
		
		return licCount;	
	}

	@Override
	public int getValue() 
	{
		return getLicCount();
	}
	
	/**
	 * Returns null for an invalid app id, a missing or too-short pin, or a stored value of zero.
	 */
	public Date getExpireDate()
	{
		if (!isValidAppIdInKey())
		{
			return null;
		}

		String decodedPin = getDecodedPin();
		if (StringUtil.isNullOrEmpty(decodedPin))
		{
			return null;
		}
		if (decodedPin.length() < 16)
		{
			LOGGER.error("decoded pin is too short: " + decodedPin);
			return null;
		}
		// Four characters combined low-first in base 256: chars 16, 0, 0, 0 give 16.
		long expireTime =	decodedPin.charAt(12) +
							decodedPin.charAt(13) * 256L +
							decodedPin.charAt(14) * 256L * 256L +
							decodedPin.charAt(15) * 256L * 256L * 256L;
		// Treats the stored value as seconds and converts it to the milliseconds Date expects, so
		// 16 becomes 16000, which is 16 seconds after the epoch.
		expireTime *= 1000;
		if (expireTime == 0)
		{
			return null; // never expires
		}
		else
		{
			return new Date(expireTime);
		}
	}
}
