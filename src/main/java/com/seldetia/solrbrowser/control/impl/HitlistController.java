/*
 * Builds the data behind a hit list page: the hit field maps merged with highlight snippets,
 * paging figures and links, sort icons, previous/next document navigation and template choice.
 * Hits and highlights come from the response held by the inherited server controller.
 * getQueryResponse substitutes an empty result when no response is stored. Paging values come from
 * three inputs: the response's start offset, the total hit count (extra hit lists included) and
 * the tab controller's row count. setTabController must therefore be called before any paging
 * method. The hit list is rebuilt whenever the stored hash is null or differs from the model
 * facade's hash, and the configured hit enhancers then run over it. Configuration lookups for hit
 * types, template files and template maps are loaded on first use and kept in fields.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.IHitlistController;
import com.seldetia.solrbrowser.control.ITabController;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.hitlist.enhancer.IHitEnhancer;
import com.seldetia.solrbrowser.dataaccess.collection.IResultProvider;
import com.seldetia.solrbrowser.model.impl.ExtraHitlist;
import com.seldetia.solrbrowser.model.impl.Page;
import com.seldetia.solrbrowser.model.impl.PagingButtons;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Acts both as the hit list controller for the view and as a result provider, and takes the
 * current response, configuration and model facade from ServerController.
 */
public class HitlistController extends ServerController implements IHitlistController, IResultProvider {
    /**
     * Configuration key for the list of request parameter names; performedSearch reports a search
     * once any of them has a non-empty value.
     */
    private static final String parametersListKey = "com.seldetia.solrbrowser.control.search.parameter_name";

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(HitlistController.class);

    /**
     * Supplies the rows per page. getRowsCount, getPages and getStartForPaging read it, so it must
     * be set before they are called.
     */
    private ITabController tabController;
    /**
     * Loaded from configuration the first time doesTemplateExist runs, then reused.
     */
    private String templatePath;
    /**
     * Template names without extension, listed once from templatePath and kept afterwards, so
     * files added later are not seen.
     */
    private List<String> templates;

    /**
     * Compared with the model facade's response hash in _checkResultList; while it is null the hit
     * list is rebuilt on every call.
     */
    private String currentHash = null;
    /**
     * Most recently built hit list. convertResultlist passes this same list to the enhancers and
     * returns it.
     */
    private List<Map<String, Collection<Object>>> _currentResultList = null;

    /**
     * Optional; when null the hit list is returned without enhancement.
     */
    private List<IHitEnhancer> hitEnhancer;

    /**
     * Category-to-template map, read from configuration on first getHitTemplate call and kept for
     * the life of this instance.
     */
    private Map<String, String> hitTemplates = null;
    /**
     * Configured hit type names, loaded lazily by whichever of the two category checks runs first.
     */
    private List<String> hitTypes;

    /**
     * @param tabController
     *            The tab controller instance
     */
    @Override
    public void setTabController(ITabController tabController) {
        this.tabController = tabController;
    }

    @Override
    public int getQueryTime() {
        if (Integer.valueOf(getQueryResponse().getQTime()) == null) {
            return -1;
        }
        return getQueryResponse().getQTime();
    }

    @Override
    public int getStatus() {
        if (Integer.valueOf(getQueryResponse().getStatus()) == null) {
            return -1;
        }
        return getQueryResponse().getStatus();
    }

    @Override
    public List<Map<String, Collection<Object>>> getResults() {
        return convertResultlist();
    }

    @Override
    public float getMaxScore() {
        if (getQueryResponse().getHits() != null && getQueryResponse().getHitMaxScore() != null) {
            return getQueryResponse().getHitMaxScore();
        }
        return -1;
    }

    @Override
    public long getNumFound() {
        // Sum of the main hit count and every extra hit list's count. For example 120 main hits
        // plus extra lists of 15 and 5 give 140, and that total drives the page count.
        long sum = 0;
        if (getQueryResponse().getHits() != null && Long.valueOf(getQueryResponse().getHitCount()) != null) {
            sum += getQueryResponse().getHitCount();
        }
        sum += getExtraHitCount();
        return sum;
    }

