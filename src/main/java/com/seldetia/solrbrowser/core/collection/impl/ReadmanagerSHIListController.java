/*
 * Checks a selection by asking whether the list holds an item whose "src" attribute equals the
 * given id.
 */
package com.seldetia.solrbrowser.core.collection.impl;

import com.seldetia.solrbrowser.control.readmanager.ISelectionValidator;

import java.util.Map;

/**
 * SHIListController that implements behavior needed for Readmanager.
 */
public class ReadmanagerSHIListController extends SHIListController implements ISelectionValidator {

    @Override
    public boolean validate(String id) {
        // Matching is left to the data access's findItemByAttributes for this list's type. An
        // empty Optional means the id is rejected.
        return findItemByAttributes(Map.of("src", new String[] {id})).isPresent();
    }
}
