/*
 * A list bean with no content: init only runs the superclass init, filling and refreshing do
 * nothing, the entry count is zero and both list getters return null.
 */
package com.seldetia.solrbrowser.view.notes;

import com.seldetia.solrbrowser.view.AListBB;

import java.util.List;

import javax.annotation.PostConstruct;

public class PortletNotizenBB extends AListBB {

    @PostConstruct
    @Override
    public void init() {
        super.init();
    }

    @Override
    public void fillContentList() {
    }

    @Override
    public int getMaxDisplayedEntries() {
        return 0;
    }

    @Override
    public List getPartialList() {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public List getItems() {
        return null;
    }

}
