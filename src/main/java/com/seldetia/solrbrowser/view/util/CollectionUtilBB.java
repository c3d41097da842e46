package com.seldetia.solrbrowser.view.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * bb to make JSTL replaceable
 * 
 *
 */
public class CollectionUtilBB {

    /**
     * returns a list of integers around the current page
     * 
     * @param items
     *            the actual list
     * @param currentPage
     *            the current page
     * @param pageSize
     *            the pagesize
     * @return
     */
    public List<Integer> getPageOptions(Collection items, int currentPage,
            int pageSize) {
        List<Integer> pageOptions = new ArrayList<Integer>();
        int pageOptionsStart = currentPage - 2;
        if (pageOptionsStart < 0) {
            pageOptionsStart = 0;
        }
        // Rounded up, so a partial last page is counted: 25 items at 10 per page give
        // maxPage 3; a pageSize of 0 throws.
        int maxPage = (items.size() + pageSize - 1) / pageSize;
        int pageOptionsEnd = currentPage + 2;
        if (pageOptionsEnd > maxPage) {
            pageOptionsEnd = maxPage;
        }

        // The end is exclusive: page 3 of 50 items at 10 per page yields 1 to 4, up to two pages
        // before and one after.
        for (int i = pageOptionsStart; i < pageOptionsEnd; i++) {
            pageOptions.add(i);
        }
        return pageOptions;
    }

    public <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

}
