package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.model.IModelFacadeRead;

/**
 * Base for all data access objects, with an optional deferred setup step.
 */
public interface IDataAccess {
    /**
     * This is used to inject Model facade after Object instanciation.
     * It should be used for preconditions for the object to be used and for
     * postconditions such as data migration between interface changes.
     * The reason for the postponed initialisation is that the 
     * ModelFacadeRead object holds direct or indirect references to all
     * implementations of IModelRead which itself implement IDataAccess. 
     * @param modelfacade
     */
    public default void init(IModelFacadeRead modelfacade) {};
}
