/*
 * Parses one configured view condition string into its check method, method content, authorization
 * and else authorization. The expected syntax is "<method>(<content>) ? <authorization> [:
 * <elseAuthorization>]". The allowed method and authorization words are built from the enum
 * constant names, so adding a constant widens the accepted syntax without further changes.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ViewActionCondition
{
	// <method>(<content>) ? <authorization> [: <elseAuthorization>]
	private static final Pattern PROPERTY_PATTERN = Pattern.compile(
			"^(" + getEnumRegex(ViewCheckMethod.class) + ")" +
			"\\((.*)\\)" + 
			"\\s*\\?\\s*" + 
			"(" + getEnumRegex(Authorization.class) + ")" + 
			"\\s*" + 
			"(?::\\s*(" + getEnumRegex(Authorization.class) + ")){0,1}$");
	
	private ViewCheckMethod method;
	private String methodContent;
	private Authorization authorization;
	private Authorization elseAuthorization;
	
	/**
	 * For example, "ANYMATCH(/x.jsf|/y.jsf) ? A : B", where A and B are Authorization constant
	 * names, yields method ANYMATCH, content "/x.jsf|/y.jsf", authorization A and else
	 * authorization B. A null or non-matching string throws InvalidConditionException.
	 */
	public ViewActionCondition(String condition) throws InvalidConditionException
	{
		if (condition == null)
		{
			throw new InvalidConditionException("condition is null");
		}
		Matcher mat = PROPERTY_PATTERN.matcher(condition);
		if (! mat.find())
		{
			throw new InvalidConditionException("invalid condition: " + condition);
		}
		try
		{
			this.method = ViewCheckMethod.valueOf(mat.group(1));
			// The content group is greedy, so it runs to the last ")" before "?" and may itself
			// contain parentheses.
			this.methodContent = mat.group(2);
			this.authorization = Authorization.valueOf(mat.group(3));
			String elseAuthMatch = mat.group(4);
			// Group 4 is null when the ": <else>" part is absent, and the else authorization then
			// defaults to UNDEFINED.
			if (StringUtil.isNullOrEmpty(elseAuthMatch))
			{
				this.elseAuthorization = Authorization.UNDEFINED;
			}
			else
			{
				this.elseAuthorization = Authorization.valueOf(elseAuthMatch);
			}
		}
		catch (IllegalArgumentException e)
		{
			// An unknown enum name from valueOf is reported as an invalid condition, like a syntax
			// error.
			throw new InvalidConditionException(e);
		}
	}

	public ViewCheckMethod getMethod() {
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
	 * Joins constant names with "|" into a regex alternation; an enum with constants A and B gives
	 * "A|B".
	 */
	private static String getEnumRegex(Class<? extends Enum<?>> enumType)
	{
		StringBuilder sb = new StringBuilder();
		for (Enum<?> currentEnum : enumType.getEnumConstants()) 
		{
			if (sb.length() > 0)
			{
				sb.append("|");
			}
			sb.append(currentEnum.name());
		}
		return sb.toString();
	}
}
