package com.seldetia.solrbrowser.control.meta.impl;

import com.seldetia.solrbrowser.control.meta.IFieldMapRefiner;

import java.util.List;
import java.util.Map;

/**
 * Combinator for <code>IFieldMapRefiner</code><br>
 * Loops the refiner in the order they are set in the list
 *
 */
public class FieldRefinementCombinator implements IFieldMapRefiner {

	private List<IFieldMapRefiner> fieldMapRefiner;

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void enhance(Map<String, Object[]> metaMap) {
		// Refiners run in list order on the same map, so later ones see earlier changes. A null
		// list throws here.
		fieldMapRefiner.stream().forEach(refiner -> refiner.enhance(metaMap));
	}

	/**
	 * @return the fieldMapRefiner
	 */
	public List<IFieldMapRefiner> getFieldMapRefiner() {
		return fieldMapRefiner;
	}

	/**
	 * @param fieldMapRefiner
	 *            the fieldMapRefiner to set
	 */
	public void setFieldMapRefiner(List<IFieldMapRefiner> fieldMapRefiner) {
		this.fieldMapRefiner = fieldMapRefiner;
	}

}
