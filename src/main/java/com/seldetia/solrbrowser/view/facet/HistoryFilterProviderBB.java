/*
 * Gives the view all history filter items in declaration order.
 */
package com.seldetia.solrbrowser.view.facet;

public class HistoryFilterProviderBB {

    public HistoryFilterItem[] getValues() {
            return HistoryFilterItem.values();
    }
}
