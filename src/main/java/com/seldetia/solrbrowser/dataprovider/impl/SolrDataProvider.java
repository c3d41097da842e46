/*
 * Serves documents from a Solr index by id: it checks whether an id exists, returns a binary field
 * as a stream, and returns a multivalued content field as text. docExists and getResourceStream go
 * through the private query method. That method adds a shards parameter and tries the primary
 * server provider first, then additional lazily created providers. getTextContent queries only the
 * primary server. The binary field name and the shard list are read from the model facade's
 * configuration when one is set at evaluation time, and from the property defaults otherwise. A
 * server provider must be set before any query is made.
 */
package com.seldetia.solrbrowser.dataprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.dataaccess.ISolrAccess;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.SolrQueryHandler;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;
import com.seldetia.solrbrowser.model.impl.EmbeddedSolrConfiguration;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.LazyValue;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;

/**
 * Dataprovider implementation for remote Solr connections.
 */
public class SolrDataProvider implements IDataProvider, ISolrAccess {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrDataProvider.class);
    /**
     * Primary provider. It is tried first by query and is the only one used by getServer and
     * getTextContent.
     */
    ISolrServerProvider serverProvider = null;
    /**
     * Additional providers keyed by access type. Each one is created on first need and reused by
     * later queries.
     */
    private Map<DataAccessTypes, ISolrServerProvider> additionalProviders = new HashMap<>();
    private ModelFacade modelFacade;

    /**
     * Name of the stored field that holds the document bytes, read through the model facade when
     * it is set.
     */
    private LazyValue<String> binaryField = new LazyValue<String>(() -> {
        if (modelFacade == null) {
            return PropertieEntry.DDB_BINARY_FIELD.getDefaultValue();
        } else {
            return modelFacade.getConfiguration().getTypedProperty(PropertieEntry.DDB_BINARY_FIELD);
        }
    });

    /**
     * Shard list. query uses it both as the shards parameter and as names of additional access
     * types.
     */
    private LazyValue<List<String>> shards = new LazyValue<List<String>>(() -> {
        if (modelFacade == null) {
            return PropertieEntry.DDB_SHARDS.getDefaultValue();
        } else {
            return modelFacade.getConfiguration().getTypedProperty(PropertieEntry.DDB_SHARDS);
        }
    });

    private EmbeddedSolrConfiguration embeddedConfig;

    public EmbeddedSolrConfiguration getEmbeddedConfig() {
        return embeddedConfig;
    }

    public void setEmbeddedConfig(EmbeddedSolrConfiguration embeddedConfig) {
        this.embeddedConfig = embeddedConfig;
    }

    /**
     * setting remote Solr instance object
     *
     * @param serverProvider configured Solr instance object.
     */
    @Override
    public void setSolrServerProvider(ISolrServerProvider serverProvider) {
        this.serverProvider = serverProvider;
    }

    /**
     * return Solr Server instance object
     *
     * @return Solr instance object
     */
    @Override
    public SolrClient getServer() {
        // With no provider set, this dereferences null and throws.
        return serverProvider.getSolrServer();
    }

    /**
     * tests if passed id exists in index
     *
     * @param src name of id to be tested
     * @return true for id matches document id, otherwise false
     */
    @Override
    public boolean docExists(String src) {

        SolrQuery query = new SolrQuery();

        query.setFields("id");
        // Escaping keeps the id as a single phrase term, so an id such as a:b is sent as a\:b
        // rather than being read as a field query.
        query.setQuery("id:\"" + ClientUtils.escapeQueryChars(src) + "\"");

        SolrDocumentList results = query(query);

        // results is null when no provider returned a response at all, and empty when the last
        // provider tried found nothing.
        if (null != results && !results.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * receives resource (if available and exists in index) as InputStream
     *
     * @param source name/id of queried object (equals document id)
     * @return InputStream instance of queried object or null if empty/not available
     */
    @Override
    public InputStream getResourceStream(String source) {

        SolrQuery query = new SolrQuery();

        // Only the id, binary and filename fields are fetched, which keeps the response small.
        query.setFields("id", binaryField.get(), "filename");
        query.setQuery("id:\"" + ClientUtils.escapeQueryChars(source) + "\"");

        SolrDocumentList results = query(query);
        if (results == null || results.size() < 1) {
            LOGGER.info("empty binary from solr for " + source);
            return null;
        } else if (results.size() > 1) {
            // With several hits, the first document is still used below.
            LOGGER.warn("more than one hit for " + source);
        }

        InputStream inputStream = null;
        byte[] binaryBytes = (byte[]) results.get(0).getFieldValue(binaryField.get());

        // A missing or zero-length binary value yields null, the same as a missing document.
        if (binaryBytes != null && binaryBytes.length > 0) {
            inputStream = new ByteArrayInputStream(binaryBytes);
        } else {
            LOGGER.info("empty binary from solr for " + source);
        }

        return inputStream;
    }

    /**
     * receives queried file content as text
     *
     * @param source name/id of queried file (equals document id)
     * @return file content as String
     */
    @Override
    public String getTextContent(String source) {

        SolrQuery query = new SolrQuery();
        query.setFields("id", "content");
        query.setQuery("id:\"" + ClientUtils.escapeQueryChars(source) + "\"");

        QueryResponse response = null;

        try {
            // Uses the primary server directly, without the shards parameter or fallback
            // providers. Any exception gives null.
            response = SolrQueryHandler.query(getServer(), query, SolrRequest.METHOD.POST);
        } catch (Exception e) {
            LOGGER.error("Error: ", e);
            return null;
        }

        if (response == null) {
            return null;
        }

        SolrDocumentList results = response.getResults();

        // Zero hits or several hits both give null.
        if (results.size() != 1) {
            LOGGER.info("empty binary from solr for " + source);
            return null;
        }

        List conents = (List) results.get(0).getFieldValue("content");
        if (conents == null) {
            // A document without a content field gives null rather than an empty string.
            return null;
        }
        // The values of the multivalued content field are joined with line breaks.
        String content = ((List<?>) conents).stream().map(String::valueOf).collect(Collectors.joining("\n"));

        return content;
    }

    private SolrDocumentList query(SolrQuery query) {
        // For shards ["a","b"] this gives "a,b". An empty list gives "", so no shards parameter is
        // added.
        String shardParam = shards.get().stream().collect(Collectors.joining(","));
        if (StringUtil.notNullOrEmpty(shardParam)) {
            query.add("shards", shardParam);
        }

        QueryResponse response = null;
        // The same shard entries are read as access type names. Entries that do not match a
        // DataAccessTypes constant are dropped by stringToDataAccessType.
        List<String> additionalAccessTypes = shards.get();

        List<ISolrServerProvider> allProviders = new ArrayList<>();
        // The primary provider is always first in the list. If it is null, the call in the loop
        // throws, the error is logged and the next provider is tried.
        allProviders.add(serverProvider);

        additionalAccessTypes.stream().map(this::stringToDataAccessType).filter(Objects::nonNull).forEach(type -> {
                    // The provider is built with whatever model facade is set when the type is
                    // first seen.
                    ISolrServerProvider additionalProvider = additionalProviders.computeIfAbsent(
                            type,
                            t -> new LazySolrServerProvider(getModelFacade(), t));
                    allProviders.add(additionalProvider);
                }
        );

        // try the providers in order until one of them finds documents
        for (ISolrServerProvider provider : allProviders) {
            try {
                response = SolrQueryHandler.query(provider.getSolrServer(), query, SolrRequest.METHOD.POST);
                if (response != null) {
                    LOGGER.info(MessageFormat.format("Got response from Solr: {0} documents were found.", response.getResults().size()));
                    // A status that matches no Solr error code maps to UNKNOWN and is not logged
                    // as an error.
                    SolrException.ErrorCode code = SolrException.ErrorCode.getErrorCode(response.getStatus());
                    if (!SolrException.ErrorCode.UNKNOWN.equals(code)) {
                        LOGGER.error(MessageFormat.format("An error occured during the retrieval: {0}", code.toString()));
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Error: ", e);
                // An exception from a provider discards its response and the remaining providers
                // are tried.
                response = null;
            }
            // Only a response with at least one hit stops the loop. Example: the primary finds 0
            // documents and the next provider finds 3, so the next provider's results are
            // returned. If no provider finds anything, the last provider's response is returned,
            // or null if that provider threw.
            if (response != null && response.getResults().getNumFound() > 0) {
                break;
            }
        }

        return response != null ? response.getResults() : null;
    }

    private DataAccessTypes stringToDataAccessType(String type) {
        try {
            // valueOf needs the exact constant name, so matching is case-sensitive.
            return DataAccessTypes.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public ModelFacade getModelFacade() {
        return modelFacade;
    }

    /**
     * Setting the facade after the lazy values are first read may not change the binary field name
     * or the shard list.
     */
    public void setModelFacade(ModelFacade modelFacade) {
        this.modelFacade = modelFacade;
    }
}
