/*
 * Groups filter queries, plain or nested containers, under an operator name and optional tags. It
 * renders them as one string: a Solr local-params tag prefix followed by the parenthesised,
 * comma-separated entries. The static build method parses each given string into an
 * SHIFilterQuery.
 */
package com.seldetia.solrbrowser.model.query;

import com.seldetia.solrbrowser.model.query.SHIQueryType.QueryOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SHIFilterQueryContainer implements ISHIFilterQuery, Serializable {

	private static final long serialVersionUID = 3407410247368511539L;
	
	public static SHIFilterQueryContainer apply(){
		return new SHIFilterQueryContainer();
	}
	
	/**
	 * With no arguments the result is an empty container with the AND operator, rendering as "()".
	 */
	public static SHIFilterQueryContainer build(String... fqs){
		SHIFilterQueryContainer c = apply();
		Arrays.asList(fqs).forEach(fq -> c.addFilterQueryEntry(SHIFilterQuery.apply(fq)));
		return c;
	}
	
	private List<ISHIFilterQuery> filterQueryEntries;
	private String operator = "";
	private List<String> tags = new ArrayList<String>();
	
	public SHIFilterQueryContainer(){
		filterQueryEntries  = new ArrayList<ISHIFilterQuery>();
		this.operator = SHIQueryType.QueryOperator.AND.toString();
	}
	
	public SHIFilterQueryContainer(ISHIFilterQuery filterQuery){
		this();
		
		if (filterQuery != null) {
			filterQueryEntries.add(filterQuery);
		}
	}
	
	/**
	 * The given list is held rather than copied, and a null operator leaves the operator empty
	 * instead of AND.
	 */
	public SHIFilterQueryContainer(List<ISHIFilterQuery> filterQueryEntries, QueryOperator operator) {
		this.filterQueryEntries = filterQueryEntries;

		if (operator != null) {
			this.operator = operator.toString();
		}
	}
	
	public SHIFilterQueryContainer(SHIFilterQuery filterQueryObject, QueryOperator operator){
		filterQueryEntries = new ArrayList<ISHIFilterQuery>();
		this.filterQueryEntries.add(filterQueryObject);
		if(operator != null){
			this.operator = operator.toString();
		}
	}
	
	public boolean addFilterQueryEntry(ISHIFilterQuery fq){
		return filterQueryEntries .add(fq);
	}
	
	public void removeFilterQueryEntry(int index){
		filterQueryEntries .remove(index);
	}
	
	public List<ISHIFilterQuery> getFilterQueryEntries() {
		return filterQueryEntries ;
	}
	
	public void setFilterQueryEntries(List<ISHIFilterQuery> filterQueryEntries ) {
		this.filterQueryEntries  = filterQueryEntries;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * A null operator resets the value to AND.
	 */
	public void setOperator(QueryOperator operator) {
		if (operator != null) {
			this.operator = operator.toString();
		} else {
			this.operator = SHIQueryType.QueryOperator.AND.toString();
		}
	}

	@Override
	public String toFqString() {
		StringBuilder sb = new StringBuilder();
		// Tags are appended back to back with no separator, so tags "a" and "b" produce
		// "{!tag=ab}"; with no tags the prefix is omitted.
		if (!tags.isEmpty()) {
			sb.append("{!tag=");
			
			for (String tag : tags) {
				sb.append(tag);
			}
			
			sb.append("}");
		}
		
		sb.append("(");
		// With tag "t" and entries author:smith and year:2020 the result is "{!tag=t}(author =>
		// smith, year => 2020)".
		for(ISHIFilterQuery fq : getFilterQueryEntries()){
			if (fq.getClass().equals(SHIFilterQuery.class)) {
				sb.append(((SHIFilterQuery) fq).toFqString());
			} else {
				sb.append(fq.toFqString());
			}
			// As in the boost container, the comma test uses the last equal occurrence of an
			// entry, so an equal entry at the end removes the comma after its earlier copies too.
			if (getFilterQueryEntries().lastIndexOf(fq) != getFilterQueryEntries().size() - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

}
