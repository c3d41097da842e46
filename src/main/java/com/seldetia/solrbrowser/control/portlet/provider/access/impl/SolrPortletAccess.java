/*
 * Saves and reloads a user's portlet layout in Solr. persist turns the container list into JSON
 * with Jackson and writes it as one document, together with the app name and the user id. restore
 * queries by those same two fields and rebuilds the containers from the stored JSON through
 * PortletFactory. Both paths read their field names from configuration on first use and reach Solr
 * through getClient, which creates the client lazily and keeps it. Errors are printed rather than
 * thrown.
 */
package com.seldetia.solrbrowser.control.portlet.provider.access.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.portlet.provider.access.IPortletPersistenceAccess;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.factory.SolrFactory;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.portlet.Portlet;
import com.seldetia.solrbrowser.model.portlet.PortletContainer;
import com.seldetia.solrbrowser.model.portlet.PortletFactory;
import com.seldetia.solrbrowser.model.portlet.PortletState;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolrPortletAccess extends Controller implements IPortletPersistenceAccess {

	private SolrClient client;
	
	private ISolrServerProvider provider;

	private ObjectMapper mapper;

	/**
	 * Stays false until init has read the four field names; persist and restore check it so
	 * configuration is read only on first use.
	 */
	private boolean init;
	private String portletField;
	private String appField;
	private String appName;
	private String authorField;

	public SolrPortletAccess() {
		mapper = new ObjectMapper();
		this.init = false;
		this.portletField = null;
		this.appField = null;
		this.appName = null;
		this.authorField = null;
	}

	private void init() {
		this.portletField = getConfiguration().getStringEntry("", PropertieEntry.PORTLET_PERSISTENCE_FIELD);
		this.appField = getConfiguration().getStringEntry("", PropertieEntry.PORTLET_PERSISTENCE_APP_FIELD);
		this.appName = getConfiguration().getStringEntry("", PropertieEntry.APP_NAME);
		this.authorField  = getConfiguration().getStringEntry("", PropertieEntry.NOTES_FIELD_AUTHOR);
		this.init = true;
	}

	/**
	 * Returns containers from every matching hit, in hit order. A Solr error yields an empty list.
	 * A malformed hit stops only that hit, and any containers already added from it are kept.
	 */
	private List<PortletContainer> restore(User user) {
		if (!this.init) {
			init();
		}
		List<PortletContainer> container = new LinkedList<>();

		SHIQuery query = new SHIQuery();

		// Both filters go into one container, so a hit must belong to this app name and carry the
		// user's id in the author field.
		SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
		fqc.addFilterQueryEntry(new SHIFilterQuery(appField, appName));
		fqc.addFilterQueryEntry(new SHIFilterQuery(authorField, user.getUserId()));
		query.addFq(fqc);

		try {
			QueryResponse solrResponse = getClient().query(SHIQueryConverter.convertToSolrQuery(query));
			SHIQueryResults response = SHIQueryConverter.convertToSHIQueryResults(solrResponse);
			response.getHits().stream().forEach(hit -> {
				try {
					// A hit missing the portlet field is skipped.
					Object value = hit.getFirstValue(this.portletField);
					if (value == null) {
						return;
					}
					// The stored value must be a JSON array of objects, each with an id string and
					// a portlets array whose entries carry id and expanded strings.
					JSONArray json = new JSONArray(value.toString());

					for (int i = 0; i < json.length(); i++) {
						PortletContainer pc = PortletFactory.applyContainer(((JSONObject) json.get(i)).getString("id"));

						JSONArray portlets = ((JSONObject) json.get(i)).getJSONArray("portlets");
						for (int j = 0; j < portlets.length(); j++) {
							JSONObject pJson = portlets.getJSONObject(j);

							// Only id and expanded are passed on to the rebuilt portlet; no other
							// stored property is read.
							Map<String, String> attributes = new HashMap<>();
							attributes.put("id", pJson.getString("id"));
							attributes.put("expanded", pJson.getString("expanded"));

							Portlet p = PortletFactory.applyPortlet(attributes);
							pc.getPortlets().add(p);
						}
						container.add(pc);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			});
		} catch (SolrServerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return container;
	}

	@Override
	public void persist(List<PortletContainer> container, User user) {
		if (!this.init) {
			init();
		}
		// Saving is skipped, with nothing reported, unless the user has a LOGGEDIN auth info that
		// is set to true.
		if(user.getAuthInfos().contains(BoolAuthInfo.LOGGEDIN) && user.getAuthInfos().get(BoolAuthInfo.LOGGEDIN)){
			try {
				String json = mapper.writeValueAsString(container);

				SolrInputDocument doc = new SolrInputDocument();

				// The src value is built the same way on every save by a user in this app; for
				// example, app name browser and user u1 give browseru1Portlets.
				doc.addField("src", appName + user.getUserId() + "Portlets");

				doc.addField(portletField, json);
				doc.addField(appField, appName);
				doc.addField(authorField, user.getUserId());

				getClient().add(doc);
				// Committing right after the add makes the saved layout visible to the next
				// restore query.
				getClient().commit();
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (SolrServerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An injected provider takes precedence over the configured core. Once a client exists,
	 * neither is consulted again, so setting a provider later has no effect.
	 */
	private SolrClient getClient() {
		if(client==null){
			if(this.provider!=null){
				this.client = this.provider.getSolrServer();
			} else {
				setClient(SolrFactory.getSolrClient(getConfiguration(), getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.NOTES_SOLR_CORE)));
			}
		}
		return this.client;
	}

	public void setClient(SolrClient client) {
		this.client = client;
	}

	@Override
	public PortletState restorePortletState(User user) {
		List<PortletContainer> persistedContainers = restore(user);
		// An empty list, including one left by a swallowed Solr error, is reported as null,
		// meaning there is no saved state.
		if(persistedContainers!=null && !persistedContainers.isEmpty()){
			return new PortletState(persistedContainers);
		} else {
			return null;
		}
	}
	
	public void setSolrServerProvider(ISolrServerProvider serverProvider){
		this.provider = serverProvider;
	}

}
