package com.seldetia.solrbrowser.control.indexsearch.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.cache.CacheableObject;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.indexsearch.IKeySearchController;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.model.indexsearch.IndexDisplayElement;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;

/**
 * Controller being used for indexbrowsing logic
 */
public class KeySearchController extends ServerController implements
        IKeySearchController {

    /**
     * SHILogger implementation
     */
    private final static ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(KeySearchController.class);

    /**
     * a Comparator object which should sort SHIHitItems according to the sorting field
     * defined in keysearch.properties in key
     * com.seldetia.solrbrowser.keysearch.sortingDocumentField It should be
     * intialized when the Spring bean is created.
     */
    private Comparator<SHIHitItem> titleSHIHitItemComparator;

    /**
     * Cacheable instance
     */
    protected CacheableObject cacheable;

    /**
     * prefix in property file whith field name used for facets.
     */
    private final static String FACET_PROPERTY_PREFIX = "com.seldetia.solrbrowser.facetprefix";

    /**
     * Key in keysearch.properties with name defining which Solr field should be used for
     * the first level of facets.
     */
    private final static String INITIAL_LETTER_DEFAULT_INDEX_KEY = "com.seldetia.solrbrowser.keysearch.initialLetter";

    /**
     * Key in keysearch.properties with name defining which Solr field should be used for
     * the second level of facets.
     */
    private final static String KEYWORDS_SOLR_ID_KEY = "com.seldetia.solrbrowser.keysearch.keyWordsId";

    /**
     * Key in keysearch.properties with name defining by which Solr field should be used to
     * sort documents.
     */
    private final static String SORTING_DOCUMENTS_FIELD_KEY = "com.seldetia.solrbrowser.keysearch.sortingDocumentField";

    /**
     * Key in keysearch.properties with name defining which Solr field should be displayed
     * for the third level of facets (documents for each category)
     */
    private final static String CATEGORIES_SOLR_DISPLAY_KEY = "com.seldetia.solrbrowser.keysearch.categoriesDisplay";

    /**
     * Default initial value for Solr Included Rows in each query.
     * 
     */
    private final static int SOLR_ROWS_NUMBER = 10;

    /**
     * Variable used by getKeywords method to know when a key was mapped from the original
     * one. This will be used to get the categories by the original key and not the mapped
     * one.
     */
    private String originalBrowsingLetter = ""; // initialize to the empty string

    /**
     * the type of the keyword in the system.
     * 
     */
    protected String KEYWORD_TYPE;

    /**
     * check if the object has already been initialized
     */
    private boolean initialized = false;

    /**
     * the user filter query the caches were built for
     */
    private String currentUserFilterQuery;

    /**
     * indicator if single hit documents should be searched for to get their key word
     */
    private boolean getSingleHitDocs;

    private boolean rectifyKeywords;

    private IMetaController metaController;

    /**
     * initializes comparator, caches and configuration; classes extending this should
     * also call init()
     */
    @PostConstruct
    public void init() {
        initSHIHitItemComparator();
        // A cacheable injected before init is kept; only a missing one is created here.
        if (cacheable == null) {
            cacheable = new CacheableObject(propertyPrefix, getConfiguration());
        }
        load();
        this.initialized = true;
        // Both flags are read only once, at init, so later configuration changes do not affect
        // them.
        this.getSingleHitDocs = getConfiguration().getBooleanEntry("",
                PropertieEntry.KEYSEARCH_GET_SINGLE_HIT_DOCS);
        this.rectifyKeywords = getConfiguration().getBooleanEntry("",
                PropertieEntry.KEYSEARCH_RECTIFY_KEYWORDS);
    }

    /**
     * Init of comparator for SHIHitItems. The field for sorting is
     * com.seldetia.solrbrowser.keysearch.sortingDocumentField
     */
    private void initSHIHitItemComparator() {
        final String sortingField = getConfiguration().getString(
                SORTING_DOCUMENTS_FIELD_KEY);
        if (StringUtils.isEmpty(sortingField)) {
            LOGGER.warn("No sorting field was defined for documents in second level index, sorting from solr will be displayed!");
        }
        else {
            titleSHIHitItemComparator = new Comparator<SHIHitItem>() {
                // Items that are null or lack the sorting field are placed after all others.
                // Among themselves their order is left to the sort's stability.
                @Override
                public int compare(SHIHitItem o1, SHIHitItem o2) {
                    Object v1 = o1 == null ? null : o1.getFirstValue(sortingField);
                    Object v2 = o2 == null ? null : o2.getFirstValue(sortingField);
                    if (v1 != null && v2 != null) {
                        return v1.toString().compareTo(v2.toString());
                    }
                    else if (v1 != null) {
                        return -1;
                    }
                    else if (v2 != null) {
                        return 1;
                    }
                    else {
                        return 0;
                    }
                }
            };
        }
    }

    /**
     * Returns the facet counts that contain the index keywords. The returned list is
     * taken directly from the queryResponse of a new SHIQuery object with the query set
     * to "*:*", facet fields set to the configured facet field and facetPrefix (if it is
     * not an empty string) to the letter. Results are cached.
     */
    @Override
    public List<SHIFacetCount> getKeyWordsForLetter(final String initialLetter,
            final String facetFieldSuffix) {

        checkCache();
        // The cache key joins the letter and the field suffix, e.g. "B_" and "keyword" give
        // "B_#keyword". A null letter becomes "null#keyword".
        final String key = initialLetter + "#" + facetFieldSuffix;
        Map<String, List<SHIFacetCount>> cache = SHICacheManager.getCache(cacheable,
                getKeyWordsForLetterCacheKey());
        if (cache.containsKey(key)) {
            return cache.get(key);
        }

        SHIQueryResults queryResponse = null;
        List<SHIFacetCount> foundFacets = null;
        String propertyFacetField = getConfiguration().getString(FACET_PROPERTY_PREFIX
                + "." + facetFieldSuffix);
        String facetSort = getConfiguration().getString(
                "com.seldetia.solrbrowser.keysearch.facet.sort", "index");
        // A limit of -1 and a min count of -1 are the defaults used when the properties are
        // missing.
        int facetLimit = getConfiguration()
                .getInt("com.seldetia.solrbrowser.keysearch.facet.limit", -1);
        int facetMinCount = getConfiguration().getInt(
                "com.seldetia.solrbrowser.keysearch.facet.mincount", -1);
        SHIQuery query = new SHIQuery("*:*");
        List<String> facetFieldsList = new ArrayList<String>();
        facetFieldsList.add(propertyFacetField);
        query.setFacetFields(facetFieldsList);
        // With an empty or null letter no facet prefix is set, so every value of the facet field
        // is returned.
        if (!StringUtils.isEmpty(initialLetter)) {
            query.setFacetPrefix(initialLetter);
        }
        query.setFacetSort(facetSort);
        query.setStart(0);
        query.setFacetLimit(facetLimit);
        query.setFacetMinCount(facetMinCount);

        queryResponse = searchController.searchWithoutSave(query);

        LOGGER.info("Querying index keywords: " + query);

        // A null response is neither cached nor replaced by an empty list. The caller gets null,
        // which hasKeywords reports as a missing Solr field.
        if (queryResponse != null) {
            List<SHIFacet> SHIFacets = queryResponse.getFacets();
            foundFacets = new ArrayList<SHIFacetCount>();
            // Only the first facet field is read, because exactly one facet field was requested
            // above.
            if (queryResponse != null && queryResponse.getHits() != null
                    && queryResponse.getHitCount() > 0 && SHIFacets != null
                    && SHIFacets.size() > 0) {
                List<SHIFacetCount> countsList = SHIFacets.get(0).getCounts();
                int i = 0;
                for (SHIFacetCount currentCountElement : countsList) {
                    foundFacets.add(currentCountElement);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Found element " + currentCountElement.getName()
                                + ": " + i);
                        i++;
                    }
                }
            }
            cache.put(key, foundFacets);
        }
        return foundFacets;
    }

    /**
     * cache key for getKeyWordsForLetter
     * 
     * @return
     */
    protected String getKeyWordsForLetterCacheKey() {
        return "keyWordsForLetterCache";
    }

    /**
     * Returns the SHIHits that contain the index keywords. The hits are the result of
     * searchWithSave() with a configuration holding the queried field, the rectified
     * keyword, the maximum number of rows and the sort clause. Results are cached.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<SHIHitItem> getDocuments(final String keyWord,
            String facetFieldNameSuffix, final int maxRows, final SHISortClause sortClause) {

        checkCache();
        // The key holds every argument that changes the result, e.g.
        // "B_Berg#keyword#10#title#asc". Without a sort clause it ends after the row count, e.g.
        // "B_Berg#keyword#10#".
        String key = keyWord + "#" + facetFieldNameSuffix + "#" + maxRows + "#";
        if (sortClause != null) {
            key += sortClause.getSortField() + "#" + sortClause.getSortOrder();
        }

        final Map<String, List<SHIHitItem>> documentsCache = SHICacheManager.getCache(
                cacheable, getDocumentsCacheKey());
        if (documentsCache.containsKey(key)) {
            return documentsCache.get(key);
        }

        SHIQueryResults queryResponse = null;
        List<SHIHitItem> foundDocuments = null;
        final String queriedField = getConfiguration().getString(FACET_PROPERTY_PREFIX
                + "." + facetFieldNameSuffix);
        // The unrectified keyWord stays in the cache key, while the query uses the rectified form.
        final String queryKeyWord = rectifyKeywordForQuery(keyWord);

        // Create a new configuration with all the parameters required to query the index.
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("queriedField", queriedField);
        config.put("queryKeyWord", queryKeyWord);
        config.put("maxRows", maxRows);
        config.put("sortClause", sortClause);

        // Run the query. Use the method passing the configuration
        queryResponse = searchController.searchWithSave(new SHIQuery(),
                config);
        LOGGER.info("Querying index keywords with config object: " + config);

        // This is the same list object that gets sorted in place and then cached. Later callers
        // receive that shared list.
        foundDocuments = queryResponse.getHits();
        // If no sort clause was specified, sort the result according to the sort field
        // defined at the properties file
        if (sortClause == null && titleSHIHitItemComparator != null) {
            Collections.sort(foundDocuments, titleSHIHitItemComparator);
        }
        documentsCache.put(key, foundDocuments);
        return foundDocuments;
    }

    /**
     * cache key to use for getDocuments
     * 
     * @return
     */
    protected String getDocumentsCacheKey() {
        return "keywordDocumentsCache";
    }

    /**
     * Get HTTP Parameter from query
     */
    @Override
    public String getParam(String param) {
        return super.getParam(param);
    }

    /**
     * metadata extraction if this metadata exists otherwise the configured default (or
     * an empty string) is returned
     */
    @Override
    public String getMetaForDoc(String metaName, String docId) {
        String metaValue = null;
        if (metaController != null) {
            metaValue = metaController.getFirstMetaValue(metaName, docId);
        }
        if (metaValue == null) {
            // Missing metadata falls back to the configured default for that name, or to "" when
            // none is configured. This method never returns null itself.
            return getConfiguration().getStringMapEntry(propertyPrefix,
                    PropertieEntry.KEYSEARCH_META_DEFAULTS).getOrDefault(metaName, "");
        }
        return metaValue;

    }

    @Override
    public String getInitialLetter() {
        return getConfiguration().getString(INITIAL_LETTER_DEFAULT_INDEX_KEY);
    }

    @Override
    public List<IndexDisplayElement> getKeywords(String browsingLetter,
            String suffixFacetFieldName, SHISortClause sortClause) {
        // This instance field is read later by extractFromFacets. getCategories does not set it,
        // so there the value left by the last getKeywords call applies.
        originalBrowsingLetter = browsingLetter;
        browsingLetter = rectifyBrowsingLetter(browsingLetter);
        List<SHIFacetCount> keyWordsList = getKeyWordsForLetter(browsingLetter,
                suffixFacetFieldName);
        return extractFromFacets(keyWordsList, suffixFacetFieldName,
                getConfiguration().getString(KEYWORDS_SOLR_ID_KEY), false, sortClause);
    }

    /**
     * Adjust the browsingLetter for making facets search. The first keysearch level uses
     * the first letter of each word combined with a '_'.
     */
    private String rectifyBrowsingLetter(String browsingLetter) {
        // TODO Maybe we can move this code to configuration options.
        if (browsingLetter != null && !browsingLetter.matches("^(([A-Z]_)|[_]).*")) {
            // Show others as...
            if (browsingLetter.equals(getConfiguration().getString(
                    "com.seldetia.solrbrowser.keysearch.show.other.as." + KEYWORD_TYPE))) {

                // Replace the browsingLetter's value with underscore to get the facets
                // starting with an underscore.
                browsingLetter = "_";
            }

            // Umlauts separately
            if (getConfiguration()
                    .getBoolean("com.seldetia.solrbrowser.keysearch.show.umlauts.separate."
                            + KEYWORD_TYPE, false)) {
                if (browsingLetter.matches("[\u00c4\u00e4\u00d6\u00f6\u00dc\u00fc]")) {
                    browsingLetter = StringUtil.normalizeString(browsingLetter);
                }
            }

            // Numbers separately
            if (getConfiguration()
                    .getBoolean("com.seldetia.solrbrowser.keysearch.show.numbers.separate."
                            + KEYWORD_TYPE, false)) {
                // A single digit such as "5" becomes "_5", so it matches facet values stored with
                // the underscore prefix.
                if (browsingLetter.matches("\\d")) {
                    browsingLetter = "_" + browsingLetter;
                }
            }
        }
        return browsingLetter;
    }

    /**
     * Prefixes the keyword with its normalized upper case first letter and '_' (or only
     * '_' if the first character is no letter), unless it is already prefixed.
     */
    private String rectifyKeywordForQuery(String keyword) {
        if (!rectifyKeywords) {
            return keyword;
        }
        // A blank keyword, or one already starting with "X_" or "_", is returned unchanged. This
        // makes the method idempotent, which matters because getDocumentsForCategory rectifies
        // before getDocuments rectifies again.
        if (StringUtils.isBlank(keyword) || keyword.matches("^(([A-Z]_)|[_]).*")) {
            // Already rectified.
        }
        else {
            // Examples: "berg" becomes "B_berg" and "1970" becomes "_1970". Only the first
            // character is upper-cased for the prefix; the keyword itself keeps its case.
            String firstChar = keyword.substring(0, 1).toUpperCase();
            String prefix = firstChar.matches("[A-Za-z\u00c4\u00e4\u00d6\u00f6\u00dc\u00fc]")
                    ? StringUtil.normalizeString(firstChar) : "";
            keyword = prefix + "_" + keyword;
        }
        return keyword;
    }

    @Override
    public List<IndexDisplayElement> getCategories(final String keyWord,
            String facetFieldNameSuffix, SHISortClause sortClause) {
        List<SHIFacetCount> result = getKeyWordsForLetter(keyWord, facetFieldNameSuffix);
        return extractFromFacets(result, facetFieldNameSuffix,
                getConfiguration().getString(CATEGORIES_SOLR_DISPLAY_KEY), false,
                sortClause);
    }

    @Override
    public List<SHIHitItem> getDocumentsForCategory(final String keyWord,
            String facetFieldNameSuffix, SHISortClause sortClause) {
        return getDocuments(rectifyKeywordForQuery(keyWord), facetFieldNameSuffix,
                Integer.MAX_VALUE, sortClause);
    }

    @Override
    public List<SHIHitItem> getDocumentsForKeyWord(final String keyWord,
            String facetFieldNameSuffix, SHISortClause sortClause) {
        return getDocuments(keyWord, facetFieldNameSuffix, SOLR_ROWS_NUMBER, sortClause);
    }

    /**
     * Builds the display elements from the facet counts. The suffixFacetFieldName is the
     * key used to get the facet field name at the configuration property file. With
     * SHIFacetCount you can get the name and the count of each facet.<br/>
     * If single hit documents are enabled, one element per found document is created with
     * the value of the given field.
     */
    private List<IndexDisplayElement> extractFromFacets(
            List<SHIFacetCount> foundDocumentsList, String suffixFacetFieldName,
            String field, boolean capitaliseDisplayField, SHISortClause sortClause) {
        List<IndexDisplayElement> extractedList = new ArrayList<IndexDisplayElement>();
        if (foundDocumentsList == null) {
            return extractedList;
        }

        // Read separate or not config from properties
        boolean separate_umlaut = getConfiguration().getBoolean(
                "com.seldetia.solrbrowser.keysearch.show.umlauts.separate", false);
        boolean separate_number = getConfiguration().getBoolean(
                "com.seldetia.solrbrowser.keysearch.show.numbers.separate", false);
        String showOtherAs = getConfiguration().getString(
                "com.seldetia.solrbrowser.keysearch.show.other.as");

        // Patterns for matching vowels, umlauts and prefixed keywords
        Pattern regex_1 = Pattern.compile("[OoAaUu]");
        Pattern regex_2 = Pattern.compile("^[AOU]_[\u00c4\u00e4\u00d6\u00f6\u00dc\u00fc].*");
        Pattern regex_3 = Pattern.compile("[\u00c4\u00e4\u00d6\u00f6\u00dc\u00fc]");
        Pattern regex_4 = Pattern.compile("^[AOU]_[OoAaUu].*");
        // DOTALL lets titles containing line breaks still count as prefixed.
        Pattern regex_5 = Pattern.compile("^[A-Z]_.*", Pattern.DOTALL);
        Pattern regex_6 = Pattern.compile("^_.*");

        // Without a browsing letter nothing is returned, even when facets were found.
        if (originalBrowsingLetter == null) {
            return extractedList;
        }

        Matcher m1 = null;
        Matcher m3 = null;
        // For each facet count found in Solr
        for (SHIFacetCount currentCountElement : foundDocumentsList) {
            // One element of the keywords list
            IndexDisplayElement de = null;

            String srcValue = null;
            String titelValue = currentCountElement.getDisplayName();

            // If umlauts are shown separately, skip keywords with an umlaut after the
            // A, O or U prefix when browsing a vowel, and keywords with a vowel after
            // the prefix when the browsing letter is an umlaut

            if (separate_umlaut) {
                Matcher m2 = regex_2.matcher(titelValue);
                Matcher m4 = regex_4.matcher(titelValue);

                m1 = regex_1.matcher(originalBrowsingLetter);
                m3 = regex_3.matcher(originalBrowsingLetter);

                // m1 matches when the browsing letter is a single A, O or U, and m2 matches a
                // title such as "A_Ä...". This keeps umlaut keywords out of the plain vowel's
                // list. m3 and m4 keep plain vowel keywords out of the umlaut's list when the
                // browsing letter is an umlaut.
                if ((m1.matches() && m2.matches())
                        || (m3.matches() && m4.matches())) {
                    continue;
                }

            }

            // When this holds, every element is skipped, so the "other" letter yields an empty
            // list whenever numbers are shown separately.
            if (separate_number && originalBrowsingLetter.equals(showOtherAs)) {
                continue;
            }

            Matcher m5 = regex_5.matcher(titelValue);
            Matcher m6 = regex_6.matcher(titelValue);

            // Cuts the two-character prefix, e.g. "B_Berg" is displayed as "Berg". A value like
            // "_1970" loses only its underscore below.
            if (m5.matches()) { // If it is of the form X_, cut the X_

                titelValue = titelValue.substring(2);
            }
            else if (m6.matches()) { // If it is of the form _, cut the _

                titelValue = titelValue.substring(1);
            }

            // Capitalise the display value here
            if (capitaliseDisplayField) {
                titelValue = StringUtils.capitalize(titelValue);
            }

            // If single hit documents should be acquired
            if (getSingleHitDocs) {
                // Get the documents with the keyword of the facet sorted with
                // sortClause
                List<SHIHitItem> documents = getDocuments(
                        currentCountElement.getDisplayName(), suffixFacetFieldName,
                        SOLR_ROWS_NUMBER, sortClause);
                if (!documents.isEmpty()) {
                    for (SHIHitItem document : documents) {
                        srcValue = (String) document.getFieldValue(field);
                        IndexDisplayElement listElement = new IndexDisplayElement(
                                titelValue, srcValue);
                        extractedList.add(listElement);
                    }
                    // Found documents replace the facet element, so no count element is added for
                    // this facet. When no documents are found, the code falls through to the plain
                    // count element.
                    continue;
                }
            }
            if (de == null) {
                de = new IndexDisplayElement(titelValue, null);
            }
            de.setCount(currentCountElement.getCount());
            if (de != null) {
                extractedList.add(de);
            }
        }
        // Sort the display elements
        Collections.sort(extractedList);
        return extractedList;
    }

    /**
     * Checks whether or not there is at least one keyword starting with this letter
     */
    @Override
    public boolean hasKeywords(String browsingLetter, String suffixFacetFieldName) {
        // Any exception is reported and turned into false, so a failing query shows a letter as
        // having no keywords.
        try {
            browsingLetter = rectifyBrowsingLetter(browsingLetter);
            List<SHIFacetCount> keyWordsList = getKeyWordsForLetter(browsingLetter,
                    suffixFacetFieldName);
            // Null here means getKeyWordsForLetter got no response, which is logged as a missing
            // field.
            if (keyWordsList == null) {
                LOGGER.error("Solr field with name '" + suffixFacetFieldName
                        + "' not found. Please check keysearch.properties");
                return false;
            }
            else if (keyWordsList.size() == 0) {
                return false;
            }
            else {
                return true;
            }
        }

        catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace(System.err);
            LOGGER.error("Exception in hasKeywords(): " + e.getMessage());
        }
        return false;
    }

    @Override
    public String getParamLetterID() {
        return super.getParam("letterId");
    }

    @Override
    public String getParamLetter() {
        return super.getParam("letter");
    }

    @Override
    public String getParamSolrMetaField() {
        return super.getParam("solrMetaField");
    }

    @Override
    public String getParamBrowsingKeyWord() {
        return super.getParam("browsingKeyWord");
    }

    /**
     * the public setter method of the key search bean.
     * 
     * @param keywordType
     */
    public void setKEYWORD_TYPE(final String keywordType) {
        KEYWORD_TYPE = keywordType;
    }

    /**
     * save the keysearch caches (example: A,B,..) to the configured cache file
     */
    public void save() {
        String keysearchCacheFile = modelFacade.getConfiguration().getString(
                "com.seldetia.solrbrowser.keysearch.CACHE_FILE");
        if (StringUtil.isNullOrEmpty(keysearchCacheFile)) {
            LOGGER.error("no treeCacheFile given");
            return;
        }
        OutputStream fos = null;
        ObjectOutputStream o = null;
        // The old file is deleted before writing, so an IOException below leaves no cache file
        // rather than the previous one.
        FileUtil.delFile(keysearchCacheFile);
        try {
            fos = new FileOutputStream(keysearchCacheFile);
            o = new ObjectOutputStream(fos);
            Map<String, List<SHIHitItem>> documentsCache = SHICacheManager.getCache(
                    cacheable, "keywordDocumentsCache");
            // The documents cache is written first and the letter cache second. load reads them
            // back in that same order, so the two must stay in step.
            o.writeObject(documentsCache);
            Map<String, List<SHIFacetCount>> keywordsForLetterCache = SHICacheManager
                    .getCache(cacheable, "keyWordsForLetterCache");
            o.writeObject(keywordsForLetterCache);
        }
        catch (IOException e) {
            LOGGER.error("error saving tree cache to " + keysearchCacheFile, e);
        }
        finally {
            try {
                // fos is null when the FileOutputStream constructor failed. The resulting
                // exception is caught and logged here.
                fos.close();
            }
            catch (Exception e) {
                LOGGER.error("exception closing tree cache file from writing: "
                        + keysearchCacheFile, e);
            }
        }
    }

    /**
     * load a previously built cache (example: A,B,..)
     */
    @SuppressWarnings("unchecked")
    private void load() {
        // When save_caches is set, no saved cache is loaded, so the caches are rebuilt from fresh
        // queries before they are saved.
        if (StringUtil.getBoolean(modelFacade.getParam("save_caches"), false)) {
            return;
        }
        String keysearchCacheFile = modelFacade.getConfiguration().getString(
                "com.seldetia.solrbrowser.keysearch.CACHE_FILE", "%COL%\\keysearchcache.dat");
        if (StringUtil.isNullOrEmpty(keysearchCacheFile)
                || !FileUtil.exists(keysearchCacheFile)) {
            LOGGER.info("no treeCacheFile given or it does not exist: "
                    + keysearchCacheFile);
            return;
        }
        InputStream fis = null;
        ObjectInputStream o = null;
        try {
            fis = new FileInputStream(keysearchCacheFile);
            o = new ObjectInputStream(fis);

            Map<String, List<SHIHitItem>> documentsCache = SHICacheManager.getCache(
                    cacheable, "keywordDocumentsCache");
            // Loaded entries are merged into the existing caches, not swapped in. A partial read
            // leaves the entries already added.
            documentsCache.putAll((Map<String, List<SHIHitItem>>) o.readObject());

            Map<String, List<SHIFacetCount>> keywordsForLetterCache = SHICacheManager
                    .getCache(cacheable, "keyWordsForLetterCache");
            keywordsForLetterCache.putAll((Map<String, List<SHIFacetCount>>) o
                    .readObject());

        }
        catch (Exception e) {
            LOGGER.error("error loading keysearch cache from " + keysearchCacheFile, e);
        }
        finally {
            try {
                fis.close();
            }
            catch (Exception e) {
                LOGGER.error("exception closing keysearch cache file from reading: "
                        + keysearchCacheFile, e);
            }
        }

    }

    /**
     * checks the cache if it needs to be reset
     */
    protected void checkCache() {
        initIfNecessary();
        boolean cleared = false;
        String userFilterQuery = null;
        // Caches are valid only for one user filter query. Switching users or filters clears both
        // caches before any lookup.
        try {
            userFilterQuery = modelFacade.getUserFilterQuery();
            // A null filter query throws here and is handled by the catch. On the first call
            // currentUserFilterQuery is null, so a non-null query always clears once.
            if (!userFilterQuery.equalsIgnoreCase(this.currentUserFilterQuery)) {
                LOGGER.info("clearing cache since userFilterQuery has changed");
                clear();
                cleared = true;
            }
        }
        catch (NullPointerException e) {
            // no user filter query available
            if (this.currentUserFilterQuery != null) {
                clear();
                cleared = true;
                LOGGER.error("could not check userFilterQuery", e);
            }
        }
        finally {
            // The query is remembered even when it is null, so the next call compares against it.
            this.currentUserFilterQuery = userFilterQuery;
            if (cleared) {
                LOGGER.info("cache cleared: " + cleared);
            }
            else {
                LOGGER.debug("cache cleared: " + cleared);
            }
        }
    }

    /**
     * clear cached objects
     */
    protected void clear() {
        // These names must match getKeyWordsForLetterCacheKey and getDocumentsCacheKey. A subclass
        // that overrides those keys is not cleared, saved or loaded here.
        Map<String, List<SHIFacetCount>> cache = SHICacheManager.getCache(cacheable,
                "keyWordsForLetterCache");
        cache.clear();
        Map<String, List<SHIHitItem>> documentsCache = SHICacheManager.getCache(
                cacheable, "keywordDocumentsCache");
        documentsCache.clear();
    }

    /**
     * initialize this object if necessary
     */
    private void initIfNecessary() {
        // This covers instances not created through the container, where @PostConstruct never
        // runs. init sets initialized itself too.
        if (!this.initialized) {
            init();
            this.initialized = true;
        }
    }

    /**
     * @param metaController the metaController to set
     */
    public void setMetaController(IMetaController metaController) {
        this.metaController = metaController;
    }
}
