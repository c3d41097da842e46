/*
 * Base for query enhancers that run two optional lists of extensions against a query, one before
 * and one after the subclass's own work. Each list runs in order and stops at the first extension
 * that returns false, and that false is handed back so the caller can decide whether to go on.
 * shouldHandleExtensions reports whether either list holds at least one extension. Both lists are
 * plain settable fields and may be null.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.extension.IQueryEnhancerExtension;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.List;

public class ASHIQueryEnhancer  extends Controller{
	protected String name;
	protected List<IQueryEnhancerExtension> precedingExtensions;
	/**
	 * Extensions run by handleTrailingExtensions. Null is allowed and counts as no extensions.
	 */
	protected List<IQueryEnhancerExtension> tralingExtensions;
	

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	protected boolean handlePrecedingExtensions(SHIQuery query) {
		return handleExtensions(precedingExtensions, query);
	}
	protected boolean handleTrailingExtensions(SHIQuery query) {
		return handleExtensions(tralingExtensions, query);
	}
	/**
	 * A null list returns true, and so does an empty list, because the loop never runs. With three
	 * extensions where the second returns false, the third is never called and false is returned.
	 */
	private boolean handleExtensions(List<IQueryEnhancerExtension> extensions, SHIQuery query) {
		boolean proceed = true;
		if(extensions == null) return proceed;
		for (IQueryEnhancerExtension extension : extensions) {
			proceed = extension.extendQuery(query);
			if(!proceed) break;
		}
		return proceed;
	}
	
	protected boolean shouldHandleExtensions() {
		if(precedingExtensions != null && precedingExtensions.size() > 0) return true;
		if(tralingExtensions != null && tralingExtensions.size() > 0) return true;
		return false;
	}
	/**
	 * @return the precedingExtensions
	 */
	public List<IQueryEnhancerExtension> getPrecedingExtensions() {
		return precedingExtensions;
	}
	/**
	 * @param precedingExtensions the precedingExtensions to set
	 */
	public void setPrecedingExtensions(
			List<IQueryEnhancerExtension> precedingExtensions) {
		this.precedingExtensions = precedingExtensions;
	}
	/**
	 * @return the tralingExtensions
	 */
	public List<IQueryEnhancerExtension> getTralingExtensions() {
		return tralingExtensions;
	}
	/**
	 * @param tralingExtensions the tralingExtensions to set
	 */
	public void setTralingExtensions(List<IQueryEnhancerExtension> tralingExtensions) {
		this.tralingExtensions = tralingExtensions;
	}
}
