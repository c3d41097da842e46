/*
 * Parses one configured condition string of the form TYPE.NAME.METHOD(content) ? AUTH, with an
 * optional ": ELSE", into typed parts that AuthInfoAuthorizer evaluates. The accepted TYPE, METHOD
 * and AUTH words come from enum constants joined into the pattern once when the class loads, and
 * NAME must be a constant of the enum class that TYPE reports.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.AuthInfoType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthInfoCondition {
	/**
	 * Content is captured greedily up to the last ")" before "?", so "EQ(a)b) ? ALLOW" gives
	 * content "a)b"; outside the content, whitespace is accepted only around "?" and ":".
	 */
	private static final Pattern PROPERTY_PATTERN = Pattern.compile("^("
							+ getEnumRegex(AuthInfoType.class)
							+ ")\\.([A-Z_0-9]+)\\.("
							+ getEnumRegex(CheckMethod.class)
							+ ")\\("
							+ "(.*)"
							+ "\\)\\s*\\?\\s*("
							+ getEnumRegex(Authorization.class)
							+ ")\\s*"
							+ "(?::\\s*("
							+ getEnumRegex(Authorization.class)
							+ ")){0,1}$"
							);
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthInfoCondition.class);
	private AuthInfoType authInfoType;
	private Enum<?> authInfoName;
	private CheckMethod method;
	private String methodContent;
	private Authorization authorization;// ALLOW|DENY
	private Authorization elseAuthorization;// ALLOW DENY|UNDEFINED
	/**
	 * Any part that is not a known constant, including a NAME absent from the type's enum,
	 * surfaces as InvalidConditionException; the timing log sits in finally so it is also written
	 * when parsing fails.
	 */
	public AuthInfoCondition(String condition) throws InvalidConditionException {
		LOGGER.startTimeMeasure();
		if(condition == null) {
			throw new InvalidConditionException("condition is null");
		}
		Matcher mat = PROPERTY_PATTERN.matcher(condition);
		if(!mat.find()) {
			throw new InvalidConditionException("invalid condition: " + condition);
		}
		try {
			authInfoType = AuthInfoType.valueOf(mat.group(1));
			authInfoName = Enum.valueOf((Class) authInfoType.getAuthInfoClass(), mat.group(2));
			method = CheckMethod.valueOf(mat.group(3));
			methodContent = mat.group(4);
			authorization = Authorization.valueOf(mat.group(5));
			String elseAuthMatch = mat.group(6);
			// A missing else part becomes UNDEFINED, so a false result defers to the next
			// condition.
			if(StringUtil.isNullOrEmpty(elseAuthMatch)) {
				elseAuthorization = Authorization.UNDEFINED;
			} else {
				elseAuthorization = Authorization.valueOf(elseAuthMatch);
			}
		} catch (IllegalArgumentException e) {
			throw new InvalidConditionException(e);
		} finally {
			LOGGER.debug("created authInfoCondition from " + condition + " in " + LOGGER.stopTimeMeasure() + "ms");
		}
	}
	
	public AuthInfoType getAuthInfoType() {
		return authInfoType;
	}
	public String getAuthInfoName() {
		return authInfoName.name();
	}
	public Enum<?> getAuthInfoEnum() {
		return authInfoName;
	}
	public CheckMethod getMethod() {
		return method;
	}
	public String getMethodContent() {
		return methodContent;
	}
	public Authorization getAuthorization() {
		return authorization;
	}
	public Authorization getElseAuthorization() {
		return elseAuthorization;
	}
	/**
	 * Joins constant names in declaration order with "|", e.g. an enum with A and B gives "A|B"
	 * for use inside a regex group.
	 */
	private static String getEnumRegex(Class<? extends Enum<?>> enumType) {
		StringBuilder sb = new StringBuilder();
		for(Enum<?> currentEnum : enumType.getEnumConstants()) {
			if(sb.length() > 0) {
				sb.append("|");
			}
			sb.append(currentEnum.name());
		}
		return sb.toString();
	}
}
