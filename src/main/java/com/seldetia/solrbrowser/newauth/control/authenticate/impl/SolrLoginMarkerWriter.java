/*
 * Stores and reads one login-marker document per user in the Solr core configured for notes.
 * writeMarker converts a string map into a document, adds a type field set to "loginMarker" and an
 * id of the form "loginMarker_<userid>", and then adds and commits it. getMarker fetches by that
 * same id and returns the stored fields as a map. Field names and the core name come from
 * configuration under the controller's property prefix.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.factory.SolrFactory;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginMarkerWriter;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

public class SolrLoginMarkerWriter extends ServerController implements ILoginMarkerWriter {

    private static final String LOGINMARKER_NOTESTYPE = "loginMarker";

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrLoginMarkerWriter.class);
    private SolrClient client;

    @Override
    public void writeMarker(Map<String, String> markerInfo) {
        SolrInputDocument marker = buildMarker(markerInfo);
        SolrClient notesClient = getClient();
        // If no client can be obtained, the marker is only logged as skipped, and the caller gets
        // no error.
        if (notesClient == null) {
            LOGGER.error("couldn't get solrClient -> no loginMarker will be written!");
            return;
        }

        try {
            notesClient.add(marker);
            // Committing right after each add makes the marker visible to searches without waiting
            // for a later commit.
            notesClient.commit();
        } catch (SolrServerException e) {
            LOGGER.error("error while communicating with Solr!");
            e.printStackTrace();
        } catch (IOException e) {
            LOGGER.error("error while writing loginMarker to Solr!");
            e.printStackTrace();
        }
    }
    
    @Override
    public Map<String, Object> getMarker(User loggedInUser) {
    	SolrClient solrClient = getClient();
    	try {
			// The id must match the one built in buildMarker. For example, userId "42" looks up
			// "loginMarker_42", which is found only if the stored userid field value was "42".
			SolrDocument marker = solrClient.getById("loginMarker_"+loggedInUser.getUserId());
			// Null means no marker has been stored yet. Null is also returned after a Solr or IO
			// error, so callers cannot tell the two cases apart.
			if(marker == null){
				return null;
			}
			return buildMarkerInfo(marker);
		} catch (SolrServerException | IOException e) {
			LOGGER.error("Error while getting the last marker");
			e.printStackTrace();
		}
    	return null;
    }

    private SolrInputDocument buildMarker(Map<String, String> markerInfo) {
        SolrInputDocument solrMarker = new SolrInputDocument();
        // Each entry becomes a single-valued field. An entry whose key equals the configured type
        // or id field name is overwritten by the puts below.
        for (Map.Entry<String, String> keyValue : markerInfo.entrySet()) {
            String key = keyValue.getKey();
            String value = keyValue.getValue();
            SolrInputField field = new SolrInputField(key);
            field.setValue(value);
            solrMarker.put(key, field);
        }
        
        SolrInputField typeField = new SolrInputField(getConfiguration().getStringEntry(
                getPropertyPrefix(), PropertieEntry.NOTES_FIELD_TYPE));
        typeField.setValue(LOGINMARKER_NOTESTYPE);
        solrMarker.put(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.NOTES_FIELD_TYPE), typeField);
        
        String idFieldKey = getConfiguration().getStringEntry(getPropertyPrefix(),
                PropertieEntry.NOTES_FIELD_ID);
        SolrInputField idField = new SolrInputField(idFieldKey);
        //one id per user -> each new marker replaces the user's previous one
        idField.setValue(LOGINMARKER_NOTESTYPE+"_"+markerInfo.get(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.NOTES_FIELD_USERID)));
        solrMarker.put(idFieldKey, idField);
        
        return solrMarker;
    }
    
    private Map<String, Object> buildMarkerInfo(SolrDocument marker){
    	Map<String, Object> markerInfo = new HashMap<>();
    	// Copies every stored field by name, with values as Solr returned them.
    	for(String fieldname : marker.getFieldNames()){
    		markerInfo.put(fieldname, marker.getFieldValue(fieldname));
    	}
    	return markerInfo;
    }

    private SolrClient getClient() {
        // The client is created on first use from the NOTES_SOLR_CORE core name, unless one was
        // injected through setClient. If the factory returns null, the next call tries again.
        if (client == null) {
            setClient(SolrFactory.getSolrClient(getConfiguration(),
                    getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.NOTES_SOLR_CORE)));
        }
        return client;
    }

    public void setClient(SolrClient client) {
        this.client = client;
    }

}
