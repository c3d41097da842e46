/*
 * Holds the settings of one SHIListController: what to display, its limits, the cache mode, the
 * item schema and type, and the sort direction. Fields start with in-code defaults. When a
 * configuration provider is present, init overwrites some of them from entries under the property
 * prefix, while the type and the param-data map are loaded lazily on first access.
 */
package com.seldetia.solrbrowser.core.collection.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

/**
 * Config-Bean for SHIListController.
 */
public class SHIListConfig {
    private String propertyPrefix;

    /**
     * The config only stores this value; it is not read anywhere else in this class.
     */
    public enum CacheMode {
        REQUEST, SESSION
    }

    private String displayMeta = "title";
    private long displayLimit = 10L;
    /**
     * This has no setter, so it stays at 5 unless a subclass or reflection changes it.
     */
    private long collapseLimit = 5L;
    private String resultKey = null;
    private CacheMode cacheMode = CacheMode.SESSION;
    private Map<String, String> paramDataMap;
    private ListItemType type;
    private IConfigurationServiceProvider conf;
    private List<String> itemSchema;
    private boolean reverseOrder = false;
    /**
     * SHIListController.absoluteIndex rounds the sublistStart request parameter down to a multiple
     * of this value.
     */
    private int chunkSize = 100;
    private int sliceSize = 10;

    public SHIListConfig() {
    }

    public SHIListConfig(IConfigurationServiceProvider IConfigProvider) {
        this();
        conf = IConfigProvider;
    }

    /**
     * Runs only when a provider was passed in or set before initialization. A config without one
     * keeps its defaults, and getType and getParamDataMap then have no provider to read from.
     */
    @PostConstruct
    public void init() {
        if (conf != null) {
            displayMeta = conf.getStringEntry(getPropertyPrefix(), PropertieEntry.LIST_DISPLAY_FIELD);
            setResultKey(conf.getStringEntry(getPropertyPrefix(), PropertieEntry.LIST_RESULT_KEY));
            // The entry is upper-cased before valueOf, so "session" gives SESSION. An entry that
            // names neither constant throws IllegalArgumentException.
            cacheMode = CacheMode.valueOf(conf.getStringEntry(getPropertyPrefix(), PropertieEntry.LIST_CACHE_MODE).toUpperCase());
            setItemSchema(conf.getListEntry(getPropertyPrefix(), PropertieEntry.LIST_ITEM_SCHEMA));
            setReverseOrder(conf.getBooleanEntry(getPropertyPrefix(), PropertieEntry.LIST_REVERSE_ORDER));
        }
    }

    public long getDisplayLimit() {
        return displayLimit;
    }

    public void setDisplayLimit(long displayLimit) {
        this.displayLimit = displayLimit;
    }

    public String getDisplayMeta() {
        return displayMeta;
    }

    public void setDisplayMeta(String displayMeta) {
        this.displayMeta = displayMeta;
    }

    /**
     * The map is loaded once and cached. This reads the propertyPrefix field directly, so the
     * class-name default applies only if getPropertyPrefix already ran, for example in init.
     */
    public Map<String, String> getParamDataMap() {
        if (paramDataMap == null) {
            paramDataMap = conf.getStringMapEntry(propertyPrefix, PropertieEntry.PARAM_DATA_MAPPING);

        }
        return paramDataMap;
    }

    public String getPropertyPrefix() {
        // A null or empty prefix is replaced by SHIListController's class name, and that name is
        // stored for later calls.
        if (StringUtil.isNullOrEmpty(propertyPrefix)) {
            setPropertyPrefix(SHIListController.class.getName());
        }
        return propertyPrefix;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    public IConfigurationServiceProvider getConf() {
        return conf;
    }

    public void setConf(IConfigurationServiceProvider conf) {
        this.conf = conf;
    }

    public ListItemType getType() {
        if (type == null) {
            // The type is loaded once from the provider and upper-cased to match the ListItemType
            // constant name. A value set through setType skips the lookup entirely.
            String configured = conf.getStringEntry(propertyPrefix, PropertieEntry.LIST_ITEM_TYPE).toUpperCase();
            this.type = ListItemType.valueOf(configured);
        }
        return type;
    }

    public void setType(ListItemType type) {
        this.type = type;
    }

    public long getCollapseLimit() {
        return collapseLimit;
    }

    public String getResultKey() {
        return resultKey;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public List<String> getItemSchema() {
        return itemSchema;
    }

    public void setItemSchema(List<String> itemSchema) {
        this.itemSchema = itemSchema;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setSliceSize(int sliceSize) {
        this.sliceSize = sliceSize;
    }

    public int getSliceSize() {
        return sliceSize;
    }

    /**
     * @return the reverseOrder
     */
    public boolean isReverseOrder() {
        return reverseOrder;
    }

    /**
     * @param reverseOrder the reverseOrder to set
     */
    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

}
