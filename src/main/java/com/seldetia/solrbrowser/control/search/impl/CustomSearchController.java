/*
 * Search controller that enhances the query and runs it against a custom data access object, which
 * the factory supplies under the NOTES type. The response is stored as current when saving is
 * requested.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.impl.CustomAccessImpl;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.Map;

/**
 * Customized search controller that can be extended to individual needs.
 */
public class CustomSearchController extends ASearchController {

    /**
     * Search method to be implemented according to individual needs.
     *
     * @see com.seldetia.solrbrowser.control.search.impl.ASearchController#search(SHIQuery)
     */
    @Override
    protected SHIQueryResults search(SHIQuery query, boolean shouldSave, final Map<String, Object> config) {
    	
        super.enhance(query, config);

        SHIQueryResults ret;
        // Locking on the query object makes the search and the saving of its response one step for
        // threads sharing that query, so a saved response is the one its own search produced.
        synchronized (query) {
            ret = getCustomDataAccessImpl().search(query);

            if (shouldSave) {
                super.setCurrentResponse(query, ret);
            }
        }
        return ret;
    }

    private CustomAccessImpl customDataAccessImpl = null;

    /**
     * @return the customDataAccessImpl
     */
    public CustomAccessImpl getCustomDataAccessImpl() {
    	if(customDataAccessImpl == null){
    		// Fetched from the factory only when nothing was injected through the setter; the
    		// result is cast to CustomAccessImpl.
    		customDataAccessImpl = (CustomAccessImpl)DataAccessFactory.getDataAccessObject(DataAccessTypes.NOTES);
    	}
        return customDataAccessImpl;
    }

    /**
     * @param customDataAccessImpl the customDataAccessImpl to set
     */
    public void setCustomDataAccessImpl(CustomAccessImpl customDataAccessImpl) {
        this.customDataAccessImpl = customDataAccessImpl;
    }

}
