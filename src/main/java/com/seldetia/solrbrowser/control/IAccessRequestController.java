package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.model.impl.UserGroup;

/**
 * By using the {@link AccessRequestFilter} every {@link #isActionAllowed(String, UserGroup)} calls the query executers.
 * @see #isActionAllowed(String, UserGroup)
 */
public interface IAccessRequestController {

    /**
     * A query executer calls this method and delivers the cluster-query. 
     * If true is returned the respective query/command will be executed, otherwise not.
     *
     * @param query It is the cluster-query.
     * @param user  It is the user group of the requester.
     * @return If request is allowed then true is returned otherwise false.
     */
    boolean isActionAllowed(String query,UserGroup user);

}
