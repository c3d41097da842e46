/*
 * Builds statistic log entries from the current request parameters, the configuration and the
 * model facade's current results, and hands each one to the logger's statLog. logHitlist records a
 * search and keeps that entry in lastHitlistLog. logDocView reuses that entry for clicks coming
 * from a hit list or top hits, so such a click is dropped with an error if no hit list was logged
 * on this instance before. Every entry carries the request infos given to setRequestInfos and the
 * map from the optional additional info provider. Every entry except hit-list clicks also carries
 * the WERK configuration entry read with an empty prefix.
 */
package com.seldetia.solrbrowser.control.statlog.impl;

import com.seldetia.logger.handler.statistic.impl.StatLogAutoSuggestSelectImpl;
import com.seldetia.logger.handler.statistic.impl.StatLogDocViewFromHitlistImpl;
import com.seldetia.logger.handler.statistic.impl.StatLogDocViewFromTreeImpl;
import com.seldetia.logger.handler.statistic.impl.StatLogDocViewImpl;
import com.seldetia.logger.handler.statistic.impl.StatLogHitlistImpl;
import com.seldetia.logger.handler.statistic.interfaces.IStatLog;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogHitlist;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogHitlist.Field;
import com.seldetia.logger.handler.statistic.interfaces.IStatLogHitlist.IntelliSearchInfo;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.logger.model.RequestInfos;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.statlog.IStatLogInfoProvider;
import com.seldetia.solrbrowser.control.statlog.IStatisticLogger;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * Extends Controller, which supplies getParam, getConfiguration, getModelFacade and
 * getPropertyPrefix used throughout.
 */
public class StatisticLoggerImpl extends Controller implements IStatisticLogger {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(StatisticLoggerImpl.class);

    /**
     * Most recent hit list entry built by logHitlist. It stays null until the first one and lets
     * later hit-list document views refer to that search.
     */
    private IStatLogHitlist lastHitlistLog = null;

    /**
     * Passed unchanged into every log entry; still null if setRequestInfos was never called.
     */
    private RequestInfos requestInfos = null;
    /**
     * Optional; when it is null, getAdditionalInfos yields an empty map.
     */
    private IStatLogInfoProvider additionalInfoProvider = null;

    @Override
    public void setRequestInfos(RequestInfos requestInfos) {
        LOGGER.debug("got request");
        this.requestInfos = requestInfos;
    }

    protected RequestInfos getRequestInfos() {
        return requestInfos;
    }

    @Override
    public void logHitlist(SHIQuery query) {
        // A logSearch parameter can switch hit list logging off; true is passed as the fallback
        // value.
        if (!StringUtil.getBoolean(getParam("logSearch"), true)) {
            return;
        }
        // Without a current response nothing is logged, and lastHitlistLog keeps the previous
        // search.
        SHIQueryResults result = getModelFacade().getCurrentResponse();
        if (result == null) {
            LOGGER.error("no result");
            return;
        }

        // A missing mask name only causes a warning; the entry is still written with it.
        String searchMaskName = getParam("searchMaskName");
        if (StringUtil.isNullOrEmpty(searchMaskName)) {
            LOGGER.warn("no searchMaskName parameter");
        }

        long hitCount = result.getHitCount();
        long qtime = result.getQTime();

        // Hits of an intelligent search response are added to the regular count, e.g. 40 regular
        // plus 5 intelligent hits are logged as 45. qtime stays that of the main query only.
        List<IntelliSearchInfo> isInfos = getIntelliSearchInfos();
        hitCount += getIntelliHitCount(isInfos);

        // query and its sort must be non-null, since the sort is turned into a string here.
        IStatLogHitlist log = new StatLogHitlistImpl(
                getConfiguration().getStringEntry("", PropertieEntry.WERK),
                requestInfos, searchMaskName,
                getSearchFields(), getFacetFields(), isInfos, hitCount, qtime, query.getSort().toString(),
                SHIQueryConverter.convertToParamMap(query), getAdditionalInfos());
        LOGGER.statLog(log);
        // Kept so that later document views from the hit list can be tied to this search.
        lastHitlistLog = log;
    }

