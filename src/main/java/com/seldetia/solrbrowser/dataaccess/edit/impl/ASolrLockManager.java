/*
 * Keeps a lock on an alias as a Solr document that holds the locking user's id and display name.
 * lock reads the document's current version through the real-time get handler and writes the lock
 * with that version, so Solr's optimistic concurrency rejects the write if the document changed in
 * between. unlock overwrites the user fields with empty strings instead of deleting the document.
 * A server provider must be set before any lock call.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.edit.ILockManager;
import com.seldetia.solrbrowser.dataaccess.edit.LockException;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BinaryResponseParser;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

public abstract class ASolrLockManager implements ILockManager {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ASolrLockManager.class);

	private ISolrServerProvider serverProvider = null;
	private IModelFacadeRead modelFacade = null;


	@Override
	public void lock(User user, String alias) throws LockException {
		// getLock throws a LockException naming the holder if the alias is already locked, so no
		// write is tried in that case.
		Long version = getLock(alias);
		if (!setLock(alias, user.getUserDisplayName(), user.getUserId(), version)) {
			throw new LockException();
		}

	}


	@Override
	public boolean unlock(User user, String alias) {
		return deleteLock(alias);
	}


	/**
	 * Returns the stored _version_ when the document exists with an empty userid, and -1 when the
	 * request failed or the document or its version is missing. A non-empty userid throws, even if
	 * it belongs to the caller.
	 */
	public Long getLock(String alias) throws LockException {
		SolrClient solr = serverProvider.getSolrServer();
		SolrQuery q = new SolrQuery();
		// The real-time get handler returns the latest stored document, including changes not yet
		// committed.
		q.setRequestHandler("/get");
		q.set("id", alias);

		QueryResponse response = null;
		try {

			QueryRequest req = new QueryRequest(q);
			req.setResponseParser(new BinaryResponseParser());
			response = req.process(solr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response == null) {
			// A version of -1 passed on to setLock tells Solr the document must not exist yet.
			return new Long(-1);
		}

		SolrDocument document = (SolrDocument) response.getResponse().get(("doc"));

		if (document == null) {
			return new Long(-1); // if id is not existing
		}

		Object version = document.get("_version_");
		if (version == null) {
			return new Long(-1);
		}

		String userid = (String) document.get("userid");
		if (StringUtils.isEmpty(userid)) {
			return (Long) version;
		}
		LockException lockException = new LockException();
		lockException.setUserid(userid);
		String username = (String) document.get("username");
		lockException.setUsername(username);
		throw lockException;
	}


	protected boolean setLock(String alias, String username, String userid, Long version) throws LockException {
		SolrClient solr = serverProvider.getSolrServer();
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("src", alias);
		doc.addField("username", username);
		doc.addField("userid", userid);
		// A positive version must match the stored one and a negative one requires the document to
		// be absent; on a conflict add throws.
		doc.addField("_version_", version);
		UpdateResponse response = null;
		try {
			response = solr.add(doc);
		} catch (Exception e) {
			LOGGER.error("lock failure", e);
			// If the alias is now locked, this throws a LockException naming the holder; otherwise
			// the method goes on and returns false.
			getLock(alias);// just to get the correct exception to show the one who locked
		}
		if (response == null) {
			return false;
		}
		if (response.getStatus() == 0) {
			return true;
		}
		getLock(alias);// just to get the correct exception to show the one who locked
		return false;
	}


	/**
	 * No _version_ is sent, so this write always replaces the document. Afterwards getLock sees an
	 * empty userid and treats the alias as free.
	 */
	protected boolean deleteLock(final String alias) {
		SolrClient solr = serverProvider.getSolrServer();
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("src", alias);
		doc.addField("username", "");
		doc.addField("userid", "");
		boolean result = false;
		try {
			solr.add(doc);
			result = true;
		} catch (SolrServerException e) {
			LOGGER.error("We can not delete log for alias: " + alias);
		} catch (IOException e) {
			LOGGER.error("We can not delete log for alias: " + alias);
		}
		return result;
	}


	public ISolrServerProvider getServerProvider() {
		return serverProvider;
	}


	public void setServerProvider(ISolrServerProvider serverProvider) {
		// Only the first non-null provider is kept; later calls, and calls with null, leave it
		// unchanged.
		if (serverProvider != null && this.serverProvider == null) {
			this.serverProvider = serverProvider;
		}
	}


	public IModelFacadeRead getModelFacade() {
		return modelFacade;
	}


	public void setModelFacade(IModelFacadeRead modelFacade) {
		this.modelFacade = modelFacade;
	}

}
