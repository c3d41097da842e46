/*
 * Fetches configuration files from a running Solr core over HTTP through its /admin/file handler.
 * The configured core type picks a data access object. A plain HTTP client supplies its base URL
 * directly. For a cloud client, the node URL is read from a cluster status response and the
 * default collection is appended. The response body is read as UTF-8 and returned as one string.
 * The property prefix doubles as the core name, so SolrConfigurationDelegator looks providers up
 * by their prefix.
 */
package com.seldetia.solrbrowser.configuration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.dataaccess.IDataAccess;
import com.seldetia.solrbrowser.dataaccess.ISolrAccess;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.impl.NoOpResponseParser;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.common.util.NamedList;

public class SolrConfigurationFileProvider extends Controller implements ISolrConfigurationFileProvider {

    @Override
    public String retrieveConfigurationFile(String file) throws Exception {

        // The core type and the read timeout are both read under this provider's own property
        // prefix, so each configured provider instance can target a different core.
        String coreType = modelFacade.getConfiguration().getStringEntry(propertyPrefix,
                PropertieEntry.SOLR_CONFIGURATION_PROVIDER_CORE);

        // The core type may be given as the core name, as the default "cdp" is; valueOf throws
        // IllegalArgumentException when its upper case is not a DataAccessTypes constant.
        DataAccessTypes accesstype = DataAccessTypes.valueOf(coreType.toUpperCase());
        IDataAccess access = DataAccessFactory.getDataAccessObject(accesstype);

        if (access instanceof ISolrAccess) {
            SolrClient client = ((ISolrAccess) access).getServer();
            if (client instanceof HttpSolrClient) {
                return toString(requestFile(file, ((HttpSolrClient) client).getBaseURL()));
            } else if (client instanceof CloudSolrClient) {
                // A node's base URL ends at /solr; the file handler is below the collection.
                return toString(requestFile(file, retrieveCloudUrl(client) + "/" + ((CloudSolrClient) client).getDefaultCollection()));
            }
        }
        else if (access instanceof EmbeddedSolrServer) {
            
        }

        // Reached for any client type other than the HTTP and cloud clients, and for data access
        // objects that are not Solr access objects.
        throw new IllegalArgumentException("DataAccessConfiguration for coreType " + coreType + " not found");
    }

    @Override
    public String getCoreName() {
        return propertyPrefix;
    }

    private InputStream requestFile(String file, String url) throws IOException {
        // The UTF-8 XML content type is requested only for names ending in .xml. Other files are
        // requested without a contentType parameter.
        URL requestUrl = new URL(url + "/admin/file?file=" + file
                + (file.endsWith(".xml") ? "&contentType=text%2Fxml%3Bcharset%3Dutf-8" : ""));
        HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
        con.setRequestMethod("GET");
        // Only the read timeout comes from configuration; the connect timeout stays at the
        // URLConnection default.
        con.setReadTimeout(modelFacade.getConfiguration().getIntEntry(propertyPrefix,
                PropertieEntry.SOLR_CONFIGURATION_PROVIDER_TIMEOUT));
        return con.getInputStream();
    }

    /**
     * Asks the cluster for its status as raw JSON and collects every base_url value anywhere in
     * the tree. The first one found is returned. An empty string is returned when the response has
     * none, which makes the caller build a relative URL.
     */
    private String retrieveCloudUrl(SolrClient client) throws Exception {
        CloudSolrClient cloudSolrClient = (CloudSolrClient) client;

        List<String> baseUrls = new ArrayList<String>();

        NoOpResponseParser responseParser = new NoOpResponseParser();
        responseParser.setWriterType("json");
        // The raw JSON parser is set on this request only, so the shared client keeps its own
        // parser for later requests.
        CollectionAdminRequest.ClusterStatus clusterStatusRequest = new CollectionAdminRequest.ClusterStatus();
        clusterStatusRequest.setResponseParser(responseParser);
        NamedList<Object> collectionAdminResponse = cloudSolrClient.request(clusterStatusRequest);

        List<JsonNode> baseUrlJsonNode = new ObjectMapper()
                .readTree((String) collectionAdminResponse.get("response")).findValues("base_url");

        Iterator<JsonNode> i = baseUrlJsonNode.iterator();
        while (i.hasNext()) {
            String baseUrl = i.next().textValue();
            if (!baseUrls.contains(baseUrl)) {
                return baseUrl;
            }
        }
        return "";
    }

    /**
     * Lines are joined with the platform line separator, so "a\r\nb\n" becomes "a" + separator +
     * "b". A trailing line break is dropped. The try-with-resources closes the reader and with it
     * the HTTP stream.
     */
    private String toString(InputStream inputStream) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            return br.lines().collect(Collectors.joining(System.lineSeparator()));
        }

    }

}
