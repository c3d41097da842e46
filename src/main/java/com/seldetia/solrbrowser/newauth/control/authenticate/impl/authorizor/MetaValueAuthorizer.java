package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;

/**
 * Authorizes document actions by evaluating a condition on a meta value of the document.
 * The allowed values for the condition can be found in {@link ConditionMethod}. The
 * allowed values for the result parts can be found here {@link Authorization} <br/>
 * The format of a line looks like:
 * 
 * <pre>
 * <b>&lt;property-prefix>ACTION.&lt;ACTION_NAME>=&lt;cond></b><crlf/>
 * crlf means 'carriage return line feed'
 * </pre>
 * 
 * where the following variables are used:
 * <ul>
 * <li><code><b>&lt;property-prefix></b></code> Has always to be the value of
 * #PROPERTY_PREFIX_DEFAULT</li>
 * <li><code><b>&lt;property-infix></b></code> Has always to be the value of
 * #PROPERTY_INFIX_ACTION</li>
 * <li><code><b>&lt;ACTION_NAME></b></code> The name of an existing action
 * defined in {@link DocAuthAction}</li>
 * <li><code><b>&lt;cond></b></code> A condition statement like
 * <code>[NOT ]METHOD(params) fieldname ? RES1 : RES2</code>. Take care that there must stand one
 * pattern of the enum {@link Authorization} after the '?' and another pattern
 * after the ':'</li>
 * </ul>
 */
public class MetaValueAuthorizer implements IAuthorizer {
	private final static String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.authorizor.metavalue.";
	/** Defines the infix of the auth result for a specific action.<br/> Example: Define under {@link #PROPERTY_PREFIX_DEFAULT} the
	     property "ACTION.&LTaction_value>" to set how to react on action */
	private final static String PROPERTY_INFIX_ACTION = "ACTION.";

	/**
	 * Every condition follows the next pattern: <code>[NOT ]cond(params) fieldname ? RES1 :
	 * RES2</code> where the parts of the pattern means:
	 * <ul>
	 * <li><b>NOT</b> Change the result for cond</li>
	 * <li><b>cond</b> Some condition action. Look at {@link ConditionMethod} to see
	 * all valid conditions</li>
	 * <li><b>RES1</b> The result if the condition is met</li>
	 * <li><b>RES2</b> The result if the condition is not met</li>
	 * </ul>
	 */
	private enum ConditionMethod {
		EMPTY, EQUALS
	};

	// @formatter:off
	/** The string index for the part <b>{@code NOT}</b> */
	private final static int NOT_GROUP = 1;
	/** The string index for the part <b>cond</b> */
	private final static int METHOD_GROUP = 2;
	/** The string index for the part <b>(&lt;cond-params>)</b> */
	private final static int METHOD_PARAMS_GROUP = 3;
	/** The string index for the part <b>&lt;doc-field-name></b> */
	private final static int FIELDNAME_GROUP = 4;
	/** The string index for the part <b>&lt;if-result></b> */
	private final static int IF_GROUP = 5;
	/** The string index for the part <b>&lt;else-result></b> */
	private final static int ELSE_GROUP = 6;
	// @formatter:on

	/** The root of all properties for the given class */
	private String propertyPrefix = PROPERTY_PREFIX_DEFAULT;

	private IConfigurationServiceProvider config = null;

	private IMetaController metaController;

	private Pattern pattern = null;

