package com.seldetia.solrbrowser.configuration;

import com.seldetia.solrbrowser.configuration.util.entry.BooleanConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.EnumConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.IntConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ListConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.LongConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringMapConfigEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.preproc.MinLengthPreprocessor;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.preproc.StopwordPreprocessor;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.HighlightStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.dataaccess.impl.TreeAccessImpl;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.SHIMapUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Central catalogue of configuration keys, each a public static final entry pairing a property key
 * with a default. Fields are initialised in textual order when the class loads, so a default that
 * refers to another field here must be declared below that field. The key string, not the field
 * name, is what a configuration source has to use, and several field names differ from their keys.
 */
public class PropertieEntry {
	
	
	/**
	 * An empty string, not null, is the default.
	 */
	public static final StringConfigEntry WERK = new StringConfigEntry("werk","");
	public static final BooleanConfigEntry PARAM_ALWAYS_HANDLE_LASTEVENTS = new BooleanConfigEntry("PARAM_ALWAYS_HANDLE_LASTEVENTS",true);
	
	public static final BooleanConfigEntry SEARCH_NOTES_CORE = new BooleanConfigEntry("SEARCH_NOTES_CORE",false);
	/**
	 * The default is a one-element array holding an empty string, not an empty array. Code reading
	 * this list sees one blank entry unless it is configured.
	 */
	public static final ListConfigEntry ADDITIONAL_SHARDS = new ListConfigEntry("ADDITIONAL_SHARDS", new String[] {""});
	public static final ListConfigEntry SEARCH_ENHANCER_FIELDS = new ListConfigEntry("SEARCH_ENHANCER_FIELDS", new String[] {"*","score"});
	public static final ListConfigEntry SEARCH_ENHANCER_FUZZY_FIELDS = new ListConfigEntry("SEARCH_ENHANCER_FUZZY_FIELDS", new String[] {"search"});
	/**
	 * A fuzzy factor kept as a string, "0.9", not as a number entry.
	 */
	public static final StringConfigEntry SEARCH_ENHANCER_FUZZY_FACTOR = new StringConfigEntry("SEARCH_ENHANCER_FUZZY_FACTOR","0.9");
	public static final IntConfigEntry SEARCH_ENHANCER_FUZZY_MINLENGTH = new IntConfigEntry("SEARCH_ENHANCER_FUZZY_MINLENGTH",4);
	public static final StringConfigEntry SEARCH_ENHANCER_USER_FIELD = new StringConfigEntry("SEARCH_ENHANCER_USER_FIELD","user");
	public static final StringConfigEntry SEARCH_ENHANCER_USERFILTER_MODE = new StringConfigEntry("SEARCH_ENHANCER_USERFILTER_MODE","GROUP");
	/**
	 * Each map default here is its own HashMap instance held for the JVM's life, so anything that
	 * writes into a default map changes it for all later readers.
	 */
	public static final StringMapConfigEntry SEARCH_ENHANCER_CHAR_FILTER = new StringMapConfigEntry("SEARCH_ENHANCER_CHAR_FILTER", new HashMap<String, String>());
	public static final ListConfigEntry SEARCH_ENHANCER_CHAR_FILTER_FILES = new ListConfigEntry("SEARCH_ENHANCER_CHAR_FILTER_FILES", new String[] {});
	public static final StringConfigEntry SEARCH_ENHANCER_CHAR_FILTER_CORE = new StringConfigEntry("SEARCH_ENHANCER_CHAR_FILTER_CORE","fts");
	
	public static final BooleanConfigEntry USERFQ_USE_UNRESTRICTED_NODES = new BooleanConfigEntry("USERFQ_USE_UNRESTRICTED_NODES",false);
	public static final BooleanConfigEntry USERFQ_USE_COMPANY = new BooleanConfigEntry("USERFQ_USE_COMPANY",true);
	
	public static final StringConfigEntry EXACT_SEARCH_QUERY_FIELD = new StringConfigEntry("EXACT_SEARCH_QUERY_FIELD","text");
	public static final StringConfigEntry FTS_FIELD_PHRASE_SEARCH = new StringConfigEntry("FTS_FIELD_PHRASE_SEARCH","search_words");
	
	public static final BooleanConfigEntry SEARCH_ENHANCER_USERINPUTPURIFIER_QUERY_MODE = new BooleanConfigEntry("SEARCH_ENHANCER_USERINPUTPURIFIER_QUERY_MODE",true);
	public static final BooleanConfigEntry SEARCH_ENHANCER_USERINPUTPURIFIER_FILTERQUERY_MODE = new BooleanConfigEntry("SEARCH_ENHANCER_USERINPUTPURIFIER_FILTERQUERY_MODE",true);
	
	
	public static final ListConfigEntry OPERATOR_ENHANCER_OR_OPERATOR = new ListConfigEntry("OPERATOR_ENHANCER_OR_OPERATOR", new String[] {"OR"});
	public static final ListConfigEntry OPERATOR_ENHANCER_AND_OPERATOR = new ListConfigEntry("OPERATOR_ENHANCER_AND_OPERATOR", new String[] {"AND"});
	public static final ListConfigEntry OPERATOR_ENHANCER_NOT_OPERATOR = new ListConfigEntry("OPERATOR_ENHANCER_NOT_OPERATOR", new String[] {"NOT"});
	public static final ListConfigEntry OPERATOR_ENHANCER_IGNORE_OPERATOR = new ListConfigEntry("OPERATOR_ENHANCER_IGNORE_OPERATOR", new String[] {"IGNORE"});
	
	public static final StringConfigEntry SEARCH_EXTENDED_LATEST_FIELD = new StringConfigEntry("SEARCH_EXTENDED_LATEST_FIELD","");
	public static final ListConfigEntry SEARCH_EXTENDED_DATEINRANGE_FIELD = new ListConfigEntry("SEARCH_EXTENDED_DATEINRANGE_FIELD", new String[] {"valid_range"});
	public static final StringConfigEntry SEARCH_EXTENDED_VALIDFROM_FIELD = new StringConfigEntry("SEARCH_EXTENDED_VALIDFROM_FIELD","validfrom");
	public static final StringConfigEntry SEARCH_EXTENDED_VALIDTO_FIELD = new StringConfigEntry("SEARCH_EXTENDED_VALIDTO_FIELD","validto");
	public static final StringConfigEntry SEARCH_EXTENDED_DATE_TO_FIELD = new StringConfigEntry("SEARCH_EXTENDED_DATE_TO_FIELD","date_to");
	public static final StringConfigEntry SEARCH_EXTENDED_DATE_FROM_FIELD = new StringConfigEntry("SEARCH_EXTENDED_DATE_FROM_FIELD","date_from");
	public static final ListConfigEntry SEARCH_EXTENDED_DATE_SEPARATOR = new ListConfigEntry("SEARCH_EXTENDED_DATE_SEPARATOR", new String[] {"/","-","."});
	public static final BooleanConfigEntry SEARCH_EXTENDED_DISABLE_INTSEARCH_BY_EXTSEARCH = new BooleanConfigEntry("SEARCH_EXTENDED_DISABLE_INTSEARCH_BY_EXTSEARCH",false);
	public static final StringConfigEntry SEARCH_EXTENDED_FULLTEXT_PARAM = new StringConfigEntry("SEARCH_EXTENDED_FULLTEXT_PARAM","ext__text");
	public static final StringConfigEntry SEARCH_EXTENDED_PAGERANGE_FIELD = new StringConfigEntry("SEARCH_EXTENDED_PAGERANGE_FIELD", "seite");
	public static final StringConfigEntry SEARCH_EXTENDED_PAGEFROM_FIELD = new StringConfigEntry("SEARCH_EXTENDED_PAGEFROM_FIELD","seite_start");
	public static final StringConfigEntry SEARCH_EXTENDED_PAGETO_FIELD = new StringConfigEntry("SEARCH_EXTENDED_PAGETO_FIELD","seite_end");
	public static final BooleanConfigEntry SEARCH_EXTENDED_FULL_QUERY_HIGHLIGHT = new BooleanConfigEntry("SEARCH_EXTENDED_FULL_QUERY_HIGHLIGHT", false);
	
	
	public static final StringConfigEntry SEARCH_ENHANCER_FACET_FIELD = new StringConfigEntry("SEARCH_ENHANCER_FACET_FIELD","");
	public static final ListConfigEntry SEARCH_ENHANCER_FACET_FIELDS = new ListConfigEntry("SEARCH_ENHANCER_FACET_FIELDS", new String[] {});
	/**
	 * A minimum count of 1 leaves out zero-count facet values.
	 */
	public static final IntConfigEntry SEARCH_ENHANCER_FACET_MINCOUNT = new IntConfigEntry("SEARCH_ENHANCER_FACET_MINCOUNT",1);
	public static final BooleanConfigEntry SEARCH_ENHANCER_FACET_MISSING = new BooleanConfigEntry("SEARCH_ENHANCER_FACET_MISSING", true);
	
	public static final BooleanConfigEntry SEARCH_EXTENDED_ENHANCER_ENABLE_SEARCH_PARAM_APPENDING = new BooleanConfigEntry("SEARCH_EXTENDED_ENHANCER_ENABLE_SEARCH_PARAM_APPENDING", true);
	
	
	/**
	 * The key names a "DATERANGE" metafield while the field is called RANGE; code looks it up by
	 * this key.
	 */
	public static final StringConfigEntry SEARCH_EXTENDED_RANGE_METAFIELD = new StringConfigEntry("SEARCH_EXTENDED_DATERANGE_METAFIELD","date");
	public static final StringConfigEntry SEARCH_EXTENDED_DEFAULT_VALUE = new StringConfigEntry("SEARCH_EXTENDED_DEFAULT_VALUE", "-- Select --");
	
	public static final StringMapConfigEntry EXTENDEDSEARCH_MAPPING = new StringMapConfigEntry("EXTENDEDSEARCH_MAPPING", new HashMap<String, String>());
	public static final StringMapConfigEntry EXTENDEDSEARCH_DISPLAY_POSITIONS = new StringMapConfigEntry("EXTENDEDSEARCH_DISPLAY_POSITIONS", new HashMap<String, String>());
	
	
	public static final BooleanConfigEntry WEBONDISK_DEACTIVATED = new BooleanConfigEntry("WEBONDISK_DEACTIVATED",false);
	
	
	public static final StringMapConfigEntry PROPERTY_ENHANCER_INSTRUCTIONS = new StringMapConfigEntry("PROPERTY_ENHANCER_INSTRUCTIONS", new HashMap<String, String>());
	
	
	public static final StringConfigEntry FTS_UID_FIELD = new StringConfigEntry("FTS_UID_FIELD","src");
	public static final StringConfigEntry FTS_TITLE_FIELD = new StringConfigEntry("FTS_TITLE_FIELD","title");
	public static final StringConfigEntry FTS_TEXT_FIELD = new StringConfigEntry("FTS_TEXT_FIELD","text");
	/**
	 * ID and UID both default to "src".
	 */
	public static final StringConfigEntry FTS_ID_FIELD = new StringConfigEntry("FTS_ID_FIELD","src");
	public static final StringConfigEntry FTS_TYPE_FIELD = new StringConfigEntry("FTS_TYPE_FIELD","type");
	
	
	public static final StringConfigEntry SEARCH_EXTENDED_QUERYBUILDER_OPTS = new StringConfigEntry("SEARCH_EXTENDED_QUERYBUILDER_OPTS","");
	
	
	/**
	 * Same one-blank-element default as ADDITIONAL_SHARDS, which is distinct from an empty list.
	 */
	public static final ListConfigEntry PHRASE_QUERY_FIELDS = new ListConfigEntry("PHRASE_QUERY_FIELDS", new String[] {""});
	public static final ListConfigEntry PASSIVCITATION_FIELDS_FOR_LINKS = new ListConfigEntry("PASSIVCITATION_FIELDS_FOR_LINKS", new String[] {"id","src","title"});
	public static final ListConfigEntry PASSIVCITATION_CLUSTER_FIELDS = new ListConfigEntry("PASSIVCITATION_CLUSTER_FIELDS", new String[] {});
	public static final StringConfigEntry PASSIVCITATION_DISPLAY_FIELD = new StringConfigEntry("PASSIVCITATION_DISPLAY_FIELD", "title");
	
	
	/**
	 * Hitlist and subquery rows both default to 10.
	 */
	public static final IntConfigEntry HITLIST_ROWS = new IntConfigEntry("HITLIST_ROWS", 10);
	public static final IntConfigEntry SUBQUERY_HITLIST_ROWS = new IntConfigEntry("SUBQUERY_HITLIST_ROWS", 10);
	
	public static final StringMapConfigEntry HITLIST_TEMPLATES = new StringMapConfigEntry("HITLIST_TEMPLATES", new HashMap<String, String>());
	public static final StringConfigEntry HITLIST_DEFAULT_TEMPLATE = new StringConfigEntry("HITLIST_DEFAULT_TEMPLATE", "singleHit.xhtml");
	public static final StringConfigEntry HITLIST_LINKEDPAGE = new StringConfigEntry("HITLIST_LINKEDPAGE", "hitlist.jsf");
	
	public static final StringConfigEntry HITLIST_EXTRAHITS_DATE_FIELD = new StringConfigEntry("com.seldetia.solrbrowser.view.hitlist.taxcases.date.field.name", "law_validfrom");
	

	public static final ListConfigEntry EXTRA_HITLISTS = new ListConfigEntry("EXTRA_HITLISTS", new String[] {});
	public static final StringMapConfigEntry HITLIST_HITTYPE_MAP = new StringMapConfigEntry("HITLIST_HITTYPE_MAP", new HashMap<String, String>());

	public static final StringConfigEntry HIGHLIGHT_DUMMY_FIELD = new StringConfigEntry("HIGHLIGHT_DUMMY_FIELD", "HITENV");
	/**
	 * The default is an opening tag only. The DOC_HIGHLIGHTING entries carry separate open and
	 * close tags.
	 */
	public static final StringConfigEntry HIGHLIGHTING_HTML_TAG = new StringConfigEntry("HIGHLIGHTING_HTML_TAG", "<b>");
	public static final StringConfigEntry HIGHLIGHT_PREFIX = new StringConfigEntry("HIGHLIGHT_PREFIX", "...");
	public static final StringConfigEntry HIGHLIGHT_POSTFIX = new StringConfigEntry("HIGHLIGHT_POSTFIX", "...");
	public static final BooleanConfigEntry HIGHLIGHTING_FULLTERM_HIGHLIGHT = new BooleanConfigEntry("HIGHLIGHTING_FULLTERM_HIGHLIGHT", false);
	/**
	 * Highlight length and fragment size differ by default, 200 and 250.
	 */
	public static final IntConfigEntry MAX_HIGHLIGHT_LENGTH = new IntConfigEntry("MAX_HIGHLIGHT_LENGTH", 200);
	
	/**
	 * The default is null instead of an array, so readers of this entry get no list at all when it
	 * is not configured.
	 */
	public static final ListConfigEntry HITLIST_HIT_ENHANCHER_DATE_FIELDS = new ListConfigEntry("HITLIST_HIT_ENHANCHER_DATE_FIELDS", null);
	
	/**
	 * Three page links by default.
	 */
	public static final IntConfigEntry PAGING_NUMBER_OF_PAGE_LINKS = new IntConfigEntry("PAGING_NUMBER_OF_PAGE_LINKS", 3);
	
	public static final ListConfigEntry HIGHLIGHTED_FIELDS = new ListConfigEntry("HIGHLIGHTED_FIELDS", new String[] { "text" });
	public static final IntConfigEntry HIGHLIGHTING_FRAG_SIZE = new IntConfigEntry("HIGHLIGHTING_FRAG_SIZE", 250);
	public static final ListConfigEntry HIGHLIGHTING_AVAILABLE_TYPES = new ListConfigEntry("HIGHLIGHTING_AVAILABLE_TYPES", new String[] { ".htm", ".html" });
	
	
	/**
	 * Shared, mutable map used as the per-part defaults for SEARCH_SORT_LABEL. It must stay
	 * declared above that entry: static fields initialise top to bottom, so moving it below would
	 * leave the entry built before the map exists. It is a single static instance, so any put on
	 * it is seen by every user.
	 */
	public final static Map <String, String> SORT_LABEL_part_defaults = new HashMap<String, String>() {
		// The double-brace initialiser makes an anonymous subclass of HashMap, which is
		// Serializable, so it declares its own serialVersionUID.
		private static final long serialVersionUID = 1L;
		{
			// The keys match field names used in the SEARCH_SORT_FIELDS defaults, itemcounter_fts
			// and score.
			put("itemcounter_fts", "Werkreihenfolge");
			put("score","Relevanz");
		}};
	
	
	public static final ListConfigEntry HIT_TYPES = new ListConfigEntry("HIT_TYPES", new String[] { "" });
	/**
	 * Unlike most string entries, this one also takes a map of part-specific defaults, here
	 * SORT_LABEL_part_defaults; "Relevanz" is the plain default besides that map.
	 */
	public static final StringConfigEntry SEARCH_SORT_LABEL = new StringConfigEntry("SEARCH_SORT_LABEL", "Relevanz", SORT_LABEL_part_defaults);
	public static final ListConfigEntry SEARCH_SORT_CLAUSES = new ListConfigEntry("SEARCH_SORT_CLAUSES", new String[] {});
	/**
	 * A comma-separated sort clause: score descending, then itemcounter_fts ascending as a
	 * tiebreak.
	 */
	public static final StringConfigEntry SEARCH_SORT_FIELDS = new StringConfigEntry("SEARCH_SORT_FIELDS", "score desc,itemcounter_fts asc");
	/**
	 * The key string differs from the field name. The default has no score clause, unlike the
	 * search variant.
	 */
	public static final StringConfigEntry SEARCH_SORT_NOSEARCH = new StringConfigEntry("SEARCH_SORT_FIELDS_NOSEARCH","itemcounter_fts asc");
	public static final StringConfigEntry SEARCH_SORT_SEARCH = new StringConfigEntry("SEARCH_SORT_FIELDS_SEARCH","score desc");
	
