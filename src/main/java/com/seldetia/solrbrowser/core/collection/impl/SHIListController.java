/*
 * Manages one configured list of items of one type. It reads them through a data-access object,
 * which is created as DefaultSHIListDataAccessImpl when none is injected, and can reverse their
 * order. From SHIListConfig it derives collapse sizes and absolute indexes. The "current" item
 * comes from the factory access, which decides whether creation is allowed and must report the
 * config's item type. Adding it updates an existing item with the same id, or else creates it with
 * notesType and sortCounter filled in. Each getItems call fetches the list again, and reordering
 * swaps sortCounter values through two partial updates.
 */
package com.seldetia.solrbrowser.core.collection.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemFactoryAccess;
import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.dataaccess.collection.impl.DefaultSHIListDataAccessImpl;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Generic ListController for [n] lists. - Business Model. - <b> Not thread-save
 * </b>
 */
public class SHIListController extends Controller {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIListController.class);

    private String propertyPrefix;
    private SHIListConfig listConfig;
    private boolean isCollapse = false;
    private ISHIListDataAccess dataAccess;
    private IListItemFactoryAccess factoryAccess;

    @Override
    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    @Override
    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    /**
     * The list is fetched anew on each call, so callers that loop, like indexOf or
     * createNewSortCounter, see the current stored state.
     */
    public List<SHIListItem> getItems() {
        List<SHIListItem> list = getDataAccess().gets(getListConfig().getType());
        // Lists of zero or one item are returned as they are, since reversing them changes
        // nothing.
        if (list != null && list.size() > 1 && getListConfig().isReverseOrder()) {
            List<SHIListItem> rList = new ArrayList<>(list.size());
            // this will give us a LinkedList, for which we can have a descending
            // iterator
            list.stream().collect(Collectors.toCollection(LinkedList::new)).descendingIterator().forEachRemaining(rList::add);
            list = rList;
        }
        return list;
    }

    public long getTotalItemCount() {
        return getDataAccess().getTotalItemCount(getListConfig().getType());
    }

    /**
     * Positions come from the possibly reversed list, and items are compared by id only, not by
     * object identity.
     */
    public int indexOf(SHIListItem item) {
        List<SHIListItem> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For example, collapsed with limit 5 and 3 items gives 3. Expanded with LIST_SHOW_ALL false,
     * display limit 10 and 25 items gives 10. The result is always capped at the full size.
     */
    public long getCollapseSize() {
        long collapseSize = 0;
        long fullSize = getItems().size();
        if (getIsCollapse()) {
            collapseSize = listConfig.getCollapseLimit();
        }
        else {
            // This entry is read with an empty prefix, not with the list's own prefix.
            boolean shouldShowAllItemsWhenExpanded = getListConfig().getConf().getBooleanEntry("", PropertieEntry.LIST_SHOW_ALL);
            if (shouldShowAllItemsWhenExpanded) {
                collapseSize = fullSize;
            }
            else {
                collapseSize = listConfig.getDisplayLimit();
            }
        }
        if (fullSize < collapseSize) {
            collapseSize = fullSize;
        }
        return collapseSize;
    }

    public long absoluteIndex(SHIListItem item) {
        long indexBasis = 0;
        if (StringUtil.isNumber(getParam("sublistStart"))) {
            // Long division already rounds down here. sublistStart 250 with chunk size 100 gives
            // basis 200, so an item at local index 7 yields 207. An item that is not found yields
            // 200 + (-1) = 199.
            indexBasis = (long) Math.floor(Long.parseLong(getParam("sublistStart")) / listConfig.getChunkSize())
                    * listConfig.getChunkSize();
        }
        return indexBasis + indexOf(item);
    }

    /**
     * The toggle appears only when there are more items than the collapse limit, for example 6
     * items against the default limit of 5.
     */
    public boolean getIsShowCollapseToggle() {
        return getItems().size() > listConfig.getCollapseLimit();
    }

    public SHIListConfig getListConfig() {
        return listConfig;
    }

    public void setListConfig(SHIListConfig listConfig) {
        this.listConfig = listConfig;
    }

    public boolean getIsCollapse() {
        return isCollapse;
    }

    public void setIsCollapse(boolean isCollapse) {
        this.isCollapse = isCollapse;
    }

    public ISHIListDataAccess getDataAccess() {
        if (dataAccess == null) {
            dataAccess = new DefaultSHIListDataAccessImpl();
        }
        return dataAccess;
    }

    public void setDataAccess(ISHIListDataAccess dataAccess) {
        this.dataAccess = dataAccess;
    }

    /**
     * Returns true when the data access hands back a created item. Both attributes are filled in
     * before create so that they are stored with the item.
     */
    public boolean addItem(SHIListItem item) {
        if (item.getAttributeValue("notesType") == null) {
            item.getAttributes().put("notesType", new String[] {listConfig.getType().get()});
        }
        
        addSortCounter(item);

        SHIListItem created = getDataAccess().create(getListConfig().getType(), item);
       
        return created != null;
    }

    /**
     * Adds a sort counter one above the highest existing one to the item, if the item schema
     * contains a sort counter and the item has none yet.
     */
    private void addSortCounter(SHIListItem item) {
        // The config's item schema must be set, because calling contains on a null list throws
        // NullPointerException.
        if (listConfig.getItemSchema().contains("sortCounter") && item.getAttributeValue("sortCounter") == null) {
            int newSortCounter = createNewSortCounter();
            item.getAttributes().put("sortCounter", new String[] {String.valueOf(newSortCounter)});
        }
    }

    /**
     * Takes the highest numeric counter and adds one. Counters "3", "7" and "x" give 8, and a list
     * with no numeric counter gives 1. StringUtils.isNumeric rejects null, empty and signed
     * values, but a digit string too large for int still makes parseInt throw.
     */
    private int createNewSortCounter() {
        Stream<Integer> existingSortCounters = getItems().stream()
                .map(existingItem -> existingItem.get("sortCounter"))
                .filter(StringUtils::isNumeric)
                .map(Integer::parseInt);
        
        Optional<Integer> maxSortCounter = existingSortCounters.max(Comparator.naturalOrder());
        return maxSortCounter.orElse(0).intValue()+1;
    }

    public boolean addCurrentItem() {
        return addItemWithCheck(buildCurrentItem());
    }

    /**
     * A type mismatch aborts before anything is written. After that, the item's id decides between
     * update and create. A null item, or a factory that refuses creation, gives false.
     */
    protected boolean addItemWithCheck(SHIListItem item) {
        if (!factoryAccess.getItemType().equals(listConfig.getType())) {
            LOGGER.error("Type of FactoryAccess and Controller do not match. Aborting current add- and creation-process.\n "
                    + listConfig.getType() + " != " + factoryAccess.getItemType());
            return false;
        }
        if (factoryAccess.shouldCreate()) {
            if (isItemInList(item, getItems())) {
                    return updateItem(item);
            }
            else if (item != null) {
                return addItem(item);
            }
        }
        return false;

    }


    public boolean containsCurrentItem() {
        SHIListItem item = buildCurrentItem();
        if (isItemInList(item, getItems())) {
            return true;
        }
        return false;
    }

    public boolean shouldCreateCurrentItem() {
        return factoryAccess.shouldCreate();
    }


    /**
     * When the factory builds no current item, there is nothing to delete, and the call counts as
     * success.
     */
    public boolean deleteCurrentItem() {
        SHIListItem item = buildCurrentItem();
        if (item == null) {
            return true;
        }
        return deleteItem(item);
    }

    protected SHIListItem buildCurrentItem() {
        return factoryAccess.createCurrentItem(listConfig);
    }

    /**
     * Items are matched by id, and a null item or list never matches.
     */
    private static boolean isItemInList(SHIListItem item, List<SHIListItem> list) {
        if (item != null && list != null) {
            return list.stream().anyMatch(entry -> item.getId().equals(entry.getId()));
        }
        return false;
    }

    public boolean updateItem(SHIListItem item) {
        return getDataAccess().update(getListConfig().getType(), item);
    }

    public boolean deleteItem(SHIListItem item) {
        return getDataAccess().delete(getListConfig().getType(), item);
    }

    /**
     * This uses the field rather than getDataAccess, so it needs a data access that was set or
     * created by an earlier getDataAccess call. The same holds for swapItems, updateItem(id, map)
     * and findItemByAttributes.
     */
    public boolean deleteItemById(String id) {
        return dataAccess.delete(getListConfig().getType(), id);
    }

    public String getDisplayContent(SHIListItem item) {
        return item.getAttributeValue(listConfig.getDisplayMeta());
    }

    /**
     * Translates item attributes into request parameters through the configured map of parameter
     * name to field name. Fields without a value are left out rather than sent as empty.
     */
    public Map<String, String[]> getParamData(SHIListItem item) {
        Map<String, String[]> result = new HashMap<>();
        listConfig.getParamDataMap().entrySet().stream().forEach(entry -> {
            String paramname = entry.getKey();
            String fieldname = entry.getValue();
            String value = item.getAttributeValue(fieldname);
            if (value != null) {
                result.put(paramname, new String[] {value});
            }
        });
        return result;
    }

    /**
     * For example, {q=[x], page=[2]} becomes "q=x&page=2". The order follows the HashMap, and
     * values are joined exactly as stored.
     */
    public String getParamDataAsParamString(SHIListItem item) {
        return getParamData(item)
                .entrySet().stream()
                .map(entry -> Stream.of(entry.getValue())
                        .map(val -> entry.getKey() + "=" + val)
                        .collect(Collectors.joining("&")))
                .collect(Collectors.joining("&"));
    }

    /**
     * Returns false when either id is missing. A missing sortCounter is passed on as a null value.
     */
    public boolean swapItems(String sourceId, String targetId) {
        List<SHIListItem> allItems = getItems();

        Optional<SHIListItem> source = allItems.stream().filter(entry -> entry.getId().equals(sourceId)).findFirst();
        Optional<SHIListItem> target = allItems.stream().filter(entry -> entry.getId().equals(targetId)).findFirst();

        if (source.isPresent() && target.isPresent()) {
            SHIListItem sourceItem = source.get();
            SHIListItem targetItem = target.get();

            String sortCountSource = sourceItem.get("sortCounter");
            String sortCountTarget = targetItem.get("sortCounter");


            SHIListItemUpdate sourceUpdate = new SHIListItemUpdate();
            sourceUpdate.setId(sourceId);
            sourceUpdate.addChange(SHIListItemUpdateType.SET, "sortCounter", sortCountTarget);

            SHIListItemUpdate targetUpdate = new SHIListItemUpdate();
            targetUpdate.setId(targetId);
            targetUpdate.addChange(SHIListItemUpdateType.SET, "sortCounter", sortCountSource);

            // The two updates are sent one after the other. The result is true only if both
            // succeed, and the first is not undone when the second fails.
            boolean sourceSuccess = dataAccess.updateAtomic(getListConfig().getType(), sourceUpdate);
            boolean targetSuccess = dataAccess.updateAtomic(getListConfig().getType(), targetUpdate);

            return sourceSuccess&&targetSuccess;
        }

        return false;
    }

    /**
     * Updates the item with the given id, by setting the attributes provided in updateData. Does not change "id";
     * keys that are not part of the item schema are ignored.
     *
     * @param updateData key-value map, keys are attribute-names, values are new values.
     */
    public boolean updateItem(String id, Map<String, String> updateData) {
        SHIListItemUpdate update = new SHIListItemUpdate();
        update.setId(id);
        for (String key : updateData.keySet()) {
            if (getListConfig().getItemSchema().contains(key) && !"id".equals(key)) {
                update.addChange(SHIListItemUpdateType.SET, key, updateData.get(key));
            }
        }

        return dataAccess.updateAtomic(getListConfig().getType(), update);
    }

    public Optional<SHIListItem> findItemByAttributes(Map<String, String[]> attributesToMatch) {
        return dataAccess.findItemByAttributes(getListConfig().getType(), attributesToMatch);
    }

    public IListItemFactoryAccess getFactoryAccess() {
        return factoryAccess;
    }

    public void setFactoryAccess(IListItemFactoryAccess factoryAccess) {
        this.factoryAccess = factoryAccess;
    }
}
