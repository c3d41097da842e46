/*
 * Builds a search query string from extended request parameters, and falls back to the superclass
 * behaviour when no such parameters are present. buildQuery gathers parameter values through
 * getSearchFields, fixes dates, expands configured multifields, turns the map into a tree of
 * GroupItem and FieldItem objects in createExtendedSearchItem, and renders that tree with
 * getQueryForGroupItem and addQuery. Values are escaped piece by piece in the formatter from
 * getFormatterFor before the superclass formatter runs. parameterHelper and dateFormatter must be
 * set before any build call, because they are used without null checks. The phrase field list and
 * the range builders are loaded on first use and then kept.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.IEscapeSyntaxCharacters;
import com.seldetia.solrbrowser.control.search.querybuilder.IDateFormatter;
import com.seldetia.solrbrowser.control.search.querybuilder.IExtendedQueryBuilder;
import com.seldetia.solrbrowser.control.search.querybuilder.IExtendedSearchParameterHelper;
import com.seldetia.solrbrowser.control.search.querybuilder.IFieldAccept;
import com.seldetia.solrbrowser.control.search.querybuilder.IFieldFormatter;
import com.seldetia.solrbrowser.control.search.querybuilder.IItem;
import com.seldetia.solrbrowser.control.search.querybuilder.IQueryBuilder;
import com.seldetia.solrbrowser.control.search.querybuilder.IRangeQueryBuilder;
import com.seldetia.solrbrowser.control.search.querybuilder.model.FieldItem;
import com.seldetia.solrbrowser.control.search.querybuilder.model.GroupItem;
import com.seldetia.solrbrowser.util.impl.StreamUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ExtendedQueryBuilder extends QueryBuilder implements IExtendedQueryBuilder {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ExtendedQueryBuilder.class);

	/**
	 * Multiple values of one parameter are joined with this marker in getSearchFields, and
	 * createExtendedSearchItem splits on it again to build an OR group.
	 */
	private static final String GROUPORDELIMITER = "##OR##";
	/**
	 * Anchored, so only a leading field prefix is stripped; the unanchored pattern below then
	 * detects any field prefix that is left.
	 */
	private static final String FIELDPARTREGEX = "^[a-zA-Z0-9]+\\:";
	private static final Pattern fieldDefinitionPattern = Pattern.compile("[a-zA-Z0-9]+\\:");
	private static final String SEARCH_PREFIX = "com.seldetia.solrbrowser.control.search.querybuilder.searchPrefix";
	private static final String multifieldProperty = ".multifield";
	/**
	 * Brackets are removed before the field prefix, so that "(title:abc)" loses its prefix too.
	 */
	private static final String BRACKETREGEX = "\\(|\\)";

	/**
	 * Every item built from the parameter map is joined under one top-level group with this
	 * operation.
	 */
	private static final QueryOperation CONNECTFIELDSOPERATION = QueryOperation.And;

	private IEscapeSyntaxCharacters escapeSyntaxChars = null;
	private List<String> phraseSearchFields = null;

	private IExtendedSearchParameterHelper parameterHelper;

	private IDateFormatter dateFormatter;

	private IRangeQueryBuilder[] rangeQueryBuilder;


	/**
	 * With useOnlyEmptyFields, toFields is narrowed to the fields that have no search value, using
	 * trimmed field names from getSearchFields(true). Without handleSuffixedFields, a field is
	 * empty when its key is missing or its value is empty. With it, each key that the field starts
	 * with is checked, and a field that matches no key also counts as empty. Example: field
	 * "title_1" with key "title" set to "x" is matched, has a value, and is dropped.
	 */
	@Override
	public String apply(String query, List<String> toFields, QueryOperation operation, boolean useOnlyEmptyFields, boolean handleSuffixedFields) {
		if (!useOnlyEmptyFields) {
			return super.apply(query, toFields, operation);
		} else {
			Map<String, String> searchFields = getSearchFields(true);
			if (searchFields == null || searchFields.isEmpty()) {
				return super.apply(query, toFields, operation);
			} else {
				List<String> emptyFields = new ArrayList<>();
				for (String field : toFields) {
					if (!handleSuffixedFields) {
						if (!searchFields.containsKey(field) || (searchFields.get(field).length() == 0)) {
							emptyFields.add(field);
						}
					} else {
						boolean handled = false;
						for (String key : searchFields.keySet()) {
							if (field.startsWith(key)) {						
								handled = true;
								if (searchFields.get(key) == null || searchFields.get(key).length() == 0) {
									emptyFields.add(field);
								}
							} 
						}
						
						if (!handled) {
							emptyFields.add(field);
						}
						
					}

				}
				return super.apply(query, emptyFields, operation);
			}
		}
	}

	/**
	 * Example: "(title:abc)" becomes "abc". For "title:abc AND author:x" only the leading "title:"
	 * is removed, "author:" remains, and the call throws. A null input returns null.
	 */
	@Override
	public String extractQueryPart(String queryByField) throws IllegalArgumentException {
		if (queryByField == null) {
			return null;
		} else {
			String query = queryByField.replaceAll(BRACKETREGEX, "").replaceAll(FIELDPARTREGEX, "");
			Matcher matcher = fieldDefinitionPattern.matcher(query);

			if (matcher.find()) {	// not valid query, contains multiple field definitions			
				LOGGER.error("extracting query part failed for field query: " + queryByField + ". query contains multiple field definitions.");
				throw new IllegalArgumentException("query [" + queryByField + "] has multiple field definitions, extraction is not possible.");
			} else {
				return query;
			}
		}
	}

	/**
	 * A null or empty map means the fields are read from the request. Dates are fixed before
	 * multifields are expanded, so the copied entries carry the fixed values. The date formatter's
	 * return value is ignored, so it works on the map in place.
	 */
	protected String buildQuery(IFieldAccept accept, Map<String, String> searchFields) {
		if (searchFields == null || searchFields.isEmpty()) {
			searchFields = getSearchFields(false);
		}
		if (searchFields == null || searchFields.isEmpty()) {
			LOGGER.info("no extended search parameters found, defaulting to super class behavior");
			return super.buildQuery();
		}
		// fix misformatted dates
		dateFormatter.formatDateList(searchFields);

		// find and apply multifields
		multifieldHandler(searchFields);

		GroupItem queryItem = createExtendedSearchItem(searchFields, accept);

		String query = getQueryForGroupItem(queryItem);

		return query;
	}

	/**
	 * The loop runs over a copy of the key set because it adds and removes map entries. For a key
	 * that has a configured "multifield" list, it adds a group entry (the prefix plus the key
	 * without underscores) set to "AND". It then adds one entry per listed field with the original
	 * value and removes the original key. Example: key "all" with the list [title, body] gives the
	 * group entry plus "<group>_title" and "<group>_body", both set to the value of "all".
	 */
	protected void multifieldHandler(Map<String, String> searchFields) {

		for (String key : new HashSet<String>(searchFields.keySet())) {
			List<String> fields = getModelFacade().getConfiguration().getList(getPropertyPrefix(this) + multifieldProperty + "." + key);
			if (fields != null && !fields.isEmpty()) {
				String group = IExtendedSearchParameterHelper.EXTENDEDPREFIX + key.replace("_", "");
				searchFields.put(group, "AND");
				for (String newField : fields) {
					searchFields.put(group + "_" + newField, searchFields.get(key));
				}
				searchFields.remove(key);
			}
		}
	}

	/**
	 * Each accepted map entry becomes one child of an And group, in the map's iteration order.
	 * Parameters that have the same group prefix reuse one GroupItem, and other parameters get a
	 * FieldItem. A value that holds several OR parts replaces the item with a new Or group of
	 * FieldItems.
	 */
	protected GroupItem createExtendedSearchItem(Map<String, String> searchFields, IFieldAccept accept) {

		GroupItem result = new GroupItem(CONNECTFIELDSOPERATION);

		Map<String, GroupItem> groupItems = new HashMap<>();

		// divide parameter java map to searchItem
		for (String fieldParameter : searchFields.keySet()) {

			String fieldName = extractField(fieldParameter);
			if (!accept.accept(fieldName)) {
				LOGGER.debug("field: " + fieldName + " is not accepted. skipping");
				continue;
			}

			IItem item = null;
			String group = parameterHelper.findGroup(fieldParameter);
			if (group != null && !group.isEmpty() ) {
				if (!groupItems.containsKey(group)) {
					item = new GroupItem();
					groupItems.put(group, (GroupItem) item);
				} else {
					item = groupItems.get(group);
				}
			} else {
				item = new FieldItem();
			}

			// The prefix is added after the accept check, so filters see the unprefixed name,
			// while the phrase field lookup below sees the prefixed one.
			String searchPrefix = getModelFacade().getConfiguration().getString(SEARCH_PREFIX,"");
			if (searchPrefix != null && !"".equals(searchPrefix)) {
				fieldName = searchPrefix + fieldName;
			}
			
			String value = searchFields.get(fieldParameter);
			// Example: "a##OR##b" splits into [a, b] and gives an Or group with two FieldItems on
			// the same field.
			String[] values = value.split(GROUPORDELIMITER);
			if (values.length > 1) { // more field values means field group with special operation (OR)..
				item = new GroupItem();
				((GroupItem) item).setOperation(QueryOperation.Or);
				for (String val : values) {
					FieldItem subItem = new FieldItem();
					subItem.reasignValues(fieldName, val);
					((GroupItem) item).addItem(subItem);
				}
			} else {
			// single field value
				String loneValue = values[0];
				if (phraseSearchFields == null) {
					phraseSearchFields = getModelFacade().getConfiguration().getListEntry(getPropertyPrefix(ExtendedQueryBuilder.class), PropertieEntry.PHRASE_QUERY_FIELDS);
				}
				// The value is quoted only if it neither starts nor ends with a double quote, so a
				// half-quoted value such as "abc is left as it is.
				if (phraseSearchFields != null && !phraseSearchFields.isEmpty() && phraseSearchFields.contains(fieldName) && !StringUtil.isNullOrEmpty(fieldName) 
						&& !loneValue.startsWith("\"") && !loneValue.endsWith("\"")) {
					loneValue = "\"" + loneValue + "\"";
				}
				item.reasignValues(fieldName, loneValue);
			}
			result.addItem(item);
		}

		return result;
	}

	@Override
	public String extractField(String parameter) {
		String res = parameterHelper.extractFieldName(parameter);
		LOGGER.trace("extractField(" + parameter +")->" +res);
		return res;
	}


	/**
	 * Only parameters the helper treats as extended are kept. When several values are present, the
	 * null or empty ones are dropped and the rest are joined with the OR marker. Values are
	 * trimmed, and empty values are left out. With trimPrefixSuffix the key is the extracted field
	 * name, so two parameters that share a field name overwrite each other. When a controller
	 * exists, only parameters found in its last "search*" event are used.
	 */
	protected Map<String, String> getSearchFields(boolean trimPrefixSuffix) {
		LOGGER.trace("getSearchFields(" + trimPrefixSuffix + ")");
		Map<String, String> searchFields = new HashMap<String, String>();

		Set<String> keys = getParamContainerController() == null ? getModelFacade().getParamModel().getKeyset() :
			getParamContainerController().getParamContainer().getKeyset();

			for (String parameterKey : keys) {
				if (!parameterHelper.isExtendedParameter(parameterKey)) {
					continue;
				}

				String value = "";
				String[] paramValues;
				if (getParamContainerController() == null) {
					paramValues = getModelFacade().getParamArray(parameterKey);
				} else {
					if (getParamContainerController().getParamFromLastEvent("search*", parameterKey) != null) {
						paramValues = getParamContainerController().getParamFromLastEvent("search*", parameterKey);
					} else {
						continue;
					}
				}

				// mapping parameter values (if multi value we will map them to string here)
				if (paramValues != null && paramValues.length != 0) {
					if (paramValues.length > 1) {
						value = Arrays.stream(paramValues).filter(StreamUtil.notNullOrEmpty()).collect(
								Collectors.joining(GROUPORDELIMITER));
					} else {
						value = paramValues[0];
					}
				}

				if (value != null && !value.isEmpty()) {
					if (trimPrefixSuffix) {
						searchFields.put(extractField(parameterKey), value.trim());
					} else {
						searchFields.put(parameterKey, value.trim());
					}
				}

			}

			return searchFields;
	}



	public IExtendedSearchParameterHelper getParameterHelper() {
		return parameterHelper;
	}

	public void setParameterHelper(IExtendedSearchParameterHelper parameterHelper) {
		this.parameterHelper = parameterHelper;
	}

	public IDateFormatter getDateFormatter() {
		return dateFormatter;
	}

	public void setDateFormatter(IDateFormatter dateFormatter) {
		this.dateFormatter = dateFormatter;
	}

	public void setEscapeSyntaxCharacters(IEscapeSyntaxCharacters escapeSyntaxChars) {
		this.escapeSyntaxChars = escapeSyntaxChars;
	}

	/**
	 * The superclass formatter is looked up when the wrapper is created. The value is split on "|"
	 * and each part is escaped on its own, then the parts are joined with '|' again, so the pipe
	 * separators are never escaped.
	 */
	@Override
	protected IFieldFormatter getFormatterFor(final String field) {
		return new IFieldFormatter() {
			private IFieldFormatter actualFieldFormatter = ExtendedQueryBuilder.super.getFormatterFor(field);
			@Override
			public IFieldFormatterResult format(String field, String value) {
				if (escapeSyntaxChars != null && !StringUtil.isNullOrEmpty(value)) {
					String[] values = value.split("\\|");
					for (int i = 0; i< values.length; i++) {
						values[i] = escapeSyntaxChars.escapeSyntaxChars(values[i]);
					}
					value = StringUtil.array2String(values, '|');
				}

				return actualFieldFormatter.format(field, value);
			}
		};
	}

	/**
	 * A To group whose first item is a FieldItem is rendered as a range. Any other group renders
	 * each child and joins the results with its operation. Date from/to fields are taken out of
	 * the children and combined into one AdvancedDateRangeQueryBuilder query, with "*" standing in
	 * for a missing bound. Empty child results are dropped. A group with a null or empty item list
	 * gives null.
	 */
	public String getQueryForGroupItem(GroupItem item) {
		List<IItem> items = item.getItems();
		QueryOperation operation = item.getOperation();
		if (items != null && !items.isEmpty()) {
			if (operation.equals(QueryOperation.To) && items.get(0) instanceof FieldItem) {
				LOGGER.trace("getQuery from FieldItem");
				FieldItem item1 = (FieldItem) items.get(0);
				// The field name must contain "-" followed by a marker; "1" makes the first item
				// the lower bound. Example: "year-1" with the single value 2000 gives "year:[2000
				// <op> *]", and "year-2" with 2010 gives "year:[* <op> 2010]", where <op> is
				// operation.toString().
				String[] parts = item1.getField().split("-");
				String result = parts[0] + ":[";
				if (items.size() == 1) {
					// If the single value is empty, no query (null) is returned.
					if (!StringUtil.isNullOrEmpty(item1.getValue())) {
						if (parts[1].equals("1")) {
							result += item1.getValue() + " " + operation.toString() + " *]";
						} else {
							result += "* " + operation.toString() + " " + item1.getValue() + "]";
						}
					} else {
						result = null;
					}
				} else {
					if (parts[1].equals("1")) {
						result += item1.getValue() + " " + operation.toString() + " " + ((FieldItem) items.get(1)).getValue() + "]";
					} else {
						result += ((FieldItem) items.get(1)).getValue() + " " + operation.toString() + " " + item1.getValue() + "]";
					}
				}
				LOGGER.trace("parts: " + StringUtil.mkString(parts, ", ") + " to-> " + result);
				return result;
			} else {
				// create list of queries
				List<String> queries = new ArrayList<String>();
				String valueFrom = null;
				String valueTo = null;

				for (IItem i : items) {
					String itemQuery = null;
					if (i instanceof FieldItem) {
						FieldItem fieldItem = ((FieldItem) i);
						// Both configured field names are read again for every FieldItem, and an
						// exact match sends the value into the date range instead of a separate
						// clause.
						String dateTo = getConf().getStringEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_DATE_TO_FIELD);
						String dateFrom = getConf().getStringEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_DATE_FROM_FIELD);
						if (fieldItem.getField().contentEquals(dateFrom)) {
							valueFrom = fieldItem.getValue();
						} else if(fieldItem.getField().contentEquals(dateTo)) {
							valueTo = fieldItem.getValue();
						} else {
							itemQuery = addQuery(i);
						}

					} else {
						itemQuery = addQuery(i);
					}
					if (itemQuery != null && !itemQuery.isEmpty()) {
						queries.add(itemQuery);
					}
				}

				AdvancedDateRangeQueryBuilder advancedBuilder = new AdvancedDateRangeQueryBuilder(getConf(),propertyPrefix);
				if (valueFrom != null && valueTo == null) {
					String query = advancedBuilder.getQuery(valueFrom, "*");
					if (!StringUtil.isNullOrEmpty(query)) {
						queries.add(query);
					}
				} else if (valueFrom == null && valueTo != null) {
					String query = advancedBuilder.getQuery("*", valueTo);
					if (!StringUtil.isNullOrEmpty(query)) {
						queries.add(query);
					}
				} else if (valueFrom != null && valueTo != null) {
					String query = advancedBuilder.getQuery(valueFrom, valueTo);
					if (!StringUtil.isNullOrEmpty(query)) {
						queries.add(query);
					}
				}


				return connect(queries, operation);
			}
		}

		return null;
	}

	/**
	 * Groups recurse back into getQueryForGroupItem. FieldItems go to the first range builder
	 * whose isField accepts them, valid date before page range, and otherwise to a plain field
	 * query. Any other item type gives null, which the caller drops.
	 */
	private String addQuery(IItem item) {
		if (item instanceof GroupItem) {
			return getQueryForGroupItem((GroupItem) item);
		} else if (item instanceof FieldItem) {
			FieldItem fieldItem = ((FieldItem) item);
			for (IRangeQueryBuilder builder : getRangeQueryBuilder()) {
				if (builder.isField(fieldItem.getField())) {
					return builder.getQuery(fieldItem);
				}
			}
			return getQueryForFieldItem(fieldItem);
		}
		return null;
	}


	/**
	 * Returns null when the field or value is missing or empty, or when the built query is empty,
	 * so callers can skip the item.
	 */
	public String getQueryForFieldItem(FieldItem item) {
		String fieldQuery = null;
		if (item != null) {
			String field = item.getField();
			String value = item.getValue();
			if (field != null && value != null && !field.isEmpty() && !value.isEmpty()) {
				fieldQuery = buildFieldQuery(value, field);
			}
		}
		return fieldQuery != null && !fieldQuery.isEmpty() ? fieldQuery : null;
	}

	@Override
	protected IConfigurationServiceProvider getConf() {
		return getModelFacade().getConfiguration();
	}

	/**
	 * Built lazily because both builders read configuration through this instance and
	 * propertyPrefix.
	 */
	private IRangeQueryBuilder[] getRangeQueryBuilder() {
		if (rangeQueryBuilder == null) {
			rangeQueryBuilder = new IRangeQueryBuilder[] {new ValidDateRangeQueryBuilderImpl(this, propertyPrefix),new PageRangeQueryBuilderImpl(this, propertyPrefix)};
		}
		return rangeQueryBuilder;
	}


	/**
	 * Accepts every field and reads the values from the request.
	 */
	@Override
	public String buildQuery() {
		return buildQuery(ACCEPTALL, null);
	}
	protected String buildQuery(IFieldAccept accept) {
		return buildQuery(accept, null);
	}
	@Override
	public String buildQuery(Map<String, String> searchFields) {
		return buildQuery(ACCEPTALL, searchFields);
	}
	/**
	 * Keeps only the named field. A null or empty extracted field name is always accepted.
	 */
	@Override
	public String buildQueryFromField(final String onlyFromField) {
		return buildQuery(new IFieldAccept() {

			@Override
			public boolean accept(String field) {
				if (field != null && !field.isEmpty()) {
					return field.equals(onlyFromField);
				}
				return true;
			}
		});
	}

	/**
	 * Drops the listed fields. A null or empty extracted field name is always accepted.
	 */
	@Override
	public String buildQueryExcludeFields(final List<String> excludeFields) {
		return buildQuery(new IFieldAccept() {

			@Override
			public boolean accept(String field) {
				if (field != null && !field.isEmpty()) {
					return !excludeFields.contains(field);
				}
				return true;
			}
		});
	}

	private static final IFieldAccept ACCEPTALL = new IFieldAccept() {
		@Override
		public boolean accept(String field) {
			return true;
		}
	};

}
