/*
 * Indexes WordPress REST content into a Solr core. indexWordpressContent reads its configuration
 * on the first call, deletes the whole core when the request names neither a type nor an article,
 * and optionally indexes container module documents. It then fetches each configured call in
 * parallel, page by page, flattens each JSON entry through the field processors and finalizers
 * into a Solr document, and adds and commits the documents. Finally it writes status and error
 * messages to the writer and clears all caches. Field processors and finalizers must be injected
 * before the first run, and the fields read by init stay shared by later calls.
 */
package com.seldetia.solrbrowser.wordpress.control.indexer;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.AlphanumComparator;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor.IFieldProcessor;
import com.seldetia.solrbrowser.wordpress.control.indexer.finalizers.IWordpressDocFinalizer;
import com.seldetia.solrbrowser.wordpress.model.indexer.IndexerErrorMessage;
import com.seldetia.solrbrowser.wordpress.model.indexer.IndexerResponseMessage;
import com.seldetia.solrbrowser.wordpress.model.indexer.IndexerResponseMessage.HTMLTag;
import com.seldetia.solrbrowser.wordpress.view.indexer.WordpressResponseWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.faces.context.FacesContext;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses getParam, getConfiguration and getPropertyPrefix from Controller for request parameters and
 * settings.
 */
public class WordpressIndexerController extends Controller implements IWordpressIndexerController {
	
	private static ISHILogger LOGGER = ShiLoggerFactory.getLogger(WordpressIndexerController.class);
	
	private String wordpressURL = "";
	/**
	 * Appended straight after the suffix, which already carries "?page=n", so it must bring its
	 * own separator, for example "&per_page=100" giving "posts?page=2&per_page=100".
	 */
	private String wordpressURLParams = "";
	/**
	 * Calls are path suffixes appended to the base URL; types are substrings looked for in
	 * container JSON key names.
	 */
	private List<String> wordpressCalls, wordpressTypes;
	private boolean shouldIndexContainer;
	private String containerConfigType;
	private String solrUrl = "";
	private String coreName = "";
	private HttpSolrClient solrClient;
	/**
	 * Keys are flattened JSON names, with nested keys joined by "_"; values reach the field
	 * processors only for names found here.
	 */
	private Map<String, String> wordpressToSolrMapping;
	/**
	 * Set after init has read the configuration once, so configuration changes are not picked up
	 * by later calls.
	 */
	private boolean init = false;
	/**
	 * Applied in list order, each receiving the value returned by the one before it.
	 */
	private List<IFieldProcessor> fieldProcessors;
	/**
	 * Run on each entry document after all its fields and its src field are set.
	 */
	private List<IWordpressDocFinalizer> finalizers;
	
