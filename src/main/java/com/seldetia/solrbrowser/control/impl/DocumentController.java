/*
 * Loads a document named by the request's docId parameter from the data dispatcher, caches its
 * text, and also serves Solr-backed titles and field values for documents. Before reading, a
 * missing document is swapped for a configured "no document" page, and a document the user may not
 * display is swapped for its preview or for a configured "no access" page. When load-on-scroll is
 * configured, a derived scaffold name may be read instead. The text is then scanned for meta tags
 * and stylesheet links, optionally cut down to the body, and stored with its id in fileSrc, which
 * getContent compares to skip reloading. Title and field lookups all write their first Solr hit
 * into the shared solrDoc field, so each getter must call a lookup before reading that field.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.IDocumentController;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.dataaccess.IFTS;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.document.impl.SHIDocumentImpl;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.SearchParamBB;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;

/**
 * JSF controller; request parameters come from the current FacesContext, so the request-based
 * getters need an active faces request.
 */
public class DocumentController extends ServerController implements IDocumentController {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DocumentController.class);

	/**
	 * Data dispatcher used to read document streams and text. It is set through setDDB or filled
	 * lazily on the first prepareDocument(String) call.
	 */
	protected IDDB ddb;
	
	/**
	 * Shared slot for the last Solr lookup's first hit. getSolrDocumentWithCore sets it to null
	 * when nothing is found, while the three-argument getSolrDocument leaves it unchanged on a
	 * miss.
	 */
	protected SHIHitItem solrDoc;
	
	/** authorizationController to authorize user display */
	protected IAuthController authController;

	/** content of current document */
	protected String content = "";

	/**
	 * Id under which the cached content was stored; set to "" after a failed load, so the next
	 * request for any non-empty id reloads.
	 */
	protected String fileSrc = "";
	
	/**
	 * Refilled on each load that reaches the reading step, holding every whole lowercase meta tag
	 * in order.
	 */
	protected List<String> meta = new LinkedList<String>();
	/**
	 * Replaced only when the cutstyles property is on; otherwise it keeps the list from an earlier
	 * load or clearStyles.
	 */
	protected LinkedList<String> styles = new LinkedList<String>();
		
	// loadOnScroll
	private static final String SCAFFOLD_PROPERTY = "com.seldetia.solrbrowser.loadOnScroll";
	/**
	 * Default for the load-on-scroll property when it is not configured.
	 */
	private static final boolean ACTIVATE_SCAFFOLD = false;

	/**
	 * Config key whose list value names the request parameters that count as a search.
	 */
	private final static String parametersListKey = "com.seldetia.solrbrowser.control.search.parameter_name";
	private final static String HITLIST_VIEW_KEY = "com.seldetia.solrbrowser.include.hitlist";
	private final static String DOCUMENT_VIEW_KEY = "com.seldetia.solrbrowser.include.documentview";
	
	private final static String PROPERTY_USE_DOCID_FOR_TITLE = "com.seldetia.solrbrowser.control.impl.documentcontroller.use.docid.for.title";
	private final static String PROPERTY_TITLE_FIELD = "com.seldetia.solrbrowser.control.impl.documentcontroller.field.title";
	
    /**
     * Read once in init; when true, getTitle ignores the alias parameter and always uses docId.
     */
    private boolean isUseDocIdForTitle;

    /**
     * Runs after injection, so configuration must already be available; the title flag defaults to
     * false.
     */
    @PostConstruct
    public void init() {
        isUseDocIdForTitle = getConfiguration().getBoolean(
                PROPERTY_USE_DOCID_FOR_TITLE, false);
    }

	/**
	 * @return list of meta-tags of current document
	 */
	@Override
	public List<String> getMeta() {
		// Forces the document from the request to load first, so the returned meta tags belong to
		// that document and not to an earlier one.
		getContent();
		return meta;
	}

	/**
	 * Load document specified in parameters, save its content and source.
	 */
    @Override
	public void prepareDocument() {
		// Goes through getContent, so nothing is reloaded when the requested id equals fileSrc,
		// and brackets are stripped from the id.
		getContent(getDocumentIdFromParams());
	}

	/**
	 * Set content and source of document to be displayed.
	 * 
	 * @param content
	 *            content of document
	 * @param docSrc
	 *            source (= id) of document
	 */
	private void setDocument(String content, String docSrc) {
		this.content = content;
		this.fileSrc = docSrc;
	}

	/**
	 * Prepare document, save content and source. Just loads document specified
	 * by docId
	 * 
	 * @param docId
	 *            id of document
	 */
	@Override
	public void prepareDocument(String docId) {

	    // Lazy init of the dispatcher that the later stream and text reads depend on.
	    if (this.ddb == null) {
			this.ddb = (IDDB) getDataAccessObject(DataAccessTypes.DDB);
		}

		// check if document with docId exists in ddb
		String docToCheck = docId;
		// Picks the id to load in order: a missing id becomes the noDocFound page; an existing but
		// forbidden id tries its preview, if previews are enabled, and otherwise the noAccessFile
		// page. Example: "a.htm" is forbidden, previews are on, and "a.htm.preview" exists and is
		// authorized, so docId becomes "a.htm.preview".
		if (!doesDocExist(docId))
			docId = docToCheck = getConfiguration().getString(getPropertyPrefix() + "noDocFound", "./static/noDocFound.html");
		// Check whether the user has access to the document
		else if (!authController.authorize(DocAuthAction.DISPLAY,
				new SHIDocumentImpl(docId))) {
			// if PREVIEW is enabled, check whether a preview of the document is
			// available
			if (getConfiguration().getBooleanEntry(propertyPrefix,
					PropertieEntry.DOCUMENT_GET_PREVIEW)) {
				// The preview is addressed by appending ".preview" to the full id, extension
				// included.
				docToCheck = docId.concat(".preview");
			}

			// if no preview available, set document path to "no acces"
			if (!doesDocExist(docToCheck)
					|| !authController.authorize(DocAuthAction.DISPLAY,
							new SHIDocumentImpl(docToCheck))) {
				// Used when there is no preview, or the preview is missing or also forbidden;
				// docToCheck follows so that the existence check below tests the fallback page
				// itself.
				docId = getConfiguration().getString(
						getPropertyPrefix() + "noAccessFile",
						"./static/norights.html");
				docToCheck = docId;
			}
			// When previews are disabled, docToCheck still equals docId here, so the check above
			// already routed it to the no-access page.
			docId = docToCheck;
		}

		// check if document with docId exists in ddb
		IDDB ddb = (IDDB) getDataAccessObject(DataAccessTypes.DDB);
		// Rechecks the final target, because a configured fallback page may itself be missing; in
		// that case content and fileSrc are cleared.
		boolean docExists = ddb.docExists(docToCheck);
		if (!docExists) {
		    LOGGER.error("getContent::document doesn't exist: " + docToCheck);
			setDocument("", "");
			return;
		}

		String docName;
		// A scaffold name replaces the read name only when the load-on-scroll property is on and
		// isScaffoldToReturn agrees; docId stays as the id recorded in fileSrc.
		if (modelFacade.getConfiguration().getBoolean(SCAFFOLD_PROPERTY,
				ACTIVATE_SCAFFOLD)) {
			if (isScaffoldToReturn(modelFacade.getConfiguration(),
					getParameters(), docId)) {
				docName = getScaffoldDocName(getConfiguration(), docId);
			} else {
				docName = docId;
			}
		} else {
			docName = docId;
		}
		// Reads with global.documentEncoding, default UTF-8. A read failure is logged and leaves
		// sContent empty, which triggers the text fallback below.
		InputStream inputStream = this.ddb.getResourceStream(docName);
		String sContent = "";
		try {
			sContent = IOUtils.toString(inputStream, getConfiguration()
					.getString("global.documentEncoding", "UTF-8"));
		} catch (Exception e) {
		    LOGGER.error("getContentFromDDB::exception reading file from src="
					+ docId);
		} finally {
			// Closes the stream on both the success and the failure path.
			IOUtils.closeQuietly(inputStream);
		}
		// An empty stream result falls back to the dispatcher's text content for the same name.
		if (StringUtil.isNullOrEmpty(sContent)) { // try to return content from
												  // ddb instead
			sContent = this.ddb.getTextContent(docName);
		}

		// set metaData
		Pattern pattern = Pattern.compile("<meta ([^>]*)?>");
		// Case-sensitive and matches only lowercase "<meta ". Group 0 keeps the whole tag, e.g.
		// <meta name="x" content="y">.
		Matcher matcher = pattern.matcher(sContent);
		this.meta.clear();
		while (matcher.find()) {
			this.meta.add(matcher.group(0));
		}

		// Collects each quoted href value ending in .css, e.g. href="css/site.css" adds
		// "css/site.css", so the page can link the styles that the body cut below removes.
		if (super
				.getConfiguration()
				.getBoolean(
						"com.seldetia.solrbrowser.control.impl.documentcontroller.content.cutstyles",
						false)) {
			this.styles = new LinkedList<String>();
			Pattern stylePattern = Pattern.compile("href=\"(.*?\\.css)\"");
			Matcher styleMatcher = stylePattern.matcher(sContent);
			while (styleMatcher.find()) {
				this.styles.add(styleMatcher.group(1));
			}
		}

		// Only three spellings are normalized; other mixed cases such as "<bOdy" are left alone.
		// Example: "<html><BODY class=x>Hi</BODY></html>" becomes "<html><body class=x>Hi" after
		// the end cut, and then "Hi". Without a body tag, only the end cut can apply.
		if (super.getConfiguration().getBoolean(
				"com.seldetia.solrbrowser.control.impl.documentcontroller.content.cutbody", false)) {
			sContent = sContent.replace("<Body", "<body");
			sContent = sContent.replace("<BODY", "<body");
			sContent = sContent.replace("</Body>", "</body>");
			sContent = sContent.replace("</BODY>", "</body>");
			int iEnd = sContent.indexOf("</body>");
			if (iEnd > -1) {
				sContent = sContent.substring(0, iEnd);
			}
			int iBegin = sContent.indexOf("<body");
			iEnd = sContent.indexOf('>', iBegin);
			if (iBegin > -1 && iEnd > -1 && iEnd > iBegin) {
				sContent = sContent.substring(iEnd + 1);
			}
		}

		// Stores the logical id, not the scaffold name, so later getContent calls compare against
		// what the caller asked for.
		setDocument(sContent, docId);
	}

	@Override
	public String getContent(final String sDocSrc) {
        // Reloads only for a non-empty id that differs from fileSrc. Brackets are removed only
        // from the id passed on, so the comparison still uses the raw value. An empty id returns
        // whatever content was cached before.
        if (StringUtils.isNotEmpty(sDocSrc) && !sDocSrc.equals(this.fileSrc)) {
            prepareDocument(sDocSrc.replace("[", "").replace("]", ""));
        }
        // Returns the cached content, which is "" after a failed load.
        return content;
	}

	@Override
	public String getContent() {
		// Highlighting is applied to the returned copy on each call and never stored in the
		// content field.
		String content = getContent(getDocumentIdFromParams());
		if (super.getConfiguration().getBoolean("com.seldetia.solrbrowser.highlighting", false))
			return this.highlight(content);
		else
			return content;
	}

	@Override
    public String getTitle(String documentId) {
        // Up to three lookups: id-or-src on the default core; then, if nothing was found or the
        // hit's src differs, a direct src query; then a src query on the FTS core. The title field
        // comes from config (default "title"), HTML entities are unescaped, and any remaining
        // "&emsp14;" text becomes a space.
        getSolrDocument(documentId);
        if (this.solrDoc == null
                || (this.solrDoc.getFieldValue("src") != null && !this.solrDoc.getFieldValue("src").equals(documentId))) {
            this.solrDoc = getDocumentBySrc(documentId);

            if(solrDoc == null) {
                // This overload writes solrDoc only on a hit, so a miss leaves the null from the
                // step above.
                getSolrDocument(documentId, "src", DataAccessTypes.FTS);
            }
        }

		String title;
        if (this.solrDoc == null) {
        	return "";
        }
        
        title = (String) this.solrDoc.getFirstValue(super.getConfiguration().getString(
        		PROPERTY_TITLE_FIELD, 
        		"title"));
	    String unescapedTitle = StringEscapeUtils.unescapeHtml(title);
        if (unescapedTitle != null) {
        	return unescapedTitle.replace("&emsp14;", " ");
        }

        return "";
	}

    @Override
    public String getTitle() {
        String alias;
        // The alias parameter wins unless the docId title flag is set; a missing docId yields "".
        if ((alias = getAliasFromParams()) != null && !isUseDocIdForTitle) {
            return getTitleForAlias(alias);
        } else {
            String docId;
            if ((docId = getDocumentIdFromParams()) == null) {
                return "";
            }
            return getTitle(docId);
        }
    }

    public String getTitleForAlias(String alias) {
        // Looks up alias:"x" OR src:"x" on the CDP core. Unlike getTitle, the title is returned
        // without unescaping.
        getSolrDocumentWithCore("alias", alias, DataAccessTypes.CDP);
        if (this.solrDoc != null) {
            return (String) this.solrDoc.getFirstValue(getConfiguration()
                    .getString(PROPERTY_TITLE_FIELD, "title"));
        }

        return "";
    }
	
	@Override
	public Map<String, List<Object>> getFieldMap(final String documentId) {
		// Looks up by id or src; returns null when no document is found.
		getSolrDocument(documentId);
		if (this.solrDoc == null) {
		    getSolrDocument(documentId);
		}
        if (this.solrDoc == null) {
            return null;
        }
        return extractFieldMap(this.solrDoc);
	}

	public Map<String, List<Object>> getFieldMap(final String documentId, final String fieldName) {
        // Matches the given field or src with the value on the default core type, and falls back
        // to the id lookup when that finds nothing.
        getSolrDocumentWithCore(fieldName, documentId, null);
        if (this.solrDoc == null) {
            getSolrDocument(documentId);
        }
        if (this.solrDoc == null) {
            return null;
        }
        return extractFieldMap(this.solrDoc);
	}

	@Override
	public Map<String, List<Object>> getFieldMap() {
		return getFieldMap(getDocumentIdFromParams());
	}

	/**
	 * Maps each field name to a fixed-size list view over its value array; returns null for a null
	 * document.
	 */
	protected Map<String, List<Object>> extractFieldMap(final SHIHitItem document) {
		if (document == null) {
			return null;
		}
		Map<String, List<Object>> result = new HashMap<String, List<Object>>();
		for (String fieldName : document.getFieldNames()) {
			result.put(fieldName, Arrays.asList(document.getFieldValues(fieldName)));
		}
		return result;
	}

	/**
	 * loads the solr document for the given ID into this.solrDoc
	 * 
	 * @param docID
	 */
	protected void getSolrDocument(String docID) {
		// Id-or-src lookup with a null core type.
		getSolrDocumentWithCore(docID, null);
	}

	/**
	 * Returns silently when any argument is null; on an error or no hits, solrDoc keeps its
	 * previous value.
	 */
	private void getSolrDocument(final String docId, final String field, final DataAccessTypes coreType) {
	    if (docId == null || field == null || coreType == null) {
	        return;
	    }
	    
        SHIQueryResults response = null;
        try {
            // The value is escaped into a quoted phrase, e.g. docId a"b gives field:"a\"b".
            SolrQuery query = new SolrQuery(field + ":" + "\"" + escapePhrase(docId) + "\"");
            query.setFilterQueries(getUserFilterQueryDocument());
            response = SHIQueryConverter.convertToSHIQueryResults(getSolrServer(coreType).query(query));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        if ((response != null) && (response.getHits() != null)
                && !response.getHits().isEmpty()) {
            this.solrDoc = response.getHits().get(0);
        }
	}

	/**
	 * loads the solr document for the given ID into this.solrDoc, using the
	 * given core type.
	 */
	protected void getSolrDocumentWithCore(final String docID, final DataAccessTypes coreType) {
	    getSolrDocumentWithCore("id", docID, coreType);
	}
		
	/**
	 * An empty value is only logged; the query is still sent.
	 */
	private void getSolrDocumentWithCore(final String fieldName, final String value, final DataAccessTypes coreType) {
        if (StringUtil.isNullOrEmpty(value)) {
            LOGGER.error("No value found for field name" + fieldName);
        }
        SolrQuery solrQuery = new SolrQuery();
        // Only EDIT_DDB matches the one field; every other core type also accepts src, e.g.
        // id:"x.htm" OR src:"x.htm".
        if (coreType != null && DataAccessTypes.EDIT_DDB == coreType) {
            solrQuery.setQuery(fieldName + ":" + "\"" + escapePhrase(value) + "\"");
        } else {
            solrQuery.setQuery(fieldName + ":" + "\"" + escapePhrase(value) + "\" OR "
                    + "src:\"" + escapePhrase(value) + "\"");
        }
        solrQuery.setFilterQueries(getUserFilterQueryDocument());

        SHIQueryResults response = null;
        try {
            // Logs elapsed query time under the performance marker at debug level.
            Long startTime = System.currentTimeMillis();
            response = SHIQueryConverter.convertToSHIQueryResults(getSolrServer(coreType).query(solrQuery));
            LOGGER.debug(ShiLoggerFactory.PERFORMANCE_MARKER, "Field: " + fieldName + " Value: " + value + " CoreType: " + coreType + " Query took (ms): " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            LOGGER.error("Error occured while sending a query to solr", e);
        }

        // No response or no hits clears solrDoc, so callers can test it for null.
        if ((response == null) || (response.getHits() == null)
                || (response.getHits().size() < 1)) {
            this.solrDoc = null;
            return;
        } else {
            this.solrDoc = response.getHits().get(0);
            if (this.solrDoc == null) {
                LOGGER.error("SolrDocument with " + fieldName + ":" + value + " was null");
            }
        }        
	}
	
	@Override
	public SHIHitItem getDocumentBySrc(final String docID) {
        SolrQuery solrQuery = new SolrQuery();
        solrQuery.setQuery("src:" +"\"" + escapePhrase(docID)  + "\"");
        solrQuery.setFilterQueries(getUserFilterQueryDocument());

        SHIQueryResults response = null;
        try {
            final SolrClient client = getSolrServer();
            response = SHIQueryConverter.convertToSHIQueryResults(client.query(solrQuery));
        } catch (Exception e) {
            LOGGER.error("Error occured while sending a query to solr", e);
        }

        if ((response == null) || (response.getHits() == null)
                || (response.getHits().size() < 1)) {
            return null;
        } else {
            return response.getHits().get(0);
        }
	}

	/**
	 * Escapes backslashes and quotes so the value can be used inside a quoted
	 * Solr phrase.
	 */
	private static String escapePhrase(final String value) {
	    // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
	    // are not doubled again. Example: a\"b becomes a\\\"b.
	    if (value == null) {
	        return null;
	    }
	    return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	protected String getDocumentIdFromParams() {
		return getParameter("docId");
	}
	
	protected String getAliasFromParams() {
	    return getParameter("alias");
	}
	
	/**
	 * Null and empty values are both treated as missing: an error is logged and null is returned.
	 */
	private String getParameter(String parameter) {
	    String param = getParam(parameter);
	    if (StringUtil.isNullOrEmpty(param)) {
	        LOGGER.error("Parameter " + parameter  + " was not found in param model.");
	        return null;
	    } else {
	        return param;
	    }
	}
	
	/**
	 * getter for datadispatcher istance
	 * 
	 * @return ddb
	 */
	public IDDB getDDB() {
		return this.ddb;
	}

	/**
	 * setter for datadispatcher istance
	 */
	public void setDDB(IDDB ddb) {
		this.ddb = ddb;
	}

	/**
	 * @param authController
	 *            the authController to set
	 */
	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

    @Override
    public String getNavigationPage() {
        // Shows the hit list when the request carries any search parameter, and the document view
        // otherwise.
        if (performedSearch()) {
            return getConfiguration().getString(HITLIST_VIEW_KEY);
        } else {
            return getConfiguration().getString(DOCUMENT_VIEW_KEY);
        }
    }

    /**
     * True as soon as one configured parameter name is present with a non-empty value. A null list
     * gives false, and an empty list loops zero times and gives false.
     */
    private boolean performedSearch() {
        Map<String, String> parametersMap = getParameters();
        List<String> searchParametersList = getConfiguration().getList(parametersListKey);
		if (searchParametersList == null || parametersListKey.isEmpty()) {
			return false;
		}
        for (String currentParam : searchParametersList) {
            if (parametersMap.containsKey(currentParam) && !parametersMap.get(currentParam).isEmpty()) {
                return true;
            }
        }
        return false;
    }

	private Map<String, String> getParameters() {
		 // Raw request parameter map of the current faces request.
		 return FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	}

    @Override
    public String getStaticStartPage() {
        // Configured start page, defaulting to ./static/start.htm.
        return getConfiguration().getString("com.seldetia.solrbrowser.startsite",
                "./static/start.htm");
    }

    @Override
    public String getFtsValue(String docId, String fieldName) {
        if (!StringUtil.isNullOrEmpty(docId) && !StringUtil.isNullOrEmpty(fieldName)) {
            SHIQuery solrQuery = new SHIQuery();
            solrQuery.setQ("src:" + "\"" + escapePhrase(docId)
                    + "\"");

            SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
            if (!StringUtil.isNullOrEmpty(getUserFilterQueryDocument())) {
                fqc.addFilterQueryEntry(new SHIFilterQuery(
                        getUserFilterQueryDocument()));
            }
            solrQuery.addFq(fqc);

            SHIQueryResults response = null;
            try {
            	IFTS fts = (IFTS) getDataAccessObject(DataAccessTypes.FTS);
                response = fts.search(solrQuery);
            } catch (Exception e) {
                LOGGER.error("Error occured while sending a query to solr", e);
            }

            if ((response == null) || (response.getHits() == null)
                    || (response.getHits().size() < 1)) {
                return "";
            } else {
                SHIHitItem solrDoc = response.getHits().get(0);
                if (solrDoc == null) {
                    LOGGER.error("SolrDocument with id:" + docId + " was null");
                }
                String ftsValue = "";
                try {
                    ftsValue = (String) solrDoc.getFirstValue(fieldName);
                } catch (Exception e) {
                    LOGGER.error("could not convert result value to string");
                }
                return ftsValue;
            }
        }

        return "";
    }
    
    /**
     * Method fo highlightening the search term within the fetched document.
     * @param content The HTML content of the document
     * @return The changed HTML content of the document with highlightened search term
     */
	private String highlight(String content) {
		  // The searchParamBB bean is resolved through EL from the current faces context.
		  SearchParamBB searchParamBB = FacesContext.getCurrentInstance()
					.getApplication()
					.evaluateExpressionGet(FacesContext.getCurrentInstance(),
					"#{searchParamBB}", SearchParamBB.class);

		  // A non-empty highlightingTerm parameter replaces the search term with itself in quotes,
		  // so it is highlighted as one phrase.
		  String searchTerm = searchParamBB.getParam().get("search");
			// get highlightingTerm from the paramModel
			String highlightingParam = modelFacade.getParamModel().getParam("highlightingTerm");

			// if the highlightingTerm is defined the highlighting changes its behaviour:
			// The complete term is highlighted
			if (highlightingParam != null && !"".equals(highlightingParam))
				searchTerm = "\"" + highlightingParam + "\"";
			
			if (searchParamBB == null || searchTerm == null || "".equals(searchTerm)) {
				return content;
			}

			// split and get the search terms
			Pattern pattern = Pattern.compile("\"(.*?)\"", Pattern.DOTALL);
			// Pulls out quoted phrases one at a time: each found phrase is removed with
			// replaceFirst and the matcher is rebuilt on the shorter text. The rest is then split
			// on single spaces. Example: foo "bar baz" qux gives the terms bar baz, foo, "" and
			// qux; the empty term is skipped below.
			Matcher matcher = pattern.matcher(searchTerm);
			List<String> termsToHighlight = new ArrayList<String>();
			
			while (matcher.find()) {
				termsToHighlight.add(matcher.group(1));
				searchTerm = matcher.replaceFirst("").trim();
				matcher = pattern.matcher(searchTerm);
			}
			termsToHighlight.addAll(Arrays.asList(searchTerm.split(" ")));
			
			for (String term : termsToHighlight) {
				if (term == null || "".equals(term))
					continue;
				
				// encoded form of the term for regex
				String escapedTerm = StringEscapeUtils.escapeHtml(term);
				
				// Link titles for the previous and next navigation anchors, with German defaults;
				// they are read again for each term.
				String highlightPrevTitle = getConfiguration().getString("highlight.prevTitle", "vorheriger Treffer");
				String highlightNextTitle = getConfiguration().getString("highlight.nextTitle", "nächster Treffer");
				
				// Case-insensitive Unicode match of the raw or HTML-escaped term at a word start,
				// skipped when a '>' comes before any '<' (that is, inside a tag). The lazy
				// (.*?)\b extends a partial match to the word end, so term "hau" in "haus" wraps
				// the whole "haus". \$ in the replacement yields a literal $ for the jQuery call.
				content = content
						.replaceAll(
								// case insensitive
								"(?iu)"
								// but still get the search term in its original format (used to keep the original content from the beginning)
						        // check if there is no more > character. if so this means that this is no match inbetween an HTML tag <xy></xy>
								+ "(?![^<]*>)"
								+ "\\b(" + Pattern.quote(term) + "|" + Pattern.quote(escapedTerm) + ")(.*?)\\b",
								"<a name='highlightHit'/>" +
								"<a class='prevHighlighting' onclick='prevHighlightHit(\\$(this));return false;' href='#' " +
									"title='" + highlightPrevTitle + "'>&lt;&lt;</a>" +
								"<span class='docHighlighting'>" +
									"$1$2" +
								"</span>" +
								"<a class='nextHighlighting' onclick='nextHighlightHit(\\$(this));return false;' href='#' " +
									"title='" + highlightNextTitle + "'>&gt;&gt;</a>"
								);
				
			}
			
			return content;
		}
		

    /**
     * Gibt der Name des Docs zurück, das zurückgegeben werden muss, wenn LoS aktiviert ist
     * 
     * @param config
     *            Konfiguration
     * @param documentId
     *            Document-Id des Docs, für das der Scaffoldname bestimmt werden muss.
     * @return String, mit dem Namen des Docs
     */
    protected String getScaffoldDocName(IConfigurationServiceProvider config,
            String documentId) {

        // Removes ".preview" and URL-decodes the name as UTF-8. Four regexes must each match the
        // whole name to supply their configured group (0 means the whole match); otherwise that
        // part is null. The default empty area regex matches only an empty name.
        String docName = documentId.replace(".preview", "");
        docName = StringUtil.urlDecode(docName, "UTF-8", false);
        String prefix = config.getString(
                "com.seldetia.solrbrowser.scaffold.prefix", "");
        String areaRegex = config.getString(
                "com.seldetia.solrbrowser.scaffold.areaRegex", "");
        int areaRegexGroupNr = config.getInt(
                "com.seldetia.solrbrowser.scaffold.areaRegexGroupNr", 0);
        String docRegexPrefix = config
                .getString("com.seldetia.solrbrowser.scaffold.docRegexPrefix");
        int docRegexPrefixGroupNr = config.getInt(
                "com.seldetia.solrbrowser.scaffold.docRegexPrefixGroupNr", 0);
        String docRegexId = config
                .getString("com.seldetia.solrbrowser.scaffold.docRegexId");
        int docRegexIdGroupNr = config.getInt(
                "com.seldetia.solrbrowser.scaffold.docRegexIdGroupNr", 0);
        String docRegexSuffix = config
                .getString("com.seldetia.solrbrowser.scaffold.docRegexSuffix");
        int docRegexSuffixGroupNr = config.getInt(
                "com.seldetia.solrbrowser.scaffold.docRegexSuffixGroupNr", 0);
        String suffix = config
                .getString("com.seldetia.solrbrowser.scaffold.suffix");
        String concatChar = config
                .getString("com.seldetia.solrbrowser.scaffold.concatChar");
        String scaffoldArea = config
                .getString("com.seldetia.solrbrowser.scaffold.scuffoldArea");
        String scaffoldAreaDelimiterChar = config
                .getString("com.seldetia.solrbrowser.scaffold.scuffoldAreaDelimiterChar");
        List<String> ignoreConcatChar = config
                .getList("com.seldetia.solrbrowser.scaffold.ignoreConcatChar");

        Pattern patternAreaRegex = Pattern.compile(areaRegex);
        Pattern patternDocRegexPrefix = Pattern.compile(docRegexPrefix);
        Pattern patternDocRegexId = Pattern.compile(docRegexId);
        Pattern patternDocRegexSuffix = Pattern.compile(docRegexSuffix);

        Matcher matcher = patternAreaRegex.matcher(docName);
        String area = matcher.matches() ? matcher.group(areaRegexGroupNr) : null;

        matcher = patternDocRegexPrefix.matcher(docName);
        String docPrefix = matcher.matches() ? matcher.group(docRegexPrefixGroupNr) : null;

        matcher = patternDocRegexId.matcher(docName);
        String docId = matcher.matches() ? matcher.group(docRegexIdGroupNr) : null;

        matcher = patternDocRegexSuffix.matcher(docName);
        String docSuffix = matcher.matches() ? matcher.group(docRegexSuffixGroupNr) : null;

        String scaffold = "";
        // Fixed order of parts. Example with prefix S, area A, docId 7, suffix .htm, concatChar
        // "_" and ignore list [suffix]: the parts join as "S_A_7_.htm", then scaffold area "sc"
        // with delimiter "/" gives "sc/S_A_7_.htm".
        String[] parts = new String[] { prefix, area, docPrefix, docId,
                docSuffix, suffix };
        String[] partsName = new String[] { "prefix", "area", "docPrefix",
                "docId", "docSuffix", "suffix" };
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !("".equals(parts[i]))) {
                scaffold += parts[i];
                // A part listed by name in ignoreConcatChar gets no separator after it; null or
                // empty parts add nothing, separator included.
                if (!(ignoreConcatChar.contains(partsName[i]))) {
                    scaffold += concatChar;
                }
            }
        }
        scaffold = scaffoldArea + scaffoldAreaDelimiterChar + scaffold;
        return scaffold;
    }

    @Override
    public boolean isSameScaffold(String fstDocId, String sndDocId) {
        String fstScaffold = getScaffoldDocName(
                modelFacade.getConfiguration(), fstDocId);
        String sndScaffold = getScaffoldDocName(
                modelFacade.getConfiguration(), sndDocId);

        if (fstDocId != null && sndDocId != null
                && fstScaffold.equals(sndScaffold)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only names ending in .htm, .html or .preview qualify. A non-empty "los" request value
     * overrides the property. When load-on-scroll is on, a non-empty "losSca" value decides, e.g.
     * los=true with losSca=false gives false.
     */
    private boolean isScaffoldToReturn(IConfigurationServiceProvider config,
            Map<String, String> losParams, String docName) {

        // return the scaffold only for html and htm files
        if (!(docName.endsWith(".htm") || docName.endsWith(".html") || docName
                .endsWith(".preview"))) {
            return false;
        }

        String losParam = losParams.get("los");
        boolean loadOnScroll = false;
        if (losParam != null && !"".equals(losParam)) {
            // get loadOnScroll-param
            loadOnScroll = Boolean.parseBoolean(losParam);
        } else {
            // get loadOnScroll from properties
            loadOnScroll = config.getBoolean(SCAFFOLD_PROPERTY, ACTIVATE_SCAFFOLD);
        }

        boolean scaffold = false;
        if (loadOnScroll) {
            scaffold = true;
            String losScaffold = losParams.get("losSca");
            if (losScaffold != null && !"".equals(losScaffold)) {
                scaffold = Boolean.parseBoolean(losScaffold);
            }
        }
        return scaffold;
    }
    
    @Override
    public boolean doesDocExist(String docId) {
    	// Asks a freshly obtained dispatcher instead of the ddb field.
    	IDDB ddb = (IDDB) getDataAccessObject(DataAccessTypes.DDB);
    	return ddb.docExists(docId);
    }
    
    /**
     * Sets styles to be read from documents content to actual cleared styles
     */
    public void clearStyles() {
		// Empties the stylesheet list so that, with cutstyles off, a later load does not carry old
		// entries.
		this.styles = new LinkedList<String>();
	}
    
    /**
     * @return styles and style urls from documents
     */
    public LinkedList<String> getStyles() {
		return this.styles;
	}
        
    @Override
    public String getMeta(final String metaKey, final String docId) {
        // Reads the value from the FTS index field named metaKey, not from the meta tags collected
        // out of the HTML.
        return getFtsValue(docId, metaKey);
    }
 }
