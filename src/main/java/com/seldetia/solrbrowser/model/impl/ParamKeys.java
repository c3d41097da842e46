/*
 * Holds parameter names, plus a separator and a few fixed values, as string constants, so that
 * code writing and reading parameters uses the same text. Every member is a public static final
 * String, and the class has no methods or state.
 */
package com.seldetia.solrbrowser.model.impl;

/**
 * Alle Parameter-Schl√ºssel.
 * 
 */
@SuppressWarnings("javadoc")
public final class ParamKeys {

    public static final String FORCE_PARAM_UPDATE = "forceParamUpdate";

    public static final String PREVENT_PARAM_UPDATE = "preventParamUpdate";

    /**
     * The text "search" differs from the constant's name. Refer to the constant rather than typing
     * the text.
     */
    public static final String QUERY = "search";
    
    public static final String EXTENDEDSEARCH = "extendedSearch";

    /**
     * Each value here is compared exactly, including case, so changing the text breaks any link or
     * form that still sends the old name.
     */
    public static final String FILTER_QUERYS = "fqs";

    public static final String FILTER_DELETE = "deletefq";

    public static final String FILTER_NEW = "newfq";

    public static final String CURRENT_TAB = "currentTab";

    /**
     * PagingButtons.START has the same text "start". A value under this key and the paging button
     * value look identical.
     */
    public static final String HITLIST_START = "start";

    public static final String DOCUMENT_ID = "docId";

    public static final String DOCUMENT_REFID = "refid";

    public static final String NOTE_ID = "noteId";

    public static final String ALIAS = "alias";

    public static final String ANCHOR = "anchor";

    public static final String DOCTYPE = "docType";

    public static final String STARTSITE = "startSite";

    public static final String TAB_NUMBER = "tabNumber";

    public static final String PREVIEW_DOC = "previewDoc";

    /**
     * Not a parameter name but a two-character separator. Changing it changes how any text built
     * or split with it is read.
     */
    public static final String FILTER_QUERYS_SEPERATOR = "@@";

    public static final String SORT = "sort";

    public static final String FROM = "from";

    public static final String HIT_POS = "hitPos";

    public static final String NEXT_SITE = "nextsite";

    public static final String CUSTOMER_NR = "customerNr";

    public static final String USERNAME = "username";

    /**
     * PASSWORD and PARAM_PASSWORD share the text "password" and so name the same parameter.
     * Changing only one of them makes them differ.
     */
    public static final String PASSWORD = "password";

    public static final String PASSWORD_CONFIRM = "passwordConfirm";

    public static final String PASSWORD_QUESTION = "passwordQuestion";

    public static final String EMAIL = "email";

    public static final String TOKEN = "token";

    public static final String LICCODE = "liccode";

    public static final String PINCODE = "pincode";

    public static final String IP_LOGIN = "iplogin";

    public static final String REDIRECT_ON_LOGOUT = "redirectOnLogout";

    public static final String REDIRECT_ON_LOGOUT_TO = "redirectOnLogoutTo";

    /** Query-Paramter fuer Single Sign On */
    public static final String SSO_LOGIN = "l";

    public static final String IDENTIFIER = "identifier";

    public static final String IDENTIFIER_ANCHOR = "idAnchor";

    public static final String ENGINE_COL_PATH = "col";

    public static final String ACTIVE_TOOLBAR_TAB = "activeToolbarTab";

    public static final String NOTE_TITLE = "note_title";

    public static final String NOTE_CONTENT = "note_content";

    public static final String NOTE_AUTHOR = "note_author";

    public static final String TREE_QUERY = "treeQuery";

    public static final String KACHEL_FQ = "kachelFq";

    public static final String PDF_QUERY = "pdfquery";

    /**
     * The text contains two underscores, and it must match that exactly.
     */
    public static final String EXT_TEXT = "ext__text";

    public static final String LETTER_ID = "letterId";