	@Override
	public void indexWordpressContent(WordpressResponseWriter writer) {
		if(!init) {
			init();
			init = true;
		}
		// A missing type and a missing articleId are both treated as a full reindex, which empties
		// the core first; a partial request keeps the existing documents.
		String type = getParam("type");
		String articleId = getParam("articleId");
		if(StringUtil.isNullOrEmpty(articleId) && StringUtil.isNullOrEmpty(type)) {
			cleanSolr();
		}
		LOGGER.startTimeMeasure();
		if(shouldIndexContainer) {
			indexContainerDocuments();
		}
		LOGGER.debug("Getting containers took " + LOGGER.stopTimeMeasure()/1000000 + "ms");
		
		
		LOGGER.startTimeMeasure();
		// Matches call names case-insensitively against the type parameter.
		Predicate<String> typeFilter = getTypeFilter(type); 
		// filled from a parallel stream, hence synchronized
		List<IndexerErrorMessage> errors = Collections.synchronizedList(new LinkedList<>());
		List<IndexerResponseMessage> statusMessages = Collections.synchronizedList(new LinkedList<>());
		// Atomic because the lambda below runs on several threads.
		AtomicInteger indexCount = new AtomicInteger(0);
		// Each call is fetched, built and sent on its own, so an IOException in one call adds an
		// error message without stopping the others.
		wordpressCalls.parallelStream().filter(typeFilter).forEach(wordpresscall -> {
			try {
				String urlSuffix = wordpresscall;
				if(!StringUtil.isNullOrEmpty(articleId)) {
					urlSuffix = urlSuffix + "/" + articleId;
				}
				// This first connection only reads the page-count header; the URL parameters are
				// not added to it.
				URLConnection connection = getWordpressConnection(urlSuffix, null);
				int total_pages;
				// A header of "3" fetches pages 1, 2 and 3; without the header only page 1 is
				// fetched.
				String pagecount = connection.getHeaderField("X-WP-TotalPages");
				if(pagecount != null) {
					total_pages = Integer.parseInt(pagecount);
				} else {
					total_pages = 1;
				}
				List<SolrInputDocument> solrDocuments = new LinkedList<>();
				JSONArray jsonData = null;
				for(int i = 1; i <= total_pages; i++) {
					// With articleId 42 and call "posts" this requests "posts/42?page=1".
					jsonData = fetchJSONData(urlSuffix + "?page=" + i);
					// A failed page arrives as null and adds no documents, so the other pages are
					// still sent.
					solrDocuments.addAll(buildSolrDocuments(jsonData));
				}
				// All pages of a call go to Solr in one add, and the count only grows when Solr
				// reports no errors.
				List<IndexerErrorMessage> errorMessagesFromSolr = sendDocumentsToSolr(solrDocuments);
				if(errorMessagesFromSolr.isEmpty()){
					IndexerResponseMessage amountForTypeMsg = new IndexerResponseMessage(HTMLTag.DIV, "Got " + solrDocuments.size() + " documents for type " + urlSuffix + ".", "success");
					statusMessages.add(amountForTypeMsg);
					LOGGER.debug(amountForTypeMsg.getText());
					indexCount.getAndAdd(solrDocuments.size());
				} else {
					errors.addAll(errorMessagesFromSolr);
					IndexerErrorMessage msg = new IndexerErrorMessage(HTMLTag.DIV, "An error occured while indexing the type " + urlSuffix);
					errors.add(msg);
					LOGGER.debug(msg.getText());
					// Holds only the last fetched page.
					if(jsonData != null) {
						LOGGER.debug("JSONData was " + jsonData.toString());
					}
				}
			} catch (IOException e) {
				IndexerErrorMessage error = new IndexerErrorMessage(HTMLTag.DIV, "An error occured while reading from wordpress");
				errors.add(error);
				LOGGER.error(error.getText(), e);
			}
		});
		
		
		// Logged in nanoseconds, unlike the millisecond values logged around it.
		LOGGER.debug("Indexing took " + LOGGER.stopTimeMeasure() + "ns.");
		statusMessages.add(new IndexerResponseMessage(HTMLTag.DIV, "Es wurden " + indexCount + " Module indexiert.", "success"));
		
		writeHTTPResponse(writer, statusMessages, errors);
		LOGGER.debug("Sending took " + LOGGER.stopTimeMeasure() / 1000000 + "ms");
		// Runs after the response is written, whatever errors occurred.
		SHICacheManager.clearAllCaches();
	}
	
	/**
	 * Writes every status message, then an error heading followed by each error, but only if there
	 * are errors.
	 */
	private void writeHTTPResponse(WordpressResponseWriter writer, Collection<IndexerResponseMessage> statusMessages, Collection<IndexerErrorMessage> errors) {
		for(IndexerResponseMessage statusMsg : statusMessages) {
			writer.writeMessage(statusMsg);
		}
		if(!errors.isEmpty()) {
			writer.writeTag(HTMLTag.DIV, "Es sind Fehler beim Indexieren der folgenden Typen aufgetreten: ", "error");
			for(IndexerErrorMessage errorMessage : errors) {
				writer.writeMessage(errorMessage);
			}
		}
		
	}
	
	/**
	 * Each container page is built and sent on its own; a page that cannot be read or parsed adds
	 * a connection message and the loop goes on with the next page.
	 */
	private Set<IndexerErrorMessage> indexContainerDocuments() {
		Set<IndexerErrorMessage> errorMessages = new HashSet<>();
		try {
			URLConnection connection = getWordpressConnection(containerConfigType, null);
			int total_pages;
			String pagecount = connection.getHeaderField("X-WP-TotalPages");
			if(pagecount != null) {
				total_pages = Integer.parseInt(pagecount);
			} else {
				total_pages = 1;
			}
			
			for(int i = 1; i <= total_pages; i++) {
				JSONArray containerJSON = fetchJSONData(containerConfigType + "?page=" + i);
				if(containerJSON == null) {
					errorMessages.add(new IndexerErrorMessage(HTMLTag.DIV, "Es konnte keine Verbindung zu Wordpress aufgebaut werden."));
					continue;
				}
				
				List<SolrInputDocument> solrDocuments = handleContainerJSON(containerJSON);
				errorMessages.addAll(sendDocumentsToSolr(solrDocuments));
			}
			
		} catch (IOException e) {
			errorMessages.add(new IndexerErrorMessage(HTMLTag.DIV, "Es konnte keine Verbindung zu Wordpress aufgebaut werden."));
		}
		return errorMessages;
	}
	
