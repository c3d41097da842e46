/*
 * Static string helpers: null and empty checks with defaults, parsing of numbers and yes/no words,
 * trimming and splitting, URL and charset conversion, entity and umlaut handling, hex conversion,
 * regex extraction and template expansion. The class cannot be instantiated, and every field and
 * method is static. The only shared state is the logger, the constants, and the replacement lists
 * and memory regex built in static initialisers. Many helpers build on isNullOrEmpty, which trims
 * by default, so whitespace-only input usually counts as empty. Templates are expanded by
 * replacePlaceholders (snippet blocks, then %name% tokens), replaceBoolPlaceholder (two branches)
 * and replaceStringSwitchPlaceholder (a branch chosen by a string key).
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public final class StringUtil {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(StringUtil.class);

    public static final String ENCODING_TYPE_UTF8 = "UTF-8";
    public static final String ENCODING_TYPE_ISO_STD = "ISO-8859-1";
    
    /**
     * Charset used by the urlEncode and urlDecode overloads that take no encoding; encodeUTF8 and
     * decodeUTF8 use UTF-8 instead, so "ä" becomes "%E4" through these overloads but "%C3%A4"
     * through the UTF-8 ones.
     */
    private final static String URLENCODING_DEFAULT = ENCODING_TYPE_ISO_STD;


    /**
     * Blocks instantiation, since every member is static.
     */
    private StringUtil() {
    }

    /**
     * Falls back to bDefault whenever the text maps to neither true nor false, which covers null,
     * blank and unknown words: getBoolean("nein", true) is false, but getBoolean("x", true) is
     * true.
     */
    public static boolean getBoolean(final String sValue, final boolean bDefault) {
        final Boolean value = getBoolean(sValue);
        if (value == null) {
            return bDefault;
        }
        return value;
    }

    /**
     * Null-tolerant equality: two nulls are equal, one null against a value is not, and otherwise
     * case-sensitive String.equals decides.
     */
    public static boolean equalsIncludingNull(final String s1, final String s2) {
        //@formatter:off
        if  (   s1 == null 
            &&  s2 == null
        ) {
            return true;
        }
        if  (   s1 != null
            &&  s2 != null
        ) {
            return s1.equals(s2);
        }
        return false;
        //@formatter:on
    }

    /**
     * Returns null for a string that is no whole number, e.g. a word or "1.5", so callers can
     * tell "not set" from a value; a leading minus is allowed.
     */
    public static Integer getInteger(final String s) {
        //@formatter:off
        return isInteger(StringUtils.removeStart(s, "-")) 
                ? Integer.parseInt(s) 
                : null;
        //@formatter:on
    }
    
    /**
     * Trims and lower-cases before comparing, so " YES " is true. English and German words plus
     * "1" map to true; "0" and "-1" map to false. Blank input and any other text give null, so
     * callers can apply their own default.
     */
    public static Boolean getBoolean(final String sValue) {
        if (isNullOrEmpty(sValue)) {
            return null;
        }
        final String lcValue = sValue.trim().toLowerCase();
        if  (   lcValue.equals("true") 
            ||  lcValue.equals("ja") 
            ||  lcValue.equals("yes") 
            ||  lcValue.equals("wahr")
            ||  lcValue.equals("1")
        ) {
            return true;
        }
        if  (   lcValue.equals("false") 
            ||  lcValue.equals("nein") 
            ||  lcValue.equals("no") 
            ||  lcValue.equals("falsch")
            ||  lcValue.equals("0")
            ||  lcValue.equals("-1")
        ) {
            return false;
        }
        return null;
    }

    /**
     * Strips every repeated copy of sTrim from the left, then from the right: trim("--a-b--", "-")
     * gives "a-b". Because the helpers treat a whitespace-only sTrim as empty, trimming by " "
     * returns the input unchanged.
     */
    public static String trim(String sToTrim, final String sTrim) {
        sToTrim = leftTrim(sToTrim, sTrim);
        sToTrim = rightTrim(sToTrim, sTrim);
        return sToTrim;
    }

    /**
     * Shortens text to iSize characters and marks each cut side with add, whose length is not
     * counted in iSize. A negative size, no side chosen, null text, or text already short enough
     * is returned as it is.
     */
    public static String trimToSize(final String sToTrim, final int iSize, final boolean fromStart, final boolean fromEnd, String add) {
        //@formatter:off
        if  (   iSize < 0
            ||  (   fromStart == false
                &&  fromEnd == false
            )
            ||  sToTrim == null
            ||  sToTrim.length() <= iSize
        ) {
            return sToTrim;
        }
        // A size of zero returns "" without any marker.
        if (iSize == 0) {
            return "";
        }
        if (add == null) {
            add = "";
        } 
        // Example: "abcdefghij" (10 chars) cut to 4 from both sides gives iCharsToCut 6, iStart 3
        // and iEnd 7, so "defg" with add on both sides. Cut to 5, an odd cut of 5 gives iStart 2
        // and iEnd 10 - (2 + 1) = 7, so "cdefg"; the extra character comes off the end.
        int iCharsToCut = sToTrim.length() - iSize;
        if (    fromStart == true
            &&  fromEnd == true
        ) {
            int iStart = iCharsToCut / 2;
            int iEnd = sToTrim.length() - (iStart + (iCharsToCut%2));
            return add 
                    + sToTrim.substring(iStart, iEnd)
                    + add
                    ;
        }
        else if (fromStart == true) {
            // Cutting only from the start keeps the last iSize characters.
            return add + sToTrim.substring(iCharsToCut);
        }
        else {
            // Cutting only from the end keeps the first iSize characters.
            return sToTrim.substring(0,iSize) + add;
        }
        //@formatter:on
    }

    /**
     * Removes repeated copies of sTrim from the front: "xxa" with "x" gives "a", and "xx" gives
     * "". The loop stops once the rest no longer starts with sTrim, which an empty string never
     * does.
     */
    public static String leftTrim(String sToTrim, final String sTrim) {
        if  (   isNullOrEmpty(sToTrim)
            ||  isNullOrEmpty(sTrim)
        ) {
            return sToTrim;
        }
        while (sToTrim.startsWith(sTrim)) {
            if (sToTrim.length() > sTrim.length()) {
                sToTrim = sToTrim.substring(sTrim.length());
            }
            else {
                sToTrim = "";
            }
        }
        return sToTrim;
    }

    /**
     * Mirror of leftTrim at the end: "abcxx" with "x" gives "abc". Once the text is empty,
     * endsWith fails and the loop stops.
     */
    public static String rightTrim(String sToTrim, final String sTrim) {
        if  (   isNullOrEmpty(sToTrim)
            ||  isNullOrEmpty(sTrim)
        ) {
            return sToTrim;
        }
        while (sToTrim.endsWith(sTrim)) {
            sToTrim = sToTrim.substring(0, sToTrim.length() - sTrim.length());
        }
        return sToTrim;
    }

    public static boolean isNullOrEmpty(final String sString) {
        return isNullOrEmpty(sString, true);
    }

    /**
     * With bTrim set, whitespace-only text counts as empty; without it, only null or "" do.
     */
    public static boolean isNullOrEmpty(final String sString, final boolean bTrim) {
        if (sString == null) {
            return true;
        }

        String sTmp = sString;
        if (bTrim) {
            sTmp = sTmp.trim();
        }

        return (sTmp.length() <= 0);
    }

    public static boolean notNullOrEmpty(final String sString) {
        return !isNullOrEmpty(sString, true);
    }

    /**
     * Maps null to "" so that callers can chain String methods without a null check.
     */
    public static String getStringInstance(final String sString) {
        if (sString == null) {
            return "";
        }
        return sString;
    }

    public static String getStringInstance(final String sString, final String sDefault) {
        if (sString == null) {
            return getStringInstance(sDefault);
        }
        return sString;
    }

    /**
     * Only a truly empty string triggers the default; "  " is returned as it is, because isEmpty
     * does not trim. A null default always becomes "".
     */
    public static String getStringInstance(final String sString, final String sDefault, final boolean returnDefaultOnEmptyString) {
        if (    sString == null
            ||  (   returnDefaultOnEmptyString == true
                &&  sString.isEmpty()
                )
        ) {
            return getStringInstance(sDefault);
        }
        return sString;
    }

    /**
     * Blank or unparsable text yields lDefault. Non-blank input is parsed without trimming, so "5"
     * gives 5 while " 5" falls back to the default.
     */
    public static long toLong(final String sString, final long lDefault) {
        if (isNullOrEmpty(sString)) {
            return lDefault;
        }

        try {
            return Long.parseLong(sString);
        }
        catch (NumberFormatException e) {
            return lDefault;
        }
    }

    /**
     * Same rules as toLong, but for int.
     */
    public static int toInt(final String sString, final int iDefault) {
        if (isNullOrEmpty(sString)) {
            return iDefault;
        }

        try {
            return Integer.parseInt(sString);
        }
        catch (NumberFormatException e) {
            return iDefault;
        }
    }

    /**
     * Renders the full printStackTrace output, including causes, into one string with outer
     * whitespace trimmed. null gives "", and so does any exception thrown while printing.
     */
    public static String stack2string(final Throwable e) {

        if (e == null) {
            return "";
        }

        try {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString()
                     .trim();
        }
        catch (final Exception ee) {
            return "";
        }
    }

    /**
     * Accepts only ASCII digits with at most one dot, and the dot may be neither first nor last.
     * "12" and "1.5" pass; "-1", ".5", "5.", "1.2.3" and "1e3" fail. Blank input is false.
     */
    public static boolean isNumber(final String s) {
        if (isNullOrEmpty(s)) {
            return false;
        }
        boolean dotFound = false;
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            //@formatter:off
            if (c == '.') {
                if  (   i == 0
                    ||  i == (s.length() -1)
                    ||  dotFound
                ) {
                    return false;    
                }
                dotFound = true;    
            }
            // Chars 48 to 57 are '0' to '9'. A dot has already passed the position checks above,
            // so it is exempt here.
            if  (   (    c < 48
                    ||   c > 57
                    ) 
                &&  (    c != '.')
            ) {
                return false;    
            }
            //@formatter:on
        }
        return true;
    }

    /**
     * A number without a dot as defined by isNumber, so "-5" is false because isNumber rejects the
     * sign.
     */
    public static boolean isInteger(final String s) {
        //@formatter:off
        if  (   isNumber(s) 
            &&  s.contains(".") == false
        ) {
            return true;
        }
        return false;
        //@formatter:on
    }
    
    /**
     * A number with one inner dot, such as "0.5"; "5" is false.
     */
    public static boolean isFloat(final String s) {
        //@formatter:off
        if  (   isNumber(s) 
            &&  s.contains(".") == true
        ) {
            return true;
        }
        return false;
        //@formatter:on
    }
      
    
    /**
     * Joins the elements with cSep and skips null elements. A null or empty list, or a null
     * separator, gives "". Example: ["a", null, "b"] with "," gives "a,b".
     */
    public static String list2String(final List<String> list, final String cSep) {
        if  (   list == null
            ||  list.size() < 1
            ||  cSep == null
        ) {
            return "";
        } 
        
        StringBuilder sb = new StringBuilder();
        
        for(int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }
            if (i == (list.size() - 1)) {
                sb.append(list.get(i));
            }
            else {
                sb.append(list.get(i));
                sb.append(cSep);
            }
        }
        return sb.toString();
    }

    public static String arrayList2String(final ArrayList<String> list, final char cSep) {
       return list2String(list, String.valueOf(cSep));
    }

    
    /**
     * Array form of list2String with the same skipping of nulls and the same empty results.
     */
    public static String array2String(final String[] array, final String sSep) {
        if  (   array == null
            ||  array.length < 1
            ||  sSep == null
        ) {
            return "";
        } 
        
        StringBuilder sb = new StringBuilder();
        
        for(int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                continue;
            }
            if (i == (array.length - 1)) {
                sb.append(array[i]);
            }
            else {
                sb.append(array[i]);
                sb.append(sSep);
            }
        }
        return sb.toString();
    }

    public static String array2String(final String[] array, final char cSep) {
       return array2String(array, String.valueOf(cSep));
    }
    
    /**
     * Each occurrence of sPlaceholder is cut out. The text before it is kept, and the whole text
     * after it goes, with sPath, through FileUtil.makeFileName. After each replacement the search
     * starts again at the beginning of the new text, so the loop ends only when no placeholder
     * remains.
     */
    public static String replacePlaceholderWithPath(
        final String sToReplace,
        final String sPlaceholder,
        final String sPath
    ) {
        //@formatter:off
        if  (   isNullOrEmpty(sToReplace) 
            ||  isNullOrEmpty(sPlaceholder)
        ) {
            return sToReplace;
        }
        //@formatter:on
        
        String ret = sToReplace;
        
        int iPos = sToReplace.indexOf(sPlaceholder);
        while (iPos > -1) {
            String before = ret.substring(0, iPos);
            String after = ret.substring(iPos + sPlaceholder.length());
            ret = before + FileUtil.makeFileName(sPath, after);
            iPos = ret.indexOf(sPlaceholder);
        }
        
        return ret;
    }
    
    
    
    
    /**
     * Returns null for null text or delimiter; otherwise delegates to the array form and drops the
     * delimiters from the result.
     */
    public static List<String> split(final String sToSplit, final String sDelimiter) {
        //@formatter:off
        if  (   sToSplit == null
            ||  sDelimiter == null
        ) {
            return null;
        }
        //@formatter:on
        final String[] asDelimiters = { sDelimiter };
        return split(sToSplit, asDelimiters, false);
    }
    
    /**
     * Splits at any of several delimiters, optionally keeping each delimiter as its own element.
     * Example: "a,b;c" with {",", ";"} and bKeepDelimiters gives [a, ",", b, ";", c], and without
     * it gives [a, b, c].
     */
    public static List<String> split(final String sToSplit, final String[] asDelimiters, final boolean bKeepDelimiters) {
        //@formatter:off
        if  (   sToSplit == null
            ||  asDelimiters == null
        ) {
            return null;
        }
        //@formatter:on

        final List<String> asSplitted = new ArrayList<String>();
        int iFirstPos = -1;
        int iPos = -1;
        int iCurStart = 0;
        int iFoundDel = -1;
        // Each pass finds the earliest position from iCurStart at which any delimiter occurs. On a
        // tie, the delimiter listed first wins, because only a strictly smaller position replaces
        // the current best.
        do {
            // Bereich anhand aller moeglichen Trennzeichen bestimmen:
            iFirstPos = -1;
            iFoundDel = -1;
            for (int i=0; i<asDelimiters.length; i++) {
                // Empty delimiters are skipped because they would match at every position. No
                // trimming is done here, so a space is a usable delimiter.
                if (isNullOrEmpty(asDelimiters[i], false)) {
                    continue;
                }
                iPos = sToSplit.indexOf(asDelimiters[i], iCurStart);
                // wenn dieses Trennzeichen einen frueheren Treffer hatte, als das, was wir bisher haben:
                if (  iPos > -1
                    && (   iFirstPos < 0
                        || iPos < iFirstPos
                        )
                ) {
                    iFirstPos = iPos;
                    iFoundDel = i;
                }
            }            

            // wenn wir ein Trennzeichen gefunden habe:
            if (iFirstPos > -1) {
                // das hinzufuegen, was das vor diesem Trennzeichen ist:
                asSplitted.add(sToSplit.substring(iCurStart, iFirstPos));
                
                // je nachdem, ob wir die Trennzeichen behalten sollen, das Trennzeichen als eigenen String hinzufuegen:
                if (bKeepDelimiters) {
                    // Appends the matched delimiter itself, not a copy of the source text, right
                    // after the piece before it.
                    asSplitted.add(asDelimiters[iFoundDel]);
                }
                
                // Startindex fuer naechste Suche ist nach dem Trennzeichen:
                iCurStart = iFirstPos + asDelimiters[iFoundDel].length();
            }
        }
        // solange wir noch ein Trennzeichen gefunden haben, weitersuchen:
        while (iFirstPos > -1);
        
        // den Rest hinzufuegen:
        asSplitted.add(sToSplit.substring(iCurStart));
        
        // The rest after the last delimiter is always added, so the list is never empty: "" gives
        // [""], and "a," with "," gives ["a", ""].
        return asSplitted;
    }
    
    /**
    *
    * @param sList
    * @param sKeyValuePairSeparator The Separator between Key-Value pairs
    * @param sKeyValueSeparator The Separator between Key & Value in a pair
    * @param sKey The Key to lookup
    * @return the value of the first pair with the given key, or null
    */
   public static String getValueFromKeyValueList(final String sList, final String sKeyValuePairSeparator, final String sKeyValueSeparator, final String sKey) {      
       if (SHIProgrammingUtil.checkForNull(true, sList, sKeyValuePairSeparator, sKeyValueSeparator, sKey)) {
           return null;
       }       
       
       // split the list by the pairs: 
       final String[] asKeyValuePairs = listToStringArray(split(sList, sKeyValuePairSeparator));
       
       for (int i=0; i<asKeyValuePairs.length; i++) {
           // Key and separator are trimmed but the pairs are not. So "a=1;b=2" with ";", "=" and
           // key "b" gives "2", while "a=1; b=2" gives null, because the second pair starts with a
           // space.
           if (asKeyValuePairs[i].startsWith(sKey.trim() + sKeyValueSeparator.trim())) {
               return asKeyValuePairs[i].substring((sKey.trim() + sKeyValueSeparator.trim()).length());
           }
       }
       
       return null;       
   }
    
   /**
    * Returns null, not an empty array, for a null or empty list, so callers must check for null.
    */
   public static String[] listToStringArray(final List<String> stringList) {
       if (stringList == null) {
           return null;
       }
       if (stringList.isEmpty()) {
           return null;
       }
       final int size = stringList.size();
       final String[] returnArray = new String[size]; 
       for (int i = 0; i < size; i++) {
           returnArray[i] = stringList.get(i);
       }
       return returnArray; 
   }
   
    public static String encodeUTF8(final String sToEncode) {
        return encodeUTF8(sToEncode, false);
    }

    public static String urlEncode(final String sToEncode, final boolean bReturnOriginalStringInErrorCase) {
        return urlEncode(sToEncode, URLENCODING_DEFAULT, bReturnOriginalStringInErrorCase); 
    }    
    
    public static String urlEncode(final String sToEncode) {
        return urlEncode(sToEncode, false); 
    }
    
    /**
     * Uses URLEncoder form encoding: a space becomes "+", and other reserved characters become %XX
     * escapes of their bytes in sEncoding. An unknown charset name is logged and yields null, or
     * the input when bReturnOriginalStringInErrorCase is set.
     */
    public static String urlEncode(final String sToEncode, final String sEncoding, final boolean bReturnOriginalStringInErrorCase) {

        if (SHIProgrammingUtil.checkForNull(true, sToEncode, sEncoding)) {
            if (bReturnOriginalStringInErrorCase) {
                return sToEncode;
            }
            return null;
        }
        
        String sReturn = null;
        
        try {
            sReturn = URLEncoder.encode(sToEncode, sEncoding);
            return sReturn;
        }
        catch (final UnsupportedEncodingException e) {
            LOGGER.error("UnsupportedEncodingException", e);
            if (bReturnOriginalStringInErrorCase) {
                return sToEncode;
            }
            return null;
        }
    }

    public static String urlDecode(final String toDecode) {
        return urlDecode(toDecode, false);
    }
    
    public static String urlDecode(final String toDecode, final boolean returnOriginalStringInErrorCase) {
        return urlDecode(toDecode, URLENCODING_DEFAULT, returnOriginalStringInErrorCase);
    }

    /**
     * Decodes %XX escapes and "+" with the given charset. An unknown charset or an unexpected
     * error gives null, or the input when returnOriginalStringInErrorCase is set. Malformed
     * escapes take the recovery path below instead.
     */
    public static String urlDecode(final String toDecode, final String encoding, final boolean returnOriginalStringInErrorCase) {
        if (SHIProgrammingUtil.checkForNull(true, toDecode, encoding)) {
            if (returnOriginalStringInErrorCase) {
                return toDecode;
            }
            return null;
        }
        
        String sReturn = null;

        try {
            sReturn = URLDecoder.decode(toDecode, encoding);
        }
        catch (final UnsupportedEncodingException e) {
            if (returnOriginalStringInErrorCase) {
                return toDecode;
            }
            return null;
        }
        // invalid or incomplete escape sequence, e.g. a trailing "%"
        catch (final IllegalArgumentException e) {
            // Without any "%" the failure cannot come from an escape, so the input is returned
            // undecoded.
            if (!toDecode.contains("%")) {
                return toDecode;
            }

            // mask the "%" characters so that decoding cannot fail on them again
            final String masked = toDecode.replace("%", "&#37;");
            // With every "%" turned into "&#37;" no escapes remain, so this decode, which uses the
            // platform default charset, only turns "+" into spaces: "50%+off" becomes "50&#37;
            // off".
            sReturn = URLDecoder.decode(masked);
        }
        catch (final Exception e) {
            if (returnOriginalStringInErrorCase) {
                return toDecode;
            }
            return null;
        }
        return sReturn;
    }

    /**
     * URL-encodes with UTF-8 (for example, "a b" becomes "a+b") and does not produce raw bytes.
     */
    public static String encodeUTF8(final String sToEncode, final boolean bReturnOriginalStringInErrorCase) {
        return urlEncode(sToEncode, ENCODING_TYPE_UTF8, bReturnOriginalStringInErrorCase);
    }
    
    public static String decodeUTF8(final String sToDecode) {
        return decodeUTF8(sToDecode, false);
    }

    /**
     * URL-decodes with UTF-8. This form catches only UnsupportedEncodingException, so an
     * IllegalArgumentException from a malformed escape reaches the caller, unlike in urlDecode.
     */
    public static String decodeUTF8(final String sToDecode, final boolean bReturnOriginalStringInErrorCase) {
        String sReturn = null;
        try {
            sReturn = URLDecoder.decode(sToDecode, ENCODING_TYPE_UTF8);
            return sReturn;
        }
        catch (final UnsupportedEncodingException e) {
            if (bReturnOriginalStringInErrorCase) {
                return sToDecode;
            }
            return null;
        }
    }
    
    /**
     * Turns named, decimal and hex character references for German umlauts, ß, §, the double quote
     * and ™ into the characters themselves. Blank input is returned unchanged. Other references
     * stay as they are.
     */
    public static String formatFromHTMLEntities(String s) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        s = s.replaceAll("&auml;", "ä");
        s = s.replaceAll("&ouml;", "ö");
        s = s.replaceAll("&uuml;", "ü");
        s = s.replaceAll("&Auml;", "Ä");
        s = s.replaceAll("&Ouml;", "Ö");
        s = s.replaceAll("&Uuml;", "Ü");
        s = s.replaceAll("&sect;", "§");
        s = s.replaceAll("&para;", "§");
        s = s.replaceAll("&szlig;", "ß");
        s = s.replaceAll("&quot;", "\"");
        s = s.replaceAll("&trade;", "™");
        s = s.replaceAll("&#228;", "ä");
        s = s.replaceAll("&#246;", "ö");
        s = s.replaceAll("&#252;", "ü");
        s = s.replaceAll("&#196;", "Ä");
        s = s.replaceAll("&#214;", "Ö");
        s = s.replaceAll("&#220;", "Ü");
        s = s.replaceAll("&#167;", "§");
        s = s.replaceAll("&#223;", "ß");
        s = s.replaceAll("&#34;", "\"");
        s = s.replaceAll("&#153;", "™");
        s = s.replaceAll("&#8482;", "™");
        //@formatter:off
        s = s.replaceAll("&#0x00E4;", "ä");
        // Hex references are matched literally and case-sensitively. Each spelling, with or
        // without a "0" before the "x", with two to four digits and in either letter case,
        // therefore needs its own line. These patterns contain no regex metacharacters, so
        // replaceAll acts as a plain replace here.
        s = s.replaceAll("&#0x00e4;", "ä");
        s = s.replaceAll("&#x00e4;", "ä");
        s = s.replaceAll("&#xe4;", "ä");
        s = s.replaceAll("&#x00E4;", "ä");
        s = s.replaceAll("&#xE4;", "ä");
        s = s.replaceAll("&#xe4;", "ä");
        
        s = s.replaceAll("&#0x00F6;", "ö");
        s = s.replaceAll("&#0x00f6;", "ö");
        s = s.replaceAll("&#x00F6;", "ö");
        s = s.replaceAll("&#x00f6;", "ö");
        s = s.replaceAll("&#xf6;", "ö");
        s = s.replaceAll("&#xF6;", "ö");
        s = s.replaceAll("&#0xf6;", "ö");
        s = s.replaceAll("&#0xF6;", "ö");
        
        s = s.replaceAll("&#0x00FC;", "ü");
        s = s.replaceAll("&#0x00fc;", "ü");
        s = s.replaceAll("&#x00FC;", "ü");
        s = s.replaceAll("&#x00fc;", "ü");
        s = s.replaceAll("&#xfc;", "ü");
        s = s.replaceAll("&#xFC;", "ü");
        s = s.replaceAll("&#0xfc;", "ü");
        s = s.replaceAll("&#0xFC;", "ü");
        
        s = s.replaceAll("&#0x00C4;", "Ä");
        s = s.replaceAll("&#0x00c4;", "Ä");
        s = s.replaceAll("&#x00C4;", "Ä");
        s = s.replaceAll("&#x00c4;", "Ä");
        s = s.replaceAll("&#xc4;", "Ä");
        s = s.replaceAll("&#xC4;", "Ä");
        s = s.replaceAll("&#0xC4;", "Ä");
        s = s.replaceAll("&#0xc4;", "Ä");
        s = s.replaceAll("&#xc4;", "Ä");
        
        s = s.replaceAll("&#0x00D6;", "Ö");
        s = s.replaceAll("&#0x00d6;", "Ö");
        s = s.replaceAll("&#0xd6;", "Ö");
        s = s.replaceAll("&#x00D6;", "Ö");
        s = s.replaceAll("&#x00d6;", "Ö");
        s = s.replaceAll("&#xd6;", "Ö");
        s = s.replaceAll("&#xD6;", "Ö");
        s = s.replaceAll("&#0xD6;", "Ö");
        
        s = s.replaceAll("&#0x00DC;", "Ü");
        s = s.replaceAll("&#0x00dc;", "Ü");
        s = s.replaceAll("&#x00DC;", "Ü");
        s = s.replaceAll("&#x00dc;", "Ü");
        s = s.replaceAll("&#xdc;", "Ü");
        s = s.replaceAll("&#xDC;", "Ü");
        s = s.replaceAll("&#0xdc;", "Ü");
        s = s.replaceAll("&#0xDC;", "Ü");
        
        s = s.replaceAll("&#xdf;", "ß");
        s = s.replaceAll("&#xdF;", "ß");
        s = s.replaceAll("&#x00df;", "ß");
        s = s.replaceAll("&#x00DF;", "ß");
        s = s.replaceAll("&#0x00df;", "ß");
        s = s.replaceAll("&#0x00DF;", "ß");
        s = s.replaceAll("&#x0df;", "ß");
        s = s.replaceAll("&#x0DF;", "ß");
        
        s = s.replaceAll("&#xa7;", "§");
        s = s.replaceAll("&#xA7;", "§");
        s = s.replaceAll("&#x00a7;", "§");
        s = s.replaceAll("&#x00A7;", "§");
        s = s.replaceAll("&#0x00a7;", "§");
        s = s.replaceAll("&#0x00A7;", "§");
        s = s.replaceAll("&#x0a7;", "§");
        s = s.replaceAll("&#x0A7;", "§");
        
        s = s.replaceAll("&#x0022;", "\"");
        s = s.replaceAll("&#0x0022;", "\"");
        
        s = s.replaceAll("&#x2122;", "™");
        s = s.replaceAll("&#0x2122;", "™");
        //@formatter:on
        
        return s;
    }

    /**
     * Reverses maskSpecialCharacters: each ___name___ token becomes its character again. Masking
     * then unmasking restores text that had no such tokens, e.g. "Straße" → "Stra___szlig___e" →
     * "Straße".
     */
    public static String unescapeInputValuesForJetty(String sValue) {
        if (isNullOrEmpty(sValue)) {
            return sValue;
        }
        sValue = sValue.replace("___auml___", "ä");
        sValue = sValue.replace("___Auml___", "Ä");
        sValue = sValue.replace("___ouml___", "ö");
        sValue = sValue.replace("___Ouml___", "Ö");
        sValue = sValue.replace("___uuml___", "ü");
        sValue = sValue.replace("___Uuml___", "Ü");
        sValue = sValue.replace("___szlig___", "ß");
        sValue = sValue.replace("___sect___", "§");
        return sValue;
    }
    
    public static String unmaskSpecialCharacters (final String str) {
        return unescapeInputValuesForJetty(str);
    }
    
    /**
     * Replaces umlauts, ß and § with ASCII-only ___name___ tokens that unescapeInputValuesForJetty
     * turns back. Blank input is returned unchanged.
     */
    public static String maskSpecialCharacters(String s) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        s = s.replaceAll("ä", "___auml___");
        s = s.replaceAll("Ä", "___Auml___");
        s = s.replaceAll("ö", "___ouml___");
        s = s.replaceAll("Ö", "___Ouml___");
        s = s.replaceAll("ü", "___uuml___");
        s = s.replaceAll("Ü", "___Uuml___");
        s = s.replaceAll("ß", "___szlig___");
        s = s.replaceAll("§", "___sect___");
        return s;
    }

    /**
     * StringTokenizer treats scut as a set of single delimiter chars and skips leading ones.
     * "a,b;c" with ",;" gives "a", and ";;x" gives "x". Text made only of delimiters makes
     * nextToken throw NoSuchElementException.
     */
    public static String cutString(final String str, final String scut) {
        final StringTokenizer tok = new StringTokenizer(str, scut);
        return tok.nextToken();
    }

    /**
     * Pads with toInsert on the chosen side until the length is reached, and never shortens: ("7",
     * 3, '0', true) gives "007". null counts as "".
     */
    public static String fillUpToLength(String toFillUp, final int length, final char toInsert, final boolean atStart) {
        if (toFillUp == null) {
            toFillUp = "";
        }
        while (toFillUp.length() < length) {
            if (atStart == true) {
                toFillUp = toInsert + toFillUp;
            }
            else {
                toFillUp = toFillUp + toInsert;
            }
        }
        return toFillUp;
    }
    
    /**
     * Case-insensitive comparison in which umlauts sort like their base letters, and ß like "ss".
     * Nulls count as "".
     */
    public static int compareStringsIgnoreCase(String original1, String original2) {
        if (original1 == null) {
            original1 = "";
        }
        if (original2 == null) {
            original2 = "";
        }
        
        // first compare with umlauts mapped to their base letters
        String compare1 = original1.toLowerCase();
        String compare2 = original2.toLowerCase();
        
        compare1 = compare1.replaceAll("ä", "a");
        compare1 = compare1.replaceAll("ö", "o");
        compare1 = compare1.replaceAll("ü", "u");
        compare1 = compare1.replaceAll("ß", "ss");
        
        compare2 = compare2.replaceAll("ä", "a");
        compare2 = compare2.replaceAll("ö", "o");
        compare2 = compare2.replaceAll("ü", "u");
        compare2 = compare2.replaceAll("ß", "ss");
        
        // on a tie, sort umlauts after their base letters
        if (compare1.equals( compare2 )) {
            // Only on a tie do umlauts become letter plus "z", so they sort just after their base
            // letter. "Müller" and "Muller" tie first; then "muzller" against "muller" compares
            // 'z' with 'l', and "Müller" comes after.
            compare1 = original1.toLowerCase();
            compare2 = original2.toLowerCase();
            
            compare1 = compare1.replaceAll("ä", "az");
            compare1 = compare1.replaceAll("ö", "oz");
            compare1 = compare1.replaceAll("ü", "uz");
            compare1 = compare1.replaceAll("ß", "sz");
            
            compare2 = compare2.replaceAll("ä", "az");
            compare2 = compare2.replaceAll("ö", "oz");
            compare2 = compare2.replaceAll("ü", "uz");
            compare2 = compare2.replaceAll("ß", "sz");
        }                
        
        // Plain compareTo on the mapped forms, so the order follows UTF-16 code units, not a
        // locale.
        return compare1.compareTo(compare2);
    }
    
    /**
     * Replaces double quotes, "<" and ">" with their entities. Blank input is returned unchanged.
     */
    public static String escapeForHtmlAttribute(String toEscape) {
        if (isNullOrEmpty(toEscape)) {
            return toEscape;
        }
        toEscape = toEscape.replace("\"", "&quot;");
        toEscape = toEscape.replace("<", "&lt;");
        toEscape = toEscape.replace(">", "&gt;");
        return toEscape;
    }
    
    public static List<String> getRegexMatches(final String source, final String regex) {
        return getRegexMatches(source, regex, -1);
    }
    /**
     * Collects whole-match texts, with "." also matching line breaks and with case ignored. An
     * invalid pattern or any other error while matching yields null instead of an exception.
     */
    public static List<String> getRegexMatches(final String source, final String regex, final int maxMatches) {
        if (SHIProgrammingUtil.checkForNull(true, source, regex)) {
            return null;
        }
        
        final List<String> hits = new ArrayList<>();
        try {
            final Matcher matcher = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(source);
            while (matcher.find()) {
                hits.add(matcher.group());
                // Zero or a negative maxMatches means no limit. Otherwise the list is returned as
                // soon as it holds that many hits.
                if (maxMatches <= 0) {
                    continue;
                }
                if (hits.size() == maxMatches) {
                    return hits;
                }
            }
        } catch (final Throwable t) {
            // ignore
            return null;
        }     
        
        return hits;
    }    
    
    public static List<String[]> getRegexMatchesWithGroups(final String source, final String regex) {
        return getRegexMatchesWithGroups(source, regex, -1);
    }
    /**
     * Like getRegexMatches, but each hit keeps its capture groups. The same flags, limit and
     * null-on-error rules apply.
     */
    public static List<String[]> getRegexMatchesWithGroups(final String source, final String regex, final int maxMatches) {
        if (SHIProgrammingUtil.checkForNull(true, source, regex)) {
            return null;
        }
        
        final List<String[]> hits = new ArrayList<>();
        try {
            final Matcher matcher = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(source);
            while (matcher.find()) {
                // Index 0 holds the whole match and 1..n the groups; a group that took no part in
                // the match is null.
                final int hitSize = matcher.groupCount() + 1;
                final String[] hit = new String[hitSize];
                for (int i=0; i<hitSize; i++) {
                    hit[i] = matcher.group(i);
                }
                hits.add(hit);
                if (maxMatches <= 0) {
                    continue;
                }
                if (hits.size() == maxMatches) {
                    return hits;
                }
            }
        } catch (final Throwable t) {
            // ignore
            return null;
        }     
        
        return hits;
    }
    
    /**
     * Expands in two phases: snippet blocks first, then %name% placeholders, so placeholders
     * inside a dropped snippet go away with it. A blank template, or both maps null, returns the
     * template unchanged.
     */
    public static String replacePlaceholders(String template, final Map<String, String> placeholderMap, final Map<String, Boolean> snippetMap, final boolean renderUnknownSnippets) {
        if  (   isNullOrEmpty(template)
            ||  (   placeholderMap == null 
                && snippetMap == null
                )
        ) {
            return template;
        }
        
        if (snippetMap != null) {
            // Snippet names use letters, digits and underscore only. A block runs from
            // "<snippet:name>" to "</snippet:name>".
            final Pattern patSnipStart = Pattern.compile("<snippet:([a-zA-Z0-9_]+)>", Pattern.DOTALL);
            Matcher matSnipStart = patSnipStart.matcher(template);
            while (matSnipStart.find()) {
                String snippetName = matSnipStart.group(1);

                // find the corresponding end tag:
                final Pattern patSnipEnd = Pattern.compile("</snippet:" + Pattern.quote(snippetName) + ">", Pattern.DOTALL);
                // The end tag is searched only after this start tag, and the first one found
                // closes the block.
                Matcher matSnipEnd = patSnipEnd.matcher(template.substring(matSnipStart.end()));
                if (!matSnipEnd.find()) {
                    // unchanged tag:
                    LOGGER.warn("replacePlaceholders: no snippet end tag for snippet '" + snippetName + "'. Leaving tag unchanged.");
                    // The matcher is not reset, so scanning goes on after this start tag, and the
                    // unmatched tag stays in the output.
                    continue;
                }
                
                // A name that is missing from snippetMap or mapped to null uses
                // renderUnknownSnippets. "A<snippet:x>B</snippet:x>C" becomes "ABC" when x is true
                // and "AC" when x is false. Both tags are always removed.
                final Boolean isRendered =  (       snippetMap.get(snippetName) == null 
                                            ?       renderUnknownSnippets 
                                            :       snippetMap.get(snippetName)
                );
                final StringBuffer newContent = new StringBuffer(template.length());
                newContent.append(template, 0, matSnipStart.start());
                if (isRendered) {
                    // matSnipEnd ran on the substring that starts at matSnipStart.end(), so its
                    // offsets are shifted by that amount to address the full template.
                    newContent.append(template, matSnipStart.end(), matSnipStart.end() + matSnipEnd.start());
                }
                newContent.append(template, matSnipStart.end() + matSnipEnd.end(), template.length());
                template = newContent.toString();
                
                // the template has changed, so restart matching on the new content
                matSnipStart = patSnipStart.matcher(template);
            }
        }
        
        if (placeholderMap != null) {
            // Only names made of letters, digits and underscore count, so a "%" that is not
            // followed by such a name and a closing "%" stays as it is.
            final Pattern patPlaceholder = Pattern.compile("%([a-zA-Z0-9_]+)%", Pattern.DOTALL);
            Matcher matPlaceholder = patPlaceholder.matcher(template);
            final StringBuffer newContent = new StringBuffer(template.length());
            while (matPlaceholder.find()) {
                String phName = matPlaceholder.group(1);
                // An unknown name or a null value becomes "", so unresolved tokens are removed,
                // not left. quoteReplacement keeps "$" and "\" in values literal.
                String phValue = getStringInstance(placeholderMap.get(phName));
                matPlaceholder.appendReplacement(newContent, Matcher.quoteReplacement(phValue));
            }
            matPlaceholder.appendTail(newContent);
            template = newContent.toString();
        }
        
        return template;
    }
    
    /**
     * Applies replaceBoolPlaceholder once per map entry, each on the previous result, in the map's
     * iteration order.
     */
    public static String replaceBoolPlaceholdersFromMap(String tmpl, final Map<String, Boolean> booleanMap, boolean multiReplacer) {
        //@formatter:off
        if  (   isNullOrEmpty(tmpl) 
            ||  booleanMap == null
            ||  booleanMap.isEmpty() == true
        ) {
            return tmpl;
        }
        //@formatter:on
        for (final Map.Entry<String, Boolean> entry : booleanMap.entrySet()) {
            tmpl = replaceBoolPlaceholder(tmpl, entry.getKey(), entry.getValue(), multiReplacer);
        }
        return tmpl;
    }
    
    public static String replaceBoolPlaceholder(final String tmpl, final String placeHolderName, final boolean bValue){
	 return replaceBoolPlaceholder(tmpl, placeHolderName, bValue, false);
    }
    
   /**
    * Resolves a two-branch placeholder. The plain form reads "%name?A:::B%". With multiReplacer it
    * reads "%name?A:::name:::B%:name:%", and the name inside the separator and the closer lets a
    * block of another name sit inside A or B without its ":::" or "%" ending this one. bValue true
    * keeps A, false keeps B, and every occurrence is replaced.
    */
   public static String replaceBoolPlaceholder(final String tmpl, final String placeHolderName, final boolean bValue, boolean multiReplacer){
    	      
   	String patternCloser = "";
   	String patternSep = ":::";
       if (multiReplacer) {
       	patternCloser = "%:" + placeHolderName + ":";
       	patternSep = ":::" + placeHolderName + ":::";
       }
    	
    	try {            
            // (?s) lets branches span lines. The name and the fixed parts are quoted, and both
            // branches are lazy, so a match ends at the nearest separator and closer. "$1" or "$2"
            // copies the captured branch, including any "$" in it, literally.
            final String regex = "(?s)" + Pattern.quote("%" + placeHolderName + "?") + "(.*?)" + Pattern.quote(patternSep) + "(.*?)" + Pattern.quote(patternCloser) + "%";
            if (bValue) { 
           	return tmpl.replaceAll(regex, "$1");
            }
            else {        
           	return tmpl.replaceAll(regex, "$2");
            }
        }
        catch (final Throwable t) {
        	// On any failure the message is logged and the template is returned untouched.
        	LOGGER.error("replaceBoolPlaceholder: " + t.getMessage());
           return tmpl;
        }
    }
   
   /**
    * Picks a value by a string key. The syntax is "%name?key1==val1:::key2==val2:::fallback%";
    * with multiReplacer the separator is ":::name:::" and the closer is "%:name:%".
    * "%lang?de==Hallo:::en==Hello:::Hi%" yields "Hello" for "en", "Hallo" for "de", and "Hi" for
    * "fr" or a blank value.
    */
   public static String replaceStringSwitchPlaceholder(final String tmpl, final String placeHolderName, final String currentStringValue, final boolean multiReplacer) {
   	try {
	    	String patternCloser = "";
	    	String patternSep = ":::";
	        if (multiReplacer) {
	        	patternCloser = "%:" + Pattern.quote(placeHolderName) + ":";
	        	patternSep = ":::" + Pattern.quote(placeHolderName) + ":::";
	        }
	    	// Group 1 takes as many key==value entries, each ended by a separator, as fit before
	    	// the fallback, and group 2 is what is left before the closer. In the example, group 1
	    	// is "de==Hallo:::en==Hello:::" and group 2 is "Hi".
	    	String completePattern = Pattern.quote("%" + placeHolderName + "?") 	// %[placeholder]?
	        		+ "((?:[a-zA-Z0-9_]+==.*?" + patternSep + ")*)" 				// group 1, all switch conditions
	        		+ "(.*?)" 									// group 2, fallback value
	        		+ patternCloser + "%";						// closing tag
	        
	        Pattern partialPattern = null;
	        if (!isNullOrEmpty(currentStringValue)) {
		        // Matches the key at the start of the entry list or right after a separator, so
		        // "en" cannot hit the tail of a key such as "ben". Group 1 is that key's value up
		        // to its separator.
		        partialPattern = 
		        	Pattern.compile(
		        	    //@formatter:off
					      "(?:(?:^)|(?:" + patternSep + "))" 
						+ Pattern.quote(currentStringValue) 
				        + "==(.*?)" 
						+ patternSep
						//@formatter:on
						, Pattern.DOTALL
		        );
	        }
	        // When no placeholder of this name occurs, the template is returned as it is and no
	        // rebuild takes place.
	        Matcher matComplete = Pattern.compile(completePattern, Pattern.DOTALL).matcher(tmpl);
	        if (!matComplete.find()) {
	            return tmpl;
	        }	        
	        
	        StringBuffer buffer = new StringBuffer(tmpl.length());
	        
	        do {
	            if (matComplete.group(1) == null) {
	                // no switches defined, insert fallback value:
	                matComplete.appendReplacement(buffer, "$2");
	                continue;
	            }
	            if (partialPattern == null) {
	                // no current value given, insert fallback value:
	                matComplete.appendReplacement(buffer, "$2");
	                continue;
	            }
	            
	            // The key pattern runs only over the entry list, never over the fallback.
	            Matcher matPart = partialPattern.matcher(matComplete.group(1));
	            if (!matPart.find()) {
	                // there is an string switch defined, but not for the current string value. insert fallback value:
	                matComplete.appendReplacement(buffer, "$2");
	                continue;
	            }
	            
	            // quoteReplacement keeps "$" and "\" in the chosen value literal, whereas the "$2"
	            // strings above are group references.
	            matComplete.appendReplacement(buffer, Matcher.quoteReplacement(matPart.group(1)));	            
	        } while (matComplete.find());
	        matComplete.appendTail(buffer);
	        
	        return buffer.toString();
   	}
   	catch (final Throwable t) {
		LOGGER.error("replaceStringSwitchPlaceholder", t);
	     return tmpl;
	  }
   }

   /**
    * ASCII only: accented letters such as "ä" are false.
    */
   public static boolean isLetterNumberUnderscore(final char c) {
	 //@formatter:off
	 	return (    c >= 65 
	 			&&  c <= 90
	 			) // A-Z
			||  c == 95 // _
			||  (    c >= 97 
			 		&& c <= 122
	 				) // a-z
			//@formatter:on
			|| (c >= 48 && c <= 57); // 0-9
    }
   
   /**
    * Returns null when toHexStringBuilder rejects null or empty input.
    */
   public static String toHexString(final byte[] bytes) {
	   StringBuilder result = toHexStringBuilder(bytes);
	   if (result == null) {
		   return null;
	   }	   
	   return result.toString();
   }
   /**
    * Lower-case hex digits indexed by nibble value.
    */
   private static final String HEXES = "0123456789abcdef";
   public static StringBuilder toHexStringBuilder(final byte[] bytes) {
       if (bytes == null || bytes.length < 1) {
    	   LOGGER.error("toHexString: no input");
    	   return null;
       }
       final StringBuilder hex = new StringBuilder(2 * bytes.length);
       for (final byte b : bytes) {
           // Masking works on the int value, so negative bytes still give two digits: (byte)-1
           // gives "ff" and 10 gives "0a". The high nibble comes first.
           hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
       }
       return hex;
   }
   
   public static byte[] fromHexString (final String hexString) {	   
	   if (isNullOrEmpty(hexString)) {
		   LOGGER.error("fromHexString: no input");
		   return null;
	   }
	   String toConvert = hexString.toLowerCase();
	   // An odd length or any non-hex character rejects the whole input with null; upper case is
	   // accepted after lower-casing.
	   final boolean isHex = toConvert.length() % 2 == 0
							&& toConvert.matches("^[0-9abcdef]+$");
	
	   if (!isHex) {
		   LOGGER.error("fromHexString: String is not a hex string: requires an even number of hex characters");
		   return null;
	   }
	   int i = 0;
	   byte[] bytes = new byte[toConvert.length() / 2];
	   while(i<toConvert.length()) {
		   // Each pair is parsed base 16 and narrowed to a byte, so "ff" is 255 and then -1:
		   // "0aFF" gives {10, -1}.
		   bytes[i / 2] = (byte) Integer.parseInt(toConvert.substring(i, i + 2), 16);
		   i += 2;
	   }
	
	   return bytes;
   }
   
   /**
    * Same test that fromHexString applies before converting: a non-empty, even number of hex
    * digits in either case.
    */
   public static boolean isHexString(final String str) {
	   if (isNullOrEmpty(str)) {
 		  return false;
 	   }
	   return 	str.length() % 2 == 0
			   			&& str.toLowerCase().matches("^[0-9abcdef]+$");
   }
   
   public static String getMetaFromHTML(final String sHTML, final String sMeta) {
       // Matches only a double-quoted name before content, in exactly this spacing and case, e.g.
       // <meta name="author" content="X">. The first match wins, and "" is returned when none is
       // found.
       final Pattern exp = Pattern.compile("<meta name=\"" + sMeta + "\" content=\"([^\"]*)\".*>");
       final Matcher matcher = exp.matcher(sHTML);
       if (matcher.find()) {
           return StringUtil.getStringInstance(matcher.group(1));
       }

       return "";

   }
   
   /**
    * Doubles each quote and wraps the value in quotes, so a"b becomes "a""b". The value is quoted
    * even without special characters.
    */
   public static String getCSVValue(final String sValue) {
	   return "\"" + sValue.replace("\"", "\"\"") + "\""; 
   }
   
   /**
    * Keeps chars below 128 and writes each other UTF-16 unit as an unpadded hex reference, e.g.
    * "é" becomes "&#xe9;". null or empty gives "".
    */
   public static String escapeToHexEntities(final String str) {
       if (StringUtil.isNullOrEmpty(str)) {
           return "";
       }
       final StringBuffer buffer = new StringBuffer(str.length());
       for (int i = 0; i < str.length(); i++) {
           final char ch = str.charAt(i);
           // non-ASCII characters become hex entities
           buffer.append(ch < 128 ? Character.valueOf(ch) : "&#x" + Integer.toHexString(ch) + ";");
       }
       return buffer.toString();
   }
   
   /**
    * ASCII letters only: digits, spaces and "ä" make it false, and so does blank input.
    */
   public static boolean isLettersOnly(final String str) {
       if (isNullOrEmpty(str)) {
           return false;
       }
       for (int i = 0; i < str.length(); i++) {
           String c = str.charAt(i) + "";
           if (!(c.matches("[a-zA-Z]"))) {
               return false;
           }
       }
       return true;
   }
   
   /**
    * Pads with "~" to a multiple of three chars, packs each block of three as c0 + (c1 << 8) + (c2
    * << 16), and XORs the blocks together. "abcd" is padded to "abcd~~", giving the blocks "abc"
    * and "d~~". null and "" give 0.
    */
   public static int get24BitHashTag(String str) {
       if (str == null) {
           return 0;
       }
       // pad to a multiple of 3 characters
       while ( (str.length() % 3) != 0 ) {
           str += "~";
       }
       int iRet = 0;
       int iRuns = str.length() / 3;
       for (int i=0; i<iRuns; i++) {
           int iHash = 0 
                   + str.charAt(i*3 + 0) 
                   + (str.charAt(i*3 + 1) << 8) 
                   + (str.charAt(i*3 + 2) << 16);
           iRet = iRet ^ iHash;
       }
       return iRet;
   }
   
   public static String encode(final String toEncode) {
       return encode(toEncode, ENCODING_TYPE_ISO_STD, ENCODING_TYPE_UTF8);
   }
   
   /**
    * Encodes the text to bytes in the first charset and reads those bytes back in the second. With
    * the defaults, "Ã¤", whose ISO-8859-1 bytes are C3 A4, becomes "ä". Correct text like "ä"
    * gives the lone byte E4, which is not valid UTF-8, so the CharacterCodingException path
    * returns the input unchanged.
    */
   public static String encode(final String toEncode, final String encoder, final String decoder) {
       if (isNullOrEmpty(toEncode)) {
           return toEncode;
       }
       
       final Charset charsetIso = Charset.forName(encoder);
       final Charset charsetUtf = Charset.forName(decoder);
       final CharsetEncoder charsetEncoder = charsetIso.newEncoder();
       final CharsetDecoder charsetDecoder = charsetUtf.newDecoder();
       
       try  {
          ByteBuffer bbuf = charsetEncoder.encode(CharBuffer.wrap(toEncode));
          CharBuffer cbuf = charsetDecoder.decode(bbuf);
          return cbuf.toString();
       }
       catch (final CharacterCodingException e) {
           return toEncode;
       }
   }
   
   /**
    * Cuts at the first "#": "page.html#top" gives "page.html". null gives "".
    */
   public static String removeAnchor(final String sUrl) {
	 	if (sUrl == null) {
		 return "";	
		   }
	   	int iER = sUrl.indexOf('#');
	   	if (iER > -1) {
	   		return sUrl.substring(0,iER);
	   	}
	   	return sUrl;
	}
   
   /**
    * Returns what lies between the body tags. Only the spellings body, Body and BODY are
    * lower-cased first. The end is cut before the opening tag is sought, and text without an
    * opening tag keeps everything before "</body>". "<html><BODY class=x>Hi</BODY></html>" gives
    * "Hi".
    */
   public static String getBody(String sHTML) {
       //@formatter:off
       
        sHTML = sHTML.replaceAll(
            "<Body",
            "<body"
        );
        
        sHTML = sHTML.replaceAll(
            "<BODY",
            "<body"
        );

        sHTML = sHTML.replaceAll(
            "</Body>",
            "</body>"
        );
        
        sHTML = sHTML.replaceAll(
            "</BODY>",
            "</body>"
        );

        int iEnd = sHTML.indexOf("</body>");
        if (iEnd > -1) {
            sHTML = sHTML.substring(
                0, 
                iEnd
            );
        }

        // For a missing "<body", the '>' search below starts from index 0, which is why iBegin is
        // checked again before cutting.
        int iBegin = sHTML.indexOf("<body");
        
        //find the end of the opening body tag
        iEnd = sHTML.indexOf(
            '>',
            iBegin
        );
        //@formatter:on

        if (    iBegin > -1 
            &&  iEnd > -1
            &&  iEnd > iBegin
        ) {
            //complete remove < body Tag (include the >)
            sHTML = sHTML.substring(iEnd + 1);
        }

        return sHTML;
    }
   
    /**
     * Swaps the two sides of a pair: "k=v" with "=" gives "v=k". Text with no separator or with
     * more than one is returned unchanged; null text gives null.
     */
    public static String swapKeyValueString(final String sPair, final String sSeparator) {
       final List<String> keyval = split(sPair, sSeparator);
       
       //@formatter:off
       if (sPair == null) {
           return null;
       }
       if (sSeparator == null) {
           return sPair;
       }
       if (keyval.size() != 2) {
           return sPair;
       }
       //@formatter:on
       
        return keyval.get(1) + sSeparator + keyval.get(0);
    }
   
   // removes accents and other diacritical marks
   public static String normalizeString(String str){
           // NFD splits letters like "é" or "ä" into a base letter plus a combining mark, and the
           // regex drops the marks, so "Café" becomes "Cafe". "ß" has no decomposition and stays.
           str = Normalizer.normalize(str, Normalizer.Form.NFD);
           return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(str).replaceAll("");
   }
   
   public static String replaceSlashAndBackslash(String inputString) {
	if (StringUtils.isEmpty(inputString)) {
		return inputString;
	}   
	
	// Pairs of backslashes go first so that each pair becomes one slash; replacing single ones
	// first would turn a pair into two slashes. a, two backslashes, b gives a/b.
	if (inputString.contains("\\\\")) { // Backslash followed by another backslash
		inputString = inputString.replace("\\\\", "/");
	}
	
	if (inputString.contains("\\")) { // Single backslash
		inputString = inputString.replace("\\", "/");
	}
	return inputString;   
   }
   
   /**
    * Returns the first position at or after fromIndex holding any of the target chars. For "a,b;c"
    * with ',' and ';', from 0 gives 1 and from 2 gives 3. A negative start counts as 0; a start
    * past the end, null targets or no hit give -1.
    */
   public static int indexOfMultipleChars(final StringBuilder source, final int fromIndex, final char... target) {
	   if (target == null) {
		   return -1;
	   }
	   final int sourceCount = source.length();
	   if (fromIndex >= sourceCount) {
		   return -1;
	   }
	   int i = (fromIndex < 0 ? 0 : fromIndex);
	   for (; i<sourceCount; i++) {
		   char sourceChar = source.charAt(i);
		   for (char curChar : target) {
			   if (sourceChar == curChar) {
				   return i;
			   }
		   }
	   }
	   return -1;
   }
   
   public static boolean isOneOf(char toCheck, char... toCheckAgainst) {
	   if (toCheckAgainst == null) {
		   return false;
	   }
	   for (char curChar : toCheckAgainst) {
		   if (toCheck == curChar) {
			   return true;
		   }
	   }
	   return false;
   }
   
	/**
	 * Reads the stream to its end in 2048-byte chunks and decodes all bytes at once, so multi-byte
	 * characters split across chunks stay intact. The stream is not closed here. An unknown
	 * encoding name makes the String constructor throw UnsupportedEncodingException.
	 */
	public static String getStringFromStream(final InputStream in, final String encoding) throws IOException {
	    if (in == null) {
	        return "";
	    }
	    final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[2048];
		int rd;
		while((rd = in.read(buf, 0, buf.length)) >= 0) {
			out.write(buf, 0, rd);
		}

		return new String(out.toByteArray(), encoding);
	}
	
    public static boolean startsWithNumber(final String sString) {
        if (isNullOrEmpty(sString, true)) {
            return false;
        }

        final char cStartChar = sString.charAt(0);
        if (cStartChar > '0' && cStartChar <= '9') {
            return true;
        }

        return false;
    }
    
    public static boolean isNumberAndMaxOneLetter(final String sString) {
        if (isNullOrEmpty(sString, true)) {
            return false;
        }
        // String.matches covers the whole text: "12" and "12a" are true, "12ab" and "a12" are
        // false.
        if (sString.matches("^[0-9]+[a-zA-Z]?")) {
            return true;
        }
        return false;
    }
    
    public static int getCountOf(final String toSearchFor, final String toSearchIn) {
        //@formatter:off
        if  (   isNullOrEmpty(toSearchFor) == true
            ||  isNullOrEmpty(toSearchIn) == true
        ) {
            return 0;
        }
        //@formatter:on
        int count = 0;
        int nextPos;
        int pos = 0;
        while ((nextPos = toSearchIn.indexOf(toSearchFor, pos)) > -1) {
            count++;
            // Restarting one past the previous hit counts overlapping occurrences: "aa" in "aaaa"
            // gives 3.
            pos = ++nextPos;
        }
        return count;
    }
    
    /**
     * Puts glue only between parts; a null part appears as "null", because StringBuilder appends
     * that text.
     */
    public static String mkString(final String[] parts, final String glue) {
        final StringBuilder res = new StringBuilder();
        for (int i = 0; i <parts.length; i++) {
            if (i > 0) {
                res.append(glue);
            }
            res.append(parts[i]);
        }
        return res.toString();
    }
    
    public static String mkString(final List<Character> chars) {
        final StringBuffer buffer = new StringBuffer();
        chars.forEach(buffer::append);
        return buffer.toString();
    }
    
    /**
     * prefix and postfix are left out when null or blank.
     */
    public static String mkString(final String[] parts, final String prefix, final String glue, final String postfix) {
        final StringBuffer res = new StringBuffer();
        if (!isNullOrEmpty(prefix)) {
            res.append(prefix);
        }
        res.append(mkString(parts, glue));
        if (!isNullOrEmpty(postfix)) {
            res.append(postfix);
        }
        return res.toString();
    }
    
    public static String mkString(final List<String> parts, final String glue) {
        return mkString(parts.toArray(new String[parts.size()]), glue);
     }
    
    public static String bool2Text(final boolean ret) {
        return ret ? "successful" : "failure";
    }
    
    // simple transformation of "16mb"-notations to long values
    private static List<String> units = new ArrayList<>(Arrays.asList("b","kb","mb","gb","tb","eb"));
    /**
     * The unit group is looked up in units, whose position gives the power of 1000.
     */
    private static Pattern memoryRegex = Pattern.compile("^(\\d+)([kmgte]?b)$");
    // matches 12gb
    public static long getLongFromMemoryStr(final String memory) {
        Matcher matcher = memoryRegex.matcher(memory.toLowerCase());
        if (matcher.find()) {
            try {
                // "16mb" gives 16 × 1000² = 16000000, and "5b" gives 5. Input with spaces,
                // fractions or a unit such as "16m" does not match the pattern and gives -1.
                int exp = units.indexOf(matcher.group(2));
                double d = Double.parseDouble( matcher.group(1) ) * Math.pow(1000, exp);
                return Math.round(d);                 
            } catch (Exception e) {
                return -1;
            }
            
        } else {
            return -1;
        }
        
    }
    
    /**
     * Reorders names stored with "#" between parts. A last part containing "__" is taken as a
     * title and moved to the front; the remaining parts are joined with ", ". "Last#First#__Dr."
     * gives "Dr. Last, First", and "Last#First" gives "Last, First".
     */
    public static String rectifyAutorName(String name) {
        List<String> list = new ArrayList<String>(Arrays.asList(name.split("#")));
        String academicTitle = list.get(list.size() - 1);
        if (academicTitle.contains("__")) {
        	academicTitle = academicTitle.replaceAll("__", "");
        	// A title that is empty once "__" is removed is logged, and the name is returned
        	// unchanged.
        	if (academicTitle.isEmpty()) {
        		LOGGER.error("Error in data! Author '" + name + "' is invalid");
        	}
        	else {
	            // Only one leading whitespace character is dropped, so "__ Dr." also gives "Dr.".
	            if (Character.isWhitespace(academicTitle.charAt(0))) {
	                academicTitle = academicTitle.substring(1);
	            }
	            list.remove(list.size() - 1);
	            StringBuffer newTitle = new StringBuffer();
	            newTitle.append(academicTitle);
	            newTitle.append(" ");
	            // When the title was the only part, the list is empty and the name is returned
	            // unchanged.
	            if (!list.isEmpty()) {
		            for (int i = 0; i < list.size() - 1; i++) {
		                newTitle.append(list.get(i));
		                newTitle.append(", ");
		            }
		            newTitle.append(list.get(list.size() - 1));
		            name = newTitle.toString();
	            }
            }
        }
        else {
	        StringBuffer newTitle = new StringBuffer();
	        if (!list.isEmpty()) {
	            for (int i = 0; i < list.size() - 1; i++) {
	                newTitle.append(list.get(i));
	                newTitle.append(", ");
	            }
	            newTitle.append(list.get(list.size() - 1));
	            name = newTitle.toString();
	        }
        }
        return name;
    }

    /**
     * Index 0 gives {"", s}, and the length gives {s, ""}. An index outside 0..length makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String[] splitAtIndex(final String toSplit, final int index) {
        return new String[] {
        	toSplit.substring(0, index),
        	toSplit.substring(index)
        };
    }

    /**
     * Tests every element against toFind with equals, under the same null and case rules. A null
     * collection gives false.
     */
    public static boolean contains(final Collection<String> col, final String toFind, final boolean includeNull, final boolean caseSensitive) {
        if (col == null) {
            return false;
        }
        
        return col.parallelStream()
            //@formatter:off
            .filter(
                ele -> equals(
                    ele, 
                    toFind, 
                    includeNull, 
                    caseSensitive
                )
            )
            //@formatter:on
            .findAny()
            .isPresent();
    }
    
    /**
     * Two nulls match only when includeNull is set. A null s1 against a value is false, and a
     * value against null is false through equals or equalsIgnoreCase.
     */
    public static boolean equals(final String s1, final String s2, final boolean includeNull, final boolean caseSensitive) {
        if (s1 == null && s2 == null) {
            return includeNull;
        }
        if (s1 == null) {
            return false;
        }        
        return (caseSensitive ? s1.equals(s2) : s1.equalsIgnoreCase(s2));
    }

    /**
     * Appends eight hex digits per random int until the length is reached, then truncates: 10
     * needs two ints (16 digits) and keeps the first 10. Zero or a negative length gives "".
     */
    public static String getRndHexString(final int length) {
        final Random rnd = new Random();
        StringBuffer sb = new StringBuffer();        
        while (sb.length() < length) {
            sb.append(String.format("%08x", rnd.nextInt()));
        }
        return sb.toString().substring(0,length);        
    }
    
    /**
     * Set by the last static block; it maps the six umlauts to their base letters but leaves ß
     * alone.
     */
    private static List<ReplacementSet> UMLAUT_REPLACEMENTS;
    public static String normalizeUmlauts(final String input) {
        ValueRef<String> result = new ValueRef<String>(input);
        // ValueRef carries the running value because the lambda may capture only effectively final
        // locals. Each set is applied in list order to the previous result.
        UMLAUT_REPLACEMENTS.stream().forEach( repl -> result.setValue(repl.apply(result.getValue())) );
        
        return result.getValue();
    }
    
    /**
     * Pairs each character from "¡" to "ÿ" with its decimal character reference, in code point
     * order. The list is filled once in the static block below.
     */
    private static final List<ReplacementSet> XML_REPLACEMENTS = new ArrayList<ReplacementSet>();
    static {
        XML_REPLACEMENTS.add(new ReplacementSet("¡","&#161;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¢","&#162;"));
        XML_REPLACEMENTS.add(new ReplacementSet("£","&#163;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¤","&#164;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¥","&#165;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¦","&#166;"));
        XML_REPLACEMENTS.add(new ReplacementSet("§","&#167;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¨","&#168;"));
        XML_REPLACEMENTS.add(new ReplacementSet("©","&#169;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ª","&#170;"));
        XML_REPLACEMENTS.add(new ReplacementSet("«","&#171;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¬","&#172;"));
        XML_REPLACEMENTS.add(new ReplacementSet("\u00ad","&#173;"));
        XML_REPLACEMENTS.add(new ReplacementSet("®","&#174;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¯","&#175;"));
        XML_REPLACEMENTS.add(new ReplacementSet("°","&#176;"));
        XML_REPLACEMENTS.add(new ReplacementSet("±","&#177;"));
        XML_REPLACEMENTS.add(new ReplacementSet("²","&#178;"));
        XML_REPLACEMENTS.add(new ReplacementSet("³","&#179;"));
        XML_REPLACEMENTS.add(new ReplacementSet("´","&#180;"));
        XML_REPLACEMENTS.add(new ReplacementSet("µ","&#181;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¶","&#182;"));
        XML_REPLACEMENTS.add(new ReplacementSet("·","&#183;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¸","&#184;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¹","&#185;"));
        XML_REPLACEMENTS.add(new ReplacementSet("º","&#186;"));
        XML_REPLACEMENTS.add(new ReplacementSet("»","&#187;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¼","&#188;"));
        XML_REPLACEMENTS.add(new ReplacementSet("½","&#189;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¾","&#190;"));
        XML_REPLACEMENTS.add(new ReplacementSet("¿","&#191;"));
        XML_REPLACEMENTS.add(new ReplacementSet("À","&#192;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Á","&#193;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Â","&#194;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ã","&#195;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ä","&#196;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Å","&#197;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Æ","&#198;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ç","&#199;"));
        XML_REPLACEMENTS.add(new ReplacementSet("È","&#200;"));
        XML_REPLACEMENTS.add(new ReplacementSet("É","&#201;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ê","&#202;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ë","&#203;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ì","&#204;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Í","&#205;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Î","&#206;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ï","&#207;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ð","&#208;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ñ","&#209;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ò","&#210;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ó","&#211;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ô","&#212;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Õ","&#213;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ö","&#214;"));
        XML_REPLACEMENTS.add(new ReplacementSet("×","&#215;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ø","&#216;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ù","&#217;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ú","&#218;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Û","&#219;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ü","&#220;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Ý","&#221;"));
        XML_REPLACEMENTS.add(new ReplacementSet("Þ","&#222;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ß","&#223;"));
        XML_REPLACEMENTS.add(new ReplacementSet("à","&#224;"));
        XML_REPLACEMENTS.add(new ReplacementSet("á","&#225;"));
        XML_REPLACEMENTS.add(new ReplacementSet("â","&#226;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ã","&#227;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ä","&#228;"));
        XML_REPLACEMENTS.add(new ReplacementSet("å","&#229;"));
        XML_REPLACEMENTS.add(new ReplacementSet("æ","&#230;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ç","&#231;"));
        XML_REPLACEMENTS.add(new ReplacementSet("è","&#232;"));
        XML_REPLACEMENTS.add(new ReplacementSet("é","&#233;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ê","&#234;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ë","&#235;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ì","&#236;"));
        XML_REPLACEMENTS.add(new ReplacementSet("í","&#237;"));
        XML_REPLACEMENTS.add(new ReplacementSet("î","&#238;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ï","&#239;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ð","&#240;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ñ","&#241;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ò","&#242;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ó","&#243;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ô","&#244;"));
        XML_REPLACEMENTS.add(new ReplacementSet("õ","&#245;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ö","&#246;"));
        XML_REPLACEMENTS.add(new ReplacementSet("÷","&#247;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ø","&#248;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ù","&#249;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ú","&#250;"));
        XML_REPLACEMENTS.add(new ReplacementSet("û","&#251;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ü","&#252;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ý","&#253;"));
        XML_REPLACEMENTS.add(new ReplacementSet("þ","&#254;"));
        XML_REPLACEMENTS.add(new ReplacementSet("ÿ","&#255;"));
    }
    
    static {
        // Arrays.asList gives a fixed-size list, so entries cannot be added or removed afterwards.
        UMLAUT_REPLACEMENTS = Arrays.asList(
                new ReplacementSet("ä", "a"),
                new ReplacementSet("ö", "o"),
                new ReplacementSet("ü", "u"),
                new ReplacementSet("Ä", "A"),
                new ReplacementSet("Ö", "O"),
                new ReplacementSet("Ü", "U")
                );
    }
}
