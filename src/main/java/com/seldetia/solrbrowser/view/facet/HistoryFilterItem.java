/*
 * Six relative date ranges for filtering history, each with a German display label.
 */
package com.seldetia.solrbrowser.view.facet;

public enum HistoryFilterItem {

    TODAY("Heute"),
    YESTERDAY("Gestern"),
    THISWEEK("Diese Woche"),
    LASTWEEK("Letzte Woche"),
    THISMONTH("Dieser Monat"),
    LASTMONTH("Letzter Monat");

    private String label = "";
    private HistoryFilterItem(String label){
        this.label = label;
    }

    public String getLabel(){
        return label;
    }
}
