/*
 * Serializes a hit-list log entry into one flat JSON object that uses dotted keys instead of
 * nested objects. After the base fields it writes the search mask name, one key per search and
 * facet field, per-search counts and times, an activity flag, the overall figures and the full
 * query map.
 */
package com.seldetia.logger.handler.statistic.impl.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogHitlist;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogHitlist.Field;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogHitlist.IntelliSearchInfo;

import java.io.IOException;
import java.util.List;

public class StatLogHitlistJsonSerializer<T extends IStatLogHitlist> extends StatLogJsonSerializer<T> {

    private static final long serialVersionUID = 8867823676256920927L;

    @Override
    protected void serializeThis(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        super.serializeThis(value, jgen, provider);
        jgen.writeStringField("searchMaskName", value.getSearchMaskName());

        List<Field> searchFields = value.getSearchFields();
        if(searchFields != null) {
            for (Field searchField : searchFields) {
                // Each field becomes its own key, e.g. Field("author", "Smith") yields
                // "searchfields.author":"Smith"; nothing merges names, so two fields with the same
                // name produce two identical keys.
                jgen.writeStringField("searchfields." + searchField.getName(), searchField.getValue());
            }
        }

        List<Field> facetFields = value.getFacetFields();
        if(facetFields != null) {
            for (Field facetField : facetFields) {
                jgen.writeStringField("facetfields." + facetField.getName(), facetField.getValue());
            }
        }

        boolean isActive = false;
        List<IntelliSearchInfo> intelliSearchInfos = value.getIntelliSearchInfos();
        if(intelliSearchInfos != null) {
            for (IntelliSearchInfo intelliSearchInfo : intelliSearchInfos) {
                // Set inside the loop, so the flag is true only when the list holds at least one
                // entry; a null or empty list leaves it false.
                isActive = true;
                // For an info named "spell" with hitCount 12 and queryTime 30 this writes
                // "intelligentSearches.spell.hitCount":12 and then
                // "intelligentSearches.spell.qtime":30.
                jgen.writeNumberField("intelligentSearches." + intelliSearchInfo.getName() + ".hitCount", intelliSearchInfo.getHitCount());
                jgen.writeNumberField("intelligentSearches." + intelliSearchInfo.getName() + ".qtime", intelliSearchInfo.getQueryTime());
            }
        }
        jgen.writeBooleanField("intelligentSearches.active", isActive);

        jgen.writeNumberField("hitCount", value.getHitCount());
        jgen.writeNumberField("qtime", value.getQtime());
        jgen.writeStringField("sortExpr", value.getSortExpr());

        // writeObjectField hands the map to Jackson's serializer provider, so each key maps to a
        // JSON array of its strings, and a null map is written as null.
        jgen.writeObjectField("completeQuery", value.getCompleteQuery());
    }
}
