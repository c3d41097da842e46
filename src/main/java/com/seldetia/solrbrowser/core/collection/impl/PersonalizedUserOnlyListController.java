/*
 * Changes when list items are added, based on the PERSONALIZE authorization. Without that
 * authorization, an add goes straight to the superclass check. With it, the item is only parked in
 * a single pending slot. A later checkItemToAdd call adds the parked item through the superclass
 * check, but only once PERSONALIZE is no longer granted.
 */
package com.seldetia.solrbrowser.core.collection.impl;

import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController;

/**
 * SHIList-Controller that checks the PERSONALIZE authorization before adding items.
 */
public class PersonalizedUserOnlyListController extends SHIListController {
    private AuthController auth;

    /**
     * There is one pending slot, so a second deferred add replaces the first item before it is
     * added.
     */
    private SHIListItem itemToAdd = null;

    public PersonalizedUserOnlyListController() {
        super();
    }

    @Override
    protected boolean addItemWithCheck(SHIListItem item) {
        if (!getAuth().authorize(AuthAction.PERSONALIZE)) {
            return super.addItemWithCheck(item);
        }
        // The method reports true even though nothing has reached the data access yet.
        itemToAdd = item;
        return true;
    }

    public void checkItemToAdd() {
        if (itemToAdd == null) {
            return;
        }
        if (getAuth().authorize(AuthAction.PERSONALIZE)) {
            return;
        }
        SHIListItem item = itemToAdd;
        // The slot is cleared before the add, so the item is dropped whatever the add returns, and
        // a repeated call cannot add it twice.
        itemToAdd = null;
        super.addItemWithCheck(item);
    }

    public AuthController getAuth() {
        return auth;
    }

    public void setAuth(AuthController auth) {
        this.auth = auth;
    }

}