    /**
     * Never returns null: a missing provider, or one returning null, gives an empty map.
     */
    protected Map<String, Object> getAdditionalInfos() {
        Map<String, Object> additionalInfos = null;
        if (additionalInfoProvider != null) {
            additionalInfos = additionalInfoProvider.getInfos();
        }
        if (additionalInfos == null) {
            additionalInfos = new HashMap<>(0);
        }
        return additionalInfos;
    }

    /**
     * Sums the hit counts of all intelligent search infos; a null or empty list yields 0.
     */
    private long getIntelliHitCount(List<IntelliSearchInfo> isInfos) {
        long hitCount = 0l;
        if (!SHIListUtil.isNullOrEmpty(isInfos)) {
            for (IntelliSearchInfo isInfo : isInfos) {
                hitCount += isInfo.getHitCount();
            }
        }
        return hitCount;
    }

    /**
     * Returns null when there is no intelligent search response, otherwise a one-element list with
     * its name, hit count and query time.
     */
    private List<IntelliSearchInfo> getIntelliSearchInfos() {
        IntelligentSearchResponse isResponse = getModelFacade().getCurrentIntelligentSearchResponse();
        if (isResponse == null) {
            return null;
        }
        List<IntelliSearchInfo> searchInfos = new ArrayList<>(1);
        searchInfos.add(new IntelliSearchInfo(isResponse.getIntelliSearchName(), isResponse.getResults().getHitCount(), isResponse.getResults().getQTime()));

        return searchInfos;
    }

    /**
     * The plain search parameter comes first, then each configured field parameter that is
     * present. Null values are skipped, but empty strings are kept.
     */
    private List<Field> getSearchFields() {
        List<Field> searchFields = new ArrayList<>();
        String query = getParam("search");
        if (query != null) {
            searchFields.add(new Field("search", query));
        }
        List<String> searchParams = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.STAT_LOG_FIELD_PARAMS);
        if (SHIListUtil.isNullOrEmpty(searchParams)) {
            return searchFields;
        }

