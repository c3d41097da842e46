package com.seldetia.solrbrowser.view.facet.item;

import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;

/**
 * One value of a facet as shown in the view: the value, its display name and the number of hits.
 */
public class FacetValueItem {

    private final String value;
    private final String displayName;
    private final long count;

    /**
     * Instances are immutable: all three fields are final and set only here.
     */
    public FacetValueItem(String value, String displayName, long count) {
        this.value = value;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * @return the item for one count of a facet
     */
    public static FacetValueItem apply(SHIFacetCount facetCount) {
        // The facet count's name becomes the value the view submits, while the display name is
        // only shown; the count is copied unchanged.
        return new FacetValueItem(facetCount.getName(), facetCount.getDisplayName(), facetCount.getCount());
    }

    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getCount() {
        return count;
    }
}
