/*
 * Adds login-specific sanity checks to the parameter-action servlet controller. Each request first
 * creates a parameter decipherer, if none exists and the configuration enables encryption, and
 * then goes to the base handling. For the "login" action the check passes when an "md5" parameter
 * decrypts without error and no "password" is sent. It also passes when a "timeStamp" parameter,
 * decrypted where needed, lies within threshold milliseconds of now. Other actions use the base
 * checks, and the decipherer is kept in a field across requests.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.servlet;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.paramaction.AParamActionServletController;
import com.seldetia.solrbrowser.control.paramaction.IServletResponseWriter;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.ParamCypherController;

import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.http.HttpServletResponse;

public class AuthServletController extends AParamActionServletController {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthServletController.class);
	
	/**
	 * Maximum age of a login timestamp in milliseconds.
	 */
	private long threshold = 5000;
	/**
	 * Stays null while encryption is off; once created it is reused by later requests.
	 */
	private ParamCypherController enhancer;
	
	public AuthServletController() {
		super();
	}
	
	@Override
	public void handleRequest(Map<String, String[]> paramMap, HttpServletResponse resp) {
		// The decipherer is set up before delegating, so any check run during that call already
		// sees it.
		if (enhancer == null && getConfiguration().getBooleanEntry("", PropertieEntry.AUTH_SERVLET_USE_ENCRYPTION)) {
			enhancer = new ParamCypherController();
			enhancer.setModelFacade(getModelFacade());
		}
		
		super.handleRequest(paramMap, resp);
	}

	@Override
	protected boolean doSanityChecks(Map<String, String[]> paramMap, String action) {
		switch (action) {
		case "login": return checkLoginCondition(paramMap); 
		default: return super.doSanityChecks(paramMap, action);
		}
	}
	
	private boolean checkLoginCondition(Map<String, String[]> paramMap) {
		// The md5 path is tried first, so the timestamp is only checked when the md5 check fails.
		return validMd5(paramMap) || validTimestamp(paramMap);
	}
	
	private boolean validMd5(Map<String,String[]> paramMap) {
		// An md5 value counts only when no password is sent with it, and only the first value of
		// the parameter is used.
		if (paramMap.containsKey("md5")) {
			if (paramMap.containsKey("password")) {
				return false;
			} else {
				return isValidMd5(paramMap.get("md5")[0]);
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Any exception from decrypting gives false, including the one from calling a null decipherer
	 * while encryption is off. The decrypted text is discarded, so success means only that it
	 * could be decrypted.
	 */
	private boolean isValidMd5(String md5) {
		try {
			this.enhancer.decypherParam(md5);
		} catch (Exception e) {
			LOGGER.error("No ValidMd5");
			return false;
		}
		return true;
	}
	
	private boolean validTimestamp(Map<String, String[]> paramMap) {
		if (paramMap.containsKey("timeStamp")) {
			boolean isValid = isValid(paramMap.get("timeStamp")[0]);
			if (!isValid)
				LOGGER.warn("No Valid Timestamp:" +paramMap.get("timeStamp")[0] );

			return isValid(paramMap.get("timeStamp")[0]);
		} else {
			LOGGER.warn("No Timestamp" );
			return false;
		}
	}
	
	private boolean isValid(String timeStamp) {
		
		String timeStampString = null;
		try {
			// Without encryption the raw parameter is read as epoch milliseconds; only the two
			// cipher exceptions are caught here and turn into false.
			if (enhancer != null || getConfiguration().getBooleanEntry("", PropertieEntry.AUTH_SERVLET_USE_ENCRYPTION)) {
				timeStampString = enhancer.decypherParam(timeStamp);
			} else {
				timeStampString = timeStamp;
			}
			
			long sentTime = Long.parseLong(timeStampString);
			// With a threshold of 5000, a time sent 3000 ms ago gives 3000 < 5000 and passes,
			// while one sent 6000 ms ago fails.
			return System.currentTimeMillis() - sentTime < threshold;
		} catch (IllegalBlockSizeException e) {
			LOGGER.error("isValid has IllegalBlockSizeException" + " Param:" + timeStamp + " Convertet:" +timeStampString);
			e.printStackTrace();
		} catch (BadPaddingException e) {
			LOGGER.error("isValid BadPaddingException" +" Param:" + timeStamp + " Convertet:" +timeStampString);
			e.printStackTrace();
		}
		
		return false;
	}

	public long getThreshold() {
		return threshold;
	}

	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}

	@Override
	public IServletResponseWriter getResponseWriter() {
		
		return super.getResponseWriter();
	}

	@Override
	public void setResponseWriter(IServletResponseWriter responseWriter) {
		super.setResponseWriter(responseWriter);
	}
}
