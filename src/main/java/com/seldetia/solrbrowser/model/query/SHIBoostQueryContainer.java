/*
 * Groups boost queries, plain or nested containers, under an operator name and renders them as one
 * parenthesised, comma-separated string. The operator defaults to AND, except in the two-argument
 * constructors, where a null operator leaves it empty.
 */
package com.seldetia.solrbrowser.model.query;

import com.seldetia.solrbrowser.model.query.SHIQueryType.QueryOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SHIBoostQueryContainer implements ISHIBoostQuery, Serializable {

	private static final long serialVersionUID = 3990659281504159255L;
	
	private List<ISHIBoostQuery> boostQueryEntries;
	private String operator = "";
	
	public SHIBoostQueryContainer(){
		boostQueryEntries  = new ArrayList<ISHIBoostQuery>();
		this.operator = SHIQueryType.QueryOperator.AND.toString();
	}
	
	public SHIBoostQueryContainer(ISHIBoostQuery boostQuery){
		this();
		
		if (boostQuery != null) {
			boostQueryEntries.add(boostQuery);
		}
	}
	
	/**
	 * The caller's list is held as given rather than copied here, so later changes to it show up
	 * in this container.
	 */
	public SHIBoostQueryContainer(List<ISHIBoostQuery> boostQueryEntries, QueryOperator operator) {
		this.boostQueryEntries = boostQueryEntries;

		if (operator != null) {
			this.operator = operator.toString();
		}
	}
	
	public SHIBoostQueryContainer(SHIBoostQuery boostQueryObject, QueryOperator operator){
		boostQueryEntries = new ArrayList<ISHIBoostQuery>();
		this.boostQueryEntries.add(boostQueryObject);
		if(operator != null){
			this.operator = operator.toString();
		}
	}
	
	public boolean addBoostQueryEntry(ISHIBoostQuery fq){
		return boostQueryEntries .add(fq);
	}
	
	public void removeBoostQueryEntry(int index){
		boostQueryEntries .remove(index);
	}
	
	public List<ISHIBoostQuery> getBoostQueryEntries() {
		return boostQueryEntries ;
	}
	
	public void setBoostQueryEntries(List<ISHIBoostQuery> boostQueryEntries ) {
		this.boostQueryEntries  = boostQueryEntries;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * A null operator falls back to AND rather than clearing the value.
	 */
	public void setOperator(QueryOperator operator) {
		if (operator != null) {
			this.operator = operator.toString();
		} else {
			this.operator = SHIQueryType.QueryOperator.AND.toString();
		}
	}

	@Override
	public String toBqString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("(");
		// Each entry renders through its own toBqString, so a nested container adds its own
		// parentheses; entries title:foo^2 and body:bar^1 give "(title => foo^2, body => bar^1)".
		for(ISHIBoostQuery bq : getBoostQueryEntries()){
			if (bq.getClass().equals(SHIBoostQuery.class)) {
				sb.append(((SHIBoostQuery) bq).toBqString());
			} else {
				sb.append(bq.toBqString());
			}
			// A separator follows an entry unless its last equal occurrence is the final position,
			// so an equal entry repeated at the end also suppresses the comma after its earlier
			// copies.
			if (getBoostQueryEntries().lastIndexOf(bq) != getBoostQueryEntries().size() - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

}
