/*
 * Step that SearchBB runs after a saved search, given the model facade.
 */
package com.seldetia.solrbrowser.view.search.postsearch;

import com.seldetia.solrbrowser.model.impl.ModelFacade;

/**
 * ISearchPostProcessor
 */
public interface ISearchPostProcessor {

    void process(ModelFacade modelFacade);

}
