/*
 * Reads and writes list items of each ListItemType as documents in a Solr index, using one
 * SolrClient per type that is resolved from configuration on first use and then cached. Reads
 * build an SHIQuery, pass it through every configured enhancer, convert it to SolrParams and send
 * it by POST. Writes map items or atomic updates to SolrInputDocuments, then add and commit right
 * away. Query and commit errors are logged, not thrown: callers get null, false, an empty list or
 * -1 instead.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.core.collection.impl.SHIListItemUpdate;
import com.seldetia.solrbrowser.core.collection.impl.SHIListItemUpdateType;
import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.SolrQueryHandler;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.collection.util.SHIListItemFactory;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.params.SolrParams;

public class SolrSHIListDataAccessImpl extends ServerController implements ISHIListDataAccess {

	/**
	 * Cache of clients per item type, filled lazily by getClient or directly through setClient.
	 */
	private Map<ListItemType, SolrClient> client = new HashMap<>();
	private SHIListConfig listConfig;
	

	/**
	 * Applied in list order to every query built here, so each enhancer sees the changes made by
	 * the ones before it.
	 */
	private List<ISHIQueryEnhancer> enhancers = new ArrayList<>();
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrSHIListDataAccessImpl.class);
	

	/**
	 * Returns null both when no document has this id and when the query fails.
	 */
	@Override
	public SHIListItem get(ListItemType type, String id) {
		
		Optional<SolrDocument> solrDoc = getById(type, id);
		if (solrDoc.isPresent()) return SHIListItemFactory.createFromSolrDocument(solrDoc.get(), id);
		
		return null;
	}
	
	/**
	 * Builds the query as the configured unique-id field equal to the escaped, quoted id, so
	 * spaces or colons in the id cannot break the query syntax. With one row requested, exactly
	 * one result means a hit. A query error, or having no client, leaves the response null, which
	 * gives an empty Optional.
	 */
	private Optional<SolrDocument> getById(ListItemType type, String id) {
		String idField = getConfiguration().getStringEntry(listConfig.getPropertyPrefix(), PropertieEntry.FTS_UID_FIELD);
		
		SHIQuery query = new SHIQuery(MessageFormat.format("{0}:\"{1}\"", idField, ClientUtils.escapeQueryChars(id)));
		query.setRows(1);
		enhance(query);
		
		
		SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(query);
		QueryResponse response = getClient(type).map(client -> {
			try {
				return SolrQueryHandler.query(client, solrQuery, SolrRequest.METHOD.POST);
			} catch (SolrServerException | IOException | IllegalStateException e) {
				LOGGER.error("couldn't query item from solr", e);
				return null;
			}
		}).orElse(null);
		
		if (response != null && response.getResults().size() == 1) {
			return Optional.of(response.getResults().get(0));
		} 
		
		return Optional.empty();
	}

	/**
	 * Returns at most the 9999 rows requested by buildQuery. When the query fails, the lambda
	 * returns null, the Optional becomes empty, and an empty list is returned.
	 */
	@Override
	public List<SHIListItem> gets(ListItemType type) {
		
		String idField = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.FTS_UID_FIELD);

		SHIQuery query = buildQuery();
		
		SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(query);

		return getClient(type).map(client -> {
			try {
				QueryResponse response = SolrQueryHandler.query(client, solrQuery, SolrRequest.METHOD.POST);
				return SHIListItemFactory.createFromSolrDocuments(response.getResults(), idField);
			} catch (SolrServerException | IOException | IllegalStateException e) {
				LOGGER.error("couldn't query items from solr", e);
				return null;
			}
		}).orElse(new ArrayList<>());
	}

	

	/**
	 * Null entries in the list are logged and skipped instead of stopping the loop.
	 */
	private void enhance(SHIQuery query) {
		for (ISHIQueryEnhancer q : enhancers) {
			if (q == null) {
				LOGGER.warn("BasicEnhancer not initialized!");
			} else {
				q.enhance(query);
			}
		}
	}

	/**
	 * An id that is already stored is routed to update, and the item is returned whatever update
	 * reports. A new item is returned only if the commit status is 0; otherwise the result is
	 * null.
	 */
	@Override
	public SHIListItem create(ListItemType type, SHIListItem item) {
		
		if (get(type, item.getId()) != null) {
			update(type, item);
			return item;
		}
		
		SolrInputDocument doc = mapItemToSolrDoc(item);
		
		
		return getClient(type).map(client -> {
			try {
				if (client == null) return null;
				client.add(doc);
				UpdateResponse response = client.commit();
				return response.getStatus() == 0;
			} catch (SolrServerException | IOException e) {
				LOGGER.error("couldn't update item", e);
				return false;
			}
		}).filter(suc -> suc).map(any -> item).orElse(null);

	}
	
	



	/**
	 * Solr replaces a document that has the same unique key, so add plus commit overwrites the
	 * whole stored item.
	 */
	@Override
	public boolean update(ListItemType type, SHIListItem item) {
		
		SolrInputDocument doc = mapItemToSolrDoc(item);
		
		return getClient(type).map(client -> {
			try {
				client.add(doc);
				UpdateResponse response = client.commit();
				return response.getStatus() == 0;
			} catch (SolrServerException | IOException e) {
				LOGGER.error("couldn't update item", e);
				return false;
			}
		}).orElse(false);

	}

	/**
	 * Unlike update, this changes only the fields listed in the update, through Solr atomic-update
	 * syntax.
	 */
	@Override
	public boolean updateAtomic(ListItemType type, SHIListItemUpdate update) {
		
		SolrInputDocument doc = mapUpdateToSolrDoc(update);
		
		return getClient(type).map(client -> {
			try {
				client.add(doc);
				UpdateResponse response = client.commit();
				return response.getStatus() == 0;
			} catch (SolrServerException | IOException e) {
				LOGGER.error("couldn't update item", e);
				return false;
			}
		}).orElse(false);
		
	}

	/**
	 * Each field becomes a map from the lower-cased update type name to its String[] values. For
	 * example, a field with one update type T and values {"a","b"} is sent as {"t": ["a","b"]},
	 * which Solr reads as a partial update on that field rather than as a replacement value.
	 */
	private SolrInputDocument mapUpdateToSolrDoc(SHIListItemUpdate update) {
		SolrInputDocument atomicUpdate = new SolrInputDocument();
		atomicUpdate.addField(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.FTS_UID_FIELD), update.getId());
		
		Map<String, Map<SHIListItemUpdateType, String[]>> changes = update.getChanges();
		for (String field : changes.keySet()) {
			Map<SHIListItemUpdateType, String[]> fieldChanges = changes.get(field);
			Map<String, Object> partialUpdate = new HashMap<>();
			for (SHIListItemUpdateType type : fieldChanges.keySet()) {
				Object value = fieldChanges.get(type);
				partialUpdate.put(type.toString().toLowerCase(), value);
			}
			atomicUpdate.setField(field, partialUpdate);
		}
		
		return atomicUpdate;
	}

	/**
	 * Item attributes are copied first, so the id, notesType, userid and date fields written
	 * afterwards overwrite any attributes with the same keys.
	 */
	private SolrInputDocument mapItemToSolrDoc(SHIListItem item) {
		
		Map<String, SolrInputField> fields = new HashMap<>();

		item.getAttributes().entrySet().forEach(entry -> {
			SolrInputField f = new SolrInputField(entry.getKey());
			f.setValue(entry.getValue());
			fields.put(entry.getKey(), f);
		});
		
		// The id field name is read with a null prefix, unlike the prefixed lookups used for
		// queries.
		SolrInputField id = new SolrInputField(getConfiguration().getStringEntry(null, PropertieEntry.FTS_UID_FIELD));
		id.setValue(item.getId());
		fields.put(getConfiguration().getStringEntry(null, PropertieEntry.FTS_UID_FIELD), id);
		
		SolrInputField type = new SolrInputField("notesType");
		type.setValue(item.get("notesType"));
		fields.put("notesType", type);
		
		SolrInputField author = new SolrInputField("userid");
		author.setValue(item.getAuthor());
		fields.put("userid", author);
		
		SolrInputField date = new SolrInputField("date");
		DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
		
		// A date attribute is expected in the text form of java.util.Date. It is reparsed and
		// rewritten as an ISO UTC string, the form Solr accepts for dates.
		if (fields.containsKey("date")) {
			String sDate = fields.get("date").getFirstValue().toString();
			try {
				Date parsedExistingDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(sDate);
				
				String formattedDate = DateFormatUtils.format(parsedExistingDate, "yyyy-MM-dd'T'HH:mm:ss'Z'",TimeZone.getTimeZone("UTC"));
		        date.setValue(formattedDate);
		        
			} catch (ParseException e) {
				LOGGER.error("Couldn't parse date from item and format it to solr-Format", e);
			}
		}
		
		// Reached when there was no date attribute or it failed to parse; the current UTC time is
		// stamped instead.
		if (date.getFirstValue() == null) {
			date.setValue(dateFormat.format(LocalDateTime.now(ZoneId.of("UTC")).atZone(ZoneId.of("UTC"))).toString());
		}
		fields.put("date", date);
		
		
		
		return new SolrInputDocument(fields);
	}

	/**
	 * A failed delete or commit returns null, which empties the Optional and yields false. Success
	 * requires status 0.
	 */
	@Override
	public boolean delete(ListItemType type, String id) {
		
		return getClient(type).map(client -> {
			try {
				client.deleteById(id);
				return client.commit();
			} catch (SolrServerException e) {
				LOGGER.error("Couldn't delete item", e);
			} catch (IOException e) {
				LOGGER.error("Couldn't delete item", e);
			}
			
			return null;
		}).map(resp -> resp.getStatus() == 0).orElse(false);

		
	}

	@Override
	public boolean delete(ListItemType type, SHIListItem item) {
		return delete(type, item.getId());
	}

	/**
	 * All items go in one add followed by one commit. Errors are only logged, and without a client
	 * nothing happens.
	 */
	@Override
	public void persist(ListItemType type, Collection<SHIListItem> items) {				
		
		Optional<SolrClient> client = getClient(type);
		if (client.isEmpty()) return;
		
		Collection<SolrInputDocument> docs = new ArrayList<>();
		for (SHIListItem item : items) {
			SolrInputDocument solrDoc = mapItemToSolrDoc(item);
			docs.add(solrDoc);
		}
		try {
			client.get().add(docs);
			client.get().commit();
		} catch (SolrServerException | IOException e) {
			LOGGER.error("Coudln't persist an item", e);
		}
		
	}



	/**
	 * The access type is read from configuration keyed by the item type's name, and must match a
	 * DataAccessTypes constant; otherwise valueOf throws IllegalArgumentException. If the provider
	 * returns null, the null is cached, so the lookup is tried again on the next call.
	 */
	private Optional<SolrClient> getClient(ListItemType type) {
		if (client.get(type) == null) {
			String dataAccessTypeString = getConfiguration()
					.getStringEntry(getPropertyPrefix(), PropertieEntry.LIST_ITEM_ACCESS_TYPE, type.toString());
			DataAccessTypes dataAccessType = DataAccessTypes.valueOf(dataAccessTypeString);
			setClient(type, new LazySolrServerProvider(getModelFacade(), dataAccessType).getSolrServer());
		}
		return Optional.ofNullable(client.get(type));
	}

	public void setClient(ListItemType type, SolrClient client) {
		this.client.put(type, client);
	}

	public SHIListConfig getListConfig() {
		return listConfig;
	}

	public void setListConfig(SHIListConfig listConfig) {
		this.listConfig = listConfig;
	}

	/**
	 * Has no query text of its own, so what it selects depends entirely on the enhancers.
	 */
	private SHIQuery buildQuery() {
		SHIQuery query = new SHIQuery();
		query.setRows(9999);
		
		enhance(query);
		
		return query;
	}
	
	/**
	 * A hash of the converted parameter string. It changes whenever the enhancers produce a
	 * different query, which lets callers see that a cached list may be stale. Different queries
	 * can share a hash.
	 */
	@Override
	public int getQueryState(ListItemType type) {
		
		SHIQuery query = buildQuery();
		SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(query);
		Integer queryState = solrQuery.toString().hashCode();
		
		return queryState;
	}

	/**
	 * Uses numFound, so the count can exceed the 9999 rows that gets returns. A failure gives -1.
	 */
	@Override
	public long getTotalItemCount(ListItemType type) {
		
		SHIQuery query = buildQuery();
		SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(query);

		return getClient(type).map(client -> {
			try {
				QueryResponse response = SolrQueryHandler.query(client, solrQuery, SolrRequest.METHOD.POST);
				return response.getResults().getNumFound();
			} catch (SolrServerException | IOException | IllegalStateException e) {
				LOGGER.error("couldn't query items from solr", e);
				return null;
			}
		}).orElse(-1L);
	}
	
	public List<ISHIQueryEnhancer> getEnhancers() {
		return enhancers;
	}

	public void setEnhancers(List<ISHIQueryEnhancer> enhancers) {
		this.enhancers = enhancers;
	}

	
}