	/**
	 * A null default map, unlike the empty HashMap most map entries here use.
	 */
	public static final StringMapConfigEntry SEARCH_SORT_SEARCH_MAP = new StringMapConfigEntry("SEARCH_SORT_SEARCH_MAP", null);
	public static final StringMapConfigEntry SEARCH_SORT_NOSEARCH_MAP = new StringMapConfigEntry("SEARCH_SORT_NOSEARCH_MAP", null);
	/**
	 * Typed as a string entry despite the boolean-sounding name. The default is null.
	 */
	public static final StringConfigEntry SEARCH_SORT_USE_MULTI_SORT = new StringConfigEntry("SEARCH_SORT_USE_MULTI_SORT", null);
	
	
	public static final ListConfigEntry ALIAS_DEPENDENT_FILTER_QUERIES = new ListConfigEntry("ALIAS_DEPENDENT_FILTER_QUERIES", new String[] {});
	public static final StringConfigEntry ALIAS_DEPENDENT_FQ_OPERATOR = new StringConfigEntry("ALIAS_DEPENDENT_FQ_OPERATOR", "AND");
	public static final BooleanConfigEntry ALIAS_DEPENDENT_TRAVERSE = new BooleanConfigEntry("ALIAS_DEPENDENT_TRAVERSE", false);
	
	
	public static final ListConfigEntry CONFIGURED_BQ_ENHANCER_SKIP_ON_PARAMS = new ListConfigEntry("CONFIGURED_BQ_ENHANCER_SKIP_ON_PARAMS", new String[] {});
	public static final ListConfigEntry CONFIGURED_BQ_ENHANCER_BOOST_QUERIES = new ListConfigEntry("CONFIGURED_BQ_ENHANCER_BOOST_QUERIES", new String[] {});

	
	public static final StringConfigEntry REGEX_PHRASE_SLOP_REQUIRED_PATTERN = new StringConfigEntry("REGEX_PHRASE_SLOP_REQUIRED_PATTERN", null);
	public static final StringConfigEntry REGEX_PHRASE_SLOP_SANATIZE_PATTERN = new StringConfigEntry("REGEX_PHRASE_SLOP_SANATIZE_PATTERN", null);
	public static final StringConfigEntry REGEX_PHRASE_SLOP_SEARCH_FIELD = new StringConfigEntry("REGEX_PHRASE_SLOP_SEARCH_FIELD", null);
	/**
	 * The regex and config variants both default to a distance of 1.
	 */
	public static final IntConfigEntry REGEX_PHRASE_SLOP_DISTANCE = new IntConfigEntry("REGEX_PHRASE_SLOP_DISTANCE", 1);
	
	
	/**
	 * Minimum token count of 4 and maximum token length of 3. The two entries limit different
	 * quantities.
	 */
	public static final IntConfigEntry CONFIG_PHRASE_SLOP_MIN_TOKENS = new IntConfigEntry("CONFIG_PHRASE_SLOP_MIN_TOKENS", 4);
	public static final IntConfigEntry CONFIG_PHRASE_SLOP_MAX_TOKEN_LENGTH = new IntConfigEntry("CONFIG_PHRASE_SLOP_MAX_TOKEN_LENGTH", 3);
	public static final ListConfigEntry CONFIG_PHRASE_SLOP_ALLOWED_NOISE = new ListConfigEntry("CONFIG_PHRASE_SLOP_ALLOWED_NOISE", new String[] {});
	public static final StringConfigEntry CONFIG_PHRASE_SLOP_SANATIZE_PATTERN = new StringConfigEntry("CONFIG_PHRASE_SLOP_SANATIZE_PATTERN", null);
	public static final StringConfigEntry CONFIG_PHRASE_SLOP_SEARCH_FIELD = new StringConfigEntry("CONFIG_PHRASE_SLOP_SEARCH_FIELD", null);
	public static final IntConfigEntry CONFIG_PHRASE_SLOP_DISTANCE = new IntConfigEntry("CONFIG_PHRASE_SLOP_DISTANCE", 1);

	
	/**
	 * %APPDIR% placeholder with forward slashes and a trailing slash, so a file name can be
	 * appended directly.
	 */
	public static final StringConfigEntry TEMPLATE_PATH = new StringConfigEntry("template.path", "%APPDIR%/xhtml/include/40_mainmiddle/hitlist/hittypes/"); 
	public static final StringConfigEntry DEFAULT_TEMPLATE = new StringConfigEntry("default.template","default.xhtml");
	/**
	 * The default -1 sits outside the range of valid counts.
	 */
	public static final IntConfigEntry SHORTTYPE_LIMIT = new IntConfigEntry("SHORTTYPE_LIMIT",-1);
	
	
	/**
	 * The default delimiter is "/".
	 */
	public static final StringConfigEntry PROPERTY_DELIMITTER = new StringConfigEntry ("delimitter","/");
	
	public static final BooleanConfigEntry BREADCRUMBFORMATTER_INCLUDE_CONTAINING = new BooleanConfigEntry("BREADCRUMBFORMATTER_INCLUDE_CONTAINING",false);
	
	
	/**
	 * Open and close defaults form a matching pair, <b> and </b>. Changing one needs the matching
	 * change to the other.
	 */
	public static final StringConfigEntry DOC_HIGHLIGHTING_OPENTAG = new StringConfigEntry("DOC.HIGHLIGHTING.OPENTAG", "<b>");
	public static final StringConfigEntry DOC_HIGHLIGHTING_CLOSETAG = new StringConfigEntry("DOC.HIGHLIGHTING.CLOSETAG", "</b>");
	/**
	 * HTML snippet default with escaped quotes and aria-hidden, so the icon is decorative.
	 */
	public static final StringConfigEntry DOC_HIGHLIGHTING_PREVITEM = new StringConfigEntry("DOC.HIGHLIGHTING.PREVITEM", "<span class=\"glyphicon glyphicon-triangle-left\" aria-hidden=\"true\"></span>");
	public static final StringConfigEntry DOC_HIGHLIGHTING_NEXTITEM = new StringConfigEntry("DOC.HIGHLIGHTING.NEXTITEM", "<span class=\"glyphicon glyphicon-triangle-right\" aria-hidden=\"true\"></span>");
	/**
	 * Pattern anchored at both ends, so it covers whole values that start with "scaffold_".
	 */
	public static final ListConfigEntry DOC_HIGHLIGHTING_DENY_PATTERN = new ListConfigEntry("DOC.HIGHLIGHTING.DENY.PATTERN", new String[] {"^scaffold_.*$"});
	/**
	 * A minimum of 3.
	 */
	public static final IntConfigEntry DOC_HIGHLIGHTING_MINLENGTH = new IntConfigEntry("DOC.HIGHLIGHTING.MINLENGTH", 3);
	public static final StringConfigEntry DOC_HIGHLIGHTING_REMOVELASTJS = new StringConfigEntry("DOC.HIGHLIGHTING.REMOVELASTJS",null);
	public static final StringConfigEntry DOC_HIGHLIGHTING_STOPWORD_FILE = new StringConfigEntry("DOC_HIGHLIGHTING_STOPWORD_FILE", null);
	public static final BooleanConfigEntry DOC_HIGHLIGHTING_USE_ANCHORS = new BooleanConfigEntry("DOC_HIGHLIGHTING_USE_ANCHORS", true);

	/**
	 * Enum entries are typed by the enum class, so a configured value has to name one of its
	 * constants.
	 */
	public static final EnumConfigEntry<MatchingStrategy> HIGHLIGHT_DEFAULT_MATCHING_STRATEGY = new EnumConfigEntry<MatchingStrategy>("HIGHLIGHT_DEFAULT_MATCHING_STRATEGY", MatchingStrategy.PARTIAL);
	public static final ListConfigEntry HIGHLIGHT_PREPROC_STOPWORDS = new ListConfigEntry("HIGHLIGHT_PREPROC_STOPWORDS", new String[] {});
	public static final StringConfigEntry HIGHLIGHT_PREPROC_STOPWORDS_FILE = new StringConfigEntry("HIGHLIGHT_PREPROC_STOPWORDS_FILE", null);
	/**
	 * Charset name string, "UTF-8", matching the other encoding defaults.
	 */
	public static final StringConfigEntry HIGHLIGHT_PREPROC_STOPWORDS_FILE_ENCODING = new StringConfigEntry("HIGHLIGHT_PREPROC_STOPWORDS_FILE_ENCODING", "UTF-8");
	public static final ListConfigEntry HIGHLIGHT_PREPROC_SYNONYMS = new ListConfigEntry("HIGHLIGHT_PREPROC_SYNONYMS", new String[]{});
	public static final EnumConfigEntry<HighlightStrategy> HIGHLIGHT_HIGHLIGHT_STRATEGY = new EnumConfigEntry<HighlightStrategy>("HIGHLIGHT_HIGHLIGHT_STRATEGY", HighlightStrategy.NAVIGATEABLE_TAG);

	
	/**
	 * The default names the two preprocessor classes by canonical name taken from the class
	 * literals, so renaming or moving either class keeps this default valid. The array order is
	 * MinLength first, then Stopword.
	 */
	public static final ListConfigEntry HIGHLIGHT_SEARCHTERM_PREPROCESSORS = new ListConfigEntry("HIGHLIGHT_SEARCHTERM_PREPROCESSORS", new String[] {MinLengthPreprocessor.class.getCanonicalName(),StopwordPreprocessor.class.getCanonicalName()});
	
	
	public static final StringConfigEntry REL_PATH_PREFIX = new StringConfigEntry("REL_PATH_PREFIX","../");
	
	public static final BooleanConfigEntry MANIPULATOR_DELETE_COMMENT = new BooleanConfigEntry("deleteComment",true);
	public static final BooleanConfigEntry VIDEO_MANIPULATOR_OPEN_IN_NEW_TAB = new BooleanConfigEntry("VIDEO_MANIPULATOR_OPEN_IN_NEW_TAB",true);
	
	public static final StringConfigEntry ROOT_NODE = new StringConfigEntry("ROOT_NODE", null);
	
	/**
	 * Built with File.separator, so the separators follow the platform running the JVM. %APPDIR%
	 * is a placeholder left inside the string.
	 */
	public static final StringConfigEntry TREE_TEMPLATE_ENTRY_WITH_CHILDREN = new StringConfigEntry("TEMPLATE.ENTRY.WITH_CHILDREN", "%APPDIR%"+File.separator+"resources"+File.separator+"componentsComposite"+ File.separator+"entry_with_children.htm");
	public static final StringConfigEntry TREE_TEMPLATE_ENTRY_NO_CHILDREN = new StringConfigEntry("TEMPLATE.ENTRY.NO_CHILDREN", "%APPDIR%"+File.separator+"resources"+File.separator+"componentsComposite"+File.separator+"entry_no_children.htm");
	public static final BooleanConfigEntry TREE_SHOW_HITCOUNT = new BooleanConfigEntry("TREE_SHOW_HITCOUNT", false);
	/**
	 * Collections.emptyMap() is immutable, while the other map entries default to a new HashMap.
	 */
	public static final StringMapConfigEntry TREE_NODE_ATTRIBUTE_DEFAULT = new StringMapConfigEntry("TREE_NODE_ATTRIBUTE_DEFAULT", Collections.emptyMap());
	/**
	 * The breadcrumb separator is a single bar.
	 */
	public static final StringConfigEntry TREE_BREADCRUMB_SEPARATOR = new StringConfigEntry("TREE_BREADCRUMB_SEPARATOR", "|");
	public static final BooleanConfigEntry TREE_HIDE_NODES = new BooleanConfigEntry("TREE_HIDE_NODES",true);
	public static final BooleanConfigEntry TREE_ADD_EMPTY_NODES = new BooleanConfigEntry("TREE_ADD_EMPTY_NODES",true);
	public static final IntConfigEntry TREE_HIDE_NODES_COUNT_ROOT = new IntConfigEntry("TREE_HIDE_NODES_COUNT_ROOT",1);
	public static final IntConfigEntry TREE_HIDE_NODES_COUNT_CURRENT = new IntConfigEntry("TREE_HIDE_NODES_COUNT_CURRENT",2);
	/**
	 * -1 default, in the same way as SHORTTYPE_LIMIT.
	 */
	public static final IntConfigEntry TREE_MAX_TOTAL_CHILD_COUNT = new IntConfigEntry("TREE_MAX_TOTAL_CHILD_COUNT",-1);
	public static final ListConfigEntry TREE_SYNC_TO_PARENT_PATHS = new ListConfigEntry("TREE_SYNC_TO_PARENT_PATHS",new String[] {});
	public static final StringConfigEntry TREE_ALLOWED_DOCS_FILTER = new StringConfigEntry("TREE_ALLOWED_DOCS_FILTER","");
	
	public static final StringConfigEntry TREE_DOC_SERVLET_ACCESS_INSTANCE = new StringConfigEntry("TREE_DOC_SERVLET_ACCESS_INSTANCE", null);
	
	/**
	 * The grid size default is 12.
	 */
	public static final IntConfigEntry BOOTSTRAP_GRID_SIZE = new IntConfigEntry("BOOTSTRAP_GRID_SIZE",12);
	
	/**
	 * A fully qualified class name as a string literal, unlike the preprocessor list; renaming
	 * that class does not update this default.
	 */
	public static final ListConfigEntry RESOURCE_MANIPULATOR_LIST = new ListConfigEntry("RESOURCE_MANIPULATOR_LIST",new String[] {"com.seldetia.solrbrowser.control.resource.manipulator.impl.BodyManipulator"});
	public static final ListConfigEntry RESOURCE_MANIPULATOR_EXT_LIST = new ListConfigEntry("RESOURCE_MANIPULATOR_EXT_LIST", new String[] {"htm","html"});
	public static final StringConfigEntry RESOURCE_FORBIDDEN_PAGE = new StringConfigEntry("forbidden.page","static/noAccess.html");
	public static final StringConfigEntry RESOURCE_START_PAGE = new StringConfigEntry("start.page","static/startpage.html");
	public static final StringConfigEntry RESOURCE_DEFAULT_PAGE = new StringConfigEntry("default.page","static/defaultpage.html");
	public static final StringConfigEntry RESOURCE_NOTFOUND_PAGE = new StringConfigEntry("RESOURCE_NOTFOUND_PAGE", "static/notfoundpage.html");	
	public static final StringConfigEntry RESOURCE_LINKED_PAGE = new StringConfigEntry("linked.page","document.jsf");
	public static final BooleanConfigEntry RESOURCE_IFRAME_DOC_NOTALLOWED = new BooleanConfigEntry("RESOURCE_IFRAME_DOC_NOTALLOWED",true);
	
	public static final BooleanConfigEntry RESOURCE_AUTHENTICATE_SCAFFOLD = new BooleanConfigEntry("RESOURCE_AUTHENTICATE_SCAFFOLD",false);
	public static final ListConfigEntry RESOURCE_ADDITIONAL_PDF_PARAMS = new ListConfigEntry("RESOURCE_ADDITIONAL_PDF_PARAMS", new String[] {});
	
	public static final StringConfigEntry DOCSRC_PREFIX = new StringConfigEntry("com.seldetia.solrbrowser.document.DOCSRC.PREFIX", "");
	
	public static final ListConfigEntry RESOURCE_BLOB_TYPES = new ListConfigEntry("RESOURCE_BLOB_TYPES",new String[] {"mp4"});
	