    public static final String LETTER = "letter";
    
    public static final String SOLR_META_FIELD = "solrMetaField";
    
    public static final String BROWSING_KEY_WORD = "browsingKeyWord";
    
    public static final String NODE_ID = "nodeId";
    
    public static final String METHOD_NAME = "methodName";
    
    public static final String PREVENT_EXPAND = "preventExpand";
    
    public static final String TREE_CHANGED_ALIAS = "workingAlias";
    
    /**
     * This is the name JavaServer Faces uses for its view state request parameter, so it must stay
     * exactly as it is.
     */
    public static final String JAVAX_FACES_VIEW_STATE = "javax.faces.ViewState";
    
    public static final String DISABLE_INTELLIGENT_SEARCH = "disableIntSearch";
    
    public static final String DISABLE_USER_FILTER = "disableUserFilter";
    
    public static final String SHOW_FACETS = "facets";
    
    public static final String DOC_CHANGE = "docChange";
    
    /**
     * Unlike most constants here, this one and DOC_CHANGE_FALSE hold single letters rather than
     * parameter names.
     */
    public static final String DOC_CHANGE_TRUE = "t";
    
    public static final String DOC_CHANGE_FALSE = "f";
    
    public static final String OUTLOOK_CHANGE_TAB = "clickedTab";
    
    public static final String HIGHLIGHTING_TERM = "highlightingTerm";
    
    public static final String SHOW_HIGHLIGHTING = "showHlNav";
    
    public static final String HIGHLIGHTING = "highlighting";
    
    public static final String REDIRECT_HIT = "redirectHit";
    
    public static final String EVENT = "event";
    
    public static final String SEO_REDIRECT= "seoRedirect";
    
	public static final String ALIASCHAIN = "aliasChain";
    
	public static final String TITLE = "title";
	
	public static final String LEVEL = "level";
	
	public static final String SAVE_CACHES = "save_caches";
	
	public static final String PRINTMARKS = "printmarks";
	
	public static final String NEWSRC = "newsrc";
	
	public static final String PRESTART = "prestart";
	
	public static final String HISTORY_META = "meta";
	
    public static final String PARAM_LOGIN = "login";
    
    public static final String PARAM_PASSWORD = "password";
    
    public static final String PARAM_CONFIRM_MAIL = "confirmMail";
    
    public static final String PARAM_CONFIRM_CODE = "confirmCode";
    
    public static final String PARAM_SUBUSER_ID = "subUserId";
    
    public static final String AUTH_ID = "authId";
    
    public static final String SALUTATION = "salutation";
    
    public static final String LASTNAME = "lastname";
    
    /**
     * LOGIN and PARAM_LOGIN share the text "login", just as the two password keys do.
     */
    public static final String LOGIN = "login";
    
    public static final String LOGOUT = "logout";
    
    public static final String PING = "ping";
    
    public static final String ACTION = "action";
    
    public static final String STATUS = "status";
    
    public static final String MESSAGE = "message";
    
    public static final String ENCODING = "encoding";
    
    public static final String ACCESS_TYPE = "accesstype";
    
    public static final String CLIENT_IP = "clientIp";
    
    public static final String MD5 = "md5";
    
    public static final String PARAM_PACKAGE = "params";
    
    public static final String PDF_PAGE = "pdf_page";

    public static final String WITHOUT_BEST_SEARCH = "withoutBestsearch";
    
    public static final String LOG_SEARCH = "logSearch";
    
    public static final String SEARCH_MASK_NAME = "searchMaskName";
    
    public static final String PRODUCT_ID = "productId";
    
    public static final String PRODUCT_MODE = "productMode";
    
    public static final String LINK_META_VALUES = "linkMetaValues";
    
    /**
     * The only key here that starts with a capital letter. Matching is case-sensitive, so
     * "relaystate" would not match.
     */
    public static final String RELAY_STATE = "RelayState";
}
