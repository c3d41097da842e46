/*
 * Turns the model facade's search parameter, or a caller's query, into Solr query syntax. Each
 * field value goes through a formatter, then through normalize unless the formatter reports it as
 * already normalized. buildFieldQuery then places the field, the value and an optional boost into
 * a configured MessageFormat pattern. apply runs buildFieldQuery for each field, and connect joins
 * the non-empty results with the operation. modelFacade must be set before buildQuery,
 * getFormatterFor or getBoostFor run, because they read parameters and configuration through it.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;
import com.seldetia.solrbrowser.control.search.querybuilder.IFieldFormatter;
import com.seldetia.solrbrowser.control.search.querybuilder.IQueryBuilder;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of {@link IQueryBuilder}.
 * 
 */
public class QueryBuilder extends SHIBase implements IQueryBuilder {

	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(QueryBuilder.class);
	
	/**
	 * Configuration key patterns: {0} is the field name and {1} the formatted value with spaces
	 * turned into underscores, so field type with value news item looks up
	 * ...fieldboost.type.news_item before falling back to ...fieldboost.type.
	 */
	private static final String FIELDFORMATTERKEY = "com.seldetia.solrbrowser.control.search.querybuilder.fieldformatter.{0}";
	private static final String FIELDBOOSTKEY = "com.seldetia.solrbrowser.control.search.querybuilder.fieldboost.{0}";
	private static final String FIELDBYVALUEBOOSTKEY = "com.seldetia.solrbrowser.control.search.querybuilder.fieldboost.{0}.{1}";

	/**
	 * Matches a tag from "{!tag=" up to the first closing "}", so later braces in the query part
	 * are not taken as part of the tag.
	 */
	private static final Pattern TAGPATTERN = Pattern.compile("\\{!tag=[^}]+\\}");
	
	private static final IFieldFormatter DEFAULTFORMATTER = new IFieldFormatter() {

		@Override
		public IFieldFormatterResult format(final String field, final String value) {
			return new IFieldFormatterResult() {

				@Override
				public boolean omitField() {
					return false;
				}

				@Override
				public boolean normalized() {
					return false;
				}

				@Override
				public String getFormatted() {
					return value;
				}
			};
		}
	};
	
	private static final String PHRASECHECK = "\"";
	/**
	 * Maps field names to MessageFormat patterns with {0} field, {1} formatted value and {2} boost
	 * suffix. It is null until the first buildFieldQuery loads it and is not reloaded afterwards.
	 */
	private Map<String, String> queryFormatsForFields = null;
	private static final String FIELDBOOSTFORMAT = "^{0}";
	/**
	 * Each connected part: {0} is the operator text, empty for the first part, and {1} is the
	 * query wrapped in parentheses.
	 */
	private static final String CONNECTFORMAT = "{0}({1})";
	private static final String OPERATIONFORMAT = " {0} ";

	private static final Map<String, String> RESERVEDREPLACEMENTS = new HashMap<String, String>();
	static {
		RESERVEDREPLACEMENTS.put(":", "\\:");
		RESERVEDREPLACEMENTS.put("/", "\\/");
	}

	/**
	 * Formatter per field, filled by setFieldFormatter and by getFormatterFor. The latter also
	 * stores defaults and failed lookups, so each configured class is resolved at most once per
	 * instance.
	 */
	private Map<String, IFieldFormatter> fieldFormatterCache = new HashMap<String, IFieldFormatter>();

	private IModelFacadeRead modelFacade;

	private IParamContainerController paramContainerController;

	public IParamContainerController getParamContainerController() {
		return this.paramContainerController;
	}
	
	public void setParamContainerController(final IParamContainerController paramContainerController) {
		this.paramContainerController = paramContainerController;
	}

	/**
	 * @return the model facade
	 */
	public IModelFacadeRead getModelFacade() {
		return modelFacade;
	}

	/**
	 * @param modelFacade the modelFacade to set
	 */
	public void setModelFacade(final IModelFacadeRead modelFacade) {
		this.modelFacade = modelFacade;
	}

