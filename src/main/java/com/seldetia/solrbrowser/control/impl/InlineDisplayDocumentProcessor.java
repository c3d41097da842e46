/*
 * Splits an HTML document into its head and body so the body can be shown inside another page,
 * with every relative path rewritten against the document's own directory. parse clears the
 * previous results and runs one regex that captures the head's inner content, the opening body tag
 * and the body content. processHeadContent gathers meta name/content pairs, link hrefs and script
 * srcs, and processBodyContent rewrites relative img and anchor paths and keeps the body's onload,
 * style and class. All results sit in instance fields read back through the getters, so each new
 * parse on an instance overwrites the last one; the merged meta map and the configured metas are
 * built on first request and dropped by reset.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.document.IInlineDocument;
import com.seldetia.solrbrowser.model.document.CssReference;
import com.seldetia.solrbrowser.model.document.MetaField;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SearchReplaceFromConfig;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Document processor for inline document display in the browser.
 * 
 */
public class InlineDisplayDocumentProcessor implements IInlineDocument {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(InlineDisplayDocumentProcessor.class);

    private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.document.inline.";

    /**
     * Group 1 is the head's inner content, group 2 the opening body tag and group 3 the body
     * content; the greedy last group runs to the final </body>. For example,
     * "<head><title>T</title></head><body class="x">Hi</body>" gives "<title>T</title>", "<body
     * class="x">" and "Hi". A document with no head element does not match.
     */
    protected static final Pattern DOC_PARSE_PATTERN = Pattern.compile("<head[^>]*>(.*?)</head>.*?(<body[^>]*>)(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * This pattern and the style and class patterns below match only double-quoted attribute
     * values.
     */
    private static final Pattern BODY_ONLOAD_PATTERN = Pattern.compile("<body[^>]*onload\\s*=\\s*\"(.*?)\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BODY_STYLE_PATTERN = Pattern.compile("<body[^>]*style\\s*=\\s*\"(.*?)\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BODY_CLASS_PATTERN = Pattern.compile("<body[^>]*class\\s*=\\s*\"(.*?)\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META_PATTERN = Pattern.compile("<meta[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META_NAME_PATTERN = Pattern.compile("<meta[^>]*name=\"(.*?)\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META_CONTENT_PATTERN = Pattern.compile("<meta[^>]*content=\"(.*?)\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Matches every link tag, not just stylesheets, so any link with an href is added to the CSS
     * list.
     */
    private static final Pattern CSS_INCLUDES_PATTERN = Pattern.compile("<link[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CSS_HREF_PATTERN = Pattern.compile("<link[^>]*href=\"(.*?)\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CSS_MEDIA_PATTERN = Pattern.compile("<link[^>]*media=\"(.*?)\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern JS_INCLUDES_PATTERN = Pattern.compile("<script[^>]*src=\"(.*?)\"[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Groups 1 and 3 hold the text around the path, so appendReplacement can put back "$1", then
     * the new path, then "$3".
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("(<img[^>]*src=\")(.*?)(\")", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern A_HREF_PATTERN = Pattern.compile("(<a[^>]*href=\")(.*?)(\")", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Applied to each stylesheet href after its path has been rewritten, whether the href is
     * absolute or relative.
     */
    private SearchReplaceFromConfig cssReplacer = null;
    private String parsedDocId = null;
    private String bodyContent = null;
    private String bodyOnLoad = null;
    /**
     * Put before each merged relative path; configurable, with "../" as the default.
     */
    private String relPathPrefix = "";
    private List<CssReference> cssList = new ArrayList<CssReference>();
    private List<String> jsList = new ArrayList<String>();
    private IConfigurationServiceProvider config;
    private Map<String, String> docMetas = new HashMap<String, String>();
    /**
     * Null means the merged view of docMetas and externalMetas has not been built since the last
     * reset.
     */
    private Map<String, String> metas = null;
    private Map<String, String> externalMetas = new HashMap<String, String>();
    private List<MetaField> configuredMetas = null;

    @Override
    public String getParsedDocId()
    {
        return parsedDocId;
    }

    public InlineDisplayDocumentProcessor(IConfigurationServiceProvider config)
    {
        this.config = config;
        cssReplacer = new SearchReplaceFromConfig(config, PROPERTY_PREFIX + "CSS_REF");
        relPathPrefix = config.getString(PROPERTY_PREFIX + "REL_PATH_PREFIX", "../");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.seldetia.solrbrowser.control.document.IInlineDocument#parse(java.lang.String
     * , java.lang.String, java.util.Map)
     */
    @Override
    public boolean parse(String docId, String content, Map<String, String> externalMetas)
    {
        reset();

        // A null argument becomes an empty map, so that getMetaMap can read its size and call
        // putAll on it.
        this.externalMetas = null == externalMetas ? new HashMap<String, String>() : externalMetas;

        if (StringUtil.isNullOrEmpty(content))
        {
            LOGGER.warn("parse: nothing to parse");
            return false;
        }

        Matcher mat = DOC_PARSE_PATTERN.matcher(content);
        // find, not matches, so a doctype or html tag before the head is allowed.
        if (mat.find())
        {
            processHeadContent(docId, mat.group(1));
            processBodyContent(docId, mat.group(2), mat.group(3));

            // Set only on success, so after a failed parse getParsedDocId returns null.
            parsedDocId = docId;
            return true;
        }

        LOGGER.error("parse: could not find parse pattern in document: " + docId);
        return false;
    }

    @Override
    public void reset()
    {
        bodyContent = null;
        bodyOnLoad = null;
        parsedDocId = null;
        // The lists are cleared in place, so lists handed out by earlier getter calls are emptied
        // as well; externalMetas is left as it is until the next parse replaces it.
        cssList.clear();
        jsList.clear();
        docMetas.clear();
        if (metas != null)
        {
            // Clearing before dropping the reference also empties any meta map a caller still
            // holds from getMetaMap.
            metas.clear();
        }
        metas = null;

        configuredMetas = null;
    }

    protected void processHeadContent(String docId, String headContent)
    {
        Matcher mat = META_PATTERN.matcher(headContent);
        while (mat.find())
        {
            String metaTag = mat.group();
            String metaName = null;
            String metaContent = "";

            Matcher matMeta = META_NAME_PATTERN.matcher(metaTag);
            // Meta tags with no name attribute, such as charset tags, are skipped; a missing
            // content attribute gives an empty string, and if a name repeats, the later tag wins.
            if (matMeta.find())
            {
                metaName = matMeta.group(1);

                matMeta = META_CONTENT_PATTERN.matcher(metaTag);
                if (matMeta.find())
                    metaContent = matMeta.group(1);

                docMetas.put(metaName, metaContent);
            }
        }

        mat = CSS_INCLUDES_PATTERN.matcher(headContent);
        while (mat.find())
        {
            String cssTag = mat.group();
            String cssHref = null;
            String cssMedia = null;

            Matcher matCss = CSS_HREF_PATTERN.matcher(cssTag);
            if (matCss.find())
            {
                cssHref = matCss.group(1);

                // A relative href becomes the prefix plus the path merged with the directory of
                // docId.
                if (!FileUtil.isAbsUrl(cssHref))
                    cssHref = relPathPrefix + FileUtil.mergePaths(FileUtil.getFilePath(docId), cssHref, true);

                cssHref = cssReplacer.replaceOnString(cssHref);

                matCss = CSS_MEDIA_PATTERN.matcher(cssTag);
                if (matCss.find())
                {
                    cssMedia = matCss.group(1);
                }

                // cssMedia stays null when the tag has no media attribute.
                cssList.add(new CssReference(cssHref, cssMedia));
            }
        }

        // Only scripts in the head are collected, and the src is taken directly from group 1.
        mat = JS_INCLUDES_PATTERN.matcher(headContent);
        while (mat.find())
        {
            String jsSrc = mat.group(1);
            if (!FileUtil.isAbsUrl(jsSrc))
                jsSrc = relPathPrefix + FileUtil.mergePaths(FileUtil.getFilePath(docId), jsSrc, true);

            jsList.add(jsSrc);
        }
    }

    protected void processBodyContent(String docId, String bodyTag, String bodyContent)
    {
        // An empty body returns early, leaving bodyContent null and ignoring any onload on the
        // body tag.
        if (StringUtil.isNullOrEmpty(bodyContent))
            return;

        // note and correct onLoad
        Matcher mat = BODY_ONLOAD_PATTERN.matcher(bodyTag);
        if (mat.find())
        {
            bodyOnLoad = mat.group(1);
            // For example, onload="javascript:init()" becomes ";init();". Every case-sensitive
            // "javascript:" is removed, and the surrounding semicolons mark the snippet off when
            // it is joined to other script.
            if (!StringUtil.isNullOrEmpty(bodyOnLoad))
                bodyOnLoad = ";" + bodyOnLoad.replace("javascript:", "") + ";";
        }

        // Correct all img src paths
        mat = IMG_PATTERN.matcher(bodyContent);
        StringBuffer newContent = new StringBuffer(bodyContent.length());
        while (mat.find())
        {
            String imgPath = mat.group(2);

            // Skipping appendReplacement leaves this match in the pending region, so the next
            // appendReplacement or appendTail copies it through unchanged.
            if (FileUtil.isAbsUrl(imgPath))
                continue;

            imgPath = relPathPrefix + FileUtil.mergePaths(FileUtil.getFilePath(docId), imgPath, true);
            mat.appendReplacement(newContent, "$1" + Matcher.quoteReplacement(imgPath) + "$3");
        }
        mat.appendTail(newContent);
        bodyContent = newContent.toString();
        // The buffer is emptied so the anchor pass can reuse it.
        newContent.delete(0, newContent.length());

        // Correct all a href paths
        mat = A_HREF_PATTERN.matcher(bodyContent);
        while (mat.find())
        {
            String href = mat.group(2);

            if (FileUtil.isAbsUrl(href))
                continue;

            href = correctAHref(docId, href);
            mat.appendReplacement(newContent, "$1" + Matcher.quoteReplacement(href) + "$3");
        }
        mat.appendTail(newContent);

        // keep the body tags style and class - they may be lost otherwise
        Matcher mat2 = BODY_STYLE_PATTERN.matcher(bodyTag);
        String bodyStyle = null;
        if (mat2.find())
        {
            bodyStyle = mat2.group(1);
        }

        mat2 = BODY_CLASS_PATTERN.matcher(bodyTag);
        String bodyClass = null;
        if (mat2.find())
        {
            bodyClass = mat2.group(1);
        }

        String attrsToAdd = "";
        if (!StringUtil.isNullOrEmpty(bodyStyle))
            attrsToAdd += " style=\"" + bodyStyle + "\"";
        if (!StringUtil.isNullOrEmpty(bodyClass))
            attrsToAdd += " class=\"" + bodyClass + "\"";

        // For example, <body class="main"> wraps the result as "<span class="main">...</span>";
        // with neither attribute present the content is left unwrapped.
        if (!attrsToAdd.equals(""))
        {
            newContent.insert(0, "<span" + attrsToAdd + ">");
            newContent.append("</span>");
        }

        // The parameter shadows the field, so this. is needed to store the rewritten content.
        this.bodyContent = newContent.toString();
    }

    protected String correctAHref(String docFN, String href)
    {
        String hrefLC = href.trim().toLowerCase();
        // Mail, script, http, file and fragment-only links are returned unchanged; the caller has
        // already skipped anything FileUtil.isAbsUrl accepts.
        if (hrefLC.startsWith("mailto:") || hrefLC.startsWith("javascript:") || hrefLC.startsWith("http://") || hrefLC.startsWith("file://") || hrefLC.startsWith("#"))
            return href;

        // '?' is searched first and '#' only if there is no '?', so "sub/p.html?x=1#top" splits
        // into the path "sub/p.html" and the suffix "?x=1#top", which is appended again after the
        // path is merged.
        int pathEnd = href.indexOf('?');
        if (pathEnd < 0)
            pathEnd = href.indexOf('#');
        String addToPath = "";

        if (pathEnd > -1)
        {
            addToPath = href.substring(pathEnd);
            href = href.substring(0, pathEnd);
        }

        return relPathPrefix + FileUtil.mergePaths(FileUtil.getFilePath(docFN), href, true) + addToPath;
    }

    @Override
    public String getBodyContent()
    {
        return bodyContent;
    }

    @Override
    public String getBodyOnLoad()
    {
        return bodyOnLoad;
    }

    @Override
    public List<CssReference> getCssList()
    {
        return cssList;
    }

    @Override
    public List<String> getJsList()
    {
        return jsList;
    }

    @Override
    public Map<String, String> getMetaMap()
    {
        if (metas == null)
        {
            // Document metas are added first, so an external meta with the same name overrides
            // them; the map is cached until reset.
            metas = new HashMap<String, String>(docMetas.size() + externalMetas.size());
            metas.putAll(docMetas);
            metas.putAll(externalMetas);
        }
        return metas;
    }

    @Override
    public List<MetaField> getConfiguredMetas()
    {
        // Cached for the current document, so the configuration is read only once between resets.
        if (configuredMetas != null)
            return configuredMetas;

        String[] metaNames = config.getStringArray(PROPERTY_PREFIX + "METAS");

        configuredMetas = new ArrayList<MetaField>(metaNames == null ? 0 : metaNames.length);
        if (metaNames != null)
        {
            for (String metaName : metaNames)
            {
                if (StringUtil.isNullOrEmpty(metaName))
                {
                    LOGGER.error("empty meta name in meta list gotten from property " + PROPERTY_PREFIX + "METAS");
                    continue;
                }

                // For example, with METAS listing "author" and METAFIELD.author set to
                // "dc.creator", the value comes from meta "dc.creator" and falls back to meta
                // "author"; if both are empty, the entry is left out with a warning.
                String metaToGet = config.getString(PROPERTY_PREFIX + "METAFIELD." + metaName);
                String metaContent = null;

                if (!StringUtil.isNullOrEmpty(metaToGet))
                {
                    metaContent = getMetaMap().get(metaToGet);
                }
                if (StringUtil.isNullOrEmpty(metaContent))
                {
                    metaContent = getMetaMap().get(metaName);
                }
                if (StringUtil.isNullOrEmpty(metaContent))
                {
                    LOGGER.warn("getConfiguredMetas: could not get meta content for meta: " + metaName + "; searched in meta fields " + metaToGet + " and "
                        + metaName);
                }
                else
                {
                    configuredMetas.add(new MetaField(metaName, metaContent));
                }
            }
        }

        return configuredMetas;
    }

    @Override
    public List<MetaField> getMetas()
    {
        Map<String, String> metaMap = getMetaMap();
        if (metaMap == null)
            return null;

        // A new list is built on each call, in the HashMap's iteration order rather than document
        // order.
        List<MetaField> metaList = new ArrayList<MetaField>(metaMap.size());

        for (Map.Entry<String, String> entry : metaMap.entrySet())
        {
            metaList.add(new MetaField(entry.getKey(), entry.getValue()));
        }

        return metaList;
    }

}