	public static final StringConfigEntry LINKS_LIST_FIELD = new StringConfigEntry("links.list.field","links_id_list");
	public static final StringConfigEntry ANCHOR_LINKS_FIELD = new StringConfigEntry("ANCHOR_LINKS_FIELD","aname");
	public static final StringConfigEntry LINKS_FIELD = new StringConfigEntry("LINKS_FIELD","id");
	public static final ListConfigEntry ALLOWED_NAVIGATION_FUNCTIONS = new ListConfigEntry("allowed.navigation.functions", new String[] {"L.doLink"});
	/**
	 * The captured group is a run of characters containing no single quote, double quote or
	 * asterisk and ending in ".html". Inside a quoted attribute, the quotes bound the capture.
	 */
	public static final StringConfigEntry EXTRACTION_REGEX = new StringConfigEntry("extraction.regex","([^'\"*]*\\.html)");
	public static final StringConfigEntry INSERT_BEFORE_LINK = new StringConfigEntry("insert.before.link","");
	public static final StringConfigEntry RESOURCE_SERVLET_PREFIX = new StringConfigEntry("resource.servlet.prefix", "docs/");
	
	public static final BooleanConfigEntry RESOURCE_LOS_KEEP_TITLE = new BooleanConfigEntry("resource.los.keep.title", false);
	public static final BooleanConfigEntry CACHE_RESOURCES = new BooleanConfigEntry("CACHE_RESOURCES", false);
	
	public static final BooleanConfigEntry DOCUMENT_GET_PREVIEW = new BooleanConfigEntry("documentController.document.get.preview", true);
	
	public static final ListConfigEntry OUTLOOK_DEFAULT_TABS = new ListConfigEntry("DEFAULT.TABS", new String[] {"defaultTab"});
	
	public static final BooleanConfigEntry AUTH_KEEP_USER_ONLOGOUT = new BooleanConfigEntry("KEEP_USER_ONLOGOUT",false);
	
	/**
	 * List default with a single path built from File.separator.
	 */
	public static final ListConfigEntry AUTH_TEXTFILE_USER_DATA_FILE = new ListConfigEntry("USERDATA_FILE", new String[] {"%APPDIR%"+File.separator+"WEB-INF"+File.separator+"userdata.txt"});
	/**
	 * The default separator is a single tab character.
	 */
	public static final StringConfigEntry AUTH_TEXTFILE_SEPERATOR = new StringConfigEntry("SEPARATOR", "\t");
	/**
	 * Column order for the IP text file, built from the enum constant names. Renaming any of these
	 * StringAuthInfo constants changes the default column names a data file is read against.
	 * Listed order: customer id, email, username, client IP, password, license count, expire date.
	 */
	public static final ListConfigEntry AUTH_IPTEXTFILE_ORDER = new ListConfigEntry("ORDER", new String[] {StringAuthInfo.CUSTOMER_ID.name(),StringAuthInfo.EMAIL.name(), StringAuthInfo.USERNAME.name(), StringAuthInfo.CLIENT_IP.name(), StringAuthInfo.PASSWORD.name(), StringAuthInfo.LICENSECOUNT.name(), StringAuthInfo.EXPIREDATE.name()});
	/**
	 * Two-column variant of the order above: username, then password.
	 */
	public static final ListConfigEntry AUTH_TEXTFILE_ORDER = new ListConfigEntry("ORDER", new String[] {StringAuthInfo.USERNAME.name(), StringAuthInfo.PASSWORD.name()});
	public static final StringConfigEntry AUTH_TEXTFILE_CHARSET = new StringConfigEntry("AUTH_TEXTFILE_CHARSET", "UTF-8");
	
	
	public static final BooleanConfigEntry AUTH_AUTHENTICATE_ON_INIT = new BooleanConfigEntry("AUTH_AUTHENTICATE_ON_INIT", true);
	
	public static final ListConfigEntry AUTH_FILTER_PARAM_RESPONDER = new ListConfigEntry("AUTH_FILTER_PARAM_RESPONDER", new String[] {});
	public static final BooleanConfigEntry AUTH_FILTER_TERMINATE = new BooleanConfigEntry("AUTH_FILTER_TERMINATE", false);
	
	
	public static final ListConfigEntry REDIRECT_AUTH_FILTER_EXCLUDES = new ListConfigEntry("REDIRECT_AUTH_FILTER_EXCLUDES", new String[] {});
	public static final ListConfigEntry USER_REGISTER_REQUIRED_PARAMS = new ListConfigEntry("USER_REGISTER_REQUIRED_PARAMS", new String[] {"name","username","email","password","passwordConfirm"});
	public static final ListConfigEntry USER_REGISTER_OPTIONAL_PARAMS = new ListConfigEntry("USER_REGISTER_OPTIONAL_PARAMS", new String[] {"custnr","company"});
	
	
	public static final StringConfigEntry CIPHER_KEY = new StringConfigEntry("CIPHER_KEY","");
	public static final StringConfigEntry CIPHER_ALGORITHM = new StringConfigEntry("CIPHER_ALGORITHM","");
	
	public static final StringConfigEntry AUTH_USERGROUP_FIELD = new StringConfigEntry("AUTH_USERGROUP_FIELD","werk");
	
	public static final BooleanConfigEntry AUTH_SERVLET_USE_ENCRYPTION = new BooleanConfigEntry("AUTH_SERVLET_USE_ENCRYPTION",false);
	
	public static final ListConfigEntry REMOTE_AUTH_PARAMS_TO_CHECK = new ListConfigEntry("REMOTE_AUTH_PARAMS_TO_CHECK", new String[] {"authId"});
	public static final ListConfigEntry REMOTE_AUTH_PARAMS_TO_PASS = new ListConfigEntry("REMOTE_AUTH_PARAMS_TO_PASS", new String[] {"authId"});
	
	
	/**
	 * Three access type codes. The default access type below, "L", is one of them.
	 */
	public static final ListConfigEntry SQL_ACCESSTYPES = new ListConfigEntry("SQL_ACCESSTYPES", new String[] {"N","L","C"});
	/**
	 * Must be one of the codes listed in SQL_ACCESSTYPES.
	 */
	public static final StringConfigEntry DEFAULT_ACCESSTYPE = new StringConfigEntry("DEFAULT_ACCESSTYPE","L");
	
	public static final StringConfigEntry JOOMLA_AUTH_WORKDIR = new StringConfigEntry("JOOMLA_AUTH_WORKDIR", "%TEMP%");
	/**
	 * Unlike the File.separator paths, these defaults hard-code backslashes, so they use Windows
	 * path syntax on every platform. The two elements are the executable, then the script.
	 */
	public static final ListConfigEntry JOOMLA_AUTH_PHPCALL_HASHPW = new ListConfigEntry("JOOMLA_AUTH_PHPCALL_HASHPW", new String[] {"%APPDIR%\\resources\\joomla_pw\\php\\php.exe", "%APPDIR%\\resources\\joomla_pw\\hashPassword.php"});
	public static final ListConfigEntry JOOMLA_AUTH_PHPCALL_VERIFYPW = new ListConfigEntry("JOOMLA_AUTH_PHPCALL_VERIFYPW", new String[] {"%APPDIR%\\resources\\joomla_pw\\php\\php.exe", "%APPDIR%\\resources\\joomla_pw\\verifyPassword.php"});
	
	public static final StringConfigEntry JOOMLA_USER_TABLE = new StringConfigEntry("JOOMLA_USER_TABLE", "users");
	public static final StringConfigEntry JOOMLA_REGISTRATION_TABLE = new StringConfigEntry("JOOMLA_REGISTRATION_TABLE", "jos_dgv_registration");
	public static final BooleanConfigEntry JOOMLA_USE_INSERT_IGNORE = new BooleanConfigEntry("JOOMLA_USE_INSERT_IGNORE", false);
	public static final StringConfigEntry JOOMLA_USERGROUP_TABLE = new StringConfigEntry("JOOMLA_USERGROUP_TABLE", "jos_user_usergroup_mapping");
	
	public static final StringConfigEntry USERREGISTER_CONFIRMATION_FORWARD_PAGE = new StringConfigEntry("USERREGISTER_CONFIRMATION_FORWARD_PAGE", null);
	public static final StringConfigEntry USERREGISTER_MAIL_FROM_ADDRESS = new StringConfigEntry("USERREGISTER_MAIL_FROM_ADDRESS", null);
	public static final StringConfigEntry USERREGISTER_MAIL_TEMPLATE_FILEPATH = new StringConfigEntry("USERREGISTER_MAIL_TEMPLATE_FILEPATH", null);
	public static final StringConfigEntry USERREGISTER_MAIL_SUBJECT = new StringConfigEntry("USERREGISTER_MAIL_SUBJECT", "Bitte bestätigen Sie Ihre Email-Adresse");
	public static final StringConfigEntry PASSWORD_MAIL_TEMPLATE_FILEPATH = new StringConfigEntry("PASSWORD_MAIL_TEMPLATE_FILEPATH", null);
	public static final StringConfigEntry PASSWORD_MAIL_SUBJECT = new StringConfigEntry("PASSWORD_MAIL_SUBJECT", "Passwort vergessen");
	public static final StringConfigEntry USERREGISTER_NOTICE_MAIL_TEMPLATE_FILEPATH = new StringConfigEntry("USERREGISTER_NOTICE_MAIL_TEMPLATE_FILEPATH", null);
	public static final StringConfigEntry USERREGISTER_NOTICE_MAIL_SUBJECT = new StringConfigEntry("USERREGISTER_NOTICE_MAIL_SUBJECT", "Neue Registrierung");
	public static final StringConfigEntry USERREGISTER_MAIL_ADMIN_ADDRESS = new StringConfigEntry("USERREGISTER_ADMIN_ADDRESS", null);
	public static final StringConfigEntry USERREGISTER_MAIL_ADMIN_ACTIVATION_BASEURL = new StringConfigEntry("USERREGISTER_ADMIN_ACTIVATION_BASEURL", null);
	
	public static final StringConfigEntry USERREGISTER_MSG_HEADER = new StringConfigEntry("USERREGISTER_MSG_HEADER", "Registrierung");
	public static final StringConfigEntry USERREGISTER_MSG_HEADER_REGISTRATION_OK = new StringConfigEntry("USERREGISTER_MSG_HEADER_REGISTRATION_OK", "Registrierung erfolgreich");
	public static final StringConfigEntry USERREGISTER_MSG_INVALID_EMAIL = new StringConfigEntry("USERREGISTER_MSG_INVALID_EMAIL", "Die angegebene E-Mail-Adresse ist ungültig.");
	public static final StringConfigEntry USERREGISTER_MSG_EMAIL_EXISTS = new StringConfigEntry("USERREGISTER_MSG_EMAIL_EXISTS", "Diese E-Mail-Adresse existiert bereits.");
	public static final StringConfigEntry USERREGISTER_MSG_ERR_ACCESSING_PROV = new StringConfigEntry("USERREGISTER_MSG_ERR_ACCESSING_PROV", "Beim Zugriff auf die Benutzerdaten ist ein unerwarteter Fehler aufgetreten.");
	public static final StringConfigEntry USERREGISTER_MSG_ERR_SENDMAIL = new StringConfigEntry("USERREGISTER_MSG_ERR_SENDMAIL", "Beim Versenden der E-Mail ist ein unerwarteter Fehler aufgetreten.");
	public static final StringConfigEntry USERREGISTER_MSG_OK_SENDMAIL = new StringConfigEntry("USERREGISTER_MSG_OK_SENDMAIL", "Es wurde eine E-Mail an die angegebene Adresse versendet. Bitte bestätigen Sie mit dem darin enthaltenen Link.");
	public static final StringConfigEntry USERREGISTER_MSG_PASSWORD_FORGOT_SENDMAIL = new StringConfigEntry("USERREGISTER_MSG_PASSWORD_FORGOT_SENDMAIL", "Es wurde eine E-Mail an die angegebene Adresse versendet. Bitte bestätigen Sie mit dem darin enthaltenen Link.");
	public static final StringConfigEntry USERREGISTER_MSG_MAILCONFIRM_INVALID_PARAMS = new StringConfigEntry("USERREGISTER_MSG_MAILCONFIRM_INVALID_PARAMS", "Ungültige Parameter.");
	public static final StringConfigEntry USERREGISTER_MSG_MAILCONFIRM_INCORRECT_CONFIRM_CODE = new StringConfigEntry("USERREGISTER_MSG_MAILCONFIRM_INCORRECT_CONFIRM_CODE", "Falscher Bestätigungscode.");
	public static final StringConfigEntry USERREGISTER_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE = new StringConfigEntry("USERREGISTER_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE", "Korrekter Bestätigungscode.");
	public static final StringConfigEntry USERREGISTER_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE_HEADER = new StringConfigEntry("USERREGISTER_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE_HEADER", "Registrierung abgeschlossen");
	public static final StringConfigEntry USERREGISTER_MSG_EMPTY_PARAMS = new StringConfigEntry("USERREGISTER_MSG_EMPTY_PARAMS", "Bitte füllen Sie alle Felder aus.");
	public static final StringConfigEntry USERREGISTER_MSG_REGISTER_ERR_PASSWORDCONFIRM = new StringConfigEntry("USERREGISTER_MSG_REGISTER_ERR_PASSWORDCONFIRM", "Passwortbestätigung stimmt nicht mit dem Passwort überein.");
	public static final StringConfigEntry USERREGISTER_MSG_REGISTER_USERNAME_EXISTS = new StringConfigEntry("USERREGISTER_MSG_REGISTER_USERNAME_EXISTS", "Der Benutzername existiert bereits.");
	public static final StringConfigEntry USERREGISTER_MSG_REGISTER_OK = new StringConfigEntry("USERREGISTER_MSG_REGISTER_OK", "Registrierung erfolgreich abgeschlossen.");
	public static final StringConfigEntry USERREGISTER_MSG_UPDATE_OK = new StringConfigEntry("USERREGISTER_MSG_UPDATE_OK", "Ihr Benutzer wurde erfolgreich aktualisiert.");
	public static final StringConfigEntry USERREGISTER_MSG_UPDATE_ERR = new StringConfigEntry("USERREGISTER_MSG_UPDATE_ERR", "Der Benutzer konnte nicht aktualisiert werden.");
	public static final StringConfigEntry USERREGISTER_MSG_NO_USER_FOR_MAIL = new StringConfigEntry("USERREGISTER_MSG_NO_USER_FOR_MAIL", "Es wurde kein Benutzer mit dieser E-Mail-Addresse gefunden.");
	public static final StringConfigEntry USERREGISTER_MSG_CUSTNR_INVALID = new StringConfigEntry("USERREGISTER_MSG_CUSTNR_INVALID ", "Die eingegebene Kundennummer ist ungültig. Bitte geben Sie eine Zahl als Kundennummer an.");
	public static final StringConfigEntry USERREGISTER_ACTIVATION_EXPIRED = new StringConfigEntry("USERREGISTER_ACTIVATION_EXPIRED","Leider ist Ihr Aktivierungslink nicht mehr gültig. Bitte registrieren Sie sich neu.");
	public static final StringConfigEntry USERREGISTER_PASSWORD_FORGOT_EXPIRED = new StringConfigEntry("USERREGISTER_PASSWORD_FORGOT_EXPIRED","Leider ist Ihr Änderungslink nicht mehr gültig. Bitte fordern Sie einen neuen Link an.");

	/**
	 * A debounce time of -1 by default.
	 */
	public static final IntConfigEntry SHI_USER_TRACKER_DEBOUNCE_TIME = new IntConfigEntry("SHI_USER_TRACKER_DEBOUNCE_TIME", -1);
	public static final ListConfigEntry SHI_USER_TRACKER_DEBOUNCE_FOR_VALUES = new ListConfigEntry("SHI_USER_TRACKER_DEBOUNCE_FOR_VALUES", new String[] {"LOGIN DENIED"});
	