	/**
	 * A null or empty type accepts every call.
	 */
	private Predicate<String> getTypeFilter(String type) {
		if(!StringUtil.isNullOrEmpty(type)) {
			return (s) -> s.equalsIgnoreCase(type);
		} else {
			return (s) -> true;
		}
	}
	
	/**
	 * Deletes every document in the core and commits; a failure is only logged and indexing
	 * continues.
	 */
	private void cleanSolr() {
		try {
			solrClient.deleteByQuery(coreName, "*:*");
			solrClient.commit(coreName);
		} catch (SolrServerException | IOException e) {
			LOGGER.error(MessageFormat.format("Couldn't clear the given Solr {0}.", solrClient.getBaseURL()), e);
		}
	}
	
	/**
	 * Only object elements are read, and each of their values is traversed under its own key; a
	 * JSONException skips that element after logging.
	 */
	private List<SolrInputDocument> handleContainerJSON(JSONArray containerJSON) {
		List<SolrInputDocument> targetList = new LinkedList<>();
		for(int i = 0; i < containerJSON.length(); i++) {
			try {
				Object json = containerJSON.get(i);
				if(json instanceof JSONObject) {
					for(String name : JSONObject.getNames((JSONObject) json)) {
						this.traverseContainerJSON(name, ((JSONObject) json).get(name), targetList);
					}
				}
			} catch (JSONException e) {
				LOGGER.error(MessageFormat.format("An error occured while traversing the JSON {0}", containerJSON.toString()), e);
			}
		}
		return targetList;
	}

