/*
 * Fetches search hits through the injected full-text searcher and turns each hit into a typed
 * content object through the subclass hook convertHitItemToWordpressContent. getWordpressContent
 * builds a fresh query, runs it without saving, and maps the hits in order, so setFtsSearcher must
 * be called before the first fetch.
 */
package com.seldetia.solrbrowser.wordpress.control.impl;

import com.seldetia.solrbrowser.control.search.impl.FTSSearchController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.wordpress.control.IWordpressContentController;
import com.seldetia.solrbrowser.wordpress.model.IWordpressContent;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class WordpressContentController<T extends IWordpressContent> implements IWordpressContentController<T> {


    private FTSSearchController ftsSearcher;

    @Override
    public List<T> getWordpressContent() {
        SHIQuery query = new SHIQuery();
        // Requests up to 9999 rows in one query; no paging follows.
        query.setRows(9999);
        SHIQueryResults ftsResult = ftsSearcher.searchWithoutSave(query);
        // A null search result gives List.of(), an immutable empty list, so callers cannot add to
        // the list in that case.
        return Optional.ofNullable(ftsResult).map(this::convertToWordpressContent).orElse(List.of());
    }

    private List<T> convertToWordpressContent(SHIQueryResults ftsResult) {
        return ftsResult.getHits().stream().map(this::convertHitItemToWordpressContent).collect(Collectors.toList());
    }

    protected abstract T convertHitItemToWordpressContent(SHIHitItem hitItem);

    public FTSSearchController getFtsSearcher() {
        return ftsSearcher;
    }

    public void setFtsSearcher(FTSSearchController ftsSearcher) {
        this.ftsSearcher = ftsSearcher;
    }
}
