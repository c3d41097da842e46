/*
 * Adds to the enhancer contract a second enhance method that also takes a configuration map keyed
 * by string.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer;

import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.Map;

public interface ISHIQueryEnhancerWithConfiguration extends ISHIQueryEnhancer {
	public void enhance(SHIQuery query, Map<String, Object> configuration);
}