	/**
	 * The default is a single "*" element.
	 */
	public static final ListConfigEntry AUTH_ALLOWED_USERGROUPS = new ListConfigEntry("AUTH_ALLOWED_USERGROUPS", new String[] {"*"});
	/**
	 * True by default, so group names compare case-sensitively unless configured otherwise.
	 */
	public static final BooleanConfigEntry AUTH_USERGROUPS_COMPARE_CASE_SENSITIVE = new BooleanConfigEntry("AUTH_USERGROUPS_COMPARE_CASE_SENSITIVE", true);
	public static final StringConfigEntry AUTH_MSG_USERGROUPS_NOT_ALLOWED = new StringConfigEntry("AUTH_MSG_USERGROUPS_NOT_ALLOWED", "Sie haben für dieses Werk nicht die nötige Berechtigung.");
	public static final StringConfigEntry MSG_EMPTY_USER_DATA = new StringConfigEntry("MSG_EMPTY_USER_DATA", "Bitte geben Sie Benutzername und Passwort an.");
	public static final StringConfigEntry MSG_INVALID_USER_DATA = new StringConfigEntry("MSG_INVALID_USER_DATA", "Ungültige Benutzerdaten.");
	public static final StringConfigEntry MSG_UNKNOWN_USER = new StringConfigEntry("MSG_UNKNOWN_USER", "Unbekannter Benutzer.");
	public static final StringConfigEntry MSG_COMMUNICATION_ERROR = new StringConfigEntry("MSG_COMMUNICATION_ERROR", "Eine Anmeldung ist aktuell leider nicht möglich. Bitte versuchen Sie es zu einem späteren Zeitpunkt erneut.");
	
	
	public static final StringConfigEntry KEYSEARCH_CSS_FIRST_LEVEL = new StringConfigEntry("css.index.firstLevel", "keyword_first");
	public static final StringConfigEntry KEYSEARCH_CSS_SECOND_LEVEL = new StringConfigEntry("css.index.secondLevel", "keyword_second");
	public static final StringConfigEntry KEYSEARCH_TEMPLATE_MAIN = new StringConfigEntry("TEMPLATE.INDEX.LAYOUT", "index_layout.htm");
	public static final StringConfigEntry KEYSEARCH_TEMPLATE_ALPHA = new StringConfigEntry("TEMPLATE.ALPHABET", "index_alphabet_template.htm");
	public static final BooleanConfigEntry KEYSEARCH_DISPLAY_PROMPT = new BooleanConfigEntry("DISPLAY_PROMPT", true);
	public static final StringMapConfigEntry KEYSEARCH_META_DEFAULTS = new StringMapConfigEntry("KEYSEARCH_META_DEFAULTS", new HashMap<String, String>());
	public static final StringConfigEntry KEYSEARCH_META_LINK_TEXT = new StringConfigEntry("KEYSEARCH_META_LINK_TEXT", "");
	public static final StringConfigEntry KEYSEARCH_META_IMG = new StringConfigEntry("KEYSEARCH_META_IMG", "img");
	public static final BooleanConfigEntry KEYSEARCH_GET_SINGLE_HIT_DOCS = new BooleanConfigEntry("KEYSEARCH_GET_SINGLE_HIT_DOCS", false);
	public static final BooleanConfigEntry KEYSEARCH_RECTIFY_KEYWORDS = new BooleanConfigEntry("KEYSEARCH_RECTIFY_KEYWORDS", true);
	
	
	public static final StringConfigEntry SEARCH_INTELLIGENT_ENTSCHEIDUNG_FIELD = new StringConfigEntry("SEARCH_INTELLIGENT_ENTSCHEIDUNG_FIELD", "az");
	public static final StringConfigEntry SEARCH_INTELLIGENT_NAME = new StringConfigEntry("SEARCH_INTELLIGENT_NAME", null);
	public static final BooleanConfigEntry SEARCH_INTELLIGENT_DELETE_ON_PAGING = new BooleanConfigEntry("SEARCH_INTELLIGENT_DELETE_ON_PAGING", true);
	public static final ListConfigEntry SEARCH_INTELLIGENT_FILTERQUERY = new ListConfigEntry("SEARCH_INTELLIGENT_FILTERQUERY", new String[] {""});
	
	
	public static final StringConfigEntry TOPHITS_VORSCHRIFTEN_FIELDS_PARANUM = new StringConfigEntry("TOPHITS_VORSCHRIFTEN_FIELDS_PARANUM", "is_paranum");
	public static final StringConfigEntry TOPHITS_VORSCHRIFTEN_FIELDS_LAW = new StringConfigEntry("TOPHITS_VORSCHRIFTEN_FIELDS_LAW", "is_law_name");
	public static final StringConfigEntry TOPHITS_VORSCHRIFTEN_FIELDS_LAW_ABREV = new StringConfigEntry("TOPHITS_VORSCHRIFTEN_FIELDS_LAW_ABREV", "law_abrev");
	public static final StringConfigEntry TOPHITS_VORSCHRIFTEN_FIELDS_ART = new StringConfigEntry("TOPHITS_VORSCHRIFTEN_FIELDS_ART", "is_art");
	public static final BooleanConfigEntry TOPHITS_REDIRECT_ON_SINGLEHIT = new BooleanConfigEntry("TOPHITS_REDIRECT_ON_SINGLEHIT", false);
	public static final BooleanConfigEntry TOPHITS_REDIRECT_ON_REGULAR_SINGLEHIT = new BooleanConfigEntry("TOPHITS_REDIRECT_ON_REGULAR_SINGLEHIT", false);
	
	public static final StringConfigEntry IS_FORMULAR_FIELD_NAME = new StringConfigEntry("IS_FORMULAR_FIELD_NAME","formular");
	
	
	public static final StringConfigEntry TEXTMARKER_ID_FIELD = new StringConfigEntry("textmarker.id.field", "src");
	public static final StringConfigEntry TEXTMARKER_DOCID_FIELD = new StringConfigEntry("textmarker.docid.field", "id");
	public static final StringConfigEntry TEXTMARKER_ALIAS_FIELD = new StringConfigEntry("textmarker.aliaschain.field", "aliasChain");
	public static final StringConfigEntry TEXTMARKER_NOTE_FIELD = new StringConfigEntry("textmarker.note.field", "description");
	public static final StringConfigEntry TEXTMARKER_CATEGORY_FIELD = new StringConfigEntry("textmarker.category.field", "category");
	public static final StringConfigEntry TEXTMARKER_USERNAME_FIELD = new StringConfigEntry("textmarker.username.field", "user");
	public static final StringConfigEntry TEXTMARKER_MARKED_TEXT_FIELD = new StringConfigEntry("textmarker.marked.text.field", "text");
	public static final StringConfigEntry TEXTMARKER_INSERTED_DATE_FIELD = new StringConfigEntry("textmarker.inserted.date.field", "date");
	public static final StringConfigEntry TEXTMARKER_MODIFY_DATE_FIELD = new StringConfigEntry("textmarker.modify.date.field", "modify_date");
	public static final StringConfigEntry TEXTMARKER_TITLE_FIELD = new StringConfigEntry("textmarker.title.date.field", "title");	
	
	
	public static final ListConfigEntry DOWNLOAD_TYPES = new ListConfigEntry("DOWNLOAD_TYPES", new String[] {"application/octet-stream", "application/pdf"});
	
	
	/**
	 * A default of zero rows.
	 */
	public static final IntConfigEntry ADVANCED_AUTOSUGGEST_BASE_PLUGIN_ROWS = new IntConfigEntry("ADVANCED_AUTOSUGGEST_BASE_PLUGIN_ROWS", 0);
	public static final IntConfigEntry ADVANCED_AUTOSUGGEST_BASE_PLUGIN_FACET_LIMIT = new IntConfigEntry("ADVANCED_AUTOSUGGEST_BASE_PLUGIN_FACET_LIMIT", 5);
	public static final IntConfigEntry ADVANCED_AUTOSUGGEST_BASE_PLUGIN_FACET_MINCOUNT = new IntConfigEntry("ADVANCED_AUTOSUGGEST_BASE_PLUGIN_FACET_MINCOUNT", 0);
	
	public static final StringConfigEntry ADVANCED_AUTOSUGGEST_CONFIGURED_FACET_QUERY_PANEL = new StringConfigEntry("ADVANCED_AUTOSUGGEST_CONFIGURED_FACET_QUERY_PANEL", "FACET_PANEL");
	public static final ListConfigEntry ADVANCED_AUTOSUGGEST_CONFIGURED_FACET_QUERIES = new ListConfigEntry("ADVANCED_AUTOSUGGEST_CONFIGURED_FACET_QUERIES", new String[] {});
	
	public static final StringConfigEntry ADVANCED_AUTOSUGGEST_DID_YOU_MEAN_FQ = new StringConfigEntry("ADVANCED_AUTOSUGGEST_DID_YOU_MEAN_FQ", null);
	public static final StringConfigEntry ADVANCED_AUTOSUGGEST_DID_YOU_MEAN_FACET_FIELD = new StringConfigEntry("ADVANCED_AUTOSUGGEST_DID_YOU_MEAN_FACET_FIELD", null);
	
	
	/**
	 * Takes a third map argument like SEARCH_SORT_LABEL, but an empty, freshly created one, so
	 * only the plain default "text" applies unless it is configured.
	 */
	public static final StringConfigEntry FILE_TYPE_MAP = new StringConfigEntry("readmanager.file.type", "text", new HashMap<String,String>());
	
	public static final IntConfigEntry AUTOSUGGEST_MINLENGTH = new IntConfigEntry("AUTOSUGGEST.MINLENGTH",3);
	public static final IntConfigEntry AUTOSUGGEST_DISPLAYCOUNT = new IntConfigEntry("AUTOSUGGEST.DISPLAYCOUNT",10);
	public static final IntConfigEntry AUTOSUGGEST_DEFAULTQUERYCOUNT = new IntConfigEntry("AUTOSUGGEST.DEFAULTQUERYCOUNT",20);
	/**
	 * Character class of hyphen, dot, space and slash. The hyphen is listed first, so it is a
	 * literal and not a range.
	 */
	public static final StringConfigEntry AUTOSUGGEST_COMBINEDTERM_REGEXP = new StringConfigEntry("AUTOSUGGEST_COMBINEDTERM_REGEXP", "[-. /]");
	
	public static final StringConfigEntry FAVORITES_MOUNT = new StringConfigEntry("FAVORITES.MOUNT", "");
	public static final StringConfigEntry FAVORITES_ALIASCHAINTOINSERT = new StringConfigEntry("FAVORITES.ALIASCHAINTOINSERT", "");
	public static final StringConfigEntry FAVORITES_ROOTALIAS = new StringConfigEntry("FAVORITES.ROOTALIAS", "");
	public static final StringConfigEntry FAVORITES_SUCCESSURL = new StringConfigEntry("FAVORITES.SUCCESS_URL","success");
	public static final StringConfigEntry FAVORITES_TITLE_BASE_FIELD = new StringConfigEntry("FAVORITES_TITLE_BASE_FIELD","title");
	
	public static final StringConfigEntry FAVORITES_TEXTFILE_CHARSET = new StringConfigEntry("FAVORITES_TEXTFILE_CHARSET","UTF-8");
	
	
	/**
	 * The default -1 is a negative mode value.
	 */
	public static final IntConfigEntry COMPATIBILITY_FILTER_MODE = new IntConfigEntry("compatibility.filter.mode", -1); 
	
	
	public static final ListConfigEntry PRINTMANAGER_CSS_INCLUDES = new ListConfigEntry("PRINTMANAGER.CSS.INCLUDES", new String[] {""});
	public static final ListConfigEntry PRINTMANAGER_FONTS_INCLUDES = new ListConfigEntry("PRINTMANAGER_FONTS_INCLUDES", new String[] {""});
	
	public static final StringConfigEntry PRINTMANAGER_DOC_OVERFLOW_MESSAGE = new StringConfigEntry("PRINTMANAGER_DOC_OVERFLOW_MESSAGE", "Maximale Dokumentenanzahl erreicht");
	
	
	public static final BooleanConfigEntry PRINTMANAGER_HANDLE_USER_GENERATED_CONTENT = new BooleanConfigEntry("PRINTMANAGER_HANDLE_USER_GENERATED_CONTENT", false);
	
	
	public static final StringConfigEntry PRINT_PROTOCOL = new StringConfigEntry("PRINT_PROTOCOL", "http");
	public static final StringConfigEntry PRINT_SERVER = new StringConfigEntry("PRINT_BASEPATH", null);
	public static final StringConfigEntry PRINT_PORT = new StringConfigEntry("PRINT_PORT", null);
	public static final IntConfigEntry PRINTMANAGER_MAX_TITLE_LENGTH = new IntConfigEntry("PRINTMANAGER_MAX_TITLE_LENGTH", 100);
	
	
	/**
	 * An absolute Windows drive path as the default. It has to be set for other machines.
	 */
	public static final StringConfigEntry ASPOSE_WORDS_LICENSE = new StringConfigEntry("ASPOSE_WORDS_LICENSE", "E:/apps/aspose/Aspose.Words.lic");
	/**
	 * The replace text and the divider both default to "von".
	 */
	public static final StringConfigEntry ASPOSE_WORDS_PAGE_TEXT_TO_REPLACE = new StringConfigEntry("ASPOSE_WORDS_PAGE_TEXT_TO_REPLACE", "von");
	public static final StringConfigEntry ASPOSE_WORDS_PAGE_DIVIDER = new StringConfigEntry("ASPOSE_WORDS_PAGE_DIVIDER", "von");
	public static final StringConfigEntry PRINTMANAGER_PANDOC_PATH = new StringConfigEntry("PRINTMANAGER_PANDOC_PATH", "E:\\apps\\pandoc\\pandoc.exe");
	
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_TITLE = new StringConfigEntry("TREEACCESS_SOLR_FIELD_TITLE", "title");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_ALIAS = new StringConfigEntry("TREEACCESS_SOLR_FIELD_ALIAS", "alias");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_ALIASCHAIN = new StringConfigEntry("TREEACCESS_SOLR_FIELD_ALIASCHAIN", "aliasChain");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_ALIASCHAINSTRING = new StringConfigEntry("TREEACCESS_SOLR_FIELD_ALIASCHAINSTRING", "aliasChainString");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_PARENTALIASCHAIN = new StringConfigEntry("TREEACCESS_SOLR_FIELD_PARENTALIASCHAIN", "parentAliasChain");
	/**
	 * The tree source field default "src" matches FTS_UID_FIELD.
	 */
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_SRC = new StringConfigEntry("TREEACCESS_SOLR_FIELD_SRC", "src");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_ANCHOR = new StringConfigEntry("TREEACCESS_SOLR_FIELD_ANCHOR", "anchor");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_CODE = new StringConfigEntry("TREEACCESS_SOLR_FIELD_CODE", "code");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_DOCCOUNTER = new StringConfigEntry("TREEACCESS_SOLR_FIELD_DOCCOUNTER", "docCounter");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_ITEMCOUNTER = new StringConfigEntry("TREEACCESS_SOLR_FIELD_ITEMCOUNTER", "itemCounter");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_LEVELX = new StringConfigEntry("TREEACCESS_SOLR_FIELD_LEVELX", "level");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_DEMO = new StringConfigEntry("TREEACCESS_SOLR_FIELD_DEMO","demo");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_SEOURL = new StringConfigEntry("TREEACCESS_SOLR_FIELD_SEOURL","seourl");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_IMGO = new StringConfigEntry("TREEACCESS_SOLR_FIELD_IMGO","imgo");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_IMGC = new StringConfigEntry("TREEACCESS_SOLR_FIELD_IMGC","imgc");
	public static final BooleanConfigEntry TREEACCESS_MULTIDOCSPERITEM = new BooleanConfigEntry("TREEACCESS_MULTIDOCSPERITEM", true);
	public static final BooleanConfigEntry TREEACCESS_SKIPEMPTYNODES = new BooleanConfigEntry("TREEACCESS_SKIPEMPTYNODES", false);
	public static final BooleanConfigEntry TREEACCESS_SKIPSUBENTRIESONDOCLEVEL = new BooleanConfigEntry("TREEACCESS_SKIPSUBENTRIESONDOCLEVEL", false);
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_TYPE = new StringConfigEntry("TREEACCESS_SOLR_FIELD_TYPE", "type");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_CARGO = new StringConfigEntry("TREEACCESS_SOLR_FIELD_CARGO", "cargo");
	public static final StringConfigEntry TREEACCESS_SOLR_FIELD_HASCHILDREN = new StringConfigEntry("TREEACCESS_SOLR_FIELD_HASCHILDREN", "hasChildren");
	public static final BooleanConfigEntry TREEACCESS_USE_HASCHILDREN = new BooleanConfigEntry("TREEACCESS_USE_HASCHILDREN", false);
	public static final BooleanConfigEntry TREEACCESS_USE_TOTAL_CHILD_COUNT = new BooleanConfigEntry("TREEACCESS_USE_TOTAL_CHILD_COUNT", false);
	public static final BooleanConfigEntry TREEACCESS_USE_FACET_FOR_CHILDRENRESOLVING = new BooleanConfigEntry("TREEACCESS_USE_FACET_FOR_CHILDRENRESOLVING", true);
	public static final StringMapConfigEntry TREEACCESS_SPECIAL_TYPES = new StringMapConfigEntry("TREEACCESS_SPECIAL_TYPES", new HashMap<String, String>());
	
	/**
	 * A date pattern with four-digit year, then month and day, joined by hyphens.
	 */
	public static final StringConfigEntry TREE_DATE_FORMAT = new StringConfigEntry("TREE_DATE_FORMAT", "yyyy-MM-dd");
	
	/**
	 * The default is taken from TreeAccessImpl.class.getName(), the binary name, so it tracks
	 * renames of that class. A configured value must use the same name form.
	 */
	public static final StringConfigEntry CACHE_TREEACCESS_ACTUAL_CLASSNAME = new StringConfigEntry("CACHE_TREEACCESS_ACTUAL_CLASSNAME", TreeAccessImpl.class.getName());
	
