package com.seldetia.solrbrowser.dataaccess.edit;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

/**
 * A lock manager lock a set of documents resources, prevent others of editting these resources. 
 */
public interface ILockManager {

	/**
	 * Throws LockException when the document can't be locked for this user.
	 */
	void lock(User user, String docId) throws LockException;
	/**
	 * Returns whether the lock was released.
	 */
	boolean unlock(User user, String docId);
}
