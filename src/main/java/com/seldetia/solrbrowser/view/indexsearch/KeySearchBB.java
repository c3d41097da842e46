package com.seldetia.solrbrowser.view.indexsearch;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.cache.CacheableObject;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.indexsearch.IKeySearchController;
import com.seldetia.solrbrowser.model.indexsearch.IndexDisplayElement;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.ABaseBB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * This class loads the init control class and document index  on every page request
 * and handles its display options and JavaScript enhancements.
 */
public class KeySearchBB extends ABaseBB {
	protected static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(KeySearchBB.class);
	/**
	 * Class providing data for this view manager
	 */
	protected IKeySearchController indexSearchController;
	
	/**
	 * String representing the currently browsed word
	 */
	protected String browsingKeyWord;
	
	/**
	 * String array representing the alphabet. 
	 */
	protected String[] alphabet;

	/**
	 * This variable defines the currently browsed letter
	 */
	protected String browsingLetter;

	/**
	 * Chosen Sorting clause
	 */
	protected SHISortClause sortClause;
	
	/**
	 * Map of keywords in each letter, used for caching purpose 
	 */
	protected Map<String, List<IndexDisplayElement>> keywordsMap;
	
	/**
	 * Map of documents (title) containing associated keywords
	 */
	protected Map<String, List<SHIHitItem>> keywordsDocuments;
	
	/**
	 * List of documents containing keywords associated to currently browsed letter
	 */
	protected List<IndexDisplayElement> firstLevelDocList = new ArrayList<IndexDisplayElement>();
	
	/**
	 * List of documents containing associated keyword
	 */
	protected List<SHIHitItem> secondLevelDocList = new ArrayList<SHIHitItem>();
	
	/**
	 * List of documents for currently selected keyword
	 */
	protected List<SHIHitItem> currentDocumentsList;
	
	/**
	 * List of keywords for currently selected category
	 */
	protected List<String> currentKeywordsList;
	
	protected IConfigurationServiceProvider config;
	
	protected Map<String, String> items;
	
	protected String defaultDropDownElement;
	
	protected String other;
	
	/**
	 * Stores whether keywords have children documents
	 */
	protected HashMap<String,Boolean> savedChildrenKeyword;
	
	/**
	 * Stores whether authors have children documents
	 */
	protected HashMap<String,Boolean> savedChildrenAuthor;
	protected String meta_link_text;
	protected String meta_img;
	
	private Map<String, String> umlauts = new HashMap<String, String>();
	
	private String all_selected;
	
	protected static final String ALPHABET_REPLACEMENT = "%ALPHABET_REPLACEMENT%";
	protected static final String KEYWORDS_REPLACEMENT = "%KEYWORDS_REPLACEMENT%";
	protected static final String DOC_ID_REPLACEMENT = "%DOC_ID%";
	protected static final String CSS_CLASS_REPLACEMENT = "%CSS_CLASS%";
	protected static final String LETTER_LINK_ID_REPLACEMENT = "%LETTER_ID%";
	protected static final String BROWSED_KEYWORD_REPLACEMENT = "%BROWSED_KEYWORD%";
	protected static final String SOLR_META_FIELD_REPLACEMENT = "%SOLR_METAFIELD%";
	protected static final String LINK_TEXT_REPLACEMENT = "%LINK_TEXT%";
	protected static final String IMG_SRC = "%IMG_SRC%";
	protected static final String HIGHLIGHT_STRING_REPLACEMENT = "%HIGHLIGHT_STRING%";
	protected static final String CURRENT_KEYWORD_ID_REPLACEMENT = "%CURRENT_KEYWORD_ID%";
	protected static final String CURRENT_KEYWORD_ANCHOR_REPLACEMENT = "%CURRENT_KEYWORD_ANCHOR%";
	protected static final String CURRENT_MULTI_DOC_KEYWORD_MARKER = "%CURRENT_MULTI_DOC_KEYWORD_MARKER%";
	protected static final String CURRENT_LINK_COUNT = "%CURRENT_LINK_COUNT%";
	protected static final String CURRENT_LINK_TREE = "%CURRENT_LINK_TREE%";
	
	
	protected static final String ENABLED_ALPHABET_CSS_CLASS_KEY = 
			"com.seldetia.solrbrowser.view.indexsearch.KeySearchBB.css.alphabet.enabled.letter";
	
	protected static final String DISABLED_ALPHABET_CSS_CLASS_KEY = 
			"com.seldetia.solrbrowser.view.indexsearch.KeySearchBB.css.alphabet.disabled.letter";
	
	protected static final String SELECTED_ALPHABET_CSS_CLASS_KEY = 
			"com.seldetia.solrbrowser.view.indexsearch.KeySearchBB.css.alphabet.selected.letter";
	
	protected static final String FIRST_LEVEL_CSS_CLASS_KEY = 
			"com.seldetia.solrbrowser.view.indexsearch.KeySearchBB.css.index.firstLevel";
	
	protected static final String SECOND_LEVEL_CSS_CLASS_KEY = 
			"com.seldetia.solrbrowser.view.indexsearch.KeySearchBB.css.index.secondLevel";
	
	/**
	 * This constants stores prefix of solr field names in HTML template files.<br>
	 * Any solr fields names enclosed with this prefix and SUFIX_REPLACE_SOLR_FIELD
	 * will be replaced with solr fields for keywords.
	 */
	protected static final String PREFIX_REPLACE_SOLR_FIELD = "%F_";
	/**
	 * This constants stores sufix of solr field names in HTML template files.<br>
	 * Any solr fields names enclosed with this sufix and PREFIX_REPLACE_SOLR_FIELD
	 * will be replaced with solr fields for keywords.
	 */
	protected static final String SUFIX_REPLACE_SOLR_FIELD = "_F%";


	
	/**
	 * This constant stores the property key of the current keyword anchor template
	 */
	protected static final String PROPERTY_CURRENT_KEYWORD_ANCHOR = "CURRENT_KEYWORD_ANCHOR";
	
	
	/**
	 * Suffix of the alphabet and "show other" configuration keys, so each index type can have its
	 * own letters.
	 */
	protected String KEYWORD_TYPE;
	
