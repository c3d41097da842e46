/*
 * Range query builder for page numbers. It reads the range field name and its from and to field
 * names from configuration under the given prefix and passes them to ARangeQueryBuilder, which
 * does the field matching and query building. ExtendedQueryBuilder creates it in
 * getRangeQueryBuilder.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.search.querybuilder.ARangeQueryBuilder;

public class PageRangeQueryBuilderImpl extends ARangeQueryBuilder {

	/**
	 * The configuration is read once at construction, so later configuration changes do not reach
	 * this instance.
	 */
	public PageRangeQueryBuilderImpl(ExtendedQueryBuilder extendedQueryBuilder,String propertyPrefix) {
		this(extendedQueryBuilder.getConf().getStringEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_PAGERANGE_FIELD),
				extendedQueryBuilder.getConf().getStringEntry(propertyPrefix,PropertieEntry.SEARCH_EXTENDED_PAGEFROM_FIELD),
				extendedQueryBuilder.getConf().getStringEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_PAGETO_FIELD));
	}
	public PageRangeQueryBuilderImpl(String fieldName,String fromFieldName,String toFieldName) {
		super(fieldName,fromFieldName,toFieldName);
	}
	

}
