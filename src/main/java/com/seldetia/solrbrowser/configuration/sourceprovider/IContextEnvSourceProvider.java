/*
 * Lets a source provider be given the environment provider it uses to work out where its
 * properties are.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider;

import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;

public interface IContextEnvSourceProvider {
	
	public void setEnvironmetProvider(IEnvironmentProvider envProvider);
}
