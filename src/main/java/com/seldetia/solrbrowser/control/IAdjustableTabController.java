package com.seldetia.solrbrowser.control;

/**
 * Methods provided by controllers which handle tabs which are adjustable (system tabs).
 */
public interface IAdjustableTabController extends ITabController {

    /**
     * Delivers the number of rows {@link ISearchController} works with.
     *
     * @param rows Number of rows.
     */
    void setTabRows(int rows);

}