        for (String paramName : searchParams) {
            if (StringUtil.isNullOrEmpty(paramName)) {
                continue;
            }
            String paramValue = getParam(paramName);
            if (paramValue == null) {
                continue;
            }

            // Everything up to and including the first occurrence of the cut string is dropped,
            // not only a leading prefix. With the cut 'q_', the name 'adv_q_title' becomes
            // 'title'; a name without the cut string is kept.
            String fieldNamePrefixCut = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.STAT_LOG_FIELD_NAME_PREFIX_CUT);
            if (!StringUtil.isNullOrEmpty(fieldNamePrefixCut)) {
                int iPos = -1;
                if (-1 < (iPos = paramName.indexOf(fieldNamePrefixCut))) {
                    int start = iPos + fieldNamePrefixCut.length();
                    paramName = paramName.substring(start);
                }
            }
            searchFields.add(new Field(paramName, paramValue));
        }
        return searchFields;
    }

    /**
     * Uses only configured facet parameters with non-empty values. The name and value may come
     * from splitting the value; the name may then be renamed through configuration, and the value
     * may have a prefix cut.
     */
    private List<Field> getFacetFields() {
        List<String> facetParams = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.STAT_LOG_FACET_PARAMS);
        List<Field> facetFields = new ArrayList<>();
        if (SHIListUtil.isNullOrEmpty(facetParams)) {
            return facetFields;
        }
        for (String paramName : facetParams) {
            if (StringUtil.isNullOrEmpty(paramName)) {
                continue;
            }
            String paramValue = getParam(paramName);
            if (StringUtil.isNullOrEmpty(paramValue)) {
                continue;
            }

            String facetName = null, facetValue = null;

            // A per-parameter regex splits the value at its first match only (limit 2). With ':',
            // the value 'author:Smith:J' gives the name 'author' and the value 'Smith:J'. Without
            // a match, the whole value becomes the name and the value is empty.
            String split = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.STAT_LOG_FACET_SPLIT_REGEX, paramName);
            if (StringUtil.isNullOrEmpty(split)) {
                facetName = paramName;
                facetValue = paramValue;
            }
            else {
                String[] splits;
                try {
                    splits = paramValue.split(split, 2);
                }
                catch (PatternSyntaxException e) {
                    LOGGER.error("invalid split expression for param '" + paramName + ": " + split);
                    continue;
                }
                facetName = splits[0];
                if (splits.length > 1) {
                    facetValue = splits[1];
                }
                else {
                    facetValue = "";
                }
            }

            // Looked up by facet name, which after a split is the first part of the value, not the
            // parameter name.
            String propFacetName = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.STAT_LOG_FACET_FIELD_NAME, facetName);
            if (!StringUtil.isNullOrEmpty(propFacetName)) {
                facetName = propFacetName;
            }

            // Keyed by the possibly renamed facet name. Like the field cut, it removes everything
            // up to and including the first occurrence.
            String facetValuePrefixCut = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.STAT_LOG_FACET_VALUE_PREFIX_CUT, facetName);
            if (!StringUtil.isNullOrEmpty(facetValuePrefixCut)) {
                int iPos = -1;
                if (-1 < (iPos = facetValue.indexOf(facetValuePrefixCut))) {
                    int start = iPos + facetValuePrefixCut.length();
                    facetValue = facetValue.substring(start);
                }
            }
            facetFields.add(new Field(facetName, facetValue));
        }
        return facetFields;
    }

    @Override
    public void logDocView() {
        String docId = getParam("docId");
        if (StringUtil.isNullOrEmpty(docId)) {
            LOGGER.info("docClick but no docId");
            return;
        }

        String from = getParam("from");
        if ("tree".equals(from)) {
            logDocViewFromTree(docId);
        }
        else if ("hitlist".equals(from) || "tophits".equals(from)) {
            logDocViewFromHitlist(docId, from);
        }
        else {
            logDocView(docId, from);
        }
    }

    private void logDocViewFromHitlist(String docId, String from) {
        // A hit-list click needs the search it came from; without one, an error is logged and
        // nothing else.
        if (lastHitlistLog == null) {
            LOGGER.error("no lastHitlistLog although hitclick shall be logged");
            return;
        }

        // -1 is the fallback for a missing hitPos. For plain hit list clicks the position is
        // shifted past the last search's top hits, e.g. hitPos 3 with 5 top hits becomes 8.
        // Top-hit clicks and -1 stay unchanged.
        long hitPos = StringUtil.toLong(getParam("hitPos"), -1l);
        long topHitsCount = getIntelliHitCount(lastHitlistLog.getIntelliSearchInfos());
        if (hitPos > -1l && topHitsCount > 0l && !"tophits".equals(from)) {
            hitPos += topHitsCount;
        }
        IStatLog log = new StatLogDocViewFromHitlistImpl(lastHitlistLog, requestInfos, docId, from, hitPos, getAdditionalInfos());
        LOGGER.statLog(log);
    }

    private void logDocViewFromTree(String docId) {
        // Tree views record the alias parameter instead of a search.
        IStatLog log = new StatLogDocViewFromTreeImpl(
                getConfiguration().getStringEntry("", PropertieEntry.WERK),
                requestInfos, docId, getParam("alias"), getAdditionalInfos());
        LOGGER.statLog(log);
    }

    private void logDocView(String docId, String from) {
        IStatLog log = new StatLogDocViewImpl(
                getConfiguration().getStringEntry("", PropertieEntry.WERK),
                requestInfos, docId, from, getAdditionalInfos());
        LOGGER.statLog(log);
    }

    @Override
    public void logAutoSuggestSelect(String autoSuggestSelect) {
        // A null or empty selection is logged as an error and produces no entry.
        if (StringUtil.isNullOrEmpty(autoSuggestSelect)) {
            LOGGER.error("empty autoSuggestSelect");
            return;
        }
        LOGGER.statLog(
                new StatLogAutoSuggestSelectImpl(
                        getConfiguration().getStringEntry("", PropertieEntry.WERK),
                        requestInfos,
                        autoSuggestSelect,
                        getAdditionalInfos()));
    }

    /**
     * May be set to null; entries then get an empty additional map.
     */
    public void setAdditionalInfoProvider(IStatLogInfoProvider additionalInfoProvider) {
        this.additionalInfoProvider = additionalInfoProvider;
    }

}
