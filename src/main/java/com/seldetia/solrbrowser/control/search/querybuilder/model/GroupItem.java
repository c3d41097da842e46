/*
 * A query-builder item that groups child items under one query operation, which is Or unless
 * another is given. Callers add children one at a time with addItem, which drops null, or replace
 * the whole list with setItems, which turns null into an empty list, so getItems never returns
 * null. reasignValues both overwrites the operation from its value and appends a field item built
 * from the key and value.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.model;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.search.querybuilder.IItem;
import com.seldetia.solrbrowser.control.search.querybuilder.IQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupItem implements IItem{

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(GroupItem.class);
	private String propertyPrefix;
	private IQueryBuilder.QueryOperation operation;
	/**
	 * The list is handed out and taken in by reference, so changes made through getItems or to a
	 * list passed to setItems are changes to this group.
	 */
	private List<IItem> items = new ArrayList<IItem>();
	
	public GroupItem() {
		this(IQueryBuilder.QueryOperation.Or);
	}
	
	public GroupItem(IQueryBuilder.QueryOperation operation) {
		this.operation = operation;
	}
	
	public void addItem(IItem item) {
		if(item == null) {
			return;
		}
		items.add(item);
	}
	
	public IQueryBuilder.QueryOperation getOperation() {
		return operation;
	}
	public void setOperation(IQueryBuilder.QueryOperation operation) {
		this.operation = operation;
	}
	public List<IItem> getItems() {
		return items;
	}
	public void setItems(List<IItem> items) {
		if(items == null) {
			this.items = new ArrayList<IItem>();
		} else {
			this.items = items;

		}
	}

	@Override
	public void reasignValues(String key, String value) {
		LOGGER.trace(getClass().getSimpleName()+":setOperationAndAddFieldItem("+key+","+value+")");
		// A null or empty key or value leaves the group untouched: neither the operation nor the
		// items change.
		if(key  == null || key.isEmpty() || value == null || value.isEmpty()) {
			return;
		}
		// The same value string is parsed into the operation and then stored in the new field
		// item.
		this.operation = IQueryBuilder.QueryOperation.fromString(value);
		addItem(new FieldItem(key, value));
	}

	/**
	 * @return the propertyPrefix
	 */
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	/**
	 * @param propertyPrefix the propertyPrefix to set
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}
}