	@Override
	public Authorization authorize(User user, AuthAction action) {
		return Authorization.UNDEFINED;
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		// The meta controller is looked up lazily from the current JSF context when none was
		// injected; without it no meta value can be read, so the authorizer abstains.
		if (metaController == null) {
			metaController = (IMetaController) JSFUtil.findBean("metaController", FacesContext.getCurrentInstance());
			if (metaController == null) {
				return Authorization.UNDEFINED;
			}
		}
		// The property key is the prefix, "ACTION." and the action name, e.g.
		// "com.seldetia.solrbrowser.auth.authorizor.metavalue.ACTION.<ACTION_NAME>"; a missing or empty
		// value means no opinion.
		String condition = config.getString(propertyPrefix + PROPERTY_INFIX_ACTION + action);
		if (condition != null && !condition.isEmpty()) {
			// The regex is built once from the enum constants and reused for every later call.
			if (pattern == null) {
				initPattern();
			}
			Matcher mat = pattern.matcher(condition);
			// A condition that does not match the whole pattern yields UNDEFINED rather than an
			// error.
			if (mat.matches()) {
				String fieldname = mat.group(FIELDNAME_GROUP);
				String fieldValue = metaController.getFirstMetaValue(fieldname, doc.getDocId());
				boolean invert = StringUtil.notNullOrEmpty(mat.group(NOT_GROUP));
				// The result words are upper-cased before the enum lookup, but the regex itself
				// only accepts the exact constant names.
				Authorization resultForConditionSuccess = Authorization.valueOf(mat.group(IF_GROUP).toUpperCase());
				Authorization resultForConditionFailed = Authorization.valueOf(mat.group(ELSE_GROUP).toUpperCase());
				// The field value is the first meta value of the document; it may be null, which
				// EMPTY treats as empty and EQUALS compares null-aware.
				boolean conditionResult = eval(mat.group(METHOD_GROUP), mat.group(METHOD_PARAMS_GROUP), fieldValue);
				if (invert) {
					conditionResult = !conditionResult;
				}
				return conditionResult ? resultForConditionSuccess : resultForConditionFailed;
			}
		}
		return Authorization.UNDEFINED;
	}

	/**
	 * The method name comes from the matched regex group, so valueOf only sees names of
	 * ConditionMethod constants.
	 */
	private boolean eval(String method, String params, String fieldValue) {
		ConditionMethod condition = ConditionMethod.valueOf(method);
		boolean evaluationResult = false;
		switch (condition) {
			case EMPTY:
				evaluationResult = resolveEmpty(fieldValue);
			break;
			case EQUALS:
				evaluationResult = resolveEquals(fieldValue, params);
			break;
		}
		return evaluationResult;
	}

	private boolean resolveEquals(String fieldValue, String toCheck) {
		return StringUtil.equalsIncludingNull(fieldValue, toCheck);
	}

	private boolean resolveEmpty(String fieldValue) {
		return StringUtil.isNullOrEmpty(fieldValue, true);
	}

	/**
	 * Group numbers must stay in step with the *_GROUP constants; the NOT and params groups are
	 * optional only in the sense that NOT may be absent, while the parenthesised params part is
	 * required.
	 */
	private void initPattern() {
		StringBuilder regexBuilder = new StringBuilder();
		regexBuilder.append("(NOT\\s*)?"); // 1
		regexBuilder.append("("); // 2
		appendEnumValues(regexBuilder, ConditionMethod.class);
		regexBuilder.append(")"); // --- cond
		regexBuilder.append("\\s*");
		// group() 3 = the params inside '(' and ')'
		regexBuilder.append("(?:\\((\\w+)\\))"); // 3
		regexBuilder.append("\\s*");
		regexBuilder.append("(\\w+)"); // 4
		regexBuilder.append("\\s*\\?\\s*");
		regexBuilder.append("(");
		// group() 5
		appendEnumValues(regexBuilder, Authorization.class);
		regexBuilder.append(")");
		regexBuilder.append("\\s*:\\s*");
		regexBuilder.append("(");
		// group() 6
		appendEnumValues(regexBuilder, Authorization.class);
		regexBuilder.append(")");

		pattern = Pattern.compile(regexBuilder.toString());
	}

	/**
	 * Appends the constant names joined by '|', e.g. "EMPTY|EQUALS", for use inside a regex
	 * alternation group.
	 */
	private void appendEnumValues(StringBuilder regexBuilder, @SuppressWarnings("rawtypes") Class<? extends Enum> enumClass) {
		boolean first = true;
		for (Enum<?> c : enumClass.getEnumConstants()) {
			if (!first)
				regexBuilder.append("|");
			regexBuilder.append(c.name());
			if (first)
				first = false;
		}
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	public IMetaController getMetaController() {
		return metaController;
	}

	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}
}
