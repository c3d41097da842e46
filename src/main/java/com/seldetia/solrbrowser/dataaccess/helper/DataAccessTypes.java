/*
 * Enumerates the data access core types, each with a lowercase name, its own fair ReentrantLock
 * and a flag for whether several providers serve it. Lookups by string compare against the
 * lowercase name.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public enum DataAccessTypes {
	
	CDP("cdp", new ReentrantLock(true), false), 
	DDB("ddb", new ReentrantLock(true), true),
	FTS("fts", new ReentrantLock(true), false),
	NOTES("notes", new ReentrantLock(true), false),
	
	EDIT_CDP("edit_cdp", new ReentrantLock(true), false), 
	EDIT_DDB("edit_ddb", new ReentrantLock(true), true),
	EDIT_FTS("edit_fts", new ReentrantLock(true), false),
	
	CUSTOM_CORE("custom", new ReentrantLock(true), false),
	CUSTOM2_CORE("custom2", new ReentrantLock(true), false),
	COMPONENT_CORE("component", new ReentrantLock(true), false);
	    
	private String name;
    private Lock lock;
    private boolean multipleProviders;

    private DataAccessTypes(String name, Lock lock, boolean multipleProviders){
        this.name = name;
        this.lock = lock;
        this.multipleProviders = multipleProviders;
    }

    public String getName() {
		return name;
	}
	
	public Lock getLock() {
		return lock;
	}
    
	public boolean hasMultipleProviders() {
		return multipleProviders;
	}
	
	public static DataAccessTypes fromString(String type) {
        for(DataAccessTypes elem : DataAccessTypes.values()) {
            if(elem.getName().equals(type)) {
            	return elem;
            }
        }
        // Unknown, differently cased or null input falls back to FTS, e.g. "edit_ddb" yields
        // EDIT_DDB but "EDIT_DDB" yields FTS.
        return DataAccessTypes.FTS;
    }
	public static boolean hasMultipleProviders(String name) {
        for(DataAccessTypes elem : DataAccessTypes.values()) {
            if(elem.getName().equals(name)) {
            	return elem.hasMultipleProviders();
            }
        }
        // True only for "ddb" and "edit_ddb"; any other or unknown name gives false.
        return false;
    }
	
	@Override
	public String toString() {
		// Returns the lowercase name, so valueOf(toString()) throws for every constant; name() is
		// the form valueOf accepts.
		return this.getName();
	}	
	

}
