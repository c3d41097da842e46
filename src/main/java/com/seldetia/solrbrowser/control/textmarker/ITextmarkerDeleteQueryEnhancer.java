package com.seldetia.solrbrowser.control.textmarker;

/**
 * Lets a deployment build its own delete query for textmarker entries in Solr.
 */
public interface ITextmarkerDeleteQueryEnhancer {
	
	/**
	 * this method should return a "delete by query" string for the standard solr postfix structure like "[query]?commit=true&wt=json".<br/><br/>
	 * use TextMarkerConstants.FIELDNAME_USER/DOC/TEXT_ID as your keys for the query.
	 * 
	 * @return a "delete by query" string for the standard solr postfix structure like "[query]?commit=true&wt=json" 
	 */
	String enhance(String parameterStringForTextmarker);

}