	/**
	 * Arrays are walked element by element under the same key, non-empty objects are checked for
	 * type keys, and scalars are ignored.
	 */
	private void traverseContainerJSON(String key, Object json, List<SolrInputDocument> targetList) {
		if(json instanceof JSONArray) {
			for(int i = 0; i < ((JSONArray) json).length(); i++) {
				try {
					traverseContainerJSON(key, ((JSONArray) json).get(i), targetList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if(json instanceof JSONObject && ((JSONObject) json).length() > 0) {
			boolean isTypeInformation = false;
			final List<String> names = Arrays.asList(JSONObject.getNames((JSONObject) json));
			// stops at the first name that contains any configured type
			for(String name : names) {
				// Substring test, so type "slider" matches a name such as "slider_label".
				isTypeInformation = wordpressTypes.stream().anyMatch(type -> name.contains(type));
				if(isTypeInformation) {
					break;
				}
			}
			// Once any name matches, one document is built for every configured type; with types
			// [a, b] and the single name "a_label" this yields a document with title and src
			// "module_a", and one with only src "module_b".
			if(isTypeInformation) {
				for(String type : wordpressTypes) {
					final Stream<String> typeInformations = names.stream().filter(name -> name.contains(type));
					SolrInputDocument targetDoc = new SolrInputDocument();
					// Fields are written one after another into one shared document, and the title or
					// type set last wins when several names match.
					typeInformations.forEach(typeInformation -> {
						translateModuleJSON(typeInformation, json, targetDoc);
					});
					targetDoc.setField("src", "module_" + type);
					targetList.add(targetDoc);
				}
			}
			
		}
	}
	
	/**
	 * Names ending in "label" set title and names ending in "type" set type; all other names are
	 * ignored, and the cast relies on the caller passing a JSONObject.
	 */
	private void translateModuleJSON(String name, Object json, SolrInputDocument targetDoc) {
		try {
			Object value = ((JSONObject) json).get(name);
			if(name.endsWith("label")) {
				targetDoc.setField("title", value);
			} else if(name.endsWith("type")) {
				targetDoc.setField("type", value);
			}
		} catch (JSONException e) {
			LOGGER.error(MessageFormat.format("Couldn't get {0} from {1}", name, json.toString()), e);
		}
		
	}

	private void init() {
		// Without configuration, looks up the modelFacade bean through the current FacesContext; a
		// failed lookup is only logged.
		if(this.getConfiguration() == null) {
			try {
				setModelFacade((ModelFacade) JSFUtil.findBeanWithException("modelFacade", FacesContext.getCurrentInstance()));
			} catch (Exception e) {
				LOGGER.error("Couldn't find Configuration-Object. Please inject the configuration manually in the faces-config.xml");
			}
		}
		wordpressURL = this.getConfiguration().getStringEntry("", PropertieEntry.INDEXER_WORDPRESS_URL);
		// The trailing slash makes suffixes join as a path segment, so a base ending in "v2" plus
		// "posts" becomes "v2/posts".
		if(wordpressURL != null && !wordpressURL.endsWith("/")) {
			wordpressURL = wordpressURL + "/";
		}
		wordpressURLParams = this.getConfiguration().getStringEntry("", PropertieEntry.INDEXER_WORDPRESS_URL_PARAMS);
		containerConfigType = this.getConfiguration().getStringEntry("", PropertieEntry.INDEXER_WORDPRESS_CONTAINER_TYPE);
		shouldIndexContainer = this.getConfiguration().getBooleanEntry("", PropertieEntry.INDEXER_WORDPRESS_INDEX_CONTAINER);
		wordpressCalls = this.getConfiguration().getListEntry("", PropertieEntry.INDEXER_WORDPRESS_CALLS);
		wordpressTypes = this.getConfiguration().getListEntry("", PropertieEntry.INDEXER_WORDPRESS_TYPES);
		solrUrl = this.getConfiguration().getStringEntry("", PropertieEntry.INDEXER_SOLR_URL);
		coreName = this.getConfiguration().getStringEntry("", PropertieEntry.INDEXER_SOLR_CORE);
		wordpressToSolrMapping = this.getConfiguration().getStringMapEntry("", PropertieEntry.WORDPRESS_TO_SOLR_MAPPING);
		
		// The client is built once from the base Solr URL; the core name is passed with each
		// request.
		initSolrClient();
	}

	/**
	 * Errors listed under "errors" in the add response become messages and skip the commit;
	 * otherwise a commit follows, and any exception becomes one message carrying its text.
	 */
	private List<IndexerErrorMessage> sendDocumentsToSolr(List<SolrInputDocument> solrDocuments) {
		List<IndexerErrorMessage> errorMessages = new LinkedList<>();
		try {
			UpdateResponse addResponse = solrClient.add(coreName, solrDocuments);
			List<SimpleOrderedMap<String>> errors = (List<SimpleOrderedMap<String>>) addResponse.getResponseHeader().get("errors");
			if(!SHIListUtil.isNullOrEmpty(errors)) {
				for(SimpleOrderedMap<String> error : errors) {
					errorMessages.add(new IndexerErrorMessage(HTMLTag.DIV, error.get("message")));
				}
			} else {
				UpdateResponse resp = solrClient.commit(coreName);
				// Commit errors are only read when the status is not 0.
				if(resp.getStatus() != 0) {
					List<SimpleOrderedMap<String>> commitErrors = (List<SimpleOrderedMap<String>>) resp.getResponseHeader().get("errors");
					for(SimpleOrderedMap<String> error : commitErrors) {
						errorMessages.add(new IndexerErrorMessage(HTMLTag.DIV, error.get("message")));
					}
				}
			}
		} catch(Exception e) {
			errorMessages.add(new IndexerErrorMessage(HTMLTag.DIV, e.getMessage()));
			LOGGER.error("An error occured while talking to solr. See HTTP-Response for details.", e);
		}
		return errorMessages;
	}

	private void initSolrClient() {
		HttpSolrClient.Builder clientBuilder = new HttpSolrClient.Builder(solrUrl);
		solrClient = clientBuilder.build();
	}

	/**
	 * A null array gives an empty list; each element must be a JSON object, and one that fails to
	 * parse is logged and skipped.
	 */
	private List<SolrInputDocument> buildSolrDocuments(JSONArray jsonData) {
		List<SolrInputDocument> solrDocuments = new LinkedList<>();
		if(jsonData != null) {
			for(int i = 0; i < jsonData.length(); i++){
				LOGGER.startMultiTimeMeasure("buildDoc");
				try {
					JSONObject entry = jsonData.getJSONObject(i);
					SolrInputDocument document = new SolrInputDocument();
					String[] names = JSONObject.getNames(entry);
					for(String name : names) {
						handleJsonValue(name, entry.get(name), document);
					}
					// Type "post" and id 42 give "post_42"; with no type field the value starts
					// with "null_".
					document.setField("src", document.getFieldValue("type") + "_" + entry.get("id"));
					for(IWordpressDocFinalizer finalizer : finalizers) {
						finalizer.finalizeDoc(document);
					}
					solrDocuments.add(document);
				} catch (JSONException e) {
					LOGGER.error("An error occured while parsing the JSON.");
					e.printStackTrace();
				}
				LOGGER.debug("Building document " + i + " took " + LOGGER.stopMultiTimeMeasure("buildDoc")/1000000 + "ms");
			}
		}
		return solrDocuments;
	}

	/**
	 * Flattens nested objects by joining keys with "_", so {"acf":{"color":"red"}} reaches
	 * translation as "acf_color"; array elements keep the array's name, and an object with no
	 * names adds nothing.
	 */
	private void handleJsonValue(String name, Object value, SolrInputDocument document) {
		if(value instanceof JSONObject) {
			String[] names = JSONObject.getNames((JSONObject) value);
			if(names == null) {
				return;
			}
			// Sorting gives nested fields a fixed alphanumeric order, since each processor sees
			// the document as earlier fields left it.
			Arrays.sort(names, new AlphanumComparator());
			for(String fieldname: names) {
				try {
					handleJsonValue(name + "_" + fieldname, ((JSONObject) value).get(fieldname), document);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if(value instanceof JSONArray) {
			JSONArray json_value = (JSONArray) value;
			for(int j = 0; j < json_value.length(); j ++) {
				try {
					handleJsonValue(name, json_value.get(j), document);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			translateEntryFieldValue(name, value, document);
		}
	}

	/**
	 * Unmapped names are dropped; writing into the document is left to the processors, which get
	 * the document and both names.
	 */
	private void translateEntryFieldValue(String name, Object value, SolrInputDocument document) {
		if(wordpressToSolrMapping.containsKey(name)) {
			String solrName = wordpressToSolrMapping.get(name);
			Object solrValue = value;
			for(IFieldProcessor processor: fieldProcessors) {
				solrValue = processor.process(document, name, solrName, solrValue);
			}
		}
	}
	
	/**
	 * Reads the whole body as UTF-8 with any BOM skipped and lines joined without separators;
	 * returns null on a connection, read or parse failure.
	 */
	private JSONArray fetchJSONData(String urlSuffix) {
		StringBuilder jsonString = new StringBuilder();
		try {
			URLConnection connection = getWordpressConnection(urlSuffix, wordpressURLParams);
			try(BufferedReader in = new BufferedReader(new InputStreamReader(new BOMInputStream(connection.getInputStream()),
					Charset.forName("UTF-8")));) {
				String line = in.readLine();
				while(line != null) {
					jsonString.append(line);
					line = in.readLine();
				}
				// a single object is wrapped into an array
				if(jsonString.length() > 0 && jsonString.charAt(0) == '{') {
					jsonString.insert(0, '[');
					jsonString.append(']');
				}
				return new JSONArray(jsonString.toString());
			} catch (JSONException e) {
				LOGGER.error("An error occured while parsing the Input-JSON from URL:" + wordpressURL + urlSuffix, e);
				LOGGER.error("Attempted to parse the following String:" + jsonString);
				return null;
			}
		} catch(MalformedURLException e) {
			LOGGER.error("An error occured while trying to connect to wordpress. Please check your configured URL. URL: "
					+ wordpressURL + urlSuffix, e);
			return null;
		} catch (IOException e) {
			LOGGER.error("An error occured while reading from URL-Connection. Please check your network-connection. URL: "
					+ wordpressURL + urlSuffix, e);
			return null;
		}
	}
	
	/**
	 * Opens a basic auth connection to the given url and suffix.
	 * @param suffix
	 * 			An optional suffix for the url.
	 * @param params
	 * 			An optional url-encoded param-string.
	 * @return
	 * 			The URLConnection. 
	 * @throws IOException
	 * 			If an error occures while initiating the connection.
	 */
	private URLConnection getWordpressConnection(String suffix, String params) throws IOException {
		String urlString = wordpressURL;
		if(!StringUtil.isNullOrEmpty(suffix)) {
			urlString = urlString + suffix;
		}
		if(!StringUtil.isNullOrEmpty(params)) {
			urlString = urlString + params;
		}
		URL reqUrl = new URL(urlString);
		// Read with the property prefix; unless flagged as already encoded, the raw value is
		// Base64-encoded from its default-charset bytes before being sent as a Basic header.
		String authentication = this.getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.WORDPRESS_HTTP_AUTH);
		URLConnection connection = reqUrl.openConnection();
		if(!this.getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.WORDPRESS_HTTP_AUTH_ENCODED)) {
			authentication = new String(Base64.getEncoder().encode(authentication.getBytes()));
		}
		String basicAuth = "Basic " + authentication;
		connection.setRequestProperty("authorization", basicAuth);
		// Every request carries this fixed User-Agent.
		connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:221.0) Gecko/20100101 Firefox/31.0");
		return connection;
	}
	
	public List<IFieldProcessor> getFieldProcessors() {
		return fieldProcessors;
	}

	public void setFieldProcessors(List<IFieldProcessor> fieldProcessors) {
		this.fieldProcessors = fieldProcessors;
	}

	public List<IWordpressDocFinalizer> getFinalizers() {
		return finalizers;
	}

	public void setFinalizers(List<IWordpressDocFinalizer> finalizers) {
		this.finalizers = finalizers;
	}

}
