/*
 * Static helpers that take URL strings apart and rebuild them, turn request data into URLs, and
 * make text fit for use in a path. getParameter and setParameter both parse the query with
 * getParamsMap, and setParameter writes it back with buildQueryString. Because that map is a
 * HashMap, a rebuilt query can list its parameters in a different order than the input did. The
 * request-based helpers combine HttpServletRequest values into host, context-relative, absolute
 * and reload URLs. The only shared state is the replacement table, which is filled once when the
 * class is initialised and only read after that.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public final class SHIUrlUtil {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger( SHIUrlUtil.class );
    
    /**
     * Maps single characters to ASCII text for replaceCharactersForUrl. Umlauts become two letters
     * ("ö" gives "oe") and a space becomes a hyphen. No value is itself a key, so the order of the
     * replacements does not change the result.
     */
    private static HashMap<String, String> specialCharactersReplacement = new HashMap<String, String>();
    
    static {
        specialCharactersReplacement.put( "À" , "A" );
        specialCharactersReplacement.put( "Á" , "A" );
        specialCharactersReplacement.put( "Â" , "A" );
        specialCharactersReplacement.put( "Ä" , "Ae" );
        specialCharactersReplacement.put( "Ç" , "C" );
        specialCharactersReplacement.put( "È" , "E" );
        specialCharactersReplacement.put( "É" , "E" );
        specialCharactersReplacement.put( "Ê" , "E" );
        specialCharactersReplacement.put( "Ö" , "Oe" );
        specialCharactersReplacement.put( "Ü" , "Ue" );
        specialCharactersReplacement.put( "ß" , "ss" );
        specialCharactersReplacement.put( "à" , "a" );
        specialCharactersReplacement.put( "á" , "a" );
        specialCharactersReplacement.put( "â" , "a" );
        specialCharactersReplacement.put( "ä" , "ae" );
        specialCharactersReplacement.put( "ç" , "c" );
        specialCharactersReplacement.put( "è" , "e" );
        specialCharactersReplacement.put( "é" , "e" );
        specialCharactersReplacement.put( "ê" , "e" );
        specialCharactersReplacement.put( "ö" , "oe" );
        specialCharactersReplacement.put( "ü" , "ue" );
        specialCharactersReplacement.put( " " , "-" );
    }
    
    /**
     * Each key is replaced literally, because Pattern.quote stops it being read as a regex. Every
     * character other than an ASCII letter, digit or hyphen is then removed. For example, "Größe
     * ä!" becomes "Groesse-ae". A null input returns null.
     */
    public static String replaceCharactersForUrl(String str) {
        String returnValue = str;
        if (str != null) {
            for (String key : specialCharactersReplacement.keySet()) {
                String character = specialCharactersReplacement.get( key );
                returnValue = returnValue.replaceAll( Pattern.quote(key) , character );
            }
            // Characters that are not in the table, such as "ñ" or "Ó", are dropped rather than
            // transliterated.
            returnValue = returnValue.replaceAll( "[^a-zA-Z0-9-]" , "" );
        }
        return returnValue;
    }
    
    private SHIUrlUtil() {
        super();
    }

    /**
     * The jsessionid segment is removed first, then the string is cut at whichever of '?' and '#'
     * comes first. For example, "/p;jsessionid=AB1?x=1#top" gives "/p", and "/p#a?b" is cut at the
     * '#' and also gives "/p". Null returns null.
     */
    public static String removeParamsFromUrl(String sUrl) {
        if (sUrl == null) {
            return null;
        }
        sUrl = removeJSessionIdFromUrl( sUrl );

        int posParams = sUrl.indexOf( '?' );
        int posAnchor = sUrl.indexOf( '#' );

        // With only a '?', the cut stays at the '?'. With only a '#', or a '#' before the '?', the
        // cut moves to the '#'.
        int posToRemove = posParams;
        if (posParams < 0 && posAnchor > -1) {
            posToRemove = posAnchor;
        } else if (posAnchor > -1 && posAnchor < posParams) {
            posToRemove = posAnchor;
        }

        if (posToRemove > -1) {
            return sUrl.substring( 0, posToRemove );
        }

        return sUrl;
    }

    /**
     * The input is decoded first, so text that was already escaped is not escaped a second time.
     * The umlauts and "§" become single ISO-8859-1 byte escapes, such as %e4 for "ä", not UTF-8
     * byte sequences.
     */
    public static String escape(String sHref) {
        sHref = StringUtil.urlDecode( sHref );
        // "%" first, so that the escapes added below are not encoded twice
        sHref = replace( sHref, "%", "%25" );
        sHref = replace( sHref, "?", "%3F" );
        sHref = replace( sHref, "&", "%26" );
        sHref = replace( sHref, "|", "%7C" );
        sHref = replace( sHref, " ", "%20" );
        sHref = replace( sHref, ">", "%3E" );
        sHref = replace( sHref, "<", "%3C" );
        sHref = replace( sHref, "\"", "%22" );
        sHref = replace( sHref, "'", "%27" );
        sHref = replace( sHref, "§", "%A7" );
        sHref = replace( sHref, "ä", "%e4" );
        sHref = replace( sHref, "ö", "%f6" );
        sHref = replace( sHref, "ü", "%fc" );
        sHref = replace( sHref, "ß", "%df" );
        sHref = replace( sHref, "Ä", "%C4" );
        sHref = replace( sHref, "Ö", "%D6" );
        sHref = replace( sHref, "Ü", "%DC" );

        return sHref;
    }

    /**
     * Does a literal, non-regex replacement from left to right, and matches do not overlap. For
     * example, replace("aaa", "aa", "b") gives "ba". The source is returned unchanged when search
     * equals replace or when search is empty.
     */
    public static String replace(final String source, final String search, final String replace) {
        if (search.equals( replace ))
            return source;

        final StringBuffer result = new StringBuffer();
        final int len = search.length();

        // An empty search would match at the same position every time, so pos would never advance
        // and the loop would not end.
        if (len == 0)
            return source;
        int pos = 0;
        int nPos;

        do {
            nPos = source.indexOf( search, pos );
            if (nPos != -1) {
                result.append( source.substring( pos, nPos ) );
                result.append( replace );
                pos = nPos + len;
            } else {
                result.append( source.substring( pos ) );
            }
        } while (nPos != -1);

        return result.toString();
    }

    public static String getParameter(String sUrl, String sParName) {
        return getParameter( sUrl, sParName, false );
    }

    /**
     * Returns "" when SHIProgrammingUtil.checkForNull reports a missing argument, when the URL has
     * no '?', or when the parameter is absent. The query is the text after the first '?', cut at
     * the last '#'. If a name appears twice, the later value wins, because getParamsMap overwrites
     * it. With urlDecode set, the value goes through StringUtil.urlDecode two times.
     */
    public static String getParameter(String sUrl, String sParName, boolean urlDecode) {
        if (SHIProgrammingUtil.checkForNull( sUrl, sParName )) {
            return "";
        }

        int iQM = sUrl.indexOf( "?" );
        if (iQM < 0) {
            return "";
        }

        String sPars = sUrl.substring( iQM + 1 );

        // lastIndexOf means only the last '#' ends the query, so "?a=1#x#y" leaves "a=1#x" to be
        // parsed.
        int iAN = sPars.lastIndexOf( "#" );
        if (iAN > -1) {
            sPars = sPars.substring( 0, iAN );
        }

        HashMap<String, String> params = getParamsMap( sPars );
        String sRet = params.get( sParName );

        if (sRet == null) {
            return "";
        }

        if (urlDecode) {
            sRet = StringUtil.urlDecode( sRet, true );
            sRet = StringUtil.urlDecode( sRet, true );
        }
        return sRet;
    }

    public static String setParameter(String sUrl, String sParName, String sValue) {
        return setParameter( sUrl, sParName, sValue, false );
    }

    /**
     * Splits off the anchor at the first '#', then separates the base from the parameters. The
     * named parameter is added or replaced, and the URL is rebuilt as base + buildQueryString +
     * anchor. For example, setParameter("/a?x=1#t", "y", "2") gives "/a?" followed by x=1 and y=2
     * in map order, then "#t". A null value, and any old piece without '=', are left out of the
     * rebuilt query. Returns null when checkForNull reports a missing argument.
     */
    public static String setParameter(String sUrl, String sParName, String sValue, boolean urlEncode) {
        if (SHIProgrammingUtil.checkForNull( sUrl, sParName )) {
            return null;
        }

        String sBase = "";
        String sPars = "";
        String sAnchor = "";

        boolean bHasAN = sUrl.indexOf( "#" ) >= 0;

        if (bHasAN) {
            int iAN = sUrl.indexOf( "#" );
            sAnchor = sUrl.substring( iAN );
            sUrl = sUrl.substring( 0, iAN );
        }

        // The flags are taken after the anchor is cut off, so a '?' or '&' that appears only in
        // the anchor does not count as present.
        boolean bHasQM = sUrl.indexOf( "?" ) >= 0;
        boolean bHasKU = sUrl.indexOf( "&" ) >= 0;

        // With neither '?' nor '&', the whole string is the base and a '?' is appended, so "/page"
        // becomes "/page?y=2".
        if (!bHasQM && !bHasKU) {
            sBase = sUrl + "?";
        } else if (!bHasQM && bHasKU) {
            sPars = sUrl;
        } else {
            int iQM = sUrl.indexOf( "?" );
            sBase = sUrl.substring( 0, iQM + 1 );
            sPars = sUrl.substring( iQM + 1 );
        }

        HashMap<String, String> params = getParamsMap( sPars );
        if (urlEncode) {
            sValue = StringUtil.urlEncode( sValue, true );
        }
        params.put( sParName, sValue );

        sUrl = sBase;
        sUrl += buildQueryString( params );
        sUrl += sAnchor;

        return sUrl;
    }

    /**
     * Joins the entries as key=value with '&' between them, in the map's iteration order, with no
     * encoding. Entries with a null value are skipped, and an empty map gives "". Callers put a
     * '?' in front themselves.
     */
    public static String buildQueryString(Map<String, String> paramsMap) {
        boolean bFirst = true;
        String queryString = "";
        for (String sKey : paramsMap.keySet()) {
            String sValue = paramsMap.get( sKey );

            if (sValue == null) {
                continue;
            }

            if (bFirst) {
                queryString += sKey + "=" + sValue;
                bFirst = false;
            } else {
                queryString += "&" + sKey + "=" + sValue;
            }
        }
        return queryString;
    }

    /**
     * Splits on '&' and treats the text before the first '=' as the name and the rest as the
     * value, so "a=b=c" maps a to "b=c". Pieces without '=' or with an empty name are skipped, and
     * a later duplicate overwrites an earlier one. Values stay encoded.
     */
    public static HashMap<String, String> getParamsMap(final String sParams) {
        HashMap<String, String> params = new HashMap<String, String>();
        final List<String> asPars = StringUtil.split( sParams, "&" );
        String saPar;

        for (int i = 0; i < asPars.size(); i++) {
            saPar = asPars.get( i );

            int iEq = saPar.indexOf( "=" );
            if (iEq < 0) {
                continue;
            }

            String sKey = asPars.get( i ).substring( 0, iEq );
            if (StringUtil.isNullOrEmpty( sKey )) {
                continue;
            }

            String sVal = asPars.get( i ).substring( iEq + 1 );
            params.put( sKey, sVal );
        }

        return params;
    }

    /**
     * Keeps every value of a name, in order, so "a=1&a=2&b" gives a→[1,2] and b→[]. A bare name
     * without '=' is stored with a new empty list. If that name already had values, the empty list
     * replaces them.
     */
    public static Map<String, List<String>> getMultiParamsMap(String sParams) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        List<String> asPars = StringUtil.split( sParams, "&" );
        String saPar;

        for (int i = 0; i < asPars.size(); i++) {
            saPar = asPars.get( i );

            int iEq = saPar.indexOf( "=" );
            if (iEq < 0) {
                if (!StringUtil.isNullOrEmpty( saPar )) {
                    params.put( saPar, new ArrayList<String>() );
                }
                continue;
            }

            String sKey = asPars.get( i ).substring( 0, iEq );
            if (StringUtil.isNullOrEmpty( sKey )) {
                continue;
            }

            String sVal = asPars.get( i ).substring( iEq + 1 );
            List<String> list = params.get( sKey );
            if (list == null) {
                list = new ArrayList<String>();
                params.put( sKey, list );
            }
            list.add( sVal );
        }

        return params;
    }

    /**
     * Returns the text from the last '#' to the end, with the '#' included, or "" when there is
     * none.
     */
    public static String getAnchor(String sUrl) {
        if (sUrl.contains( "#" )) {
            return sUrl.substring( sUrl.lastIndexOf( "#" ), sUrl.length() );
        } else {
            return "";
        }
    }

    /**
     * Removes the first ";jsessionid=" followed by letters, digits and dots. For example,
     * "/p;jsessionid=A1.b2?x=1" becomes "/p?x=1". Any other character, such as '-' or '_', ends
     * the match and stays in the string.
     */
    public static String removeJSessionIdFromUrl(String sUrl) {
        return sUrl.replaceFirst( ";jsessionid=[a-zA-Z0-9\\.]*", "" );
    }

    /**
     * Any exception, such as a null context or a request that is not an HttpServletRequest,
     * results in null.
     */
    public static String getHostWithContextPath(FacesContext context) {
        try {
            HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();

            return getHostWithContextPath( request );
        } catch (Exception e) {
            return null;
        }
    }

    public static String getHostWithContextPath(HttpServletRequest request) {
        try {
            String url = request.getRequestURL().toString();
            String uri = request.getRequestURI();
            if (StringUtil.isNullOrEmpty( url ))
                return null;
            if (StringUtil.isNullOrEmpty( uri ))
                return url;
            if (!url.endsWith( uri ))
                return null;

            String host;

            host = url.substring( 0, url.length() - uri.length() );

            String ret = host;
            String contextPath = request.getContextPath();
            if (!StringUtil.isNullOrEmpty( contextPath )) {
                ret += contextPath;
            }
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A relative path only has its backslashes turned into slashes. An absolute path is made
     * canonical. If it lies under the web application's real root, it becomes baseUrl plus the
     * relative part. Otherwise, or on any Throwable (for example getRealPath returning null), the
     * result is a binary.load URL with the encoded path.
     */
    public static String makeFileWebPath(HttpServletRequest request, String filePath) {
        if (!FileUtil.isAbsolutePath( filePath )) {
            return filePath.replace( '\\', '/' );
        }

        String baseUrl = SHIUrlUtil.getHostWithContextPath( request );
        try {
            String applicationPath = request.getSession( true ).getServletContext().getRealPath( "/" );
            applicationPath = new File( applicationPath ).getCanonicalPath();
            filePath = new File( filePath ).getCanonicalPath();

            // The thrown exception goes to the catch below, which builds the binary.load URL.
            if (!filePath.startsWith( applicationPath )) {
                // files outside the application are served through binary.load
                throw new Exception();
            } else {
                filePath = filePath.substring( applicationPath.length() );
                filePath = FileUtil.makeFileName( baseUrl, filePath );
                filePath = filePath.replace( '\\', '/' );
            }
        } catch (Throwable t) {
            filePath = baseUrl + "/binary.load?binaryPath=" + StringUtil.urlEncode( filePath, true );
        }

        return filePath;
    }

    /**
     * Rebuilds the query string from the request parameters and makes sure it starts with '?'.
     * That way setParameter splits at the '?' and keeps an empty base. It then sets "isnotnew" to
     * the current time in milliseconds, so calls made at different milliseconds give different
     * URLs, for example "?a=1&isnotnew=<millis>".
     */
    public static String getReloadParams(HttpServletRequest request) {
        String sGetPars = getQueryStringFromRequest( request );

        if (sGetPars == null) {
            sGetPars = "";
        }

        if (!sGetPars.startsWith( "?" )) {
            sGetPars = "?" + sGetPars;
        }

        return SHIUrlUtil.setParameter( sGetPars, "isnotnew", "" + System.currentTimeMillis() );
    }

    @SuppressWarnings("rawtypes")
    public static String getQueryStringFromRequest(HttpServletRequest request) {
        if (request == null) {
            return "";
        }
        Enumeration enumeration = request.getParameterNames();
        if (enumeration == null) {
            return "";
        }
        String sPars = "";
        while (enumeration.hasMoreElements()) {
            String sParN = (String) enumeration.nextElement();
            // The values are encoded in a copy, so the array the request returns is not modified.
            String[] asParV = request.getParameterValues( sParN ).clone();
            for (int i = 0; i < asParV.length; i++) {
                asParV[i] = StringUtil.urlEncode( asParV[i], true );
            }
            // Multiple values are repeated as separate "name=value" pairs. For example values
            // {1,2} for "a" give "a=1&a=2". The values are URL-encoded.
            sPars += (sPars.equals( "" ) ? "" : "&") + sParN + "=" + StringUtil.array2String( asParV, "&" + sParN + "=" );
        }
        return sPars;
    }

    /**
     * Returns {path, query without '?', anchor with '#'}, with "" for each missing part and for an
     * empty input. For example, "/a?x=1#t" gives {"/a", "x=1", "#t"}, and "/a#t" gives {"/a", "",
     * "#t"}.
     */
    public static String[] splitUrl(String url) {
        String[] ret = new String[] { "", "", "" };

        if (StringUtil.isNullOrEmpty( url ))
            return ret;

        int posQuery = url.indexOf( '?' );
        int posAnchor = url.lastIndexOf( '#' );

        // A '#' that comes before the '?' is kept in the path. For example, "/a#t?x" gives
        // {"/a#t", "x", ""}.
        if (posAnchor < posQuery) {
            posAnchor = -1;
        }

        if (posQuery > -1) {
            ret[0] = url.substring( 0, posQuery );
        } else if (posAnchor > -1) {
            ret[0] = url.substring( 0, posAnchor );
        } else {
            ret[0] = url;
        }

        if (posQuery > -1) {
            if (posAnchor > -1) {
                ret[1] = url.substring( posQuery + 1, posAnchor );
            } else {
                ret[1] = url.substring( posQuery + 1, url.length() );
            }
        }

        if (posAnchor > -1) {
            ret[2] = url.substring( posAnchor );
        }

        return ret;
    }

    /**
     * Builds the context-relative path of the cleaned request URI plus the raw query string and
     * parses it. If parsing fails with no query string, the error is logged and null is returned.
     * Otherwise a second attempt re-encodes every value from getParamsMap and puts the servlet
     * path in front. Under the servlet rules the servlet path leaves out any path info, and
     * getParamsMap drops duplicates and pieces without '='.
     */
    public static URI getUriFromRequest(HttpServletRequest request) {
        String queryString = StringUtil.getStringInstance( request.getQueryString() );
        if (!StringUtil.isNullOrEmpty( queryString )) {
            queryString = "?" + queryString;
        }
        String uri = getUriRelToContext( getCleanRequestURI( request ), request ) + queryString;

        try {
            return new URI( uri );
        } catch (URISyntaxException e) {
            if (StringUtil.isNullOrEmpty( queryString )) {
                LOGGER.error( "getUriFromRequest: URISyntaxException for uri \"" + uri + "\": " + e.getMessage() );
                return null;
            } else {
                LOGGER.warn( "getUriFromRequest: URISyntaxException for uri \"" + uri +
                    "\"; trying to fix it but a correct uri should be used! Message of URISyntaxException: " + e.getMessage() );
            }

            Map<String, String> paramsMap = getParamsMap( request.getQueryString() );
            for (String key : paramsMap.keySet()) {
                paramsMap.put( key, StringUtil.urlEncode( paramsMap.get( key ), true ) );
            }
            queryString = SHIUrlUtil.buildQueryString( paramsMap );

            uri = request.getServletPath() + "?" + queryString;
            try {
                return new URI( uri );
            } catch (URISyntaxException use) {
                LOGGER.error( "getUriFromRequest: URISyntaxException for uri \"" + uri +
                    "\"; => workaround didn't work! Message of URISyntaxException: " + use.getMessage() );
            }

            return null;
        }
    }

    public static String getCleanRequestURI(HttpServletRequest request) {
        if (request == null) {
            LOGGER.error( "getCleanRequestURI: request is null" );
            return null;
        }
        String uri = request.getRequestURI();
        if (uri == null) {
            LOGGER.error( "getCleanRequestURI: uri is null" );
            return null;
        }

        // The request URI holds no query string, so "[^?]*" removes everything from ";jsessionid="
        // to the end of the path.
        uri = uri.replaceFirst( ";jsessionid=[^?]*", "" );

        return uri;
    }

    /**
     * First normalises the context path to one leading slash and no trailing slash, so "app/"
     * becomes "/app". It then removes the first literal occurrence of it from the raw path, so
     * "/app/x" gives "/x". A context path of "/" becomes empty, and nothing is removed.
     */
    public static String getUriRelToContext(URI uri, String contextPath) {
        if (!StringUtil.isNullOrEmpty( contextPath )) {
            if (!contextPath.startsWith( "/" ))
                contextPath = "/" + contextPath;
            while (contextPath.endsWith( "/" )) {
                contextPath = contextPath.substring( 0, contextPath.length() - 1 );
            }
        }

        String docFN = uri.getRawPath();

        if (!StringUtil.isNullOrEmpty( contextPath ))
            docFN = docFN.replaceFirst( Pattern.quote( contextPath ), "" );

        return docFN;
    }

    /**
     * If the string cannot be parsed, the error is logged and the input is returned unchanged.
     */
    public static String getUriRelToContext(String uri, String contextPath) {
        try {
            return getUriRelToContext( new URI( uri ), contextPath );
        } catch (URISyntaxException e) {
            LOGGER.error( "getUriRelToContext(String, String): URISyntaxException for uri \"" + uri + "\": " + e.getMessage() );
            return uri;
        }
    }

    public static String getUriRelToContext(URI uri, HttpServletRequest request) {
        return getUriRelToContext( uri, request.getContextPath() );
    }

    public static String getUriRelToContext(String uri, HttpServletRequest request) {
        try {
            return getUriRelToContext( new URI( uri ), request );
        } catch (URISyntaxException e) {
            LOGGER.error( "getUriRelToContext(String, HttpServletRequest): URISyntaxException for uri \"" + uri + "\": " + e.getMessage() );
            return uri;
        }
    }

    /**
     * Tries up to three forms in turn, and each builds on the last: the string as given, then with
     * backslashes turned into slashes, then with spaces replaced by StringUtil.urlEncode(" ").
     * Returns null, and logs the last parse error, when all three fail. An empty input also
     * returns null.
     */
    public static URI getUri(String uri) {
        if (StringUtil.isNullOrEmpty( uri )) {
            LOGGER.error( "getUri: empty uri" );
            return null;
        }
        URISyntaxException lastEx = null;
        try {
            return new URI( uri );
        } catch (URISyntaxException e) {
            lastEx = e;

            uri = uri.replace( "\\", "/" );
            try {
                return new URI( uri );
            } catch (URISyntaxException e1) {
                lastEx = e1;

                uri = uri.replace( " ", StringUtil.urlEncode( " " ) );
                try {
                    return new URI( uri );
                } catch (URISyntaxException e2) {
                    lastEx = e2;
                }

                LOGGER.error( "getUri: uri = " + uri + "; URISyntaxException: " + lastEx.getMessage() );
            }
        }

        return null;
    }

    /**
     * Cuts actualURL at its first '?'. It then appends param, unless param is the literal "null",
     * and each map entry whose value array is non-empty and whose "key=" does not already appear
     * in param. The values of an entry are joined with seperator. For example, "/s?old=1", param
     * "q=a", {f:[x,y]} and "," give "/s?q=a&f=x,y". When there is nothing to add, actualURL is
     * returned without its query.
     */
    public static String generateLink(Map<String, String[]> paramOpenTab, String param, String seperator, String actualURL) {
        if (actualURL.contains( "?" )) {
            actualURL = actualURL.split( "\\?" )[0];
        }
        if (param.equals( "null" ) == false && param.isEmpty() == false || (paramOpenTab != null && paramOpenTab.isEmpty() == false)) {
            String newURL = actualURL + "?";
            if (param.equals( "null" ) == false) {
                newURL += param;
                if (paramOpenTab != null && paramOpenTab.isEmpty() == false) {
                    newURL += "&";
                }
            }
            int counter = 0;
            if (paramOpenTab != null) {
                for (Map.Entry<String, String[]> entry : paramOpenTab.entrySet()) {
                    if (counter > 0) {
                        newURL += "&";
                    }
                    if (entry.getValue().length > 0 && param.contains( entry.getKey() + "=" ) == false) {
                        newURL += entry.getKey() + "=";
                        for (int i = 0; i < entry.getValue().length - 1; i++) {
                            newURL += entry.getValue()[i];
                            newURL += seperator;
                        }
                        newURL += entry.getValue()[entry.getValue().length - 1];
                        counter++;
                    }
                }
            }
            // Every '%' in the built URL, including those in existing escapes, becomes "%25", so
            // "%20" turns into "%2520".
            newURL = newURL.replaceAll( "%", "%25" );
            return newURL;
        } else {
            return actualURL;
        }
    }

    public static String getServerName(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        URL reconstructedURL = null;
        try {
            reconstructedURL = new URL( request.getScheme(), request.getServerName(), request.getServerPort(), "" );
            String url = reconstructedURL.toString();
            if (request.getServerPort() == 80) {
                url = url.replace( ":80", "" );
            } else if (request.getServerPort() == 443) {
                url = url.replace( ":443", "" );
            }
            return URLDecoder.decode( url, "UTF-8" );
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Joins getServerName, the request URI, and '?' plus the raw query when there is one. Returns
     * null when the request is null or no server name can be built.
     */
    public static String getAbsoluteURL(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String url = getServerName( request );
        if (StringUtil.isNullOrEmpty( url ))
            return null;
        String file = request.getRequestURI();
        if (!StringUtil.isNullOrEmpty( request.getQueryString() )) {
            file = file + "?" + request.getQueryString();
        }
        return url + file;
    }

    public static String getAbsoluteURL(FacesContext facesContext) {
        HttpServletRequest request = null;
        try {
            request = (HttpServletRequest) facesContext.getExternalContext().getRequest();
            return getAbsoluteURL( request );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes one parameter whose text starts with searchTerm (a leading '&' on the term is
     * ignored), up to the next '&'. For example, "/p?a=1&b=2&c=3" with "b=" starts at the "&b=" at
     * index 6, giving prefix "/p?a=1" and postfix "&c=3", so the result is "/p?a=1&c=3". The term
     * matches as a prefix, so "b" also matches a parameter named "bb".
     */
    public static String getUrlWithOutParam(String requestedUrl, String searchTerm) {
        if (searchTerm.startsWith( "&" )) {
            searchTerm = searchTerm.substring( 1 );
        }
        if (requestedUrl.indexOf( searchTerm ) > 0) {
            int startIndex = requestedUrl.indexOf( "&" + searchTerm ) > 0 ? requestedUrl.indexOf( "&" + searchTerm ) : requestedUrl.indexOf( "?" + searchTerm );
            if (startIndex < 0) {
                LOGGER.debug( requestedUrl + " contains no (?|&)" + searchTerm );
                return requestedUrl;
            }
            String prefix = requestedUrl.substring( 0, startIndex );
            // The search starts after the term, so the value ends at the next '&'. Without one,
            // the postfix is empty and everything after the term is dropped, any '#' anchor
            // included.
            int index = requestedUrl.indexOf( "&", prefix.length() + searchTerm.length() );
            String postfix = index > 0 ? requestedUrl.substring( index ) : "";
            // For "/p?b=2&c=3" with "b", the match is "?b" at index 2. The prefix "/p" gets its
            // '?' back, and the '&' at the start of "&c=3" is then dropped, giving "/p?c=3".
            if (!prefix.contains( "?" )) {
                prefix += "?";
            } else if (prefix.endsWith( "&" )) {
                prefix = prefix.substring( 0, prefix.length() - 1 );
            }
            if (!(prefix.endsWith( "?" ) || prefix.endsWith( "&" ) || postfix.startsWith( "&" ))) {
                postfix = "&" + postfix;
            } else if (postfix.startsWith( "&" ) && prefix.endsWith( "?" )) {
                postfix = postfix.substring( 1 );
            }
            if (postfix.endsWith( "&" )) {
                postfix = postfix.substring( 0, postfix.length() - 1 );
            }
            requestedUrl = prefix + postfix;
        }
        return requestedUrl;
    }

    /**
     * Under the servlet rules, the request URL has no query string, so the raw query is added
     * after a '?' when there is one. Any jsessionid segment stays in place.
     */
    public static String getFullURL(HttpServletRequest request) {
        StringBuffer requestURL = request.getRequestURL();
        String queryString = request.getQueryString();
        if (queryString == null) {
            return requestURL.toString();
        } else {
            return requestURL.append( '?' ).append( queryString ).toString();
        }
    }
}
