/*
 * Decides an action by evaluating condition strings from configuration against meta values
 * returned by the injected IMetaController. authorize(String) reads the string array under prefix
 * + "ACTION." + action name, matches each entry against a regex built on first use, and evaluates
 * each entry that matches. The first result other than UNDEFINED wins. A condition reads like
 * "status MATCHES(open) ? ALLOW : DENY": ISEMPTY tests whether the field's first value is null or
 * empty, and MATCHES tests it for exact equality with the argument. The user and document
 * arguments are never consulted.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.StringUtils;

public class FTSValueAuthorizer extends Controller implements IAuthorizer {

	private static final String PROPERTY_INFIX_ACTION = "ACTION.";
	/**
	 * These are capture-group numbers in initPattern's regex. Group 3 is the optional
	 * parenthesised wrapper and group 4 is the word inside it, which is why 3 is skipped.
	 */
	private static final int FIELDNAME_GROUP = 1;
	private static final int METHOD_GROUP = 2;
	private static final int METHOD_ARGUMENTS_GROUP = 4;
	private static final int IF_GROUP = 5;
	private static final int ELSE_GROUP = 6;

	private IMetaController metaController;

	private static enum ConditionMethod {
		ISEMPTY, MATCHES
	};
	
	private Pattern pattern = null;

	@Override
	public Authorization authorize(User user, AuthAction action) {
		return authorize(action.name());
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		return authorize(action.name());
	}

	public Authorization authorize(String action) {
		String[] conditions = getConfiguration().getStringArray(getPropertyPrefix() + PROPERTY_INFIX_ACTION + action);
		if (conditions != null) {
			for (String condition : conditions) {
				if (condition != null && !condition.isEmpty()) {
					// The regex is built once and then reused, since it depends only on fixed enum
					// constants.
					if (pattern == null) {
						initPattern();
					}
					Matcher mat = pattern.matcher(condition);
					// Entries that don't match the whole pattern are skipped without notice.
					if (mat.matches()) {
						Authorization authorization = eval(mat.group(METHOD_GROUP), mat
								.group(METHOD_ARGUMENTS_GROUP), mat.group(FIELDNAME_GROUP), mat.group(IF_GROUP),
								mat.group(ELSE_GROUP));
						if (authorization != Authorization.UNDEFINED) {
							return authorization;
						}
					}
				}
			}
		}
		return Authorization.UNDEFINED;
	}

	private Authorization eval(String method, String methodArguments, String fieldname, String if_value,
			String else_value) {
		// This cannot fail, because the regex only admits ConditionMethod names in this group.
		ConditionMethod condition = ConditionMethod.valueOf(method);
		boolean conditionResult = false;
		switch (condition) {
			case ISEMPTY:
				conditionResult = resolveEmpty(fieldname);
				break;
			case MATCHES:
				// MATCHES without parentheses passes a null argument, so it is true only when the
				// field value is null too, since the equality check is null-safe.
				conditionResult = resolveMatches(fieldname, methodArguments);
				break;
		}
		// Both names were restricted to Authorization constants by the regex. A branch that yields
		// UNDEFINED lets the caller try the next condition.
		return Authorization.valueOf(conditionResult ? if_value : else_value);
	}

	private boolean resolveMatches(String fieldname, String methodArguments) {
		return StringUtils.equals(metaController.getFirstCurrentMetaValue(fieldname), methodArguments);
	}

	private boolean resolveEmpty(String fieldname) {
		String fieldValue = metaController.getFirstCurrentMetaValue(fieldname);
		return fieldValue == null || fieldValue.isEmpty();
	}

	private void initPattern() {
		StringBuilder regexBuilder = new StringBuilder();
		// Produces (\w+)\s*(ISEMPTY|MATCHES)(\((\w*)\))?\s*\?\s*(auth names)\s*:\s*(auth names).
		// Because the argument only allows \w*, values with spaces or punctuation can't be
		// written.
		regexBuilder.append("(");
		regexBuilder.append("\\w+");
		regexBuilder.append(")");
		regexBuilder.append("\\s*");
		regexBuilder.append("(");
		appendEnumValues(regexBuilder, ConditionMethod.class);
		regexBuilder.append(")");
		regexBuilder.append("(");
		regexBuilder.append("\\((\\w*)\\)");
		regexBuilder.append(")?");
		regexBuilder.append("\\s*\\?\\s*");
		regexBuilder.append("(");
		appendEnumValues(regexBuilder, Authorization.class);
		regexBuilder.append(")");
		regexBuilder.append("\\s*:\\s*");
		regexBuilder.append("(");
		appendEnumValues(regexBuilder, Authorization.class);
		regexBuilder.append(")");		
		pattern = Pattern.compile(regexBuilder.toString());
	}

	/**
	 * Joins constant names with "|" in declaration order, without quoting, which works because
	 * enum names are plain identifiers.
	 */
	private void appendEnumValues(StringBuilder regexBuilder,
			Class<? extends Enum> enumClass) {
		boolean first = true;
		for (Enum c : enumClass.getEnumConstants()) {			
			if(!first) {
				regexBuilder.append("|");
			}
			regexBuilder.append(c.name());
			if (first) {
				first = false;
			} 
		}
	}

	public IMetaController getMetaController() {
		return metaController;
	}

	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}

}
