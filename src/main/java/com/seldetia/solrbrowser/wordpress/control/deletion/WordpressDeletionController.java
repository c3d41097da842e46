/*
 * Removes Wordpress entries from a Solr core, either one document by id or every document of a
 * given type, then commits and reports each outcome as status spans through a response writer.
 * deleteWordpressContent sets up configuration and the Solr client once, stores the writer, runs
 * the deletion, and commits only when the deletion returned a response without header errors. The
 * success message is written only after the commit succeeds. The message strings are fields that
 * the chosen deletion method fills in and the commit step reuses, so the deletion must run first.
 */
package com.seldetia.solrbrowser.wordpress.control.deletion;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.wordpress.model.indexer.IndexerResponseMessage;
import com.seldetia.solrbrowser.wordpress.view.indexer.WordpressResponseWriter;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.context.FacesContext;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.util.SimpleOrderedMap;

/**
 * Controller for removing one or more Wordpress contents from the index / solr core.
 *
 */
public class WordpressDeletionController extends Controller {

	/** logger */
	private static ISHILogger LOGGER = ShiLoggerFactory.getLogger(WordpressDeletionController.class);

	/**
	 * Read from configuration in init. The URL becomes the client's base, while the core name is
	 * passed with each request.
	 */
	private String solrUrl;

	private String coreName;

	private HttpSolrClient solrClient;

	private WordpressResponseWriter responseWriter = null;

	/**
	 * Empty until a deletion method fills these in. Error, exception and success reporting all
	 * read them afterwards.
	 */
	private String solrErrorString = "";

	private String solrSuccessString = "";

	private String solrExceptionString = "";

	/**
	 * Guards init, so the configuration lookup and client creation happen only on the first call
	 * per instance.
	 */
	private boolean initialized = false;

	/**
	 * Each step is gated on the previous one. If the deletion fails, no commit is sent, and if the
	 * commit fails, no success span is written.
	 */
	public void deleteWordpressContent(WordpressResponseWriter responseWriter) {
		if( !initialized ) {
			init();
		}

		// Must be set before any write method runs, because every message goes through this
		// writer.
		this.responseWriter = responseWriter;
		boolean deletionQuerySuccessful = sendDeletionQuery();
		if( deletionQuerySuccessful ) {
			boolean commitQuerySuccessful = sendCommitQuery();

			if( commitQuerySuccessful ) {
				writeSuccess(solrSuccessString);
			}
		}
	}

	private void init() {
		if( getConfiguration() == null ) {
			try {
				// Falls back to the modelFacade bean of the current JSF context. A failure here is
				// only logged and setup carries on.
				setModelFacade((ModelFacade) JSFUtil.findBeanWithException("modelFacade", FacesContext.getCurrentInstance()));
			} catch( Exception e ) {
				LOGGER.error("Couldn't find Configuration-Object. Please inject the configuration manually in the faces-config.xml");
			}
		}

		// Both entries are read with an empty prefix.
		solrUrl = getConfiguration().getStringEntry("", PropertieEntry.DELETION_SOLR_URL);
		coreName = getConfiguration().getStringEntry("", PropertieEntry.DELETION_SOLR_CORE);
		initSolrClient();

		initialized = true;
	}

	private void initSolrClient() {
		HttpSolrClient.Builder clientBuilder = new HttpSolrClient.Builder(solrUrl);
		solrClient = clientBuilder.build();
	}

	private void writeError(String message) {
		Set<String> styleClasses = new HashSet<String>();
		styleClasses.add("status");
		styleClasses.add("error");
		responseWriter.writeTag(IndexerResponseMessage.HTMLTag.SPAN, message, styleClasses);
	}

	private void writeSuccess(String message) {
		Set<String> styleClasses = new HashSet<String>();
		styleClasses.add("status");
		styleClasses.add("success");
		responseWriter.writeTag(IndexerResponseMessage.HTMLTag.SPAN, message, styleClasses);
	}

	/**
	 * Writes two error spans: the general text, followed by the exception's own message.
	 */
	private void writeSolrExceptionMessage(String generalErrorMessage, Exception exception) {
		writeError(generalErrorMessage);
		writeError(exception.getMessage());
	}

	/**
	 * Writes one span for the general text, then one for the "message" value of each error entry.
	 */
	private void writeSolrResponseErrorMessages(String generalErrorMessage, List<SimpleOrderedMap<String>> solrErrorList) {
		writeError(generalErrorMessage);
		for( SimpleOrderedMap<String> singleError : solrErrorList ) {
			writeError(singleError.get("message"));
		}
	}

