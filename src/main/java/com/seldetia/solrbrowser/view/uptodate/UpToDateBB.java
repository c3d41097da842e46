package com.seldetia.solrbrowser.view.uptodate;

import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.control.uptodate.IUpToDateController;
import com.seldetia.solrbrowser.control.uptodate.impl.UpToDateController;
import com.seldetia.solrbrowser.dataaccess.helper.BeanFinder;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * BackingBean for the new documents of the latest update
 *
 */
public class UpToDateBB extends SHIBase {

    private IUpToDateController controller = null;

    private SHIHitItemList hitItemList = null;

    /**
     * Prefers the shared controller from BeanFinder and only builds its own, with this bean's
     * property prefix, when none is found.
     */
    private void init() {
        if (controller == null) {
            controller = BeanFinder.getUpToDateController();
            if (controller == null) {
                UpToDateController control = new UpToDateController();
                control.setPropertyPrefix(propertyPrefix);
                controller = control;
            }
        }
    }

    /**
     * gets the new docs (matches of the latest update)
     * 
     * @return the latest hit items
     */
    public SHIHitItemList getNewDocs() {
        return getHitItemList();
    }

    /**
     * returns the number of the new docutments
     * 
     * @return
     */
    public int getSize() {
        // Throws ArithmeticException if the size does not fit an int.
        return Math.toIntExact(getHitItemList().size());
    }

    /**
     * sets the controller. This is needed only in special cases, when the
     * controller is generated manually.
     * 
     * @param controller
     */
    public void setController(UpToDateController controller) {
        this.controller = controller;
    }

    /**
     * Loads once and caches; later calls return the same formatted list until this bean is
     * discarded.
     */
    private SHIHitItemList getHitItemList() {
        if (hitItemList == null) {
            // init must run first, because the controller may still be null when the first getter
            // is called.
            init();
            hitItemList = controller.getNewDocs();
            translateDates(hitItemList);
            addAliasField(hitItemList);
        }
        return hitItemList;
    }

    /**
     * converts the date field to common dd.MM.yyyy
     * 
     * @param hitItems
     */
    private void translateDates(SHIHitItemList hitItems) {
        String dateKey = "date_ausgabe";
        // A new SimpleDateFormat per call, since that class is not thread safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        for (SHIHitItem hitItem : hitItems) {
            Object fieldValue = hitItem.getFieldValue(dateKey);
            // Stops at the first item whose date is missing or not exactly a Date, so later items
            // keep their raw value; a subclass of Date also stops the loop.
            if (fieldValue == null || fieldValue.getClass() != Date.class) {
                return;
            }
            Date date = (Date) fieldValue;
            hitItem.setField(dateKey, new Object[] { simpleDateFormat.format(date) });
        }
    }

    /**
     * adds a string field "alias" from the aliasChain field
     * 
     * @param shiHitItemList
     */
    private void addAliasField(SHIHitItemList shiHitItemList) {
        for (SHIHitItem hitItem : shiHitItemList) {
            Object aliasChain = hitItem.getFieldValue("aliasChain");
            // Items without an aliasChain get no "alias" field at all.
            if (aliasChain != null) {
                String aliasChainString = String.valueOf(aliasChain);
                String alias = SHICDPUtil
                        .getAliasFromAliasChain(aliasChainString);
                hitItem.setField("alias", new Object[] { alias });
            }
        }
    }
}
