/*
 * Tests the Solr-backed edit lock of LockImpl against an in-memory SolrClient that records each
 * request and never contacts a server. Locking first reads the alias's lock document through /get.
 * If another user holds the lock, a LockException names that user and nothing is written.
 * Otherwise an update carries the new holder and the version that was read. Unlocking writes the
 * lock document with empty holder fields.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldetia.solrbrowser.dataaccess.edit.LockException;
import com.seldetia.solrbrowser.dataaccess.helper.SimpleSolrServerProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.NamedList;
import org.junit.Test;

public class ASolrLockManagerTest {

	/** Answers every /get with the given lock document and records all requests. */
	private static class FakeLockCore extends SolrClient {
		/**
		 * Returned as the doc of every /get answer, so null gives an answer whose doc is null.
		 */
		private final SolrDocument lockDoc;
		/**
		 * Every request in arrival order, so a test can count the calls and inspect the last
		 * write.
		 */
		final List<SolrRequest<?>> requests = new ArrayList<>();

		FakeLockCore(SolrDocument lockDoc) {
			this.lockDoc = lockDoc;
		}

		@Override
		public NamedList<Object> request(SolrRequest request, String collection) {
			requests.add(request);
			NamedList<Object> response = new NamedList<>();
			// Any other path, such as an update, gets an empty response.
			if ("/get".equals(request.getPath())) {
				response.add("doc", lockDoc);
			}
			return response;
		}

		@Override
		public void close() {
		}

		SolrInputDocument lastAdded() {
			// Expects the last recorded request to be an update that carries at least one
			// document.
			UpdateRequest update = (UpdateRequest) requests.get(requests.size() - 1);
			return update.getDocuments().get(0);
		}
	}

	private static LockImpl managerOn(FakeLockCore core) {
		LockImpl manager = new LockImpl();
		manager.setServerProvider(new SimpleSolrServerProvider(core));
		return manager;
	}

	private static SolrDocument lockDoc(String userid, String username) {
		SolrDocument doc = new SolrDocument();
		// A fixed version, so the test can check that the written lock carries it.
		doc.setField("_version_", 42L);
		doc.setField("userid", userid);
		doc.setField("username", username);
		return doc;
	}

	@Test
	public void lockIsRefusedWhileAnotherUserHoldsIt() {
		FakeLockCore core = new FakeLockCore(lockDoc("u1", "Anna"));
		try {
			managerOn(core).lock(new UserImpl("u2", "Bert", null), "alias1");
			fail("second lock must be refused");
		} catch (LockException e) {
			assertEquals("Anna", e.getUsername());
		}
		assertEquals("only the /get lookup, no write", 1, core.requests.size());
		// The lock document is looked up with the alias as its id.
		assertEquals("alias1", core.requests.get(0).getParams().get("id"));
	}

	@Test
	public void freeLockIsWrittenWithUserAndReadVersion() throws LockException {
		// An empty userid counts as a free lock.
		FakeLockCore core = new FakeLockCore(lockDoc("", null));
		managerOn(core).lock(new UserImpl("u2", "Bert", null), "alias1");

		SolrInputDocument written = core.lastAdded();
		assertEquals("alias1", written.getFieldValue("src"));
		assertEquals("u2", written.getFieldValue("userid"));
		assertEquals("Bert", written.getFieldValue("username"));
		// the version read by /get makes Solr reject the write if someone locked in between
		assertEquals(42L, written.getFieldValue("_version_"));
	}

	@Test
	public void unlockClearsTheLockHolder() {
		// No lock document exists, yet unlock still returns true and writes a cleared lock.
		FakeLockCore core = new FakeLockCore(null);
		assertTrue(managerOn(core).unlock(new UserImpl("u2", "Bert", null), "alias1"));

		SolrInputDocument written = core.lastAdded();
		assertEquals("alias1", written.getFieldValue("src"));
		assertEquals("", written.getFieldValue("userid"));
		assertEquals("", written.getFieldValue("username"));
	}
}
