package com.seldetia.solrbrowser.dataaccess.edit.impl;

import com.seldetia.solrbrowser.dataaccess.edit.LockException;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

/**
 * lock manager that never blocks or fails: every lock succeeds and every unlock reports true
 */
public class NoSolrLockManager extends ASolrLockManager {

	/**
	 * does nothing as if properly locked
	 */
	@Override
	public void lock(User user, String alias) throws LockException {
	}


	/**
	 * does nothing as if properly unlocked
	 */
	@Override
	public boolean unlock(User user, String alias) {
		return true;
	}
}
