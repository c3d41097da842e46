/*
 * Formats a value of several whitespace-separated words as a Solr surround proximity query with
 * the field as default field, and leaves a single word unchanged. The result keeps the field and
 * is flagged as not normalized.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.solrbrowser.control.search.querybuilder.IFieldFormatter;

public class SurroundQueryFormatter implements IFieldFormatter {

	private  final String localParamSurround = "!surround";
	private  final String whitespace = " ";
	private  final String defaultFieldPrefix = "df";
	private  final String solrSurroundCommand = "w";
	
	@Override
	public IFieldFormatterResult format(String field, String value) {
		FieldFormaterResult result = new FieldFormaterResult();
		result.setNormalized(false);
		result.setOmit(false);
		
		// Runs of whitespace separate the terms. For example, field title and value big red dog
		// give {!surround df=title}w(big,red,dog).
		String[] terms = value.split("\\s+"); 
		if (terms.length > 1) {
			result.setValue(buildSurroundParam(field).concat(buildSurroundQuery(String.join(",", terms))));
		} else {
			result.setValue(value);
		}
		return result;	
	}
	
	private String buildSurroundParam(final String searchField) {
		StringBuilder surroundFq = new StringBuilder();
		surroundFq.append("{");
		surroundFq.append(localParamSurround);
		surroundFq.append(whitespace);
		surroundFq.append(defaultFieldPrefix);
		surroundFq.append("=");
		surroundFq.append(searchField);
		surroundFq.append("}");
		
		return surroundFq.toString();
	}
	
	private String buildSurroundQuery(final String queryValue) {
		StringBuilder surroundFq = new StringBuilder();
		surroundFq.append(solrSurroundCommand);
		surroundFq.append("(");
		surroundFq.append(queryValue);
		surroundFq.append(")");
		
		return surroundFq.toString();
	}

}