	/**
	 * %APPDIR% is resolved by config.doReplacements in getTemplateContent.
	 */
	protected static final String DEFAULT_TEMPLATES_PATH = "%APPDIR%/resources/keyword_templates/";
	/**
	 * Stores the path (relative path to %APPDIR%) to templates for this index element
	 */
	protected String actualTemplatesPath = null;

	/**
	 * Constructor
	 * Initializes the keyword, document and category collections
	 */
	public KeySearchBB() {
		this.currentKeywordsList = new ArrayList<String>();
		this.keywordsMap = new HashMap<String, List<IndexDisplayElement>>();
		this.keywordsDocuments = new HashMap<String, List<SHIHitItem>>();
		// Insertion order matters: the optional "all" entry is put first, and getCategories takes
		// the first value as the default keyword.
		this.items = new LinkedHashMap<String, String>();
	}
	protected String htmlBrowsedKey;
	protected String htmlIndex;
	
	public KeySearchBB(IConfigurationServiceProvider config, String indexType)
	{
		// Config and KEYWORD_TYPE must both be set before initAlphabet, which reads both.
		this();
		this.KEYWORD_TYPE = indexType;
		this.config = config;
		this.initAlphabet();
		this.savedChildrenKeyword =  new HashMap<String, Boolean>();
		this.savedChildrenAuthor =  new HashMap<String, Boolean>();
	}
		

	
	/*
	 * (non-Javadoc)
	 * @see com.seldetia.solrbrowser.view.ABaseBB#createBean()
	 */
	public void createBean()
	{
		//empty for now
	}
	
	/**
	 * Runs after injection; the controller must already be set, and config falls back to the
	 * controller's when none was given.
	 */
	@PostConstruct
	public void init ()
	{
		this.browsingLetter = getIndexSearchController().getInitialLetter();
		
		this.savedChildrenKeyword = new HashMap<String,Boolean>();
		this.savedChildrenAuthor = new HashMap<String,Boolean>();
		if(config == null)
		{
			this.config = this.indexSearchController.getConfiguration();
		}
		
		
		this.meta_link_text = config.getStringEntry("", PropertieEntry.KEYSEARCH_META_LINK_TEXT);
		this.meta_img = config.getStringEntry("", PropertieEntry.KEYSEARCH_META_IMG);
		// Rebuilt here because the alphabet keys depend on config, which may only now be known.
		this.initAlphabet();
	}
	
	public void initAlphabet() 
	{
		String alphabetStr = 
				config.getString("com.seldetia.solrbrowser.keysearch.alphabet."+this.KEYWORD_TYPE, 
						"A|B|C|D|E|F|G|H|I|J|K|L|M|N|O|P|Q|R|S|T|U|V|W|X|Y|Z");
		
		//append the digits as separate letters if configured
		if(this.config.getBoolean("com.seldetia.solrbrowser.keysearch.show.numbers.separate", false))
			alphabetStr = alphabetStr + "|0|1|2|3|4|5|6|7|8|9";
		
		// The assignment inside the condition also stores the "other" label in this.other, even
		// when it is blank.
		if(StringUtils.isNotBlank(
				this.other = config.getString("com.seldetia.solrbrowser.keysearch.show.other.as."+this.KEYWORD_TYPE)))
			alphabetStr = alphabetStr + "|" + this.other;
		
		//split the string using "|" as delimiter and assign the string array to attribute alphabet
		this.alphabet = alphabetStr.split("\\|");
	}
	
	/**
	 * This method is called on click on a document item, the consequences being :
	 * - Update second level document Datatable.
	 */
	public void browseDocumentsForKeyword(String suffixFacetFieldName)
	{
		// browsingKeyWord must be non-null; results are cached per keyword in keywordsDocuments
		// for the bean's lifetime.
		LOGGER.debug("Browsing documents for keyword: "+this.browsingKeyWord);
		// Clear the list of documents
		this.secondLevelDocList.clear();
		// If the list is not already browsed, process a Solr query to get all matching documents
		if(!this.keywordsDocuments.containsKey(this.browsingKeyWord))
		{
			String searchTerm = null;
			// Keywords starting with a letter are prefixed with their capitalized initial
			if(this.browsingKeyWord.matches("^[A-Za-z\u00C4\u00E4\u00D6\u00F6\u00FC\u00DC].*"))
			{
				// For "apple" the term is capitalize(normalizeString("a")) + "_apple"; other
				// keywords are searched as they are.
				searchTerm = (StringUtils.capitalize(StringUtil.normalizeString(this.browsingKeyWord.substring(0, 1))) + "_" + this.browsingKeyWord);
			} else
			{
				searchTerm = this.browsingKeyWord;
			}
			this.secondLevelDocList = this.indexSearchController.getDocumentsForKeyWord(searchTerm, suffixFacetFieldName, sortClause);
			
			// Created a copy of the list for caching purposes
			List<SHIHitItem> tempList = new ArrayList<SHIHitItem>(this.secondLevelDocList);
			this.keywordsDocuments.put(this.browsingKeyWord, tempList);
		}
		else
		{
			LOGGER.debug("Getting cached list of keywords documents (level 2), no solr query needed");
			this.secondLevelDocList.addAll(this.keywordsDocuments.get(this.browsingKeyWord));
		}
	}
	
