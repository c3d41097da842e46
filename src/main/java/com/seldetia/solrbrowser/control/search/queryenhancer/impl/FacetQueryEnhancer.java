/*
 * Sets up faceting on one configured field and turns the facet values selected in the request into
 * an OR-joined filter query on that field. The first enhance call runs init, which reads the
 * field, flags and defaults from configuration under propertyPrefix; later calls reuse them. Each
 * call then decides from a per-identifier property whether to act at all. If it acts, it sets the
 * facet field, min count, limit and sort, then parses the paramPrefix_fqs parameter. In that
 * parameter, -none- selects documents with no value and -all- skips the filter.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Enhances a {@link SHIQuery} via facet parameters without separation in facets.
 */
public class FacetQueryEnhancer extends Controller implements ISHIQueryEnhancer
{

	private String name     = "FacetQueryEnhancer";
	private String facetField   = "";
	private String paramPrefix = ""; 
	private String propertyPrefix;
	private String identifierParam = "";
	private boolean keepFacetFields = false;
	private boolean identifyByPage = false;
	private boolean defaultActive = true;
	/**
	 * Values in the _fqs parameter are joined by this URL-encoded " OR " sequence; split reads it
	 * as a regex, and it holds no regex metacharacters.
	 */
	private final String SEPARATOR = "%20OR%20";
	/**
	 * Set once init has run, after which the field and flags are not reloaded. Values given
	 * through setKeepFacetFields, setDefaultActive and similar setters before the first call are
	 * overwritten by init.
	 */
	private boolean isInitialized;

	/**
	 * Default constructor
	 */
	public FacetQueryEnhancer()
	{
		// nothing to do
	}

	/**
	 * Constructor with name of the query enhancer
	 *
	 * @param name name of this query enhancer
	 */
	public FacetQueryEnhancer(String name)
	{
		this.name = name;
	}