	/**
	 * Replaces any cached or configured formatter for the field, because getFormatterFor checks
	 * this cache first.
	 */
	public void setFieldFormatter(final IFieldFormatter formatter, final String forField) {
		this.fieldFormatterCache.put(forField, formatter);
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.search.querybuilder.IQueryBuilder#buildQuery()
	 */
	@Override
	public String buildQuery() {

		// extract query string
		String query = this.modelFacade.getParam("search");

		// Returns null when there is no search parameter. An empty string below instead means the
		// search is deliberately omitted.
		if (query == null || query.isEmpty()) {
			QueryBuilder.LOGGER.warn("query parameter has empty value. no query build!");
			return null;
		}

		// invoke field formatter
		IFieldFormatter.IFieldFormatterResult formatResult = this.getFormatterFor("search").format("search", query);
		if(formatResult.omitField() || getModelFacade().getConfiguration().getBooleanEntry(this.propertyPrefix, PropertieEntry.EXTENDED_QUERY_BUILDER_OMIT_SEARCH)) {
			return "";
		}

		return formatResult.normalized() ? formatResult.getFormatted() : this.normalize(formatResult.getFormatted());
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.search.querybuilder.IQueryBuilder#apply(java.lang.String, java.util.List)
	 */
	@Override
	public String apply(final String query, final List<String> toFields, final QueryOperation operation) {

		// With no query this returns null. With no fields the raw query comes back unchanged,
		// without being formatted or normalized.
		if (query == null || query.isEmpty()) {
			QueryBuilder.LOGGER.debug("query is empty");
			return null;
		}
		
		if (toFields == null || toFields.isEmpty()) {
			QueryBuilder.LOGGER.warn("fields are empty for query " + query);
			return query;
		}

		List<String> fieldQueries = new ArrayList<String>();
		for (String field : toFields) {
			String fieldQuery = this.buildFieldQuery(query, field);
			// Fields omitted by their formatter yield empty strings and are dropped. If every
			// field is dropped, connect returns null.
			if(fieldQuery != null && !fieldQuery.isEmpty()) {
				fieldQueries.add(fieldQuery);
			}
		}

		return this.connect(fieldQueries, operation);
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.search.querybuilder.IQueryBuilder#connect(java.util.List)
	 */
	@Override
	public String connect(final List<String> queries, final QueryOperation operation) {
		
		if(queries == null || queries.isEmpty()) {
			return null;
		}

		// A single query is returned as is, keeping any tag and getting no parentheses.
		if(queries.size() == 1) {
			QueryBuilder.LOGGER.trace("connect: " + StringUtil.mkString(queries, ", "));
			return queries.get(0);
		}
		
		StringBuilder result = new StringBuilder();
		for (String query : queries) {
			String queryToAppend = query;
			Matcher tagMatcher = TAGPATTERN.matcher(query);
			
			// search for solr tags. if tag found, remove from query-part and add to result (only once)
			int lengthForEmptyCheck = 0;
			// Only the first tag in each part is looked at. It is stripped from every part but
			// kept only when it comes from the first part, because later parts always find the
			// result non-empty.
			if(tagMatcher.find()) {
				String tag = tagMatcher.group();
				queryToAppend = queryToAppend.replace(tag, "");
				
				if(result.length() == 0) {
					result.append(tag);	
					// Remembering the tag length lets the check below treat a result that holds
					// only the tag as empty, so the first part gets no leading operator.
					lengthForEmptyCheck = tag.length();
				}
			}
			
			// Trace with parts {!tag=t}a:x and b:y and an operation printing as OR: the first pass
			// appends {!tag=t} (length 8), sees 8 is not above 8 and adds (a:x); the second adds
			// OR (b:y), giving {!tag=t}(a:x) OR (b:y).
			String toAppend = MessageFormat.format(CONNECTFORMAT, (result.length() > lengthForEmptyCheck) ? MessageFormat.format(OPERATIONFORMAT, operation.toString()) : "", queryToAppend);
			result.append(toAppend);
		}
		
		QueryBuilder.LOGGER.trace("connect: " + StringUtil.mkString(queries, ", ") + " -> " + result.toString());
		
		return result.toString();
	}

	public String buildFieldQuery(final String query, final String field) {

		QueryBuilder.LOGGER.debug("building field query for field:" + field + " query:" + query);

		if (query == null || field == null) {
			return "";
		}

		// invoke field formatter
		IFieldFormatter.IFieldFormatterResult formatResult = this.getFormatterFor(field).format(field, query);
		if (formatResult.omitField()) {
			QueryBuilder.LOGGER.debug("field is omitted by formatter");
			return "";
		}

		String formattedQuery = formatResult.normalized() ? formatResult.getFormatted() : this.normalize(formatResult.getFormatted());
		QueryBuilder.LOGGER.debug("formatted query: " + formattedQuery);
		
		// Loaded once, from getConf() if present, otherwise from the model facade's configuration.
		// An empty map sends every field to the default pattern.
		if (this.queryFormatsForFields == null) {
			if (this.getConf() != null) {
				this.queryFormatsForFields = this.getConf().getStringMapEntry(this.propertyPrefix, PropertieEntry.QUERYBUILDER_QUERY_FORMATS_FOR_FIELDS);
			}else if(this.getModelFacade().getConfiguration() != null) {
				this.queryFormatsForFields = this.getModelFacade().getConfiguration().getStringMapEntry(this.propertyPrefix, PropertieEntry.QUERYBUILDER_QUERY_FORMATS_FOR_FIELDS);
			} else {
				this.queryFormatsForFields = new HashMap<String, String>();
			}
		}

		String format = this.fetchFormatForField(field);
		
		double fieldBoost = getBoostFor(field, formattedQuery);
		QueryBuilder.LOGGER.debug("field boost: " + fieldBoost);

		// Only positive boosts are written, so a missing, unparsable or zero boost leaves {2}
		// empty. The English locale gives a dot as decimal separator: with a pattern such as
		// {0}:{1}{2}, field title, value foo and boost 2.5 yield title:foo^2.5.
		if(fieldBoost > 0.0) {
			return MessageFormat.format(format, field, formattedQuery, MessageFormat.format(FIELDBOOSTFORMAT, NumberFormat.getInstance(Locale.ENGLISH).format(fieldBoost)));
		}

		return MessageFormat.format(format, field, formattedQuery, "");
	}

	String fetchFormatForField(String field) {
		// Uses the configured default pattern when formats are not loaded, when the field is null
		// or empty, or when the field has no non-empty pattern.
		if(this.queryFormatsForFields == null || field == null || field.isEmpty()) {
			// nothing to do here
			return this.getModelFacade().getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.QUERYBUILDER_DEFAULT_QUERY_FORMAT);
		}
		
		String ret = "";
		if(this.queryFormatsForFields.containsKey(field)) {
			ret = this.queryFormatsForFields.get(field);
		}
		
		if(StringUtils.isNotEmpty(ret)) {
			return ret;
		}else {
			return this.getModelFacade().getConfiguration().getStringEntry(this.propertyPrefix, PropertieEntry.QUERYBUILDER_DEFAULT_QUERY_FORMAT);			
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.search.querybuilder.IQueryBuilder#normalize(java.lang.String)
	 */
	@Override
	public String normalize(String query) {
		//handle phrase query
		if (query.startsWith(PHRASECHECK) || query.endsWith(PHRASECHECK)) {
			return PHRASECHECK + query.replace(PHRASECHECK, "") + PHRASECHECK;
		}
		//handle reserved words
		for (String reservedWord : RESERVEDREPLACEMENTS.keySet()) {
			// Outside phrases, : and / are escaped and any remaining quotes are dropped, so a:b/c
			// becomes a\:b\/c.
			query = query.replace(reservedWord, RESERVEDREPLACEMENTS.get(reservedWord));
		}
		
		query = query.replace(PHRASECHECK, "");
		
		return query;
	}

	protected IFieldFormatter getFormatterFor(final String field) {
		if (this.fieldFormatterCache.containsKey(field)) {
			return this.fieldFormatterCache.get(field);
		}

		IFieldFormatter fieldFormatter = QueryBuilder.DEFAULTFORMATTER;
		// The class is named under ...fieldformatter.<field> and is created through newInstance,
		// so it needs an accessible no-argument constructor. A class that does not implement
		// IFieldFormatter falls back to the default without logging.
		String fieldFormatterClass = this.modelFacade.getConfiguration().getString(MessageFormat.format(QueryBuilder.FIELDFORMATTERKEY, field), null);
		try {
			if(fieldFormatterClass == null || fieldFormatterClass.isEmpty()) {
				return fieldFormatter;
			}

			Object result = Class.forName(fieldFormatterClass).newInstance();
			if(!(result instanceof IFieldFormatter)) {
				return fieldFormatter;
			}

			fieldFormatter = (IFieldFormatter)result;
			return fieldFormatter;
		}catch(Exception e) {
			QueryBuilder.LOGGER.error("creating formatter failed, using default formatter", e);
			return fieldFormatter;
		}finally {
			// Runs on every path, failures included, so the formatter in effect is cached and a
			// broken class is not retried for this field.
			this.fieldFormatterCache.put(field, fieldFormatter);
		}
	}

	/**
	 * try to fetch {@link QueryBuilder#FIELDBYVALUEBOOSTKEY} or {@link QueryBuilder#FIELDBOOSTKEY} from configuration. if none of both
	 * is set or value is not a number, -1 will be returned.
	 * 
	 * @param field the field name
	 * @param query the formatted query value for field
	 * 
	 * @return the configured boost, or -1 if none of boost value is set or it cannot be parsed
	 */
	protected double getBoostFor(final String field, final String query) {
		String boost = null;

		// try to find value boost first
		if(query != null) {
			boost = this.modelFacade.getConfiguration().getString(MessageFormat.format(FIELDBYVALUEBOOSTKEY, field, query.replaceAll(" ", "_")), null);
		}
		if(boost == null || boost.isEmpty()) {
			boost = this.modelFacade.getConfiguration().getString(MessageFormat.format(FIELDBOOSTKEY, field), null);
		}
		
		if(boost == null || boost.isEmpty()) {
			return -1.0;
		}
		
		try {
			return Double.parseDouble(boost);
		} catch(NumberFormatException e) {
			QueryBuilder.LOGGER.error("parsing double [" + boost + "] failed, using default boost", e);
		}
		
		return -1.0;
	}

	@Override
	public String buildQuery(Map<String,String> searchfields) {
		return null;
	}
}
