package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.solrbrowser.dataaccess.IDataAccess;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

/**
 * An {@link IDataAccessProvider} that holds a {@link ModelFacade}.
 * 
 * @see IDataAccessProvider
 */
public interface IModelFacadeAwareDataAccessProvider<T extends IDataAccess> extends IDataAccessProvider<T>{
    
	/**
	 * Model facade used to build the data access object.
	 */
	public ModelFacade getModelFacade();
	
    public void setModelFacade(ModelFacade modelFacade);
}
