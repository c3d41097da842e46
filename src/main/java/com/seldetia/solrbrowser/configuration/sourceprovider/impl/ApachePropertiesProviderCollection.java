/*
 * Merges several Apache-backed providers into one CompositeConfiguration. Each provider's config
 * is read afresh on every getProperties call, and getName reports the providers' names joined by
 * commas.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;
import com.seldetia.solrbrowser.configuration.manager.impl.ApachePropertiesContainer;
import com.seldetia.solrbrowser.configuration.sourceprovider.IApachePropertiesProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.CompositeConfiguration;

public class ApachePropertiesProviderCollection implements ISourceProvider {
	private List<IApachePropertiesProvider> providers;

	public ApachePropertiesProviderCollection(IApachePropertiesProvider... providers) {
		// List.of keeps the argument order and gives an unmodifiable list.
		this.providers = List.of(providers);
	}

	@Override
	public IPropertiesContainer getProperties() {
		// CompositeConfiguration answers a key from the first added config that holds it, so
		// earlier constructor arguments win. For example, with providers (a, b) both defining x,
		// a's value is returned.
		CompositeConfiguration config = new CompositeConfiguration();
		providers.stream().forEach(provider -> {
			config.addConfiguration(provider.getConfig());
		});
		
		return new ApachePropertiesContainer(config);
	}

	@Override
	public String getName() {
		return Optional.ofNullable(providers)
			.map(providers -> providers.stream()
				.map(ISourceProvider::getName)
				.collect(Collectors.joining(", ")))
			.orElse("Empty PropertiesProviderCollection");
	}

}
