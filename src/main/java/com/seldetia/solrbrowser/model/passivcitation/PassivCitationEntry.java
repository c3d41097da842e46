/*
 * Holds one citation entry as a map of string fields, an optional list of nested entries and an
 * allowed flag. These start as an empty map, null and false.
 */
package com.seldetia.solrbrowser.model.passivcitation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassivCitationEntry {
	
	private Map<String, String> fields = new HashMap<String, String>();
	private List<PassivCitationEntry> entryList;
	
	private boolean isAllowed = false;
	
	public Map<String, String> getFields() {
		return fields;
	}
	
	/**
	 * Returns the empty string for an absent key, so callers need no null check; a key stored with
	 * a null value still returns null.
	 */
	public String getField(String field){
		if(fields.containsKey(field)){
			return fields.get(field);
		}
		return "";
	}
	
	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}
	
	public List<PassivCitationEntry> getEntryList() {
		return entryList;
	}
	
	public void setEntryList(List<PassivCitationEntry> entryList) {
		this.entryList = entryList;
	}
	
	public void addField(String key, String value){
		this.fields.put(key, value);
	}
	
	public boolean isAllowed() {
		return isAllowed;
	}
	
	public void setAllowed(boolean isAllowed) {
		this.isAllowed = isAllowed;
	}

}