	private boolean checkSolrResponseForErrors(UpdateResponse solrResponse) {
		// Reads the "errors" entry of the response header. A null or empty list counts as no
		// errors.
		List<SimpleOrderedMap<String>> solrErrors = (List<SimpleOrderedMap<String>>) solrResponse.getResponseHeader().get("errors");
		if( !SHIListUtil.isNullOrEmpty(solrErrors) ) {
			writeSolrResponseErrorMessages(solrErrorString, solrErrors);
			return true;
		}

		return false;
	}

	private UpdateResponse getDeleteArticleByIdResponse(String articleId) {
		// Messages are set before the request, so both the exception path and the later commit
		// report use the id-specific wording.
		solrErrorString = "Ein Fehler ist beim Löschen des gewünschten Beitrags aufgetreten: ";
		solrSuccessString = "Der gewünschte Beitrag wurde erfolgreich gelöscht (id=" + articleId + ")";
		solrExceptionString = solrErrorString;

		UpdateResponse solrResponse = null;
		try {
			// On SolrServerException or IOException, the error is written and null is returned,
			// which the caller treats as failure.
			solrResponse = solrClient.deleteById(coreName, articleId);
		} catch( SolrServerException | IOException e ) {
			writeSolrExceptionMessage(solrExceptionString, e);
		}

		return solrResponse;
	}

	private UpdateResponse getDeleteArticleTypeByIdentifierResponse(String identifier) {
		solrErrorString = "Ein Fehler ist beim Löschen des gewünschten Artikel-Typs aufgetreten: ";
		solrSuccessString = "Der gewünschte Artikel-Typ wurde erfolgreich gelöscht (type=" + identifier + ")";
		solrExceptionString = solrErrorString;

		UpdateResponse solrResponse = null;
		try {
			// Escaping makes the identifier match literally in the type query. For example, "a b"
			// becomes type:a\ b.
			solrResponse = solrClient.deleteByQuery(coreName, "type:" + ClientUtils.escapeQueryChars(identifier));
		} catch( SolrServerException | IOException e ) {
			writeSolrExceptionMessage(solrExceptionString, e);
		}

		return solrResponse;
	}

	private UpdateResponse getSolrCommitResponse() {
		UpdateResponse solrResponse = null;
		try {
			// Reuses the exception text left by whichever deletion method ran before.
			solrResponse = solrClient.commit(coreName);
		} catch( SolrServerException | IOException e ) {
			writeSolrExceptionMessage(solrExceptionString, e);
		}

		return solrResponse;
	}

	/**
	 * Sends the delete request to the Solr server to remove one or more entries from the index.
	 *
	 * @return Whether the delete request was successful or not
	 */
	private boolean sendDeletionQuery() {
		final String type = getParam("type");
		final String deleteId = getParam("deleteId");
		final String parameterNotSetErrorString = "Weder der Parameter 'deleteId' noch der Parameter 'type' wurde gefunden. Bitte geben Sie den zu löschenden Beitrag mittels 'deleteId' oder den zu löschenden Artikel-Typ mittels 'type' an.";

		UpdateResponse deletionResponse = null;
		boolean solrResponseHasErrors = true;

		// deleteId takes precedence, so type is ignored when both parameters are present.
		if( !StringUtil.isNullOrEmpty(deleteId) ) {
			deletionResponse = getDeleteArticleByIdResponse(deleteId);
		} else if( !StringUtil.isNullOrEmpty(type) ) {
			deletionResponse = getDeleteArticleTypeByIdentifierResponse(type);
		} else {
			// The response stays null here, so the method returns false and no commit is
			// attempted.
			writeError(parameterNotSetErrorString);
		}

		if( deletionResponse == null ) {
			return false;
		} else {
			solrResponseHasErrors = checkSolrResponseForErrors(deletionResponse);

			if( solrResponseHasErrors ) {
				return false;
			} else {
				return true;
			}
		}
	}

	private boolean sendCommitQuery() {
		UpdateResponse commitResponse = getSolrCommitResponse();
		boolean solrResponseHasErrors = true;

		// A null response means an exception was already reported by getSolrCommitResponse.
		if( commitResponse == null ) {
			return false;
		}

		solrResponseHasErrors = checkSolrResponseForErrors(commitResponse);

		if( solrResponseHasErrors ) {
			return false;
		} else {
			return true;
		}
	}
}