	public static final ListConfigEntry ENHANCER_EXTENSION_ALIAS_CONFIGURATION = new ListConfigEntry("ENHANCER_EXTENSION_ALIAS_CONFIGURATION", new String[] {});
	public static final StringMapConfigEntry ENHANCER_EXTENSION_ALIAS_CONFIGURATION_MAP = new StringMapConfigEntry("ENHANCER_EXTENSION_ALIAS_CONFIGURATION_MAP", new HashMap<String, String>());
	
	public static final StringConfigEntry TEMPLATE_HANDLER_TEMPLATE_PATH = new StringConfigEntry("TEMPLATE_HANDLER_TEMPLATE_PATH",
			"%APPDIR%" + File.separator + "resources" + File.separator + "templates" + File.separator + "tree" + File.separator + "entry_default.htm");
	public static final StringConfigEntry TEMPLATE_HANDLER_CURRENTNODE_CLASS = new StringConfigEntry("TEMPLATE_HANDLER_CURRENTNODE_CLASS", "active");
	public static final StringConfigEntry TEMPLATE_HANDLER_EXPANDED_CLASS = new StringConfigEntry("TEMPLATE_HANDLER_EXPANDED_CLASS", "expanded");
	public static final StringConfigEntry TEMPLATE_HANDLER_LEVEL_CLASS_PREFIX = new StringConfigEntry("TEMPLATE_HANDLER_LEVEL_CLASS_PREFIX", "level");
	
	
	public static final ListConfigEntry PRINTMANAGER_TEMPLATE_PROPERTY_REPLACEMENTS = new ListConfigEntry("PRINTMANAGER_TEMPLATE_PROPERTY_REPLACEMENTS", new String[] {});
	public static final ListConfigEntry NODEACTIONCONTROLLER_TYPES_TO_HANDLE = new ListConfigEntry("NODEACTIONCONTROLLER_TYPES_TO_HANDLE", new String[] {});
	public static final ListConfigEntry NODEACTIONCONTROLLER_TYPE_ACTIONS = new ListConfigEntry("NODEACTIONCONTROLLER_TYPE_ACTIONS", new String[] {});
	/**
	 * The default level is 0.
	 */
	public static final IntConfigEntry NODEACTIONCONTROLLER_MAX_LEVEL = new IntConfigEntry("NODEACTIONCONTROLLER_MAX_LEVEL", 0);
	public static final StringConfigEntry TEMPLATE_HANDLER_TEMPLATE_ENCODING = new StringConfigEntry("TEMPLATE_HANDLER_TEMPLATE_ENCODING", "UTF-8");
	
	public static final StringConfigEntry EDITCONTROLLER_COMMONFILES_ALIAS = new StringConfigEntry("EDITCONTROLLER_COMMONFILES_ALIAS", "VDBW_root_commonfiles");
	public static final IntConfigEntry EDITCONTROLLER_CHUNK_SIZE = new IntConfigEntry("EDITCONTROLLER_CHUNK_SIZE", 100);

	
	public static final StringConfigEntry HISTORY_METAFIELDNAME = new StringConfigEntry("HISTORY_METAFIELDNAME", "src");
	
	public static final StringConfigEntry PERSONALIZED_NODES = new StringConfigEntry("PERSONALIZED_NODES", "");
	
	
	public static final BooleanConfigEntry EDIT_HAS_TITLECHAIN = new BooleanConfigEntry("EDIT_HAS_TITLECHAIN", false);
	public static final BooleanConfigEntry EDIT_USE_TITLECHAIN_AS_LABEL = new BooleanConfigEntry("EDIT_USE_TITLECHAIN_AS_LABEL", false);
	public static final BooleanConfigEntry EDIT_HAS_ID = new BooleanConfigEntry("EDIT_HAS_ID", false);
	
	
	public static final BooleanConfigEntry ALLOW_MD5_LOGIN = new BooleanConfigEntry("ALLOW_MD5_LOGIN", false);
	

	public static final IntConfigEntry MARGINAL_SHIFT_INTERVAL = new IntConfigEntry("MARGINAL_SHIFT_INTERVAL", 5);
	public static final IntConfigEntry STORAGE_CLEAN_INTERVAL = new IntConfigEntry("STORAGE_CLEAN_INTERVAL", 2);
	public static final IntConfigEntry STORAGE_EXPIRE_THRESHOLD = new IntConfigEntry("STORAGE_EXPIRE_THRESHOLD", 5);
	
	
	public static final StringConfigEntry DOCTABCONTROLLER_TREEBACKINGBEANNAME = new StringConfigEntry("DOCTABCONTROLLER_TREEBACKINGBEANNAME", "");
	
	
	public static final BooleanConfigEntry SET_DEFAULT_BASIC_ENHANCER = new BooleanConfigEntry("SET_DEFAULT_BASIC_ENHANCER", true);
	
	
	public static final BooleanConfigEntry SOLR_CLOUD_ACTIVE = new BooleanConfigEntry("SOLR_CLOUD_ACTIVE", false);
	public static final StringConfigEntry SOLR_CLOUD_ZOOKEEPER = new StringConfigEntry("SOLR_CLOUD_ZOOKEEPER", "");
	
	//Core URL per core
	public static final StringConfigEntry SOLR_URL_CDP = new StringConfigEntry("SOLR_URL_CDP", null);
	public static final StringConfigEntry SOLR_URL_DDB = new StringConfigEntry("SOLR_URL_DDB", null);
	public static final StringConfigEntry SOLR_URL_FTS = new StringConfigEntry("SOLR_URL_FTS", null);
	public static final StringConfigEntry SOLR_URL_PRODUCT = new StringConfigEntry("SOLR_URL_PRODUCT",null);
	
	
	/**
	 * Field AUTH_PARAMS is looked up under the key "AUTH_ID"; the default lists three parameter
	 * names.
	 */
	public static final ListConfigEntry AUTH_PARAMS = new ListConfigEntry("AUTH_ID", new String[] {"username","password","authId"});
	
	/**
	 * The ".." climbs out of the application directory relative to %APPDIR%.
	 */
	public static final StringConfigEntry RSS_LINK_FILE = new StringConfigEntry("RSS_LINK_FILE", "%APPDIR%/../static/rss/rssdocs.txt");
	
	public static final BooleanConfigEntry USE_USEROBJECT_FILTERQUERY = new BooleanConfigEntry("USE_USEROBJECT_FILTERQUERY", false);
	
	public static final StringConfigEntry DDB_BINARY_FIELD = new StringConfigEntry("DDB_BINARY_FIELD","binary");
	public static final ListConfigEntry DDB_SHARDS = new ListConfigEntry("DDB_SHARDS", new String[] {});
	
	public static final BooleanConfigEntry DDB_FETCH_WORDPRESS_DATA = new BooleanConfigEntry("DDB_FETCH_WORDPRESS_DATA",false);
	
	
	public static final StringConfigEntry NOTES_FIELD_ID = new StringConfigEntry("NOTES_FIELD_ID","id");
	public static final StringConfigEntry NOTES_FIELD_TITLE = new StringConfigEntry("NOTES_FIELD_TITLE","title");
	public static final StringConfigEntry NOTES_FIELD_ALIAS = new StringConfigEntry("NOTES_FIELD_ALIAS","alias");
	public static final StringConfigEntry NOTES_FIELD_ANCHOR = new StringConfigEntry("NOTES_FIELD_ANCHOR","anchor");
	public static final StringConfigEntry NOTES_FIELD_AUTHOR = new StringConfigEntry("NOTES_FIELD_AUTHOR","author");
	public static final StringConfigEntry NOTES_FIELD_DOCID = new StringConfigEntry("NOTES_FIELD_DOCID","docId");
	public static final StringConfigEntry NOTES_FIELD_CONTENT = new StringConfigEntry("NOTES_FIELD_CONTENT","content");
	public static final StringConfigEntry NOTES_FIELD_TEXT = new StringConfigEntry("NOTES_FIELD_TEXT","text");
	public static final StringConfigEntry NOTES_FIELD_DATE = new StringConfigEntry("NOTES_FIELD_DATE","saveDate");
	public static final StringConfigEntry NOTES_FIELD_MODIFY_DATE = new StringConfigEntry("NOTES_FIELD_MODIFY_DATE","modify_date");
	public static final ListConfigEntry NOTES_CUSTOM_FIELDS = new ListConfigEntry("NOTES_CUSTOM_FIELDS",new String[] {});
	public static final StringConfigEntry NOTES_FIELD_CATEGORY = new StringConfigEntry("NOTES_FIELD_CATEGORY","category");
	public static final StringConfigEntry NOTES_FIELD_TYPE = new StringConfigEntry("NOTES_FIELD_TYPE","type");
	public static final StringConfigEntry NOTES_FIELD_PRODUCTIDENT = new StringConfigEntry("NOTES_FIELD_PRODUCTIDENT","productIdent");
	public static final StringConfigEntry NOTES_FIELD_USERID = new StringConfigEntry("NOTES_FIELD_USERID", "userid");
	/**
	 * Field names in the default list match several NOTES_FIELD defaults above, including
	 * saveDate, id, docId and title.
	 */
	public static final ListConfigEntry NOTES_FIELD_LIST = new ListConfigEntry("NOTES_FIELDS", new String [] {"saveDate","id","docId","title","author","alias","search"});

	
	public static final ListConfigEntry PERSISTENTRENDERCONTROLLER_KEYSTOKEEP = new ListConfigEntry("PERSISTENTRENDERCONTROLLER_KEYSTOKEEP", new String[] { });
	
	public static final IntConfigEntry CACHE_MANAGER_MAX_ENTRIES_PER_USER = new IntConfigEntry("CACHE_MANAGER_MAX_ENTRIES_PER_USER", 100);
	public static final BooleanConfigEntry CACHE_MANAGER_CLEARANCE_MODE = new BooleanConfigEntry("CACHE_MANAGER_CLEARANCE_MODE", true);
	public static final IntConfigEntry CACHE_MANAGER_CLEARANCE_INTERVAL_HOURS = new IntConfigEntry("CACHE_MANAGER_CLEARANCE_INTERVAL_HOURS", 24);
	public static final StringConfigEntry CACHE_MANAGER_CACHE_FILE = new StringConfigEntry("CACHE_MANAGER_CACHE_FILE", "");
	public static final BooleanConfigEntry CACHE_MANAGER_IS_CACHE_DISABLED = new BooleanConfigEntry("CACHE_MANAGER_IS_CACHE_DISABLED", false);
	
	public static final ListConfigEntry CACHE_TREE_NOT_CACHED_ALIASES = new ListConfigEntry("CACHE_TREE_NOT_CACHED_ALIASES", new String[] { });

	public static final BooleanConfigEntry CACHE_TREE_IS_REQUEST_SCOPED = new BooleanConfigEntry("CACHE_TREE_IS_REQUEST_SCOPED", false);
	
	
	/**
	 * Default query "*:*" matches all documents, and the filter query below narrows them.
	 */
	public static final StringConfigEntry UPTODATEDOCS_QUERY = new StringConfigEntry("UPTODATEDOCS_QUERY", "*:*"); 
	public static final StringConfigEntry UPTODATEDOCS_FILTER_QUERY = new StringConfigEntry("UPTODATEDOCS_FILTER_QUERY", "");
	/**
	 * A single sort clause, oldest first.
	 */
	public static final ListConfigEntry UPTODATEDOCS_SORT = new ListConfigEntry("UPTODATEDOCS_SORT", new String[] { "date asc"});
	public static final IntConfigEntry UPTODATEDOCS_HIT_NUMBER = new IntConfigEntry("UPTODATEDOCS_HIT_NUMBER", 5);
	public static final ListConfigEntry UPTODATEDOCS_HIT_FIELDS = new ListConfigEntry("UPTODATEDOCS_HIT_FIELDS", new String[] {"src","title","type","aliasChain"});
	public static final StringConfigEntry UPTODATEDOCS_SEARCHCONTROLLER_NAME = new StringConfigEntry("UPTODATEDOCS_SEARCHCONTROLLER_NAME", "emptyFTSSearchController");
	public static final StringConfigEntry UPTODATEDOCS_GROUP_FIELD = new StringConfigEntry("UPTODATEDOCS_GROUP_FIELD", null);
	
	//Miliseconds
	public static final IntConfigEntry THREAD_TIMEOUT = new IntConfigEntry("THREAD_TIMEOUT", 5000);
	/**
	 * The default is computed once, when this class loads, from the processor count the JVM
	 * reports at that moment. On a machine reporting 8 processors it is 8. It does not follow
	 * later changes to the available processors.
	 */
	public static final IntConfigEntry THREAD_POOL_SIZE = new IntConfigEntry("INDIVIDUAL_POOL_SIZE", Runtime.getRuntime().availableProcessors());
	public static final IntConfigEntry RESOURCE_THREAD_LOAD_FACTOR = new IntConfigEntry("RESOURCE_THREAD_LOAD_FACTOR", 9);
	public static final ListConfigEntry VALID_FILE_EXT_LIST = new ListConfigEntry("VALID_FILE_EXTENSION", new String[] { "txt", "pdf", "doc", "docx", "xls", "xlt", "xlsx", "xltx", "ppt", "pptx", "pub" });
	/**
	 * Size given as text with a unit suffix, "30MB", not a number, so readers must parse the
	 * suffix.
	 */
	public static final StringConfigEntry VALID_FILE_SIZE = new StringConfigEntry("VALID_FILE_SIZE", "30MB");
	
	//In the select options, how often each line gets indented and how much.
	public static final IntConfigEntry SELECTOPTIONS_INDENT_STARTLEVEL = new IntConfigEntry("SELECTOPTIONS_INDENT_STARTLEVEL", 2);
	public static final IntConfigEntry SELECTOPTIONS_INDENT_MULTIPLIER = new IntConfigEntry("SELECTOPTIONS_INDENT_MULTIPLIER", 2);
	/**
	 * The HTML entity for a non-breaking space. It is repeated per indent step, so the output must
	 * not be escaped again.
	 */
	public static final StringConfigEntry SELECTOPTIONS_INDENT_CHARS = new StringConfigEntry("SELECTOPTIONS_INDENT_CHARS", "&nbsp;");
	
	//For entries added in the core edit controller, the src will get this prefix. Can be a path or a name collision prevention mechanism. Null does nothing.
	public static final StringConfigEntry FTS_MOVE_REQUIRED_SRC_PREFIX = new StringConfigEntry("FTS_MOVE_REQUIRED_SRC_PREFIX",null);
	
	
	public static final BooleanConfigEntry CORE_EDIT_CONTROLLER_TRACK_UPDATED = new BooleanConfigEntry("CORE_EDIT_CONTROLLER_TRACK_UPDATED", false);
	public static final StringConfigEntry CORE_EDIT_CONTROLLER_UPDATED_FIELD = new StringConfigEntry("CORE_EDIT_CONTROLLER_UPDATED_FIELD", "updated");
	
	
	public static final StringConfigEntry EDIT_REDIRECT_BASE_URL = new StringConfigEntry("EDIT_REDIRECT_BASE_URL", "/xhtml/hitlist.jsf");
	public static final StringConfigEntry DELETE_REDIRECT_BASE_URL = new StringConfigEntry("DELETE_REDIRECT_BASE_URL", "");
	
	
	public static final BooleanConfigEntry SHOW_VERSION_NUMBER = new BooleanConfigEntry("SHOW_VERSION_NUMBER", false);
	/**
	 * Sort clause with a field and a direction, newest first.
	 */
	public static final ListConfigEntry DOCUMENT_VERSION_SORT = new ListConfigEntry("DOCUMENT_VERSION_SORT", new String[] {"date desc"});
	public static final StringConfigEntry DOCUMENT_VERSION_TITLE_FIELD = new StringConfigEntry("DOCUMENT_VERSION_TITLE_FIELD", "versiontitle");
	public static final StringConfigEntry DOCUMENT_VERSION_TYPE_TITLE_FIELD = new StringConfigEntry("DOCUMENT_VERSION_TYPE_TITLE_FIELD", null);
	public static final StringConfigEntry DOCUMENT_VERSION_TEXT_CURRENT = new StringConfigEntry("DOCUMENT_VERSION_TEXT_CURRENT", null);
	public static final StringMapConfigEntry DOCUMENT_VERSION_DIFF_REPLACE_REGEX_MAP = new StringMapConfigEntry("DOCUMENT_VERSION_DIFF_REPLACE_REGEX_MAP", new HashMap<String, String>());
	/**
	 * German category labels, shared in part with TITLE_BAR_SHOW_CATEGORIES.
	 */
	public static final ListConfigEntry DOCUMENT_VERSION_VALID_CATEGORIES = new ListConfigEntry("DOCUMENT_VERSION_VALID_CATEGORIES", new String[] { "Vorschrift", "Entscheidung", "Kommentar", "Verkündigungsblatt","Zeitschrift"});
	public static final ListConfigEntry DOCUMENT_VERSION_INVALID_CATEGORIES = new ListConfigEntry("DOCUMENT_VERSION_INVALID_CATEGORIES", new String[] {});
	public static final StringConfigEntry DOCUMENT_VERSION_TYPE_FIELD = new StringConfigEntry("DOCUMENT_VERSION_TYPE_FIELD", "");
	
	
	public static final StringConfigEntry SOLR_SEO_SEOURL_FIELD = new StringConfigEntry("SOLR_SEO_SEOURL_FIELD", "seo");
	public static final BooleanConfigEntry SEOFILTER_FORWARD_URI = new BooleanConfigEntry("SEOFILTER_FORWARD_URI", false);
	
