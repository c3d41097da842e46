/*
 * Reads the analytics property ID and the tracker name list from the inherited configuration,
 * passing an empty first argument both times.
 */
package com.seldetia.solrbrowser.view.analytics;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.view.ABaseBB;

import java.util.List;

public class AnalyticsBB extends ABaseBB {

    public String getPropertyID() {
        return conf.getStringEntry("", PropertieEntry.ANALYTICS_PROPERTY_ID);
    }

    public List<String> getTrackerNames() {
        return conf.getListEntry("", PropertieEntry.ANALYTICS_TRACKERS);
    }

}
