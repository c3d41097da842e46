package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

/**
 * This class enriches a query to implement the selection of a prefined Term
 * FQ or param
 * valueField:"value" if value field is set or only value if value field is not set
 * for facet prefix
 * key defines node to set this value
 * valueField defines lucene feldname to use for a text search.
 * 
 *
 */
public class SelectableValueQueryEnhancer implements ISHIQueryEnhancer {

	private String key;
	private String paramKey;
	private String defaultValue = "*";
	private boolean keepValue = false;
	private String previousValue = null;
	private String valueField = null;
	private IModelFacadeRead modelFacade;

	/*
	 * (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer#enhance(com.seldetia.solrbrowser.model.query.SHIQuery)
	 */
	@Override
	public void enhance(SHIQuery query) {
		// Both key and paramKey must be set. getValue also records the current parameter as
		// previousValue.
		if (key == null || paramKey == null) {
			return;
		}
		String value = this.getValue();
		boolean negated = false;
		// The default value adds nothing to the query; defaultValue must not be null.
		if (this.getDefault().equals(value)) {
			return;
		}
		// A leading "-" negates: it is stripped from the value and put before the field name. With
		// key "fq" and valueField "type", "-foo" gives -type:"foo".
		if (value.startsWith("-")) {
			negated = true;
			value = value.substring(1, value.length());
		}
		String fieldname;
		if (negated) {
			fieldname = "-" + valueField;
		} else {
			fieldname = valueField;
		}
		if (valueField == null) {
			query.addParam(key, value);
		} else {
			if ("fq".equals(key)) {
				String rawQuery;
				// Reached only for a negated default, e.g. "-*" with default "*" gives -type:*
				// unquoted so the wildcard still works. Every other value is quoted.
				if (value.equals(this.getDefault())) {
					rawQuery = fieldname + ":" + value;
				} else {
					rawQuery = fieldname + ":\"" + value + "\"";
				}
				SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
				SHIFilterQuery fq = new SHIFilterQuery(rawQuery);
				fqc.addFilterQueryEntry(fq);
				query.addFq(fqc);
			} else {
				// For keys other than "fq" the value is always quoted.
				query.addParam(key, fieldname + ":\"" + value + "\"");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer#getName()
	 */
	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String name) {
	}

	public String getDefault() {
		return defaultValue;
	}

	public void setDefault(String value) {
		defaultValue = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * modelFacade must be set. A missing parameter falls back to the last seen value if keepValue
	 * is on, otherwise to the default. A present value is always stored, even with keepValue off.
	 */
	public String getValue() {
		String value = modelFacade.getParam(paramKey);
		if (value == null) {
			if (previousValue != null && keepValue) {
				value = previousValue;
			} else {
				value = defaultValue;
			}
		} else {
			previousValue = value;
		}
		return value;
	}

	/**
	 * Calls getValue, so this check also updates previousValue.
	 */
	public boolean isDefault() {
		return defaultValue.equals(this.getValue());
	}

	public void setValue(String value) {
	}

	public String getValueField() {
		return valueField;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	/**
	 * Getter: modelFacade
	 * @return modelFacade
	 */
	public IModelFacadeRead getModelFacade() {
		return modelFacade;
	}

	/**
	 * Setter: modelFacade
	 * @param modelFacade the modelFacade to set
	 */
	public void setModelFacade(IModelFacadeRead modelFacade) {
		this.modelFacade = modelFacade;
	}

	/**
	 * Getter: paramKey
	 * @return paramKey
	 */
	public String getParamKey() {
		return paramKey;
	}

	/**
	 * Setter: paramKey
	 * @param paramKey the paramKey to set
	 */
	public void setParamKey(String paramKey) {
		this.paramKey = paramKey;
	}

	/**
	 * Getter: keepValue
	 * @return keepValue
	 */
	public boolean isKeepValue() {
		return keepValue;
	}

	/**
	 * Setter: keepValue
	 * @param keepValue the keepValue to set
	 */
	public void setKeepValue(boolean keepValue) {
		this.keepValue = keepValue;
	}

}
