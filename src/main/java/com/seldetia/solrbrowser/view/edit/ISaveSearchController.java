/*
 * Contract for a controller that saves, updates and deletes stored searches in a tree.
 */
package com.seldetia.solrbrowser.view.edit;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

public interface ISaveSearchController {
    void saveSearch(IConfigurationServiceProvider conf);
    void deleteSearch();
    void updateSearch();
}
