/*
 * Base for handlers that keep objects in an IStorage under random int ids, with store left to
 * subclasses. The storage must be set before any other method is called. Lookups of an unknown id
 * return null, and removing an unknown id does nothing.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.servlet;

import com.seldetia.solrbrowser.newauth.control.authenticate.IStorageHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.IStorage;

import java.security.SecureRandom;
import java.util.Set;

public abstract class StorageHandler<I, S> implements IStorageHandler<I, S> {
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	private IStorage<S> storage;
	
	@Override
	public abstract int store(I toStore);
	
	@Override
	public void update(int id) {
		storage.update(id);
	}
	
	@Override
	public boolean find(int id) {
		return storage.contains(id);
	}
	
	@Override
	public S getFromStorage(int id) {
		if (storage.contains(id)) {
			return storage.get(id);
		} else {
			return null;
		}
	}
	
	@Override
	public void remove(int id) {
		if (this.storage.contains(id)) {
			storage.remove(id);
		}
	}
	
	@Override
	public S getFromStorage(String id) {
		// The id is parsed as a decimal int; text that is not a number throws
		// NumberFormatException.
		int parsedId = Integer.parseInt(id);
		return getFromStorage(parsedId);
	}
	
	@Override
	public Set<Integer> getAllKeys() {
		return storage.getAllKeys();
	}
	
	protected int generateId() {
		// Draws from 0 to Integer.MAX_VALUE - 1, so ids are never negative; an id already in
		// storage leads to a fresh draw.
		int id = RANDOM.nextInt(Integer.MAX_VALUE);
		if(storage.contains(id)) {
			id = generateId();
		}
		return id;
	}
	
	public IStorage<S> getStorage() {
		return storage;
	}
	public void setStorage(IStorage<S> storage) {
		this.storage = storage;
	}
}
