package com.seldetia.solrbrowser.newauth.control.authenticate;

import java.util.Set;

public interface IStorageHandler<I, S> {

	/**
	 * store returns the int id that the other calls look entries up by.
	 */
	int store(I toStore);

	boolean find(int id);

	void update(int id);

	void remove(int id);

	S getFromStorage(int id);
	
	S getFromStorage(String username);

	Set<Integer> getAllKeys();

}
