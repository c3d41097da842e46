package com.seldetia.solrbrowser.control.edit.impl;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * The edit lock of the user area (coreEditController, lock documents in the edit_fts core read
 * through /get): a held lock refuses a second lock until /edit/unlock releases it.
 */
public class EditLockJobTest {

	private static final String LOCK = "/xhtml/user/edit.jsf?action=lock&aliasChain=myfiles/notes";
	private static final String UNLOCK = "/edit/unlock?unlock=true&aliasChain=myfiles/notes";

	@Test
	public void heldLockRefusesASecondLockUntilUnlocked() throws Exception {
		// The first lock is granted with 200. A second lock while it is held is answered with a
		// redirect (302).
		assertEquals(200, WebappTestSupport.get(LOCK).status);
		WebappTestSupport.Response again = WebappTestSupport.get(LOCK);
		assertEquals(again.toString(), 302, again.status);

		assertEquals(200, WebappTestSupport.get(UNLOCK).status);
		assertEquals(200, WebappTestSupport.get(LOCK).status);
		// The final unlock leaves the document free for other tests.
		assertEquals(200, WebappTestSupport.get(UNLOCK).status);
	}
}
