/*
 * Describes a hit-list log entry: search mask, search and facet fields, per-search hit counts and
 * query times, overall hit count, query time, sort expression and complete query map, all written
 * by the hit-list serializer.
 */
package com.seldetia.logger.handler.statistic.interfaces;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seldetia.logger.handler.statistic.impl.serializers.StatLogHitlistJsonSerializer;

import java.util.List;
import java.util.Map;

@JsonSerialize(using = StatLogHitlistJsonSerializer.class)
public interface IStatLogHitlist extends IStatLog {

    public String getSearchMaskName();

    public List<Field> getSearchFields();

    public List<Field> getFacetFields();

    public List<IntelliSearchInfo> getIntelliSearchInfos();

    public long getHitCount();

    public long getQtime();

    public String getSortExpr();

    /**
     * Each parameter name maps to all of its values, which are serialized as arrays under
     * "completeQuery".
     */
    public Map<String, String[]> getCompleteQuery();


    /**
     * Immutable name and value pair; the serializer turns the name into a key suffix after
     * "searchfields." or "facetfields.".
     */
    public static class Field {
        final String name;
        final String value;

        public Field(final String name, final String value) {
            super();
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Immutable result of one search; its name becomes part of a dotted key, and queryTime is
     * written under "qtime".
     */
    public static class IntelliSearchInfo {
        final String name;
        final long hitCount;
        final long queryTime;

        public IntelliSearchInfo (final String name, final long hitCount, final long queryTime) {
            super();
            this.name = name;
            this.hitCount = hitCount;
            this.queryTime = queryTime;
        }

        public String getName() {
            return name;
        }

        public long getHitCount () {
            return hitCount;
        }

        public long getQueryTime () {
            return queryTime;
        }
    }
}
