package com.seldetia.solrbrowser.model.impl;

import com.seldetia.solrbrowser.model.IDocumentFieldMapHandler;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentFieldMapHandler implements IDocumentFieldMapHandler {

    private static final Pattern fieldReplacePattern = Pattern.compile("\\[\\@[a-zA-Z0-9_]+\\@\\]");
    /**
     * Strips the leading "[@" and trailing "@]", leaving only the field name.
     */
    private static final String formatTokensRegex = "^\\[\\@|\\@\\]$";
    /**
     * MessageFormat fills {0} with the field name to rebuild a regex for every copy of that token.
     */
    private static final String fieldReplaceRegex = "\\[\\@{0}\\@\\]";
    private static final String emptyValue = "";
    private static final String separator = ", ";

    /**
     * Returns formatted value for a given field key.
     *
     * @param fieldMap Document map for lookup.
     * @param field Field to lookup.
     * @return The formatted the value for the field, or an empty string.
     */
    @Override
    public String getFieldValue(Map<String, List<Object>> fieldMap, String field) {

        Object unformattedValue = getUnformattedFieldValue(fieldMap, field);

        if (unformattedValue == null) {
            return emptyValue;
        }

        if (!(unformattedValue instanceof List)) {
            return unformattedValue.toString();
        }

        StringBuilder result = new StringBuilder();

        // Multi-valued fields are joined with ", ", e.g. [a, b] gives "a, b".
        for (Object value : (List) unformattedValue) {
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(value.toString());
        }

        return result.toString();

    }

    @Override
    public Object getUnformattedFieldValue(Map<String, List<Object>> fieldMap, String field) {

        if (field == null || field.isEmpty() || fieldMap == null || fieldMap.isEmpty() || !fieldMap.containsKey(field)) {
            return null;
        }

        List<Object> values = fieldMap.get(field);

        if (values == null || values.isEmpty()) {
            return null;
        }

        // A single value is unwrapped, so callers get either one object or the whole list.
        if (values.size() == 1) {
            return values.get(0);
        }

        return values;

    }

    /**
     * <pre>
     * Returns formatted result to show on the search screen or
     * on the route step title.
     *
     * The format tokens should be in the form of [@FIELDNAME@].
     * A token in the form of [@space_FIELDNAME@] is replaced by the
     * field value preceded by a space.
     *
     * FOR E.G.
     *   If the format is [@NuStatus@] - Age [@DNStampage@] day(s)
     *   Then the format and example are as follows:
     *   FIELD             VALUE          EXAMPLE OUTPUT
     *   [@NuStatus@]      Pending        Pending - Age 5 day(s)
     *   [@DNStampage@]    5              Pending - Age 5 day(s)
     * </pre>
     *
     * @param fieldMap The solr result documentMap for the lookups.
     * @param format The format string that contains tokens. (E.G.
     * [@NuStatus@] - Age [@DNStampage@] day(s))
     * @return the formatted string.
     */
    @Override
    public String format(Map<String, List<Object>> fieldMap, String format) {

        if (fieldMap == null || fieldMap.isEmpty() || format == null || format.isEmpty()) {
            return "";
        }

        // find all tokens in the format string
        String result = format;
        Matcher matcher = fieldReplacePattern.matcher(result);
        
        while(matcher.find()){
            String fieldName = matcher.group().replaceAll(formatTokensRegex, "");
            String value  ="";
            // A name containing "space_" anywhere is treated as a space-prefixed token.
            if(fieldName.indexOf("space_")==-1){
                 value = getFieldValue(fieldMap, fieldName).toString();
            }else{
                String fieldNameNoSpace =fieldName.replace("space_", ""); 
                // The prefixed value always has at least one character, so the empty check below
                // never clears it; a missing field yields a lone space.
                value = " " + getFieldValue(fieldMap, fieldNameNoSpace).toString(); 
                if(StringUtil.isNullOrEmpty(value)){
                    value = "";
                }
            }
            
            // Every occurrence of this token is replaced at once; quoteReplacement keeps "$" or
            // "\" in values from being read as group references.
            result = result.replaceAll(MessageFormat.format(fieldReplaceRegex, fieldName), Matcher.quoteReplacement(value));
        }

        return result;

    }

}