	/**
	 * A long default. The suffix l marks a long literal, and 15l equals 15.
	 */
	public static final LongConfigEntry THREAD_DOWNLOAD_TIMEOUT = new LongConfigEntry("THREAD_DOWNLOAD_TIMEOUT", 15l);
	
	public static final StringConfigEntry DOCUMENT_ENCODING = new StringConfigEntry("DOCUMENT_ENCODING", "UTF-8");
	
	
	public static final StringConfigEntry AUTHORISATION_GROUP = new StringConfigEntry("FTS_AUTHORISATION_GROUP","authorisation_group");
	
	//The used field to determine filter queries
	public static final StringConfigEntry FTS_FILTER_QUERY_FIELD = new StringConfigEntry("FTS_FILTER_QUERY_FIELD", "src");
	
	//Which fields from FTS should be returned for queries
	public static final ListConfigEntry FTS_FIELD_LIST = new ListConfigEntry("FTS_FIELD_LIST",new String[] {"id","src","title"});
	
	public static final ListConfigEntry DIRECTORY_WHITE_LIST = new ListConfigEntry("DIRECTORY_WHITE_LIST", new String[] {});
	
	public static final BooleanConfigEntry NOTES_USING_USER_ID = new BooleanConfigEntry("NOTES_USE_USER_ID", false);
	
	
	public static final BooleanConfigEntry IS_FTS_ENTRY_REQUIRED = new BooleanConfigEntry("IS_FTS_ENTRY_REQUIRED", false);
	
	
	public static final ListConfigEntry CLASS_IDENTIFIER = new ListConfigEntry("CLASS_IDENTIFIER", new String []{"documentDisplay"});
	
	public static final ListConfigEntry LOS_CLASS_IDENTIFIER = new ListConfigEntry("LOS_CLASS_IDENTIFIER", new String []{"loadonscroll"});
	
	public static final StringConfigEntry APP_NAME = new StringConfigEntry("APP_NAME","CHANGE ME");
	
	
	//Mappings for Virtual Hosts, specifies app names corresponding to a certain host
	public static final ListConfigEntry VHOSTS_MAPPING = new ListConfigEntry("vhosts.mapping",new String [] {""});
	
	public static final StringConfigEntry HASH_ALGORIHM = new StringConfigEntry("HASH_ALGORIHM","md5");
	
	
	public static final StringConfigEntry APP_START_PAGE = new StringConfigEntry("APP_START_PAGE", "index.jsf");
	
	
	/**
	 * Whole seconds, as the key name says, so the default 4 means four seconds.
	 */
	public static final IntConfigEntry SOLR_TIMEOUT_SECONDS = new IntConfigEntry("SOLR_TIMEOUT_SECONDS", 4);
	
	
	public static final ListConfigEntry STAT_LOG_FACET_PARAMS = new ListConfigEntry("STAT_LOG_FACET_PARAMS", new String [] {});
	public static final StringConfigEntry STAT_LOG_FACET_SPLIT_REGEX = new StringConfigEntry("STAT_LOG_FACET_SPLIT_REGEX", null);
	public static final StringConfigEntry STAT_LOG_FACET_FIELD_NAME = new StringConfigEntry ("STAT_LOG_FACET_FIELD_NAME", null);
	public static final StringConfigEntry STAT_LOG_FACET_VALUE_PREFIX_CUT = new StringConfigEntry ("STAT_LOG_FACET_VALUE_PREFIX_CUT", null);
	public static final ListConfigEntry STAT_LOG_FIELD_PARAMS = new ListConfigEntry("STAT_LOG_FIELD_PARAMS", new String [] {});
	public static final StringConfigEntry STAT_LOG_FIELD_NAME = new StringConfigEntry ("STAT_LOG_FIELD_NAME", null);
	public static final StringConfigEntry STAT_LOG_FIELD_NAME_PREFIX_CUT = new StringConfigEntry ("STAT_LOG_FIELD_NAME_PREFIX_CUT", null);
	
	//Piwik site id
	public static final StringConfigEntry PIWIK_ID = new StringConfigEntry("piwik.id", null);
	
	
	public static final BooleanConfigEntry SHOW_FOOT_NOTES = new BooleanConfigEntry("SHOW_FOOT_NOTES", false);
	

	public static final StringConfigEntry CAS_SERVER_LOGIN_URL = new StringConfigEntry("CAS_SERVER_LOGIN_URL", null);
	
	public static final ListConfigEntry AUTH_TRIGGER_PARAMS = new ListConfigEntry("AUTH_TRIGGER_PARAMS", new String[] {"ticket"});
	
	
	public static final StringConfigEntry PAGE_START_FIELD = new StringConfigEntry("PAGE_START_FIELD", "seite_start");
	public static final StringConfigEntry PAGE_END_FIELD = new StringConfigEntry("PAGE_END_FIELD", "seite_end");
	
	public static final StringConfigEntry SEARCH_EXTENDED_PAGE_FIELD_NAME = new StringConfigEntry("SEARCH_EXTENDED_PAGE_FIELD_NAME","ext__heft_seite");
	
	//Technically, a regular expression that needs to be found in an id in order to qualify to be an "authorisation group"
	//An example for this could be ".*__.*"
	public static final StringConfigEntry ID_GROUP_REGEX = new StringConfigEntry("ID_GROUP_REGEX", ".*__.*");
	
	/**
	 * The row cap default is 5000.
	 */
	public static final IntConfigEntry MAX_ROWS = new IntConfigEntry("MAX_ROWS", 5000);
	
	/**
	 * Category labels compared as plain strings.
	 */
	public static final ListConfigEntry TITLE_BAR_SHOW_CATEGORIES = new ListConfigEntry("TITLE_BAR_SHOW_CATEGORIES", new String[] { "Vorschrift", "Entscheidung", "Rechtsprechung"});
	
	public static final BooleanConfigEntry USE_FULL_TREE_IMPL = new BooleanConfigEntry("USE_FULL_TREE_IMPL", false);
	
	public static final StringConfigEntry PDFPRINT_HEADER_TEMPLATE_PATH = new StringConfigEntry("pdfprint.header.template.path", "");
	public static final StringConfigEntry PDFPRINT_FOOTER_TEMPLATE_PATH = new StringConfigEntry("pdfprint.footer.template.path", "");
	public static final BooleanConfigEntry PDFPRINT_DELETE_TEMP_FILES = new BooleanConfigEntry("PDFPRINT_DELETE_TEMP_FILES", true);
	
	public static final StringConfigEntry HTML2PDF_WKHTMLTOPDF_PATH = new StringConfigEntry("html2pdf.wkhtmltopdf.path", "%APPDIR%\\resources\\wkhtmltopdf\\bin\\wkhtmltopdf.exe");
	public static final ListConfigEntry HTML2PDF_WKHTMLTOPDF_ADDITIONAL_PARAMS = new ListConfigEntry("html2pdf.wkhtmltopdf.additional.params", new String[] {});
	public static final BooleanConfigEntry HTML2PDF_WKHTMLTOPDF_TRACKNG_MODE_COOKIE = new BooleanConfigEntry("html2pdf.wkhtmltopdf.trackingmode.cookie", false);
	
	/**
	 * Day, month and four-digit year separated by dots.
	 */
	public static final StringConfigEntry DATE_DISPLAY_FORMAT = new StringConfigEntry("date.format", "dd.MM.yyyy");

	public static final StringConfigEntry FTS_SOLR_CORE = new StringConfigEntry("FTS_SOLR_CORE", "fts");
	public static final StringConfigEntry NOTES_SOLR_CORE = new StringConfigEntry("NOTES_SOLR_CORE", "notes");
	public static final StringConfigEntry COMPONENT_SOLR_CORE = new StringConfigEntry("COMPONENT_SOLR_CORE", "component");
	
	
	/**
	 * Long literals with lowercase l. LIST_LIMIT and LIST_DISPLAY_LIMIT default to the same value,
	 * 100.
	 */
	public static final LongConfigEntry LIST_LIMIT = new LongConfigEntry("LIST_LIMIT", 100l);
	public static final LongConfigEntry LIST_DISPLAY_LIMIT = new LongConfigEntry("LIST_DISPLAY_LIMIT", 100l);
	public static final BooleanConfigEntry LIST_SHOW_ALL = new BooleanConfigEntry("LIST_SHOW_ALL", false);
	public static final StringConfigEntry LIST_DISPLAY_FIELD = new StringConfigEntry("LIST_DISPLAY_FIELD", "title");
	public static final StringConfigEntry LIST_ITEM_TYPE = new StringConfigEntry("LIST_ITEM_TYPE", "DOCUMENT");
	public static final StringConfigEntry LIST_RESULT_KEY = new StringConfigEntry("LIST_RESULT_KEY", null);
	public static final ListConfigEntry LIST_ITEM_SCHEMA = new ListConfigEntry("LIST_ITEM_SCHEMA", new String[] {});
	public static final StringConfigEntry LIST_ITEM_ACCESS_TYPE = new StringConfigEntry("LIST_ITEM_ACCESS_TYPE", "COMPONENT_CORE");
	public static final BooleanConfigEntry LIST_REVERSE_ORDER = new BooleanConfigEntry("LIST_REVERSE_ORDER", false);
	
	
	public static final StringConfigEntry AUTH_REMOTE_STORAGE_ADDRESS = new StringConfigEntry("AUTH_REMOTE_STORAGE_ADDRESS", "");
	public static final BooleanConfigEntry USE_PARENT_AS_ROOT = new BooleanConfigEntry("USE_PARENT_AS_ROOT", false);
	
	public static final BooleanConfigEntry USE_META_FOR_SCAFFOLD = new BooleanConfigEntry("USE_META_FOR_SCAFFOLD", false);

	public static final IntConfigEntry EDIT_START_LEVEL = new IntConfigEntry("EDIT_START_LEVEL", 2);
	public static final StringConfigEntry EDIT_DELETE_OUTCOME = new StringConfigEntry("EDIT_DELETE_OUTCOME", "hitlist");
	public static final BooleanConfigEntry VALIDATE_PDF_PAGE = new BooleanConfigEntry("VALIDATE_PDF_PAGE", true);
	
	public static final ListConfigEntry LOADONSCROLL_ALIASEXCLUDE = new ListConfigEntry("LOADONSCROLL_ALIASEXCLUDE", new String[] {});
	
	public static final StringMapConfigEntry PARAM_DATA_MAPPING = new StringMapConfigEntry("PARAM_DATA_MAPPING", new HashMap<String,String>());
	
	public static final StringConfigEntry REST_CALL_URL = new StringConfigEntry("REST_CALL_URL", null);
	
	public static final StringConfigEntry BASE_CALL_URL = new StringConfigEntry("BASE_CALL_URL", null);
	
	public static final StringConfigEntry ONLINE_UPDATE_VERSION_URL = new StringConfigEntry("ONLINE_UPDATE_VERSION_URL", null);
	public static final StringConfigEntry ONLINE_UPDATE_BASEURL = new StringConfigEntry("ONLINE_UPDATE_BASEURL", "");
	public static final StringConfigEntry ONLINE_UPDATE_CHECK_URL = new StringConfigEntry("ONLINE_UPDATE_CHECK_URL", null);
	public static final StringConfigEntry ONLINE_UPDATE_DOWNLOAD_URL = new StringConfigEntry("ONLINE_UPDATE_DOWNLOAD_URL", null);
	public static final StringConfigEntry ONLINE_UPDATE_ONLINE_DIALOG_URL = new StringConfigEntry("ONLINE_UPDATE_ONLINE_DIALOG_URL", null);
	public static final StringConfigEntry ONLINE_UPDATE_APP_DIALOG_URL = new StringConfigEntry("ONLINE_UPDATE_APP_DIALOG_URL", null);
	public static final StringConfigEntry ONLINE_UPDATE_PROXY_CONFIG = new StringConfigEntry("ONLINE_UPDATE_PROXY_CONFIG", null);
	public static final StringConfigEntry ONLINE_UPDATE_PATCH_PATH = new StringConfigEntry("ONLINE_UPDATE_PATCH_PATH", null);
	public static final StringConfigEntry ONLINE_UPDATE_PATCH_NAME = new StringConfigEntry("ONLINE_UPDATE_PATCH_NAME", null);
	public static final StringConfigEntry ONLINE_UPDATE_TARGET_FOLDER = new StringConfigEntry("ONLINE_UPDATE_TARGET_FOLDER", null);
	public static final StringConfigEntry ONLINE_UPDATE_PATCH_BATCH = new StringConfigEntry("ONLINE_UPDATE_PATCH_BATCH", null);
	public static final StringConfigEntry ONLINE_UPDATE_VERSION = new StringConfigEntry("ONLINE_UPDATE_VERSION", null);
	public static final StringConfigEntry ONLINE_UPDATE_VERSION_FILE = new StringConfigEntry("ONLINE_UPDATE_VERSION_FILE","%APPDIR%\\..\\version");
	public static final StringConfigEntry ONLINE_UPDATE_PROXY_URL = new StringConfigEntry("ONLINE_UPDATE_PROXY_URL","http://www.google.com/");
	public static final IntConfigEntry ONLINE_UPDATE_MAX_VERSION_INCREMENT_TO_CHECK = new IntConfigEntry("ONLINE_UPDATE_MAX_VERSION_INCREMENT_TO_CHECK",10);
	public static final IntConfigEntry ONLINE_UPDATE_INTERVAL = new IntConfigEntry("ONLINE_UPDATE_INTERVAL",9);
	/**
	 * Long literal, 120000l; a long entry takes a long default.
	 */
	public static final LongConfigEntry ONLINE_UPDATE_ALIVE_CHECK_INTERVAL = new LongConfigEntry("ONLINE_UPDATE_ALIVE_CHECK_INTERVAL",120000l);
	public static final BooleanConfigEntry ONLINE_UPDATE_CHECK_PROXY_ENABLE = new BooleanConfigEntry("ONLINE_UPDATE_CHECK_PROXY_ENABLE",true);
	
	
	public static final ListConfigEntry PORTLET_CONTAINER_LIST = new ListConfigEntry("PORTLET_CONTAINER_LIST", new String[] {});
	public static final ListConfigEntry PORTLET_ID_LIST = new ListConfigEntry("PORTLET_ID_LIST", new String[] {});
	public static final StringConfigEntry PORTLET_ACCESS_CLASS = new StringConfigEntry("PORTLET_ACCESS_CLASS", null);
	public static final StringMapConfigEntry PORTLET_ATTRIBUTE_MAP = new StringMapConfigEntry("PORTLET_ATTRIBUTE_MAP", new HashMap<>());
	public static final StringConfigEntry PORTLET_PERSISTENCE_FIELD = new StringConfigEntry("PORTLET_PERSISTENCE_FIELD", "portlets");
	public static final StringConfigEntry PORTLET_PERSISTENCE_APP_FIELD = new StringConfigEntry("PORTLET_PERSISTENCE_APP_FIELD", "app_id");
	public static final BooleanConfigEntry PORTLET_MISC_SHOW_REAL_SIZE = new BooleanConfigEntry("PORTLET_MISC_SHOW_REAL_SIZE", true);
	