	/**
	 * @param - The letter we want to check if should display list of keywords
	 */
	public boolean isDisplayKeywords(String text){
		if (text.equals(this.browsingLetter)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param - The keyword we want to check if should display list of documents
	 */
	public boolean isDisplayDocument(String keyword){
		// True only for the browsed keyword, and only once at least one keyword's documents are
		// cached.
		if (keyword.equals(this.browsingKeyWord) && this.keywordsDocuments.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return the currentDocumentsList
	 */
	public List<SHIHitItem> getCurrentDocumentsList() {
		return currentDocumentsList;
	}

	/**
	 * @return the currentKeywordsList
	 */
	public List<String> getCurrentKeywordsList() {
		return currentKeywordsList;
	}

	/**
	 * @return the keywordsDocuments
	 */
	public Map<String, List<SHIHitItem>> getKeywordsDocuments() {
		return keywordsDocuments;
	}

	/**
	 * @return the keywordsMap
	 */
	public Map<String, List<IndexDisplayElement>> getKeywordsMap() {
		return keywordsMap;
	}

	/**
	 * @return the browsingLetter
	 */
	public String getBrowsingLetter() {
		return browsingLetter;
	}

	/**
	 * @param browsingLetter the browsingLetter to set
	 */
	public void setBrowsingLetter(String browsingLetter) {
		this.browsingLetter = browsingLetter;
	}
	
	public String getHtmlBrowsedKey() {
		return this.htmlBrowsedKey;
	}
	
	public void setHtmlBrowsedKey(String htmlBrowsedKey) {
		this.htmlBrowsedKey = htmlBrowsedKey;
	}

	/**
	 * @return the indexSearchController
	 */
	public IKeySearchController getIndexSearchController() {
		return indexSearchController;
	}

	/**
	 * @param indexSearchController the indexSearchController to set
	 */
	public void setIndexSearchController(IKeySearchController indexSearchController) {
		this.indexSearchController = indexSearchController;
	}

	/**
	 * @return the browsingKeyWord
	 */
	public String getBrowsingKeyWord() {
		return browsingKeyWord;
	}

	/**
	 * @param browsingKeyWord the browsingKeyWord to set
	 */
	public void setBrowsingKeyWord(String browsingKeyWord) {
		this.browsingKeyWord = browsingKeyWord;
	}

	/**
	 * @return the alphabet
	 */
	public String[] getAlphabet() {
		return alphabet;
	}

	/**
	 * @param alphabet the alphabet to set
	 */
	public void setAlphabet(String[] alphabet) {
		this.alphabet = alphabet;
	}

	/**
	 * @return the firstLevelDocList
	 */
	public List<IndexDisplayElement> getFirstLevelDocList() {
		return firstLevelDocList;
	}

	/**
	 * @param firstLevelDocList the firstLevelDocList to set
	 */
	public void setFirstLevelDocList(List<IndexDisplayElement> firstLevelDocList) {
		this.firstLevelDocList = firstLevelDocList;
	}

	/**
	 * @return the secondLevelDocList
	 */
	public List<SHIHitItem> getSecondLevelDocList() {
		return secondLevelDocList;
	}

	/**
	 * @param secondLevelDocList the secondLevelDocList to set
	 */
	public void setSecondLevelDocList(List<SHIHitItem> secondLevelDocList) {
		this.secondLevelDocList = secondLevelDocList;
	}
	
	public Map<String, String> getItems() {
		return items;
	}

	public void setItems(Map<String, String> items) {
		this.items = items;
	}
	
	public String getDefaultDropDownElement() {
		return defaultDropDownElement;
	}

	public void setDefaultDropDownElement(String defaultDropDownElement) {
		this.defaultDropDownElement = defaultDropDownElement;
	}
	
	public String getKEYWORD_TYPE() {
		return KEYWORD_TYPE;
	}
	public void setKEYWORD_TYPE(String kEYWORD_TYPE) {
		KEYWORD_TYPE = kEYWORD_TYPE;
	}
	/**
	 * @return the sortClause
	 */
	public SHISortClause getSortClause() {
		return sortClause;
	}
	/**
	 * @param sortClause the sortClause to set
	 */
	public void setSortClause(SHISortClause sortClause) {
		this.sortClause = sortClause;
	}
	
	public void setActualTemplatesPath(final String actualTemplatesPath)
	{
		// Only the first call that finds the field empty sets the path; later calls keep it. Null
		// or blank gives the default; "tmpl" and "tmpl/" both give "%APPDIR%/tmpl/", while a
		// trailing backslash is kept as is.
		if(StringUtils.isEmpty(this.actualTemplatesPath))
		{
			if((actualTemplatesPath == null) || (actualTemplatesPath.trim().length() == 0))
			{
				this.actualTemplatesPath = DEFAULT_TEMPLATES_PATH;
			}
			else
			{
				if((actualTemplatesPath.lastIndexOf("/") != actualTemplatesPath.length()-1) && 
						(actualTemplatesPath.lastIndexOf("\\") != actualTemplatesPath.length()-1))
				{
					this.actualTemplatesPath = "%APPDIR%/"+actualTemplatesPath+"/";
				}
				else
				{
					this.actualTemplatesPath = "%APPDIR%/"+actualTemplatesPath;
				}
			}
		}
	}

	/**
	 * This method returns the index as HTML code. It is called by an EL expression from JSF page.
	 * @return
	 */
	public String getHtmlIndex(final String solrMetaField, final String templates) {
		this.setActualTemplatesPath(templates);
		this.htmlIndex = getHtmlIndex(this.getAlphabet(), solrMetaField);
		return htmlIndex;
	}
	
	
	public void setHtmlAlphabet(String htmlAlphabet){
		this.htmlIndex=htmlAlphabet;
		
	}

	/**
	 * This method returns the categories for the drop down list. It is called by an EL expression from JSF page.
	 * @return
	 */
	public Map<String, String> getCategories(String suffixFacetFieldName)  {
		// Every call clears the browsed letter. Categories are loaded once; an empty result leaves
		// items empty, so the next call queries again.
		this.setBrowsingLetter("");
		LOGGER.debug("Getting categories from solr");
		if(this.items.isEmpty()){
			List<IndexDisplayElement> keyWordsList = this.indexSearchController.getCategories("", suffixFacetFieldName, this.sortClause);
			if (keyWordsList != null && !keyWordsList.isEmpty())
			{	
				//Add the "all" entry if configured
				String allString = config.getString("com.seldetia.solrbrowser.keysearch.combo.all");
				if(!StringUtils.isEmpty(allString))
					items.put(allString, "");
				for (IndexDisplayElement currentElement : keyWordsList) {
						// Duplicate titles collapse into one entry, which keeps the position of
						// its first insertion.
						this.items.put(currentElement.getTitle(), currentElement.getTitle()); 
				}
				// Set the default keyword only when a new categories list is loaded
				if(StringUtils.isEmpty(this.browsingKeyWord)){
					// This is "" when the "all" entry is configured, otherwise the first category
					// title.
					setBrowsingKeyWord(this.items.values().iterator().next()); 
					this.browseDocumentsForCategory(suffixFacetFieldName);	
				}
			} 
		}
			return items;
	}
	
	
	public void eventChange(final String suffixFacetFieldName) {
		this.browseDocumentsForCategory(suffixFacetFieldName);
	};
	
	/**
	 * This method is called on click on a document item, the consequences being :
	 * - Update second level document Datatable.
	 */
	public void browseDocumentsForCategory(String suffixFacetFieldName)
	{
		LOGGER.debug("Browsing documents for keyword: "+this.browsingKeyWord);
		// Clear the list of documents
		this.secondLevelDocList.clear();
		// If the list is not already browsed, process a Solr query to get all matching documents
		if(!this.keywordsDocuments.containsKey(this.browsingKeyWord))
		{
			// The cache is shared with browseDocumentsForKeyword, so a keyword and a category with
			// the same text share one entry.
			this.secondLevelDocList = this.indexSearchController.getDocumentsForCategory(this.browsingKeyWord, suffixFacetFieldName, sortClause);
			// Created a copy of the list for caching purposes
			List<SHIHitItem> tempList = new ArrayList<SHIHitItem>(this.secondLevelDocList);
			this.keywordsDocuments.put(this.browsingKeyWord, tempList);
		}
		else
		{
			LOGGER.debug("Getting cached list of keywords documents (level 2), no solr query needed");
			this.secondLevelDocList.addAll(this.keywordsDocuments.get(this.browsingKeyWord));
		}
	}
	
	public boolean hasChildren(String letter, String suffixFacetFieldName) {
		boolean hasChildren = false;
		
		//the cache is selected by getHasChildrenCacheKey(), which subclasses may override
		CacheableObject cacheable = new CacheableObject(this.propertyPrefix, this.config);
		Map<String, Boolean> cache = SHICacheManager.getCache(cacheable, getHasChildrenCacheKey());
		
		// Entries are per letter and field, e.g. "A_keyword", in a cache shared through
		// SHICacheManager, so repeated renders do not query Solr again.
		String cacheKey = letter+"_"+suffixFacetFieldName;
		if(cache.containsKey(cacheKey)){
			return cache.get(cacheKey);
		}
		else {
			hasChildren = this.indexSearchController.hasKeywords(letter, suffixFacetFieldName);
			cache.put(cacheKey, hasChildren);
			return hasChildren;
		}
	}
	
	/**
	 * defines the "Identifier" to get the right cache for every taxonomy/factbrowser implementation
	 * @return a String representing the cache key in the cache map in SHICacheManager
	 */
	protected String getHasChildrenCacheKey() {
		return "letterHasChildren";
	}
	
	/**
	 * Executes string replacements and generates final HTML code for the template associated to 
	 * this factbrowser
	 * @param alphabet
	 * @return
	 */
	protected String getHtmlIndex(String[] alphabet, final String solrMetaField) {
		String templateLayoutPath = config.getStringEntry(this.propertyPrefix, PropertieEntry.KEYSEARCH_TEMPLATE_MAIN);
		String keywordLayoutTemplate = getTemplateContent(templateLayoutPath);
		// Replace placeholder for Browsing Alphabet
		keywordLayoutTemplate = keywordLayoutTemplate.replace(ALPHABET_REPLACEMENT, getHtmlAlphabet(solrMetaField));
		// Replace placeholder for Keywords list for the given letter
		keywordLayoutTemplate = keywordLayoutTemplate.replace(KEYWORDS_REPLACEMENT, getHtmlKeywords(solrMetaField));
		return keywordLayoutTemplate;
	}
	
	
	private boolean isFirstTime = true;
	/**
	 * The first call shows the prompt text instead of keywords unless KEYSEARCH_DISPLAY_PROMPT is
	 * set; later calls render the current state.
	 */
	public String getInitHtmlIndex(final String solrMetaField, final String templates) {
		String htmlIndex = "";
		if (isFirstTime){
				
		// all_selected is set only here, so the "all" button and letter grouping depend on this
		// method having run first.
		all_selected = config.getString(getPropertyPrefix(this)+"all_value","ALL");
		setActualTemplatesPath(templates);
		
		String templateLayoutPath = config.getStringEntry(this.propertyPrefix, PropertieEntry.KEYSEARCH_TEMPLATE_MAIN);
		String keywordLayoutTemplate = getTemplateContent(templateLayoutPath);
		
		// Replace placeholder for Browsing Alphabet
		keywordLayoutTemplate = keywordLayoutTemplate.replace(ALPHABET_REPLACEMENT, getHtmlAlphabet(solrMetaField));
		if(!config.getBooleanEntry(this.propertyPrefix, PropertieEntry.KEYSEARCH_DISPLAY_PROMPT))
		{
			keywordLayoutTemplate = keywordLayoutTemplate.replace(KEYWORDS_REPLACEMENT,config.getString(getPropertyPrefix(this)+"text.select", "Bitte klicken Sie auf einen Buchstaben aus dem obigen Alphabet."));	
		}else{
			keywordLayoutTemplate = keywordLayoutTemplate.replace(KEYWORDS_REPLACEMENT, getHtmlKeywords(solrMetaField));
		}
		htmlIndex = keywordLayoutTemplate;
		// Cleared only after the alphabet is rendered, so the first render marks no letter as
		// selected.
		isFirstTime = false;
		return htmlIndex;
		}else{ 
		return getHtmlIndex(new String[]{}, solrMetaField);
		}
	
	}
	
	public void onAjaxCall(final String templates){
		FacesContext fc = FacesContext.getCurrentInstance();
		

		Map<String, String[]> paramMap = fc.getExternalContext().getRequestParameterValuesMap();
		// The letterId and solrMetaField parameters are required; without them this throws
		// NullPointerException.
		browsingLetter = paramMap.get("letterId")[0];
		String solrMetaField = paramMap.get("solrMetaField")[0];
		String letter = paramMap.get("letter") != null?paramMap.get("letter")[0]:null;
		String keyword = paramMap.get("browsingKeyWord") != null?paramMap.get("browsingKeyWord")[0]:null;
		
		if(!StringUtil.isNullOrEmpty(letter))
			this.browsingLetter = letter;
		if(!StringUtil.isNullOrEmpty(keyword))
			this.browsingKeyWord = keyword;
		
		//if keyword is not empty, we clicked on a first-level link
		HashMap<String, String> params = new HashMap<String, String>();
		if(!StringUtil.isNullOrEmpty(keyword))
		{
			List<SHIHitItem> hits = this.indexSearchController.getDocumentsForKeyWord(keyword, solrMetaField, sortClause);
			
			// Exactly one hit opens that document; zero or several hits render the inner level
			// below the keyword.
			if(hits.size() == 1){
				//found exactly one document -> open it
				this.lastClickedMultiDocKeyword = null;
				params.put("clickType", "document");
				params.put("highlightTerm", keyword);
				// The "src" field value must be a String, or this cast fails.
				params.put("docId", (String) hits.get(0).getFieldValue("src"));
			}
			else{
				// Remembered so enhanceLinkTemplate can mark this keyword's link on the next
				// render.
				this.lastClickedMultiDocKeyword = keyword;
				params.put("clickType", "multiDocument");
				// Sanitized the same way as the anchor id in enhanceLinkTemplate so the client
				// finds the element; "St. Gallen" gives "St__Gallen".
				params.put("parentId",keyword.replaceAll("[^A-Za-z0-9_]", "_"));
				params.put("childHtml", getHtmlInnerLevel(solrMetaField, keyword, hits));
			}
		}
		
		//letter click: rebuild the whole index for the browsed letter
		if(StringUtil.isNullOrEmpty(keyword)){
			params.put("clickType", "letterClick");
			params.put("letterId", this.browsingLetter);
			params.put("childHtml", getHtmlIndex(solrMetaField, templates));
		}
		
		// The response is a script calling logOnAjax with the parameters as a JSON object.
		this.setAjaxResponse(params, "logOnAjax");
	}
	
	
	
	/**
	 * Generates the HTML code to display alphabet links.
	 * @return
	 */
	protected String getHtmlAlphabet(final String solrMetaField) 
	{
		StringBuffer htmlAlphabet = new StringBuffer();
		String fileName = config.getStringEntry(this.propertyPrefix, PropertieEntry.KEYSEARCH_TEMPLATE_ALPHA);
		String alphabetLinkTemplate = getTemplateContent(fileName);
			
		// When enabled, the "all" button is placed before the letters.
		if(config.getBoolean("keysearch.useAllButton", false))
			addAllButton(htmlAlphabet, solrMetaField);
		
		if((alphabet != null) && (alphabet.length > 0) && (!StringUtils.isEmpty(alphabetLinkTemplate)))
		{
			String letterEnabledCssClass = config.getString(ENABLED_ALPHABET_CSS_CLASS_KEY, "enabled");
			String letterDisabledCssClass = config.getString(DISABLED_ALPHABET_CSS_CLASS_KEY, "disabled");
			// The leading space lets this be appended to the enabled or disabled class, e.g.
			// "enabled selected".
			String letterSelectedCssClass = " "+config.getString(SELECTED_ALPHABET_CSS_CLASS_KEY, "selected");
			// A browsed letter without keywords is cleared, so the first letter with keywords in
			// the loop below becomes the browsed letter.
			if(!hasChildren(browsingLetter, solrMetaField))
				browsingLetter = "";
				
			for (String currentLetter : alphabet) 
			{
				String currentLink = alphabetLinkTemplate;
				currentLink = currentLink.replace(LINK_TEXT_REPLACEMENT, currentLetter);
				currentLink = currentLink.replace(LETTER_LINK_ID_REPLACEMENT, currentLetter);
				currentLink = currentLink.replace(SOLR_META_FIELD_REPLACEMENT, StringEscapeUtils.escapeHtml(solrMetaField));
				// Single letter might have sub-elements, or doesn't. 
				// The CSS class must be differentiated depending on this statement.
				StringBuffer letterCssClass = new StringBuffer();
				if(hasChildren(currentLetter, solrMetaField))
				{
					if(browsingLetter.isEmpty())
					{
						this.setBrowsingLetter(currentLetter);
					}
					letterCssClass.append(letterEnabledCssClass);
				} else
				{
					letterCssClass.append(letterDisabledCssClass);
				}
				if(!this.isFirstTime && this.browsingLetter.equals(currentLetter))
				{
					letterCssClass.append(letterSelectedCssClass);
				}
				currentLink = currentLink.replace(CSS_CLASS_REPLACEMENT, letterCssClass);
				
				htmlAlphabet.append(currentLink);
			}
		}
		return htmlAlphabet.toString();
	}

	/**
	 * Generates the HTML code for displaying the keywords of the currently browsed letter.<br>
	 * If the "all" letter is selected, the keywords are grouped by their initial letter.
	 * @return
	 */
	protected String getHtmlKeywords(final String solrMetaField) 
	{
		StringBuilder firstLevel = new StringBuilder();
		String templatePathLinkChildren = config.getString(getPropertyPrefix(this) + solrMetaField +".TEMPLATE.FIRST_LEVEL", "");
		String firstLevelLinkChildren = getTemplateContent(templatePathLinkChildren);
				
		List<IndexDisplayElement> elements = this.indexSearchController.getKeywords(browsingLetter, solrMetaField, sortClause);
		
		 // An empty keyword list yields the configured no-hits text instead of markup.
		 if(elements.isEmpty())
			 return config.getString(getPropertyPrefix(this) + "text.no_hits", "Keine Treffer vorhanden");
		
		// Get the clicked keyword from our ControllerClass 
		String clickedKeyword = indexSearchController.getParam("highlightingTerm");
		
	    if(clickedKeyword == null)
	    	clickedKeyword = "";
	    else
	    	clickedKeyword = clickedKeyword.replaceAll("^\"(.*)\"$", "$1");
		
	    // The "all" value is rendered as groups by initial letter instead of a flat list.
	    if(browsingLetter != null && browsingLetter.equals(all_selected)) {
	      	String groupTmpl =getTemplateContent(config.getString(getPropertyPrefix(this) + solrMetaField + ".LETTERGROUP", ""));
	    	return generateHtmlForGroups(firstLevelLinkChildren, groupTmpl, elements, solrMetaField);
	    }

		// Start iterating here
		for (IndexDisplayElement currentElement : elements) 
		{

			String currentLink = "";
			currentLink = firstLevelLinkChildren;
			
			currentLink = enhanceLinkTemplate(currentLink, currentElement, clickedKeyword,solrMetaField);
			firstLevel.append(currentLink);
		} // End of iterating over the elements
		
		return firstLevel.toString();
	}
	
	/**
	 * Fills one keyword link template; the clicked keyword gets the anchor, the extra CSS class
	 * and, after a multi-document click, the marker attribute.
	 */
	protected String enhanceLinkTemplate(String currentLink, IndexDisplayElement currentElement, String clickedKeyword, String solrMetaField) {
	    
	    String anchorReplacement = "";
	    String currentMultiDocKeywordMarker = "";
	    
		// Determine if current link corresponds to current clicked word
		if(clickedKeyword.equals(currentElement.getTitle()))
		{
			anchorReplacement = this.config.getString(this.propertyPrefix+PROPERTY_CURRENT_KEYWORD_ANCHOR, 
					"<a id=\"currentKeyword\" name=\"currentKeyword\"></a>");
			if(this.lastClickedMultiDocKeyword != null && this.lastClickedMultiDocKeyword.equals(clickedKeyword))
				currentMultiDocKeywordMarker = " currentMultiDocKeyword=\"currentMultiDocKeyword\"";
		} 
		currentLink = currentLink.replace(LETTER_LINK_ID_REPLACEMENT, StringEscapeUtils.escapeHtml(this.browsingLetter));
		currentLink = currentLink.replace(BROWSED_KEYWORD_REPLACEMENT, StringEscapeUtils.escapeHtml(currentElement.getTitle()));
		currentLink = currentLink.replace(SOLR_META_FIELD_REPLACEMENT, StringEscapeUtils.escapeHtml(solrMetaField));
		// If the link is to a document, we set the document ID for JS purposes
		if(!StringUtil.isNullOrEmpty(currentElement.getSrc()))
			currentLink = currentLink.replace(DOC_ID_REPLACEMENT, currentElement.getSrc());
		
		if(StringUtil.isNullOrEmpty(this.meta_link_text))
		{
			String title = currentElement.getTitle();
			currentLink = currentLink.replace(LINK_TEXT_REPLACEMENT,StringEscapeUtils.escapeHtml(title));
		}
		else
		{
			currentLink = currentLink.replace(LINK_TEXT_REPLACEMENT,this.indexSearchController.getMetaForDoc(this.meta_link_text,currentElement.getSrc()));	
		}	
		
		currentLink = currentLink.replace(IMG_SRC,this.indexSearchController.getMetaForDoc(this.meta_img,currentElement.getSrc()));
		
		String cssValue = config.getStringEntry(propertyPrefix, PropertieEntry.KEYSEARCH_CSS_FIRST_LEVEL);
		
		if(clickedKeyword.equals(currentElement.getTitle()))
			cssValue = cssValue + " currentKeywordDoc";  //TODO: update with a constant
		
		if(currentElement.getCount() > 1)
			cssValue = cssValue + " hasChildren"; //TODO: update with a constant
		

		// A keyword without documents gets "return false;" in place of %DISABLED%, so its click
		// does nothing.
		if(currentElement.getCount() <1)
			currentLink = currentLink.replace("%DISABLED%",
			"return false;");
		else
			currentLink = currentLink.replace("%DISABLED%",
			"");
		
		currentLink = currentLink.replace(CSS_CLASS_REPLACEMENT, cssValue);
		
		//build the element id from the keyword title
		String anchorId = currentElement.getTitle();
		//make anchor id javascript save
		anchorId = anchorId.replaceAll("[^A-Za-z0-9_]", "_");
		currentLink = currentLink.replace(CURRENT_KEYWORD_ID_REPLACEMENT, "id=\""+anchorId+"\"");
		currentLink = currentLink.replace(CURRENT_KEYWORD_ANCHOR_REPLACEMENT, anchorReplacement);
		currentLink = currentLink.replace(CURRENT_MULTI_DOC_KEYWORD_MARKER, currentMultiDocKeywordMarker);
		
		long count = currentElement.getCount();
		// Only keywords with several documents show the count and tree icon; a count of 3 renders
		// " (3)" in bold.
		if(count>1){
			currentLink = currentLink.replace(CURRENT_LINK_COUNT, " <span style=\"font-weight: bold\">("+count+")</span>");
			
			String treeIcon = config.getStringEntry(this.propertyPrefix, PropertieEntry.CURRENT_LINK_TREE_ICON);
			currentLink = currentLink.replace(CURRENT_LINK_TREE, treeIcon);
		}
		else{
			currentLink = currentLink.replace(CURRENT_LINK_COUNT, "");
			currentLink = currentLink.replace(CURRENT_LINK_TREE, "");
		}
		
		return currentLink;
		
	}


	/**
	 * Renders the given hits, not the cached list; returns "" while no keyword is browsed.
	 */
	public String getHtmlInnerLevel(final String solrMetaField, final String highlightText, List<SHIHitItem> hits) 
	{
		StringBuffer secondLevel = new StringBuffer();
			
		if (this.browsingKeyWord != null) 
		{
			String templatePathLinkNoChildren = config.getString(getPropertyPrefix(this) + solrMetaField +".TEMPLATE.SECOND_LEVEL.CHILDREN", "");

			String secondLevelLink = "";
			secondLevelLink = getTemplateContent(templatePathLinkNoChildren);
			// looking for solr fields into the HTML code <br>
			List<String> fieldsToReplace = extractFieldsFromHtml(secondLevelLink);
			
			// Called for its side effect of filling secondLevelDocList and the per-keyword cache.
			this.browseDocumentsForKeyword(solrMetaField);
			
			for (SHIHitItem currentElement : hits) 
			{
				String currentLevelElement = secondLevelLink;
				currentLevelElement = currentLevelElement.replace(HIGHLIGHT_STRING_REPLACEMENT, StringEscapeUtils.escapeHtml(highlightText));
				// Looking for keywords and replacing them with fields corresponding values
				if(fieldsToReplace != null)
				{
					for (String field : fieldsToReplace) {
						// Each %F_field_F% placeholder becomes the hit's first value of that
						// field, or "" when it has none.
						currentLevelElement = currentLevelElement.replace(PREFIX_REPLACE_SOLR_FIELD+field+SUFIX_REPLACE_SOLR_FIELD, 
								ObjectUtils.toString(currentElement.getFirstValue(field)));
					}
				}
				
				String cssValue = config.getStringEntry(propertyPrefix,PropertieEntry.KEYSEARCH_CSS_SECOND_LEVEL);
				
				String currElSrc;
				// The hit whose src matches the docId request parameter is marked as the current
				// document.
				if((currElSrc = (String) currentElement.getFirstValue("src")) != null
					&& currElSrc.equals(this.indexSearchController.getParam("docId")))
					cssValue = cssValue + " currentKeywordDoc";  //TODO: update with a constant
       
				currentLevelElement = currentLevelElement.replace(CSS_CLASS_REPLACEMENT, cssValue);
				
				secondLevel.append(currentLevelElement);
			}
	
		
		} 
		
		
		
		
		return secondLevel.toString();
	}
	
	
	
	/**
	 * Escapes the HTML characters
	 * @param toReplace is a String which will have HTML characters replaced
	 * @return the String toReplace with escaped HTML characters
	 */
	protected String replaceForXHTML(String toReplace)
	{
		if(StringUtil.isNullOrEmpty(toReplace))
			return toReplace;
		// "&" is replaced first so the entities produced by the later replacements are not escaped
		// again; "a<b&c" becomes "a&lt;b&amp;c".
		return toReplace.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Retrieves the content of relative templates
	 * @param fileName is a String representing the template file name relative to the templates path
	 * @return the content of the file
	 */
	public String getTemplateContent(final String fileName) {
		// Relies on setActualTemplatesPath having run; that path ends with a separator, so
		// fileName is appended directly.
		return FileUtil.getFileContent(config.doReplacements(null, actualTemplatesPath+fileName));
	}
	
	/**
	 * Looking for all specific keywords delimiting solrfields in the given HTML template 
	 * and returns them.<br>
	 * For instance, in following HTML piece, keywords are 'TEXT_1' and 'TEXT_2'
	 * <pre>
	 * &lt;item&gt;%F_TEXT_1_F%&lt;/item&gt;
	 * &lt;item&gt;%F_TEXT_2_F%&lt;/item&gt;
	 * </pre>
	 * @param htmlCode is a String representing an HTML code
	 * @return the list of found keywords into htmlCode, or null if there are none.
	 */
	public List<String> extractFieldsFromHtml(String htmlCode)
	{
		List<String> solrFields = null;
		if(StringUtils.countMatches(htmlCode, PREFIX_REPLACE_SOLR_FIELD) > 0)
		{
			solrFields = new ArrayList<String>();
			while(StringUtils.countMatches(htmlCode, PREFIX_REPLACE_SOLR_FIELD)>0)
			{
				// The 3 is the length of both "%F_" and "_F%". Each pass drops the text up to the
				// found suffix, and repeated fields are kept once in order of first appearance.
				String foundField = htmlCode.substring(htmlCode.indexOf(PREFIX_REPLACE_SOLR_FIELD)+3, htmlCode.indexOf(SUFIX_REPLACE_SOLR_FIELD));
				htmlCode = htmlCode.substring(htmlCode.indexOf(SUFIX_REPLACE_SOLR_FIELD)+3);
				if(!solrFields.contains(foundField))
					solrFields.add(foundField);
			}	
		}
		// Null rather than an empty list when the template has no field placeholders; callers
		// check for null.
		return solrFields;
	}
	
	
	private String concatParams(String... params)
	{

		String param ="";
		for(String p : params)
		{
			param+=p;
			param+=", ";
		}
		param = param.substring(0,param.length()-2);
		return param;
	}
	
	
	private String ajaxResponse;
	protected String lastClickedMultiDocKeyword;

	public void setAjaxResponse(HashMap<String, String> params, String callbackFunction) {
		this.ajaxResponse = ""; 

		// Either argument null leaves the response empty.
		if(params != null && callbackFunction != null){
			JSONObject param = new JSONObject(params);
			this.ajaxResponse = "<script>"+callbackFunction+"("+param+");</script>";
		}
		
	}
	
	public String getAjaxResponse() {
		return this.ajaxResponse;
	}
	
	private void initUmlauts() {
		// Only uppercase umlauts are mapped; grouping upper-cases initials before looking them up.
		umlauts.put("Ä", "A");
		umlauts.put("Ü", "U");
		umlauts.put("Ö", "O");
	}
	
	/**
	 * Groups appear in order of each initial's first occurrence; "Äpfel", "Birne", "Apfel" gives
	 * groups A and B, with "Äpfel" under A. Titles must be non-empty or substring throws.
	 */
	private String generateHtmlForGroups(String tmplLink, String tmplGroup, List<IndexDisplayElement> elements, String solrMetaField) {
		StringBuilder sb = new StringBuilder();
		
		List<String> leadingLetters = new ArrayList<String>();
		if(this.umlauts.isEmpty())
			initUmlauts();
		
		String clickedKeyword = indexSearchController.getParam("highlightingTerm");
		
	    if(clickedKeyword == null)
	    	clickedKeyword = "";
	    else
	    	clickedKeyword = clickedKeyword.replaceAll("^\"(.*)\"$", "$1");
	    
		for(IndexDisplayElement element : elements) {
			String firstLetter = element.getTitle().substring(0, 1).toUpperCase();

			if(this.umlauts.containsKey(firstLetter))
				firstLetter = this.umlauts.get(element.getTitle().substring(0, 1).toUpperCase());
			if(!leadingLetters.contains(firstLetter))
				leadingLetters.add(firstLetter);
		}
		
		for(String letter : leadingLetters) {
			
			String replacement = tmplGroup;
			replacement = replacement.replace("%CURRENT_GROUP_LETTER%", letter.toUpperCase());
			String groupMembers = "";
			for(IndexDisplayElement element : elements) {
				if(element.getTitle().startsWith(letter) 
						|| element.getTitle().startsWith(letter.toLowerCase())
						|| element.getTitle().startsWith(getCharForUml(letter))
						|| element.getTitle().startsWith(getCharForUml(letter).toLowerCase())
						|| getCharForUml(element.getTitle().substring(0, 1).toUpperCase()).equals(letter)) {
					String currentLink = tmplLink;
					currentLink = enhanceLinkTemplate(currentLink, element, clickedKeyword, solrMetaField);
					groupMembers = groupMembers.concat(currentLink);
				}
			}
			
			replacement = replacement.replace("%GROUP_CONTENT%", groupMembers);
			sb.append(replacement);
		}
		return sb.toString();
	}
	
	private String getCharForUml(String initialLetter) {
		if(this.isUml(initialLetter)) {
			 return this.umlauts.get(initialLetter);
		}
		return initialLetter;
		
	}

	private boolean isUml(String initialLetter) {
		 if (this.umlauts == null)
			 this.initUmlauts();
		 if (this.umlauts.containsKey(initialLetter))
			 return true;
	
	  
	  return false;
	}

	private void addAllButton(StringBuffer alphabet, String solrMetaField) {
		String template = getTemplateContent(this.config.getString(getPropertyPrefix(this) + "TEMPLATE.SUMMARYBUTTON", ""));
		template = template.replace(SOLR_META_FIELD_REPLACEMENT, StringEscapeUtils.escapeHtml(solrMetaField));
		// The button's letter id is all_selected, so clicking it sends the value getHtmlKeywords
		// recognizes for grouping.
		template = template.replace(LETTER_LINK_ID_REPLACEMENT, this.all_selected);			
		String style = this.config.getString(getPropertyPrefix(this) + "TEMPLATE.SUMMARYBUTTON.STYLE", "");
		
		if(null != this.browsingLetter && this.browsingLetter.equals(this.all_selected)) {
			style = style + " "+config.getString(SELECTED_ALPHABET_CSS_CLASS_KEY, "selected");
		}
		template = template.replace(CSS_CLASS_REPLACEMENT, style);
		alphabet.append(template);
		
	}

	
}