    private long getExtraHitCount() {
        // An AtomicLong is used because the parallel stream adds counts from several threads, and
        // a lambda cannot reassign a local long.
        AtomicLong sum = new AtomicLong(0);
        // The names are configured under this controller's property prefix, and each is looked up
        // by name in the model facade.
        List<String> extraHitlistNames = getConfiguration().getListEntry(getPropertyPrefix(),
                PropertieEntry.EXTRA_HITLISTS);
        extraHitlistNames.parallelStream().forEach(name -> {
            SHIQueryResults queryResults = getModelFacade().getCurrentResponse(name);
            // An extra hit list with no stored response contributes nothing to the sum.
            if (queryResults != null) {
                sum.addAndGet(queryResults.getHitCount());
            }
        });
        return sum.get();
    }

    @Override
    public long getStart() {
        // Returns -1 when the response has no hits.
        if (getQueryResponse().getHits() != null && (Long.valueOf(getQueryResponse().getHitStart())) != null) {
            return getQueryResponse().getHitStart();
        }
        return -1;
    }

    @Override
    public int getPageNumber() {
        // Page number is derived from start and rows per page. Rows 10, start 20 gives 20/10+1 =
        // 3. Start 25 has remainder 5, giving 2+2 = 4. Start -1 (no hits) has remainder -1, not
        // above 0, giving 0+1 = 1. A row count of zero makes the division throw
        // ArithmeticException.
        if (((int) getStart()) % getRowsCount() > 0) {
            return (((int) getStart()) / getRowsCount()) + 2;
        } else {
            return (((int) getStart()) / getRowsCount()) + 1;
        }
    }

    @Override
    public int getMaxPageNumber() {
        // Ceiling division of the total hit count by rows. With 10 rows, 95 hits give 9+1 = 10
        // pages, 100 hits give 10, and 0 hits give 0.
        if (((int) getNumFound()) % getRowsCount() > 0) {
            return (((int) getNumFound()) / getRowsCount()) + 1;
        } else {
            return (((int) getNumFound()) / getRowsCount());
        }
    }

    @Override
    public Map<String, Map<String, List<String>>> getHighlightResults() {
        // When there are no highlights an empty map is returned rather than null, so callers can
        // iterate it directly.
        if (getQueryResponse().getHighlights() == null) {
            return new HashMap<String, Map<String, List<String>>>();
        }
        Map<String, Map<String, List<String>>> highlights = getQueryResponse().getMapHighlights();
        // With the links flag on, the snippet lists in the map are rewritten in place to wrap each
        // highlighted term in a navigation link.
        if (super.getConfiguration().getBoolean("com.seldetia.solrbrowser.highlighting.links.on.hit", false)) {
            highlights = setHitEnvironmentLinks(highlights);
        }
        return highlights;
    }

    @Override
    public Map<String, Map<String, List<String>>> getHighlightResults(String id) {
        try {
            // Runs a fresh query for the current search term, filtered to src equal to the given
            // id and starting at 0, without saving it as the current response. The result is that
            // document's highlights, whichever page is shown.
            SHIQuery query = new SHIQuery(getParam("search"));
            SHIFilterQueryContainer container = new SHIFilterQueryContainer();
            SHIFilterQuery filterQuery = new SHIFilterQuery("src", id);
            container.addFilterQueryEntry(filterQuery);
            query.setFq(container);
            Map<String, Object> searchConfig = new HashMap<String, Object>();
            searchConfig.put("start", 0);
            Map<String, Map<String, List<String>>> highlights = searchController.searchWithoutSave(query, searchConfig)
                    .getMapHighlights();
            if (super.getConfiguration().getBoolean("com.seldetia.solrbrowser.highlighting.links.on.hit", false)) {
                highlights = setHitEnvironmentLinks(highlights);
            }
            return highlights;
        } catch (Exception e) {
            LOGGER.error("Could not get any highlighting for document: " + id + ". Exception is: " + e.getMessage());
            return new HashMap<String, Map<String, List<String>>>();
        }
    }

