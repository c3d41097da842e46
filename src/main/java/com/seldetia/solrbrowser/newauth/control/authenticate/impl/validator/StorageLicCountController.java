/*
 * Extends the map-based licence counter so that a user with an AUTH_ID takes a licence only on its
 * first block. The id is remembered in a concurrent set, and later calls for the same id report
 * success without reaching the parent. Unblocking forgets the id before the parent releases the
 * licence. Users without an AUTH_ID always go straight to the parent.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.validator;

import com.seldetia.solrbrowser.newauth.control.authenticate.IStorageHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.MapLicCountController;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StorageLicCountController extends MapLicCountController {
	// Storage
	private IStorageHandler<User, ITimed<User>> storageHandler;

	/**
	 * CopyOnWriteArraySet makes single calls thread-safe. The synchronized blocks also make the
	 * contains-then-add pair atomic.
	 */
	private Set<Integer> usedAuthIds = new CopyOnWriteArraySet<Integer>();

	@Override
	public boolean blockLicense(User user) {

		if (user.getAuthInfos().contains(IntAuthInfo.AUTH_ID)) {
			int authId = user.getAuthInfos().get(IntAuthInfo.AUTH_ID);
			//Work only for users from remote storage
			synchronized (usedAuthIds) {
				if (!usedAuthIds.contains(authId)) {
					//Block License for user only once
					usedAuthIds.add(authId);
				} else {
					// Example: authId 7 blocked twice. The first call records 7 and asks the
					// parent, and the second returns true at once, so the parent holds one
					// reservation.
					return true;
				}
			}
		}
		// Reached for ids seen for the first time and for users without an AUTH_ID.
		return super.blockLicense(user);

	}

	@Override
	public void unblockLicense(User user) {
		if (user.getAuthInfos().contains(IntAuthInfo.AUTH_ID)) {
			int authId = user.getAuthInfos().get(IntAuthInfo.AUTH_ID);

			synchronized (usedAuthIds) {
				usedAuthIds.remove(authId);
			}
		}
		// The parent is always called, even for an id that was never recorded here.
		super.unblockLicense(user);
	}

	public IStorageHandler<User, ITimed<User>> getStorageHandler() {
		return storageHandler;
	}

	public void setStorageHandler(IStorageHandler<User, ITimed<User>> storageHandler) {
		this.storageHandler = storageHandler;
	}
}
