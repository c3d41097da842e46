/*
 * Wires the configuration service with a fixed set of providers: a JNDI source reading the
 * environment named "server", a context source, and a default source backed by the given
 * properties file, added to the list in that order. One default replacement provider handles
 * placeholders. The JNDI and context sources, the replacer and the service itself all receive the
 * same environment provider, so source lookups and placeholder paths see one environment.
 */
package com.seldetia.solrbrowser.configuration.manager.impl.std;

import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.replacementprovider.IReplacementProvider;
import com.seldetia.solrbrowser.configuration.replacementprovider.impl.DefaultReplacementProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.ContextSourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.DefaultSourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.JndiContextSourceProvider;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfigurationServiceImpl extends ConfigurationServiceImpl {

	private static final long serialVersionUID = -7571134659797512620L;

	public DefaultConfigurationServiceImpl(String fileName, IEnvironmentProvider envProvider) {
		List<ISourceProvider> sourceProviders = new ArrayList<>();						
		JndiContextSourceProvider jndiProvider = new JndiContextSourceProvider();
		jndiProvider.setEnvironmetProvider(envProvider);
		jndiProvider.setPropertiesEnvName("server");
		sourceProviders.add(jndiProvider);
		
		ContextSourceProvider contextProvider = new ContextSourceProvider();
		contextProvider.setEnvironmetProvider(envProvider);
		sourceProviders.add(contextProvider);
		
		DefaultSourceProvider defaultProvider = new DefaultSourceProvider();
		defaultProvider.setDefaultPropertiesFile(fileName);
		sourceProviders.add(defaultProvider);
		
		// The replacer expands tokens such as %APPDIR% and %BASEURL% through that same environment
		// provider.
		DefaultReplacementProvider replacer = new DefaultReplacementProvider();
		replacer.setEnvProvider(envProvider);
		List<IReplacementProvider> replacers = new ArrayList<>();
		replacers.add(replacer);
		
		this.setReplacementProviders(replacers);
		this.setEnvProvider(envProvider);
		this.setSourceProviders(sourceProviders);
	}
}