    /*
     * Add the hit environment links to the highlighted snippets
     */
    private Map<String, Map<String, List<String>>> setHitEnvironmentLinks(
            Map<String, Map<String, List<String>>> highlights) {
        // Reads the configured highlight tag. The closing tag is made by putting a slash after
        // every '<', so "<em>" becomes "</em>". Both tags are passed to replaceAll as regular
        // expressions, so regex characters in the configured tag keep their regex meaning.
        String startTag = getConfiguration().getString(
                "com.seldetia.solrbrowser.control.enhancer.highlighting_html_tag");
        String endTag = startTag.replace("<", "</");
        // the search term ends up inside a JavaScript string within an HTML attribute
        String searchParam = StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(getParamSearch()));
        for (Map.Entry<String, Map<String, List<String>>> document : highlights.entrySet()) {
            for (Map.Entry<String, List<String>> highlightField : document.getValue().entrySet()) {
                // The counter runs across all snippets of one field, not per snippet. Snippets
                // with two and one highlighted terms get link indexes 0, 1 and 2.
                int counter = 0;
                List<String> highlightList = highlightField.getValue();
                for (int i = 0; i < highlightList.size(); i++) {
                    String highlight = highlightList.get(i);
                    boolean entryFinished = false;
                    // The tags are first swapped for markers so that the loop searches for markers
                    // only. Without this, the start tag re-inserted inside each new link would be
                    // found again and the loop would not end.
                    highlight = highlight.replaceAll(startTag, "<replacemestart>");
                    highlight = highlight.replaceAll(endTag, "<replacemeend>");
                    while (!entryFinished) {
                        if (highlight.indexOf("<replacemestart>") == -1) {
                            entryFinished = true;
                            break;
                        }
                        // quoteReplacement keeps any '$' or '\' in the document key or search term
                        // from being read as group references by replaceFirst.
                        highlight = highlight.replaceFirst("<replacemestart>", Matcher.quoteReplacement(
                                "<a href=\"#\" onclick=\"redirectAndJumpToHit('"
                                + document.getKey() + "', " + counter + ",'" + searchParam + "');return false;\">"
                                + startTag));
                        // Each pass wraps one start/end pair and increments the counter. The loop
                        // stops once no start marker is left.
                        highlight = highlight.replaceFirst("<replacemeend>", Matcher.quoteReplacement(endTag + "</a>"));
                        counter++;
                    }
                    // The rewritten snippet is stored back into the same list and entry, so the
                    // map passed in is modified and also returned.
                    highlightList.set(i, highlight);
                }
                highlightField.setValue(highlightList);
            }
        }
        return highlights;
    }

    private SHIQueryResults getQueryResponse() {
        // A new empty SHIQueryResults is created on each call when no response is stored, so
        // callers can chain calls without null checks.
        if (super.getResponse() == null) {
            return new SHIQueryResults();
        }
        return super.getResponse();
    }

    @Override
    public SHIQueryResults getResult() {
        return getQueryResponse();
    }

    @Override
    public int getRowsCount() {
        return tabController.getTabRows();
    }

    private List<Map<String, Collection<Object>>> convertResultlist() {
        // Rebuilds the list if needed, then applies each enhancer in list order to that same list.
        // The enhancers run on every call, including calls where the list was not rebuilt.
        _checkResultList();
        if (hitEnhancer != null) {
            for (IHitEnhancer currentEnhancer : hitEnhancer) {
                currentEnhancer.enhance(_currentResultList);
            }
        }
        return _currentResultList;
    }

    private void _checkResultList() {
        // The list is rebuilt when no hash is stored or the facade's response hash differs from
        // it.
        if (currentHash == null || !currentHash.contentEquals(getModelFacade().getCurrentResponseHash())) {
            //The hash has changed, the result has to be recalculated
            List<Map<String, Collection<Object>>> hitlist = new ArrayList<Map<String, Collection<Object>>>();
            // Without hits the rebuilt list stays empty.
            if(getQueryResponse().getHits() != null) {
                // The flag chooses between the alternate text mode and copying the raw highlight
                // snippets onto each hit.
                if (super.getConfiguration().getBoolean(
                        "com.seldetia.solrbrowser.control.hitlistcontroller.highlight.checkalternatehighlighttext", false)) {
                    checkAlternateHighlightText(hitlist);
                } else {
                    Map<String, Map<String, List<String>>> hilits = getQueryResponse().getMapHighlights();
                    String highlightFieldName = getConfiguration().getString(
                            "com.seldetia.solrbrowser.control.hitlistcontroller.highlight.text", "Highlight");
                    // add highlightings to hits
                    for (int i = 0; i < getQueryResponse().getHits().size(); i++) {
                        Map<String, Collection<Object>> hit = getQueryResponse().getHits().get(i).getFieldValuesMap();
                        if (hit != null && hilits != null) {
                            // The first value of the "src" field is the key into the highlight
                            // map.
                            Collection<Object> oSrc = hit.get("src");
                            if (oSrc != null && oSrc.size() > 0) {
                                Iterator<Object> it = oSrc.iterator();
                                String docId = (String) it.next();
                                Map<String, List<String>> docHilits = hilits.get(docId);
                                if (docHilits != null) {
                                    List<String> fieldValues = docHilits.get(highlightFieldName);
                                    // When the document has a highlight entry, the field is always
                                    // set: to the snippets if there are any, otherwise to an empty
                                    // array.
                                    if (fieldValues != null && fieldValues.size() > 0) {
                                        getQueryResponse().getHits().get(i).setField(highlightFieldName, fieldValues.toArray());
                                    } else {
                                        getQueryResponse().getHits().get(i).setField(highlightFieldName, Collections.EMPTY_LIST.toArray());
                                    }
                                }
                            }
                        }
                        // Every hit is added, even one without src or highlights, so the list has
                        // one entry per hit in response order.
                        hitlist.add(hit);
                    }
                }
            }
            _currentResultList = hitlist;
        }
    }


    /**
     * For each hit, the text field value is picked from the first highlight snippet of the
     * configured field, or else from the hit's stored text. Any title text is then removed from
     * it, and the value is written back as the hit's text field.
     */
    private void checkAlternateHighlightText(List<Map<String, Collection<Object>>> hitlist) {
        for (int i = 0; i < getQueryResponse().getHits().size(); i++) {
            Map<String, Collection<Object>> hit = getQueryResponse().getHits().get(i)
                    .getFieldValuesMap();
            try {
                // The id field name is configurable and defaults to "id". Its first value is the
                // key into the highlight map.
                Collection<?> hits = hit.get(super.getConfiguration().getString(
                        "com.seldetia.solrbrowser.control.hitlistcontroller.highlight.id", "id"));
                String id = null;
                if (hits != null) {
                    id = (String) hits.iterator().next();
                }
                // Hits without an id are added unchanged and skip all highlight handling.
                if (StringUtil.isNullOrEmpty(id)) {
                    hitlist.add(hit);
                    continue;
                }

                String highlight = "";
                String highlightField = super.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.highlight.field",
                        "Highlight");
                // A NullPointerException here means the id has no highlight entry; it is logged at
                // info level and the fallback text is used.
                try {
                    if (getQueryResponse().getMapHighlights().get(id).get(highlightField) != null) {
                        // Only the first snippet is used, framed with dots: a snippet "foo"
                        // becomes "...foo ...".
                        highlight = "..." + getQueryResponse().getMapHighlights().get(id).get(highlightField).get(0) + " ...";
                    }
                } catch (NullPointerException e) {
                    LOGGER.info("no highlights");
                }
                // With no snippet, the hit's own stored text field supplies the text.
                if (StringUtil.isNullOrEmpty(highlight)) {
                    hits = hit.get(super.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.highlight.text",
                            "Highlight"));
                    if (hits != null) {
                        highlight = (String) hits.iterator().next();
                    }
                }
                hits = hit.get(super.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.highlight.title",
                        "Highlight"));
                if (hits != null) {
                    // Wenn im Highlighting Fall die BA Titel mit dabei ist wird dieser wieder entfernt
                    String titel = (String) hits.iterator().next();
                    // String.replace removes every occurrence of the title, not just the first.
                    highlight = highlight.replace(titel, "");
                }
                // The text is stored as a one-element array under the configured text field name.
                getQueryResponse().getHits().get(i).setField(super.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.highlight.text",
                                "Highlight"), new Object[] { highlight });
            } catch (Exception e) {
                // Any other failure is logged and the hit is still added below, possibly without
                // its text field set.
                LOGGER.error("An exception happened while converting solr results to list ", e);
            }
            hitlist.add(hit);
        }
    }

    @Override
    public boolean isNoHits() {
        // Uses the total that includes extra hit lists, so hits only in an extra list still count
        // as hits.
        if (getNumFound() < 1) {
            return true;
        }
        return false;
    }

    @Override
    public IConfigurationServiceProvider getConfiguration() {
        return super.getConfiguration();
    }

    @Override
    public String getSortImagePath(String column) {
        // The no-sort image is the default for every column not matched below.
        String path = getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.image.path.sort.nosort");

        // Without a sort parameter, the tab-specific default sort is read, using the currentTab
        // parameter or else the configured default tab.
        String sortParam = super.getParam("sort");
        if (StringUtil.isNullOrEmpty(sortParam)) {
            String currentTab = super.getParam("currentTab");
            if (StringUtil.isNullOrEmpty(currentTab)) {
                currentTab = getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.default.tab");
            }
            sortParam = getConfiguration().getString("com.seldetia.solrbrowser.control.searchcontroller." + currentTab + ".default.sort");
        }
        // The sort value is read as "field order" criteria separated by commas; only the first
        // criterion is used. "date desc,score desc" gives field "date" and order "desc". A single
        // criterion such as "date desc" alone returns the no-sort path.
        String[] sorts = sortParam.split(",");
        String[] sortArr = sorts[0].split(" ");
        String sortField = sortArr[0];
        // A first criterion without a space-separated order makes this index throw
        // ArrayIndexOutOfBoundsException.
        String order = sortArr[1];
        if (StringUtil.isNullOrEmpty(sortField) || sorts.length == 1) {
            return path;
        }

        String date = getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.date");
        String court = getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.court");
        String fileRef = getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.fileRef");
        String headNote = getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.headNote");
        String type = getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.type");

        // Only a column equal to one of the five configured sort fields, and equal to the active
        // sort field, gets the ascending or descending image.
        if ((column.equals(date) && sortField.equals(date)) || (column.equals(court) && sortField.equals(court))
                || (column.equals(fileRef) && sortField.equals(fileRef))
                || (column.equals(headNote) && sortField.equals(headNote))
                || (column.equals(type) && sortField.equals(type))) {
            path = getSortImagePathOrderDependant(order);
        }
        return path;
    }

    /**
     * Gets the sort image path order dependant.
     *
     * @param order
     *            the order
     * @return the sort image path order dependant
     */
    private String getSortImagePathOrderDependant(String order) {
        String path = "";
        // Order values other than "asc" or "desc" give an empty path.
        if (order.equals("asc")) {
            path = getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.image.path.sort.ascending");
        } else if (order.equals("desc")) {
            path = getConfiguration().getString(
                    "com.seldetia.solrbrowser.control.hitlistcontroller.image.path.sort.descending");
        }
        return path;
    }

    @Override
    public List<Page> getPages() {
        List<Page> pages = new ArrayList<Page>();
        // Builds a window of numberOfPages links around the current page. With 5 links,
        // pagesLeftAndRight is 2 and the current page normally sits at position 3.
        int numberOfPages = getConfiguration().getIntEntry("com.seldetia.solrbrowser.control.hitlistcontroller.",
                PropertieEntry.PAGING_NUMBER_OF_PAGE_LINKS);
        int docsPerPage = tabController.getTabRows();
        int pagesLeftAndRight = ((numberOfPages - 1) / 2);
        int maxPages = getMaxPageNumber();
        int pageNumber = getPageNumber();
        long start = getStart();
        int position = pagesLeftAndRight + 1;

        // if there are not so much pages, that have to be rendered (render
        // only no further than the left or right border of the current
        // page)
        if ((pageNumber - pagesLeftAndRight) <= 0 || (pageNumber + pagesLeftAndRight) > maxPages) {
            if (pageNumber <= pagesLeftAndRight) {
                position -= pagesLeftAndRight / pageNumber;
            }
            if (pageNumber > maxPages - pagesLeftAndRight) {
                position = numberOfPages - (maxPages - pageNumber);
            }
        }
        // With 3 pages, 5 links and current page 3, position becomes 5 and the first number is -1;
        // the window is then -1 to 3.
        int firstPageNumber = pageNumber - (position - 1);

        // Numbers past maxPages are skipped, so a window can hold fewer than numberOfPages links.
        for (int i = firstPageNumber; i < firstPageNumber + numberOfPages; i++) {
            if (i <= maxPages) {
                Page page = new Page();
                if (i == pageNumber) {
                    page.setIsCurrentPage(true);
                    page.setPageNumber(pageNumber);
                    page.setStart(start);
                } else {
                    page.setIsCurrentPage(false);
                    page.setPageNumber(i);
                    // Other pages start at (i-1) times the rows per page; page 4 with 10 rows
                    // starts at 30. The current page keeps the response's actual start.
                    page.setStart((i * docsPerPage) - docsPerPage);
                }
                pages.add(page);
            }
        }

        // remove page numbers less than 1
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageNumber() < 1) {
                pages.remove(i);
                i--;
            }
        }

        return pages;
    }

    @Override
    public boolean isPagingNecessary() {
        // Paging controls are needed only when there is more than one page.
        if (getMaxPageNumber() > 1) {
            return true;
        }
        return false;
    }

    @Override
    public long getStartForPaging(String button) {
        // Button values other than back, forward and end leave start at 0.
        long start = 0;
        if (button.equals(PagingButtons.BACK) || button.equals(PagingButtons.FORWARD)
                || button.equals(PagingButtons.END)) {
            int docsPerPage = -1;
            // A failing or non-positive row count makes the method return -1 instead of a start.
            try {
                docsPerPage = tabController.getTabRows();
            } catch (Exception e) {
                //do nothing
            }
            if (docsPerPage <= 0) {
                return -1;
            }
            if (button.equals(PagingButtons.BACK)) {
                start = getStart() - docsPerPage;
                // Stepping back from the first page is clamped to 0.
                if (start < 0) {
                    start = 0;
                }
            } else if (button.equals(PagingButtons.FORWARD)) {
                start = getStart() + docsPerPage;
                long numFound = getNumFound();
                if (start >= numFound) {
                    // If stepping forward would reach or pass the hit count, the start of the last
                    // page is used instead.
                    start = getStartForLastPage(docsPerPage);
                }
            } else if (button.equals(PagingButtons.END)) {
                // With 10 rows and 95 hits there are 10 pages, so the last page starts at
                // 10*(10-1) = 90.
                start = getStartForLastPage(docsPerPage);
            }
        }
        return start;
    }

    private long getStartForLastPage(int docsPerPage) {
        int maxPages = getMaxPageNumber();
        return docsPerPage * (maxPages - 1);
    }

    @Override
    public boolean isLastPage() {
        if (getPageNumber() == getMaxPageNumber()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean performedSearch() {
        // Returns true as soon as one configured parameter has a non-empty value. A missing list
        // or no filled parameter gives false.
        List<String> searchParametersList = getConfiguration().getList(parametersListKey);
        if (searchParametersList != null && !parametersListKey.isEmpty()) {
            for (String currentParam : searchParametersList) {
                if (!StringUtils.isEmpty(getParam(currentParam))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public String getParamSearch() {
        return super.getParam("search");
    }

    @Override
    public String getParamExtText() {
        return super.getParam("ext__text");
    }


    /**
     * @param currentSrc
     * @param currentHitlist
     * @param next
     *            - next is true, prev is false
     * @return the src of the sibling, or null if there is none in the current hitlist
     */
    private String getSiblingInCurrentHitlistSrc(String currentSrc, SHIHitItemList currentHitlist, boolean next) {
        // document is in current hitlist
        Iterator<SHIHitItem> it = currentHitlist.iterator();
        // Walks the hits once, remembering the previous item. When the src matches, it returns the
        // following item's src for next or the previous item's src for prev. It returns null at
        // either end of the list or when no item matches.
        SHIHitItem prev = null;
        SHIHitItem current = null;
        while (it.hasNext()) {
            current = it.next();
            if (current.getFieldValue("src").equals(currentSrc)) {
                if (next && it.hasNext()) {
                    return (String) it.next().getFieldValue("src");
                }
                if (!next && prev != null) {
                    return (String) prev.getFieldValue("src");
                }
                // end of hitlist or beginning of hitlist is reached
                return null;

            }
            prev = current;
        }
        return null;
    }

    private DocIdAndStart getSiblingDocId(String currentDocId, boolean next) {

        // The neighbour is looked for on the current page first.
        String result = getSiblingInCurrentHitlistSrc(currentDocId, getQueryResponse().getHits(), next);
        SHIQuery query = getModelFacade().getLastSHIQuery();
        // The start of the last query is both the fallback result and the value compared against
        // the new page start.
        long start = query.getStart();

        // When the neighbour is not on this page, the adjacent page's start comes from the paging
        // buttons, which clamp at the first and last page. Then newStart can equal the current
        // start, no search runs, and the current id is returned. For example, back from start 0
        // gives 0.
        if (StringUtil.isNullOrEmpty(result, true)) { // document is on another hitlist, we need to search
            int newStart = 0;
            if (next) {
                newStart = (int) getStartForPaging(PagingButtons.FORWARD);
            } else {
                newStart = (int) getStartForPaging(PagingButtons.BACK);
            }
            Map<String, Object> searchConfig = new HashMap<>();
            if (start != newStart) {
                start = newStart;
                searchConfig.put("start", newStart);

                // Fetches the adjacent page without saving it, so the current response and hit
                // list stay as they were.
                SHIQueryResults results = getSearchController().searchWithoutSave(query, searchConfig);
                int position = 0;
                // Prev takes the last hit of the previous page and next takes the first hit of the
                // next page.
                if (!next) { // prev is wanted
                    position = results.getHits().size() - 1;
                }
                result = (String) results.getHits().get(position).getFirstValue("src");
            }
        }
        // Falls back to the current id when no neighbour was found. The start returned is the page
        // start on which the chosen document lies.
        String docId = !StringUtil.isNullOrEmpty(result, true) ? result : currentDocId;
        return new DocIdAndStart(docId, start);
    }

    @Override
    public DocIdAndStart getNextDocId(String currentDocId) {
        return getSiblingDocId(currentDocId, true);
    }

    @Override
    public DocIdAndStart getPrevDocId(String currentDocId) {
        return getSiblingDocId(currentDocId, false);
    }

    @Override
    public boolean isHitFromCategory(String category, String hitCategory) {
        // True only when the category is a configured hit type and equals the hit's category, both
        // ignoring case.
        if (hitTypes == null) {
            hitTypes = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.HIT_TYPES);
        }
        boolean inList = hitTypes.stream().anyMatch(s -> s.equalsIgnoreCase(category));
        if (category != null && hitCategory != null && inList) {
            return category.equalsIgnoreCase(hitCategory);
        }
        return false;

    }

    @Override
    public boolean isHitCategoryNotDefined(String hitCategory) {
        if (hitTypes == null) {
            hitTypes = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.HIT_TYPES);
        }
        if (hitCategory == null) {
            return true;
        }
        // A category counts as undefined when it is null or matches no configured hit type,
        // ignoring case.
        return !hitTypes.stream().anyMatch(hitCategory::equalsIgnoreCase);

    }

    @Override
    public boolean doesTemplateExist(String category) {
        if (null == templatePath) {
            templatePath = getConfiguration().getStringEntry(getPropertyPrefix(),
                    PropertieEntry.TEMPLATE_PATH);
        }

        if (templates == null) {
            templates = new ArrayList<>();
            // Template names are file names with the last extension cut off, so "court.html"
            // becomes "court".
            for (File templ : new File(templatePath).listFiles()) {
                String name = templ.getName();
                templates.add(name.substring(0, name.lastIndexOf(".")));
            }
        }
        return templates.contains(category);
    }

    public String getHitTemplate(String category) {
        // Returns the template mapped to the category, or the configured default template when no
        // mapping exists.
        if (hitTemplates == null) {
            hitTemplates = getConfiguration().getStringMapEntry(getPropertyPrefix(),
                    PropertieEntry.HITLIST_TEMPLATES);
        }
        if (hitTemplates.containsKey(category)) {
            return hitTemplates.get(category);
        }
        return getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.HITLIST_DEFAULT_TEMPLATE);
    }

    public String getCurrentHash() {
        return currentHash;
    }

    public List<IHitEnhancer> getHitEnhancer() {
        return hitEnhancer;
    }

    /**
     * Enhancers set here run on every getResults call.
     */
    public void setHitEnhancer(List<IHitEnhancer> hitEnhancer) {
        this.hitEnhancer = hitEnhancer;
    }

    @Override
    public List<ExtraHitlist> getExtraHitlists() {
        List<String> extraHitlistNames = getConfiguration().getListEntry(getPropertyPrefix(),
                PropertieEntry.EXTRA_HITLISTS);
        List<ExtraHitlist> extraHitlists = new ArrayList<ExtraHitlist>();
        for (String name : extraHitlistNames) {
            SHIQueryResults queryResults = getModelFacade().getCurrentResponse(name);
            List<Map<String, Collection<Object>>> results = Collections.emptyList();
            if (queryResults != null) {
                SHIHitItemList hitItems = queryResults.getHits();
                if (hitItems != null) {
                    // numFound only sizes the list, clamped at 0; the loop adds one unmodifiable
                    // map per returned hit.
                    results = new ArrayList<>(Math.max(0, (int) hitItems.getNumFound()));
                    for (SHIHitItem item : hitItems) {
                        results.add(Collections.unmodifiableMap(item.getFieldValuesListMap()));
                    }
                }
            }
            extraHitlists.add(new ExtraHitlist(name, results  , getConfiguration()));
        }
        return extraHitlists;
    }

    @Override
    public SHIHitItemList getResultHitItemList() {
        return getResult().getHits();
    }

    @Override
    public String getTemplateKey(Map<String, List<String>> doc) {
       // The first value of the document's "type" field is mapped through the configured hit type
       // map. Unmapped types get "default".
       Map<String, String> categoriesFromBackendMap = getConfiguration().getStringMapEntry(getPropertyPrefix(),
               PropertieEntry.HITLIST_HITTYPE_MAP);
       String type = doc.get("type").get(0);

       return categoriesFromBackendMap.getOrDefault(type, "default");
   }

    @Override
    public int getNumberOfDisplayPages() {
        // This is the same configuration entry getPages uses for its window size, so the view and
        // the page links agree.
        return getConfiguration().getIntEntry("com.seldetia.solrbrowser.control.hitlistcontroller.",
                PropertieEntry.PAGING_NUMBER_OF_PAGE_LINKS);
    }

}
