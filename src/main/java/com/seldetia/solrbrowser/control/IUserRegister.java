/*
 * Creates a user and looks up the stored question for a user name. The configuration provider is
 * injected through the setter and read back by the getter.
 */
package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface IUserRegister {

    public boolean createUser(User user);
    
    public String getUserQuestion(String userName);
    
    public IConfigurationServiceProvider getConfiguration();

    public void setConfiguration(IConfigurationServiceProvider conf);

}