	/**
	 * Same negative-clause form: "-level1:*" alone would match nothing, so "*:*" supplies all
	 * documents and the clause removes those having any level1 value.
	 */
	public static final StringConfigEntry ROOT_SOURCE_PROVIDER_FQ = new StringConfigEntry("ROOT_SOURCE_PROVIDER_FQ", "(-level1:* AND *:*)");
	public static final StringConfigEntry ROOT_SOURCE_PROVIDER_SORT = new StringConfigEntry("ROOT_SOURCE_PROVIDER_SORT", "act_root asc");
	/**
	 * Solr query matching roots. The first clause takes documents whose parentAliasChain is an
	 * empty string. The second takes documents with no parentAliasChain at all, and a purely
	 * negative clause needs "AND *:*" to have a set to subtract from.
	 */
	public static final StringConfigEntry ROOT_NODE_FQ = new StringConfigEntry("ROOT_NODE_FQ", "(parentAliasChain:\"\") OR (-parentAliasChain:* AND *:*)");
	
	
	public static final StringConfigEntry FTS_FIELD_ALIASCHAIN = new StringConfigEntry("FTS_FIELD_ALIASCHAIN", "aliasChain");
	/**
	 * Same default field names as the TREEACCESS alias chain entries.
	 */
	public static final StringConfigEntry FTS_FIELD_ALIASCHAIN_STRING = new StringConfigEntry("FTS_FIELD_ALIASCHAIN_STRING", "aliasChainString");
	
	
	public static final ListConfigEntry CONFIGURED_SORT_ENHANCER_FIELD = new ListConfigEntry("CONFIGURED_SORT_ENHANCER_FIELD", new String[] {});
	public static final ListConfigEntry CONFIGURED_SORT_ENHANCER_ORDER = new ListConfigEntry("CONFIGURED_SORT_ENHANCER_ORDER", new String[] {});
	
	
	public static final StringMapConfigEntry LIST_ITEM_ATTRIBUTE_DEFAULTS = new StringMapConfigEntry("LIST_ITEM_ATTRIBUTE_DEFAULTS", new HashMap<>());
	/**
	 * %MYFILES% is a placeholder resolved elsewhere, with the file name appended after a
	 * backslash.
	 */
	public static final StringConfigEntry LIST_TEXTFILE_PATH = new StringConfigEntry("LIST_TEXTFILE_PATH", "%MYFILES%\\watchlist.txt");
	public static final StringMapConfigEntry LIST_ITEM_ATTRIBUTE_MAPPING = new StringMapConfigEntry("LIST_ITEM_ATTRIBUTE_MAPPING", new HashMap<>());
	public static final BooleanConfigEntry KEEP_NONMAPPED_ATTRIBUTES = new BooleanConfigEntry("KEEP_NONMAPPED_ATTRIBUTES", true);
	
	
	/**
	 * Date pattern with quoted literals. The quotes hold ". " after the day and a single space
	 * after the month, and the long run of M letters asks for the full month name. The month word
	 * therefore depends on the formatting locale.
	 */
	public static final StringConfigEntry DATE_PLACEHOLDER_FORMAT = new StringConfigEntry("DATE_PLACEHOLDER_FORMAT", "dd'. 'MMMMMMMMM' 'yyyy");
	public static final StringConfigEntry DATE_PLACEHOLDER_FALLBACK = new StringConfigEntry("DATE_PLACEHOLDER_FALLBACK", "");
	
	
	public static final StringConfigEntry BASE_TREE_PREFIX = new StringConfigEntry("BASE_TREE_PREFIX", "baseTree");
	
	
	public static final ListConfigEntry CDP_ADDITIONAL_FIELDS = new ListConfigEntry("CDP_ADDITIONAL_FIELDS", new String[] {});
	
	
	public static final StringConfigEntry TREE_SOURCE_ROOT_FQ = new StringConfigEntry("TREE_SOURCE_ROOT_FQ", "parentAliasChain:%ROOTALIAS%/*");
	
	
	//Needed for use of facets
	public static final StringConfigEntry FACET_PLACEHOLDER_FIELD = new StringConfigEntry("FACET_PLACEHOLDER_FIELD", null);
	public static final StringConfigEntry FACET_PLACEHOLDER_QUERY = new StringConfigEntry("FACET_PLACEHOLDER_QUERY", null);
	
	
	public static final ListConfigEntry AUTOR_FACET_FIELDS = new ListConfigEntry("AUTOR_FACET_FIELDS", new String[] {});
	public static final ListConfigEntry AUTOR_FACET_QUERIES = new ListConfigEntry("AUTOR_FACET_QUERIES", new String[] {});
	public static final StringConfigEntry AUTOR_WORKS_CLSSTR = new StringConfigEntry("AUTOR_WORKS_CLSSTR", "actor-werk");
	public static final StringConfigEntry AUTOR_NO_WORKS_CLSSTR = new StringConfigEntry("AUTOR_NO_WORKS_CLSSTR", "actor-no-werk");
	public static final ListConfigEntry AUTOR_FILTER_QUERIES = new ListConfigEntry("AUTOR_FILTER_QUERIES", new String[] {});	
	public static final StringConfigEntry AUTOR_POSTS_CLSSTR = new StringConfigEntry("AUTOR_POSTS_CLSSTR", "autor-post");
	public static final StringConfigEntry AUTOR_NO_POSTS_CLSSTR = new StringConfigEntry("AUTOR_NO_POSTS_CLSSTR", "autor-no-post");
	
	
	public static final StringConfigEntry CURRENT_LINK_TREE_ICON = new StringConfigEntry("CURRENT_LINK_TREE_ICON","");
	
	
	/**
	 * Default separators "@@", ":" and ";|;" are multi-character or punctuation strings. A
	 * configured value that contains one of them needs care at the point where it is split.
	 */
	public static final StringConfigEntry PARAM_SEP_PROPERTY = new StringConfigEntry("PARAM_SEP_PROPERTY","@@");
	public static final StringConfigEntry KEYVALUE_SEP_PROPERTY = new StringConfigEntry("KEYVALUE_SEP_PROPERTY",":");
	/**
	 * Three characters, semicolon, bar, semicolon, used together as one separator string.
	 */
	public static final StringConfigEntry MULTIVALUE_SEP_PROPERTY = new StringConfigEntry("MULTIVALUE_SEP_PROPERTY",";|;");
	
	
	public static final ListConfigEntry TREE_ACCESS_DEFAULT_FIELDS = new ListConfigEntry("TREE_ACCESS_DEFAULT_FIELDS", new String [] { });
	//Aliases that would be removed from tree but will be preserved
	public static final ListConfigEntry TREE_ACCESS_ALIASES_TO_PRESERVE = new ListConfigEntry ("TREE_ACCESS_ALIASES_TO_PRESERVE", new String [] { });
	
	
	public static final StringConfigEntry LIST_CACHE_MODE = new StringConfigEntry("LIST_CACHE_MODE", "SESSION");
	
	
	//Auth boundaries and restrictions for path 
	public static final ListConfigEntry REDIRECT_AUTH_FILTER_RESTRICTED_PATH = new ListConfigEntry("REDIRECT_AUTH_FILTER_RESTRICTED_PATH", new String[] {});
	public static final ListConfigEntry REDIRECT_AUTH_FILTER_RESTRICTION = new ListConfigEntry("REDIRECT_AUTH_FILTER_RESTRICTION", new String[] {});
	

	/**
	 * The placeholder text is a deliberate marker that stays until real values are configured.
	 */
	public static final StringConfigEntry SAML_ENTITY_ID = new StringConfigEntry("SAML_ENTITY_ID", "SET ME UP!");
	public static final StringConfigEntry SAML_ASSERTIONS_URL = new StringConfigEntry("SAML_ASSERTIONS_URL", "SET ME UP!");
	public static final StringMapConfigEntry SAML_REDIRECT_SPECIAL_PARAMS = new StringMapConfigEntry("SAML_REDIRECT_SPECIAL_PARAMS", new HashMap<>());
	public static final StringConfigEntry SAML_IDENTITY_PROVIDER_METADATA_URL = new StringConfigEntry("SAML_IDENTITY_PROVIDER_METADATA_URL", "https://idp.example/saml2/idp/metadata.php");
	public static final StringConfigEntry SAML_RESTRICTED_URI = new StringConfigEntry("SAML_RESTRICTED_URI", "SET ME UP!");
	public static final StringConfigEntry SAML_LOGOUT_OUTCOME = new StringConfigEntry("SAML_LOGOUT_OUTCOME", "SET ME UP!");
	/**
	 * The default list holds one null element, unlike an empty array. The explicit (String) cast
	 * makes that null an array element.
	 */
	public static final ListConfigEntry SAML_MODULES_ENTRIES= new ListConfigEntry("SAML_MODULES_ENTRIES", new String[] { (String)null });
	public static final StringConfigEntry FRONTEND_URL= new StringConfigEntry("FRONTEND_URL", "SET ME UP!");
	public static final StringConfigEntry METADATA_XML_PATH= new StringConfigEntry("METADATA_XML_PATH", "%APPDIR%/WEB-INF/saml/metadata.xml");


	/**
	 * The default core name "cdp" is a lowercase core name, as FTS_SOLR_CORE uses "fts".
	 */
	public static final StringConfigEntry SOLR_CONFIGURATION_PROVIDER_CORE = new StringConfigEntry("SOLR_CONFIGURATION_PROVIDER_CORE", "cdp");
	/**
	 * The default timeout is 5000, the same value as THREAD_TIMEOUT.
	 */
	public static final IntConfigEntry SOLR_CONFIGURATION_PROVIDER_TIMEOUT = new IntConfigEntry("SOLR_CONFIGURATION_PROVIDER_TIMEOUT", 5000);

	public static final StringConfigEntry ANALYTICS_PROPERTY_ID = new StringConfigEntry("ANALYTICS_PROPERTY_ID", "SET ME UP!");

	public static final StringConfigEntry EXCEPTION_REDIRECT_PAGE = new StringConfigEntry("EXCEPTION_REDIRECT_PAGE", "500.html");
	
	/**
	 * Login and logout URLs share the same default. The trailing "*" is part of the string.
	 */
	public static final StringConfigEntry USER_LOGIN_URL = new StringConfigEntry("USER_LOGIN_URL", "document.jsf?event=navigation*");
	public static final StringConfigEntry USER_LOGOUT_URL = new StringConfigEntry("USER_LOGOUT_URL", "document.jsf?event=navigation*");


	public static final ListConfigEntry ANALYTICS_TRACKERS = new ListConfigEntry("ANALYTICS_TRACKERS", new String[] {});


	public static final BooleanConfigEntry CDP_LICCODE_AUTHORIZE_NOT_IN_TREE = new BooleanConfigEntry("CDP_LICCODE_AUTHORIZE_NOT_IN_TREE", false);
	

	public static final ListConfigEntry USER_FILTER_REQUIRED_AUTHORIZATIONS = new ListConfigEntry("USER_FILTER_REQUIRED_AUTHORIZATIONS", new String[] {"LICENSED_ACTION"});
	

	public static final BooleanConfigEntry AUTH_PRE_RENDER_VALIDATE = new BooleanConfigEntry("AUTH_PRE_RENDER_VALIDATE", false);


	public static final ListConfigEntry EDIT_FOLDER_TYPE_EXCLUDES = new ListConfigEntry("EDIT_FOLDER_TYPE_EXCLUDES", new String[] {});
	
	
	public static final ListConfigEntry ROOT_IGNORE_TYPE = new ListConfigEntry("ROOT_IGNORE_TYPE", new String[] {"edit","editfolder","mount_folder"});
	public static final BooleanConfigEntry ROOT_ACCEPT_EMPTY_TYPES = new BooleanConfigEntry("ROOT_ACCEPT_EMPTY_TYPES", true);

	
	public static final StringMapConfigEntry QUERYBUILDER_QUERY_FORMATS_FOR_FIELDS = new StringMapConfigEntry("QUERYBUILDER_QUERY_FORMATS_FOR_FIELDS", new HashMap<>());
	/**
	 * Default format with three indexed placeholders. For example, with {0}="title", {1}="tax" and
	 * {2}="" it gives "title:(tax)". The parentheses keep a multi-word value grouped under the one
	 * field.
	 */
	public static final StringConfigEntry QUERYBUILDER_DEFAULT_QUERY_FORMAT = new StringConfigEntry("QUERYBUILDER_DEFAULT_QUERY_FORMAT", "{0}:({1}){2}");


	public static final StringConfigEntry UPDATE_PIN_URL= new StringConfigEntry("UPDATE_PIN_URL", null);


	//CPMCitationProvider stuff
	public static final StringConfigEntry CPMCITATION_METAFIELD = new StringConfigEntry("CPMCITATION_METAFIELD", "zitiervorschlag");
	public static final StringConfigEntry CPMPRODUCTTYPE_METAFIELD = new StringConfigEntry("CPMPRODUCTTYPE_METAFIELD", "producttype");
	public static final StringConfigEntry CPMINSTANZTYP_METAFIELD = new StringConfigEntry("CPMINSTANZTYP_METAFIELD", "instanz_typ");
	public static final StringConfigEntry CPMLAW_KENNUNG_METAFIELD = new StringConfigEntry("CPMLAW_KENNUNG_METAFIELD", "law_kennung");
	public static final StringConfigEntry CPMDK_AMT_ABK_METAFIELD = new StringConfigEntry("CPMDK_AMT_ABK_METAFIELD", "dk_amt_abk");
	public static final StringConfigEntry CPMLAW_VALID_FROM_METAFIELD = new StringConfigEntry("CPMLAW_VALID_FROM_METAFIELD", "law_validfrom");
	public static final StringConfigEntry CPMVALIDTO_METAFIELD = new StringConfigEntry("CPMVALIDTO_METAFIELD", "validto");
	public static final StringConfigEntry CPMDKLAW_VALID_FROM_METAFIELD = new StringConfigEntry("CPMDKLAW_VALID_FROM_METAFIELD", "dk_law_validfrom");
	public static final StringConfigEntry CPMDK_VALIDTO_METAFIELD = new StringConfigEntry("CPMDK_VALIDTO_METAFIELD", "dk_validto");
	
	public static final StringConfigEntry CPMSRC_METAFIELD_VORSCHRIFTEN = new StringConfigEntry("CPMSRC_METAFIELD_VORSCHRIFTEN", "gesamtvorschrift.amtlich");
	
	public static final StringConfigEntry CPMCITATION_VORSCHRIFT_TEXT_IN_DER_SEIT = new StringConfigEntry("CPMCITATION_VORSCHRIFT_TEXT_IN_DER_SEIT", "in der seit");
	public static final StringConfigEntry CPMCITATION_VORSCHRIFT_TEXT_IN_DER_VOM = new StringConfigEntry("CPMCITATION_VORSCHRIFT_TEXT_IN_DER_VOM", "in der vom");
	public static final StringConfigEntry CPMCITATION_VORSCHRIFT_TEXT_BIS_ZUM = new StringConfigEntry("CPMCITATION_VORSCHRIFT_TEXT_BIS_ZUM", "bis zum");

	public static final StringConfigEntry CPMSRC_METAFIELD = new StringConfigEntry("CPMSRC_METAFIELD", "src");
	public static final ListConfigEntry CPMSRC_DEFAULT_PRODUCTTYPES =  new ListConfigEntry("CPMSRC_DEFAULT_PRODUCTTYPES", new String[] { "" });
	public static final ListConfigEntry CPMSRC_SEITEN_PRODUCTTYPES =  new ListConfigEntry("CPMSRC_SEITEN_PRODUCTTYPES", new String[] { "" });
	public static final ListConfigEntry CPMCITATION_RN_REPLACEMENTS =  new ListConfigEntry("CPMCITATION_RN_REPLACEMENTS", new String[] { "" });

	public static final StringConfigEntry CPMCITATION_PARAM = new StringConfigEntry("CPMCITATION_PARAM", "docID");
	
	public static final StringConfigEntry SEARCH_ENHANCER_FQ_EXCLUDE_TAG = new StringConfigEntry("SEARCH_ENHANCER_FQ_EXCLUDE_TAG",null);
	
	
	public static final BooleanConfigEntry HIGHLIGHT_WHOLE_WORDS= new BooleanConfigEntry("HIGHLIGHT_WHOLE_WORDS", false);
	
	
	public static final StringConfigEntry INVALID_UPDATE_PIN = new StringConfigEntry("INVALID_UPDATE_PIN", "Sie haben eine ungültige PIN eingegeben");
	
	
	public static final BooleanConfigEntry EXTENDED_QUERY_BUILDER_OMIT_SEARCH = new BooleanConfigEntry("EXTENDED_QUERY_BUILDER_OMIT_SEARCH", true);


	public static final StringConfigEntry RESOURCE_SERVLET_ALT_PATH_ENCODING = new StringConfigEntry("RESOURCE_SERVLET_ALT_PATH_ENCODING", "UTF-8");


	public static final IntConfigEntry HITENV_FALLBACK_LENGTH = new IntConfigEntry("HITENV_FALLBACK_LENGTH", 160);


	public static final ListConfigEntry HITLIST_HANDLE_AS_DATE = new ListConfigEntry("HITLIST_HANDLE_AS_DATE", new String[] {"date", "modify_date"});
	/**
	 * Day.month.year followed by a time of day.
	 */
	public static final StringConfigEntry HITLIST_DATE_FORMAT = new StringConfigEntry("HITLIST_DATE_FORMAT", "dd.MM.yyyy HH:mm:ss");


	public static final StringConfigEntry DATABASE_LOGGER_TABLE_NAME = new StringConfigEntry("DATABASE_LOGGER_TABLE_NAME", "DocumentDataTest");
	/**
	 * Map default built through SHIMapUtil, with six entries from metadata key to column name. The
	 * "URL" and "Date" values match the URL and timestamp column defaults just below.
	 */
	public static final StringMapConfigEntry DATABASE_LOGGER_METAS_TO_LOG = new StringMapConfigEntry("DATABASE_LOGGER_METAS_TO_LOG",  SHIMapUtil.createMap(SHIMapUtil.createMapEntry("producttype","ProduktTyp"),
																																						  SHIMapUtil.createMapEntry("id","ContentId"),
																																						  SHIMapUtil.createMapEntry("title","Title"),
																																						  SHIMapUtil.createMapEntry("autor_full","Author"),
																																						  SHIMapUtil.createMapEntry("URL","URL"),
																																						  SHIMapUtil.createMapEntry("Date","Date")));