	private void init() {
		// A null prefix defaults to the class name plus a dot, and a prefix without a trailing dot
		// gets one, so example becomes example. and keys read example.field.
		if(this.propertyPrefix == null) {
			this.propertyPrefix = this.getClass().getName() + ".";
		} else if(!this.propertyPrefix.endsWith(".")) {
			this.propertyPrefix += ".";
		}
		
		this.facetField = this.getConfiguration().getString(this.propertyPrefix + "field");
		
		// True if either key is true. enhance re-checks keep.facet.fields with a default of true,
		// so an explicit false there overrides a true keep.facet.fields.default.
		this.keepFacetFields = (this.getConfiguration().getBoolean(this.propertyPrefix + "keep.facet.fields.default", false) 
				|| this.getConfiguration().getBoolean(this.propertyPrefix + "keep.facet.fields", false));	
		
		this.identifyByPage = this.getConfiguration().getBoolean(this.propertyPrefix + "identifier.page", false);
		this.identifierParam = this.getConfiguration().getString(this.propertyPrefix + "identifier.param", "");
		
		this.defaultActive = this.getConfiguration().getBoolean(this.propertyPrefix + "active.default", true); 
	}
	
	
	/**
	 * Sets FacetMinCount to 1, Adds facet field to facet fields and real query
	 * note:Filter queries in the query will have their facet field added
	 *
	 * Also defines if the enhancer is called at all
	 */
	@Override
	public void enhance(SHIQuery query)
	{
		if(!this.isInitialized) {
			this.init();
			this.isInitialized = true;
		}
		
		
		//identify by request parameter
		String identifierParamValue = "";
		// The request value selects the activation key: prefix example. and value trackersid give
		// example.trackersid.param.active.
		if(!StringUtil.isNullOrEmpty(this.getParam(this.identifierParam))) {
			identifierParamValue = this.getParam(this.identifierParam);
		}
		
		boolean doEnhancement = false;
		//check if the query should be enhanced --> e.g. is the facet selected
		//example.trackersid.param.active=true
		//example.region_country.param.active=false
		String activeByParam = this.getConfiguration().getString(this.propertyPrefix + identifierParamValue + ".param.active", "");
		// A missing or empty property falls back to active.default. Only the exact string false
		// disables enhancement; any other value enables it.
		if(StringUtil.isNullOrEmpty(activeByParam)) {
			doEnhancement = this.defaultActive;
		} else if(activeByParam.equals("false")) {
			doEnhancement = false;
		} else {
			doEnhancement = true;
		}
		
		if(doEnhancement) {
			//only return facets when the count is greater or equal as 1
			query.setFacetMinCount(1);
	
			//only return the facet of the configured field, unless existing facet fields are kept
			List<String> facetFields = new ArrayList<String>();
			if (this.keepFacetFields && this.getConfiguration().getBoolean(this.propertyPrefix + "keep.facet.fields", true))
			{
				facetFields = query.getFacetFields();
			}
	
	
			//tag local params for the filter query
			String fqLocalParams = "";
			if(!StringUtil.isNullOrEmpty(this.getConfiguration().getString(this.propertyPrefix + "tag", "")))
			{
				// Marks each filter entry with a tag, so tag=country puts {!tag=country} before
				// the field.
				fqLocalParams = "{!tag="+this.getConfiguration().getString(this.propertyPrefix + "tag", "")+"}";
			}
	
			String ex = "";
			if(!StringUtil.isNullOrEmpty(this.getConfiguration().getString(this.propertyPrefix + "ex", ""))) {
				ex = this.getConfiguration().getString(this.propertyPrefix + "ex", "");	
			}
	
			String key = "";
			if(!StringUtil.isNullOrEmpty(this.getConfiguration().getString(this.propertyPrefix + "key", ""))) {
				key = this.getConfiguration().getString(this.propertyPrefix + "key", "");	
			}
		
			String facetFieldLocalParams = "";
			// Builds Solr local params for the facet field. ex=country with key=c gives
			// {!ex=country key=c}field, key alone gives {!key=c}field, and neither gives the bare
			// field.
			if(!StringUtil.isNullOrEmpty(ex)) {
				facetFieldLocalParams = "{!ex=" + ex;
				if(!StringUtil.isNullOrEmpty(key)) {
					facetFieldLocalParams += " key=" + key;
				}
				facetFieldLocalParams += "}";
			} else if(!StringUtil.isNullOrEmpty(key)) {
				facetFieldLocalParams = "{!key=" + key + "}";
			}
	
			// The duplicate check compares the full string including local params, so kept facet
			// fields never receive the same entry twice.
			if(!facetFields.contains(facetFieldLocalParams+this.facetField))
				facetFields.add(facetFieldLocalParams+this.facetField);
			query.setFacetFields(facetFields);
	
	
			Integer fieldMinCount = this.getConfiguration().getInt(this.propertyPrefix + "minCount", 0);
			// The min count is keyed by the bare field name without local params, and defaults to
			// 0.
			query.addFieldMinCount(this.facetField, fieldMinCount);
			
			// Only a limit of exactly 100 is replaced by the configured limit, which defaults to
			// -1; any other value set earlier is kept.
			if(query.getFacetLimit() == 100) {
				query.setFacetLimit(this.getConfiguration().getInt(this.propertyPrefix + "limit", -1));
			}
			
			if(query.getFacetSort() == null) {
				// Sort is only filled in when none is set yet, read with no default value.
				query.setFacetSort(this.getConfiguration().getString(this.propertyPrefix + "sort"));
			}
	
			SHIFilterQueryContainer newContainer = new SHIFilterQueryContainer();
			newContainer.setOperator(SHIQueryType.QueryOperator.OR);
	
			// paramPrefix is set only through its setter and starts empty, in which case the
			// parameter read is _fqs.
			String filterQueryParam = this.getParam(this.paramPrefix + "_fqs");
	
			//add filterquery values
			if (filterQueryParam != null && !filterQueryParam.equals(""))
			{
				String[] paramArray = filterQueryParam.split(this.SEPARATOR);
	
				for (int i = 0; i < paramArray.length; i++)
				{
					String value = paramArray[i];
					String not = "";
	
					//TODO add hard coded -all- -none- constants to constants class!!!
					if(value.equals("-none-")) {
						// -none- becomes a negated field with the * value, selecting documents
						// that have no value in the field.
						not = "-";
						value = "*";
					} else if(value.equals("-all-")) {
						// -all- ends enhance without adding any filter; the facet settings above
						// stay applied and the entries collected so far are dropped.
						return;
					}
	
					if(!value.equals("*")) {
						// Values other than * are wrapped in double quotes so that spaces stay
						// within one value.
						value="\"" + value + "\"";
					}
	
					// The tag local params come before the optional minus, for example
					// {!tag=t}-country.
					SHIFilterQuery filterQuery = new SHIFilterQuery(fqLocalParams + not + this.facetField, value);
					newContainer.addFilterQueryEntry(filterQuery);
				}
				// All entries share one OR container, so a document matching any selected value
				// passes.
				query.addFq(newContainer);
			}
		}
	}

	public String getParamPrefix() {
		return paramPrefix;
	}

	public void setParamPrefix(String paramPrefix) {
		this.paramPrefix = paramPrefix;
	}

	public String getFacetField() {
		return facetField;
	}

	public void setFacetField(String facetField) {
		this.facetField = facetField;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * A value set after the first enhance is used as given, without the trailing dot that init
	 * adds.
	 */
	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	public String getIdentifierParam() {
		return identifierParam;
	}

	public void setIdentifierParam(String identifierParam) {
		this.identifierParam = identifierParam;
	}

	public boolean isKeepFacetFields() {
		return keepFacetFields;
	}

	public void setKeepFacetFields(boolean keepFacetFields) {
		this.keepFacetFields = keepFacetFields;
	}

	public boolean isIdentifyByPage() {
		return identifyByPage;
	}

	public void setIdentifyByPage(boolean identifyByPage) {
		this.identifyByPage = identifyByPage;
	}

	public boolean isDefaultActive() {
		return defaultActive;
	}

	public void setDefaultActive(boolean defaultActive) {
		this.defaultActive = defaultActive;
	}

}
