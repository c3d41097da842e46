/*
 * Adds a Solr subquery document transformer to a SolrQuery. apply appends "id:[subquery]" to the
 * field list and sets the subquery's parameters under the prefix "id.". The subquery uses the
 * lucene parser, starts at row 0, takes any extra parameters from queryParams, and matches
 * documents whose keyField holds the parent row's keyField value. keyField and queryParams have to
 * be set before apply is called.
 */
package com.seldetia.solrbrowser.model.query.doctransformer;

import com.seldetia.solrbrowser.model.query.IDocTransformerInstruction;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * 
 * SOLR subquery transformer
 * 
 */
public class SubQueryDocTransformerInstruction implements IDocTransformerInstruction {

    private final static String DOC_TRANSFORMER = "subquery";
    private final static String DEF_TYPE        = "lucene";

    private String id                           = "";
    private String keyField                     = "";

    /**
     * Maps a parameter name without its prefix to its values; each entry is sent as "id.name".
     */
    private Map<String, List<String>> queryParams = new HashMap<String, List<String>>();

    public SubQueryDocTransformerInstruction(String id) {
        this.id = id;
    }

    @Override
    public void apply(SolrQuery solrQuery) {
        String fields = solrQuery.getFields();

        solrQuery.setParam(id + ".defType", DEF_TYPE);
        solrQuery.setParam(id + ".start", "0");

        // set further query params
        if (queryParams.size() > 0) {
            // These are set after defType and start, so an entry named defType or start replaces
            // those defaults.
            for (Map.Entry<String, List<String>> entry : queryParams.entrySet()) {
                solrQuery.setParam(id + "." + entry.getKey(), entry.getValue().toArray(new String[0]));
            }
        }

        // add subquery doctransformer
        if (fields == null) {
            // With no fl set, "*" keeps all ordinary fields next to the transformer output.
            fields = "*";
        }
        solrQuery.setFields(fields, MessageFormat.format("{0}:[{1}]", id, DOC_TRANSFORMER));
        // This is set last, so a q entry in queryParams is overwritten. With id child and keyField
        // pid, child.q becomes {!terms f=pid v=$row.pid}; the quoted braces in the pattern come
        // out as literal braces.
        solrQuery.setParam(id + ".q", MessageFormat.format("'{'!terms f={0} v=$row.{1}'}'", keyField, keyField));
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public Map<String, List<String>> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(Map<String, List<String>> queryParams) {
        this.queryParams = queryParams;
    }
}