	/**
	 * Must match the "Date" column name used in DATABASE_LOGGER_METAS_TO_LOG.
	 */
	public static final StringConfigEntry DATABASE_LOGGER_TIMESTAMP_COLUMN = new StringConfigEntry("DATABASE_LOGGER_TIMESTAMP_COLUMN", "Date");
	/**
	 * Must match the "URL" column name used in DATABASE_LOGGER_METAS_TO_LOG.
	 */
	public static final StringConfigEntry DATABASE_LOGGER_URL_COLUMN = new StringConfigEntry("DATABASE_LOGGER_URL_COLUMN", "URL");


	public static final StringConfigEntry AUTOSUGGEST_CLUSTER_LEVEL_ONE = new StringConfigEntry("AUTOSUGGEST_CLUSTER_LEVEL_ONE", null);
	public static final StringConfigEntry AUTOSUGGEST_CLUSTER_LEVEL_TWO = new StringConfigEntry("AUTOSUGGEST_CLUSTER_LEVEL_TWO", null);
	public static final StringConfigEntry AUTOSUGGEST_CLUSTER_LIMIT = new StringConfigEntry("AUTOSUGGEST_CLUSTER_LIMIT", null);
	public static final StringConfigEntry CLUSTER_FQ_FIELD = new StringConfigEntry("CLUSTER_FQ_FIELD", null);


	public static final StringConfigEntry LOGIN_HANDLER_REDIRECT_DOCID = new StringConfigEntry("LOGIN_HANDLER_REDIRECT_DOCID", "");


	public static final ListConfigEntry AUTH_INVALID_AUTH_INFO_VALUE = new ListConfigEntry("AUTH_INVALID_AUTH_INFO_VALUE", new String[] {});
	public static final ListConfigEntry AUTH_REQUIRED_AUTH_INFOS = new ListConfigEntry("AUTH_REQUIRED_AUTH_INFOS", new String[] {});
	
	public static final ListConfigEntry FACET_RESPONSES_TO_CHECK = new ListConfigEntry("FACET_RESPONSES_TO_CHECK", new String[] {});


	public static final StringConfigEntry LOCATION_HISTORY_DEFAULT_PAGE = new StringConfigEntry("LOCATION_HISTORY_DEFAULT_PAGE", "index.jsf");
	public static final StringMapConfigEntry LOCATION_HISTORY_PAGE_EVENTS = new StringMapConfigEntry("LOCATION_HISTORY_PAGE_EVENTS", new HashMap<>());
	/**
	 * Page names, one per element, all ending in ".jsf".
	 */
	public static final ListConfigEntry LOCATION_HISTORY_EXCLUDES = new ListConfigEntry("LOCATION_HISTORY_EXCLUDES", new String[] {
			"hitlist.jsf","searchhistory.jsf","notesmanager.jsf","readmanager.jsf","favorites.jsf","history.jsf","printmanager.jsf"
	});


	//Entries are built and then based on that those with a certain prefix are mapped to params where value is translated to fq and keys are split by __
	public static final StringConfigEntry MULTILEVEL_FACET_PARAMPREFIX = new StringConfigEntry("MULTILEVEL_FACET_PARAMPREFIX", "mlf__");


	public static final ListConfigEntry DOC_META_ENHANCER_METAS_TO_ADD = new ListConfigEntry("DOC_META_ENHANCER_METAS_TO_ADD", new String[] {});
	public static final StringConfigEntry DOC_META_ENHANCER_SRC_KEY = new StringConfigEntry("DOC_META_ENHANCER_METAS_SRC_KEY", "src");
	
	
	public static final IntConfigEntry UPDATE_FLAG_MAX_AGE_IN_DAYS = new IntConfigEntry("UPDATE_FLAG_MAX_AGE_IN_DAYS", 28);
	public static final StringConfigEntry UPDATE_FLAG_FIELD = new StringConfigEntry("UPDATE_FLAG_FIELD", "c_date_validfrom");
	public static final StringConfigEntry UPDATE_FLAG_DATA_KEY = new StringConfigEntry("UPDATE_FLAG_DATA_KEY", "recent_child_updates");
	
	public static final ListConfigEntry DISPLAYED_SEARCH_PARAMS = new ListConfigEntry("DISPLAYED_SEARCH_PARAMS", new String [] {});
	/**
	 * Two indexed placeholders put together with nothing between them. For example, {0}="Author: "
	 * and {1}="Smith" give "Author: Smith".
	 */
	public static final StringConfigEntry DISPLAYED_SEARCH_PARAM_FORMAT = new StringConfigEntry("DISPLAYED_SEARCH_PARAM_FORMAT", "{0}{1}");
	public static final StringConfigEntry DISPLAYED_SEARCH_PARAM_DELIMITER = new StringConfigEntry("DISPLAYED_SEARCH_PARAM_DELIMITER", ", ");
	public static final StringConfigEntry DISPLAYED_SEARCH_PARAM_LABEL = new StringConfigEntry("DISPLAYED_SEARCH_PARAM_LABEL", "");
	public static final StringConfigEntry DISPLAYED_SEARCH_PARAM_MAIN = new StringConfigEntry("DISPLAYED_SEARCH_PARAM_MAIN", "search");
	
	
	public static final StringConfigEntry FILE_ENCODING_CONVERTER_FLAG_DIR = new StringConfigEntry("FILE_ENCODING_CONVERTER_FLAG_DIR", "%MYFILES%\\SHI\\migration");
	public static final ListConfigEntry FILE_ENCODING_CONVERTER_CONVERSIONS = new ListConfigEntry("FILE_ENCODING_CONVERTER_CONVERSIONS", new String[] { });
	
	
	public static final StringConfigEntry CORS_ALLOWED_ORIGINS = new StringConfigEntry("CORS_ALLOWED_ORIGINS", "");
	
	
	public static final ListConfigEntry CUSTOM_AUTH_ACTIONS = new ListConfigEntry("CUSTOM_AUTH_ACTIONS", new String[] {});
	
	
	public final static ListConfigEntry AUTOSUGGEST_FIELDS = new ListConfigEntry("AUTOSUGGEST_FIELDS", new String[] {});
	public final static IntConfigEntry AUTOSUGGEST_FACET_LIMIT = new IntConfigEntry("AUTOSUGGEST_FACET_LIMIT", 20);
	
	
	/**
	 * Map default for grouping. The string "main" in the entry below is the group name used by
	 * default.
	 */
	public final static StringMapConfigEntry SEARCH_CONTROLLER_GROUP = new StringMapConfigEntry("SEARCH_CONTROLLER_GROUP", new HashMap<>());
	public static final StringConfigEntry DEFAULT_SEARCH_CONTROLLER_GROUP = new StringConfigEntry("DEFAULT_SEARCH_CONTROLLER_GROUP", "main");
	
	
	public static final StringConfigEntry DELETION_SOLR_URL = new StringConfigEntry("DELETION_SOLR_URL", "");
	/**
	 * Deletion and indexer default to the "fts" core, which is the same as FTS_SOLR_CORE.
	 */
	public static final StringConfigEntry DELETION_SOLR_CORE = new StringConfigEntry("DELETION_SOLR_CORE", "fts");


	public static final StringConfigEntry INDEXER_WORDPRESS_URL = new StringConfigEntry("INDEXER_WORDPRESS_URL", "http://192.168.0.110/wordpress/wp-json/wp/v2/");
	public static final StringConfigEntry INDEXER_WORDPRESS_URL_PARAMS = new StringConfigEntry("INDEXER_WORDPRESS_URL_PARAMS", "");	
	public static final BooleanConfigEntry INDEXER_WORDPRESS_INDEX_CONTAINER = new BooleanConfigEntry("INDEXER_WORDPRESS_INDEX_CONTAINER", true);
	public static final StringConfigEntry INDEXER_WORDPRESS_CONTAINER_TYPE = new StringConfigEntry("INDEXER_WORDPRESS_CONTAINER_TYPE", "config");
	/**
	 * Types and calls share the same one-element default.
	 */
	public static final ListConfigEntry INDEXER_WORDPRESS_TYPES = new ListConfigEntry("INDEXER_WORDPRESS_TYPES", new String[] {"neuerscheinung"});
	public static final ListConfigEntry INDEXER_WORDPRESS_CALLS = new ListConfigEntry("INDEXER_WORDPRESS_CALLS", new String[] {"neuerscheinung"});
	public static final StringConfigEntry WORDPRESS_HTTP_AUTH = new StringConfigEntry("WORDPRESS_HTTP_AUTH", null);
	/**
	 * True by default, so a configured value is read as already encoded.
	 */
	public static final BooleanConfigEntry WORDPRESS_HTTP_AUTH_ENCODED = new BooleanConfigEntry("WORDPRESS_HTTP_AUTH_ENCODED", true);
	/**
	 * Two date field names by default.
	 */
	public static final ListConfigEntry WORDPRESS_DATE_FIELDS = new ListConfigEntry("WORDPRESS_DATE_FIELDS", new String[] {"date","erscheinungsdatum"});
	public static final StringConfigEntry WORDPRESS_DATE_STRING = new StringConfigEntry("WORDPRESS_DATE_STRING", "date_string");
	public static final StringConfigEntry WORDPRESS_DATE = new StringConfigEntry("WORDPRESS_DATE", "date");
	public static final StringConfigEntry WORDPRESS_DATE_FIELD_MONTH_NAME = new StringConfigEntry("WORDPRESS_DATE_FIELD_MONTH_NAME", "month");
	public static final StringConfigEntry WORDPRESS_DATE_FIELD_YEAR_NAME = new StringConfigEntry("WORDPRESS_DATE_FIELD_YEAR_NAME", "year");
	/**
	 * Input pattern with a literal 'T' between date and time and no zone part.
	 */
	public static final StringConfigEntry WORDPRESS_DATE_FIELD_INPUT_PATTERN = new StringConfigEntry("WORDPRESS_DATE_FIELD_INPUT_PATTERN", "yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Output pattern that writes the literal time 00:00:00 and a literal 'Z', so every date is
	 * emitted as midnight whatever time the input carried.
	 */
	public static final StringConfigEntry WORDPRESS_DATE_FIELD_OUTPUT_PATTERN = new StringConfigEntry("WORDPRESS_DATE_FIELD_OUTPUT_PATTERN", "yyyy-MM-dd'T'00:00:00'Z'");
	public static final ListConfigEntry WORDPRESS_FACET_FIELDS = new ListConfigEntry("WORDPRESS_FACET_FIELDS", new String[] {"nachname"});
	public static final ListConfigEntry WORDPRESS_FORCE_SINGLE_VALUE_FIELDS = new ListConfigEntry("WORDPRESS_FORCE_SINGLE_VALUE_FIELDS", new String[] {});
	public static final ListConfigEntry WORDPRESS_HTML_STRIP_FIELDS = new ListConfigEntry("WORDPRESS_HTML_STRIP_FIELDS", new String[] {});
	/**
	 * Regex that matches every tag except <b> and </b>. The negative lookahead (?!\/?b>) rejects
	 * exactly "b>" and "/b>" right after "<", and the lazy .*? stops at the first ">". With "<p>x
	 * <b>y</b></p>", only <p> and </p> match.
	 */
	public static final StringConfigEntry WORDPRESS_HTML_STRIP_PATTERN = new StringConfigEntry("WORDPRESS_HTML_STRIP_PATTERN", "<(?!\\/?b>).*?>");
	public static final StringConfigEntry WORDPRESS_ID_FIELD = new StringConfigEntry("WORDPRESS_ID_FIELD", "id");
	
	public static final StringMapConfigEntry WORDPRESS_STATIC_FIELDS = new StringMapConfigEntry("WORDPRESS_STATIC_FIELDS", new HashMap<>());
	
	//Needed for HTML fetch
	public static final StringConfigEntry WORDPRESS_HTML_TEXT_FIELD = new StringConfigEntry("WORDPRESS_HTML_TEXT_FIELD", "text");
	public static final StringConfigEntry WORDPRESS_HTML_BINARY_FIELD = new StringConfigEntry("WORDPRESS_HTML_BINARY_FIELD", "binary");
	/**
	 * The template is built from concatenated parts with explicit tabs and newlines. ${icon},
	 * ${title} and ${text} are placeholders left literally in the string.
	 */
	public static final StringConfigEntry WORDPRESS_LINKBOX_TEMPLATE = new StringConfigEntry("WORDPRESS_LINKBOX_TEMPLATE", "" + "\t"
			+ "<div class=\"linkbox\">" + "\n"
			+ "\t\t" + "<div class=\"row\">" + "\n"
			+ "\t\t\t" + "<div class=\"col-auto\">" + "\n"
			+ "\t\t\t\t\t" + "<div class=\"icon\"><img src=\"${icon}\"></img></div>" + "\n"
		    + "\t\t\t" + "</div>" + "\n"
			+ "\t\t\t" + "<div class=\"col\">" + "\n"
			+ "\t\t\t\t\t" + "<div class=\"title\">${title}</div>" + "\n"
			+ "\t\t\t\t\t" + "<div class=\"text\">${text}</div>" + "\n"
			+ "\t\t\t" + "</div>" + "\n"
		    + "\t\t" + "</div>" + "\n"
		    + "\t" + "</div>" + "\n");
	/**
	 * Same concatenation style. The placeholders are ${title}, ${teaser} and ${linkboxesHTML}; the
	 * last presumably receives rendered link boxes.
	 */
	public static final StringConfigEntry WORDPRESS_HTML_TEMPLATE = new StringConfigEntry("WORDPRESS_HTML_TEMPLATE", "" + "\t"
			+ "<div class=\"row\">" + "\n"
			+ "\t\t" + "<div class=\"col\">" + "\n"
			+ "\t\t\t" + "<div class=\"wp-content-title\">" + "\n"
			+ "\t\t\t\t\t" + "${title}" + "\n"
			+ "\t\t\t" + "</div>" + "\n"
		    + "\t\t" + "</div>" + "\n"
		    + "\t" + "</div>" + "\n"
		    + "\t" + "<div class=\"row\">" + "\n"
			+ "\t\t" + "<div class=\"col\">" + "\n"
			+ "\t " + "\t\t" + "<div class=\"wp-content-teaser\">" + "\n"
			+ "\t " + "\t\t\t" + "${teaser}" + "\n"
			+ "\t\t\t" + "</div>" + "\n"
		    + "\t\t" + "</div>" + "\n"
		    + "\t" + "</div>" + "\n"
		    + "\t" + "<div class=\"row\">" + "\n"
			+ "\t\t" + "<div class=\"col\">" + "\n"
			+ "\t\t\t" + "${linkboxesHTML}" + "\n"
			+ "\t\t" + "</div>" + "\n"
		    + "\t" + "</div>" + "\n");
	public static final ListConfigEntry WORDPRESS_RESOURCE_URL_FIELDS = new ListConfigEntry("WORDPRESS_RESOURCE_URL_FIELDS", new String[] {});
	public static final StringConfigEntry WORDPRESS_BASE_URL = new StringConfigEntry("WORDPRESS_BASE_URL", "");
	
	public static final StringConfigEntry INDEXER_SOLR_URL = new StringConfigEntry("INDEXER_SOLR_URL", "");
	public static final StringConfigEntry INDEXER_SOLR_CORE = new StringConfigEntry("INDEXER_SOLR_CORE", "fts");
	
	public static final StringMapConfigEntry WORDPRESS_TO_SOLR_MAPPING = new StringMapConfigEntry("WORDPRESS_TO_SOLR_MAPPING", new HashMap<>());
	
	
	public static final StringMapConfigEntry MODULE_FACTORY_TYPE_ENHANCEMENT = new StringMapConfigEntry("MODULE_FACTORY_TYPE_ENHANCEMENT", new HashMap<>());
	
	
	/**
	 * The default parameter name is "fq".
	 */
	public static final StringConfigEntry FQ_PARAM_ENHANCER_PARAM = new StringConfigEntry("FQ_PARAM_ENHANCER_PARAM", "fq");
	
	
	public static final BooleanConfigEntry PERFORMANCE_LOGGING_ENABLED = new BooleanConfigEntry("PERFORMANCE_LOGGING_ENABLED", false);
	
	
	/**
	 * StandardCharsets.UTF_8.toString() yields the charset name, so the default is the string
	 * "UTF-8", the same literal the other encoding entries use.
	 */
	public static final StringConfigEntry URL_ENCODING = new StringConfigEntry("URL_ENCODING", StandardCharsets.UTF_8.toString());
}
