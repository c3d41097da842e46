/*
 * Turns key=value strings, such as command-line arguments, into properties in a single container
 * that getProperties fills and returns.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;
import com.seldetia.solrbrowser.configuration.manager.impl.ApachePropertiesContainer;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;

public class CMDSourceProvider implements ISourceProvider {
	
	private String name = "CMDSourceProvider";
	private String[] args;
	/**
	 * The same container is returned and refilled on every getProperties call, so repeated calls
	 * add the arguments to it again.
	 */
	private IPropertiesContainer props = new ApachePropertiesContainer();
	private String delimiter = "";
	
	public CMDSourceProvider(String[] args) {
		this.args = args;
	}
	
	public CMDSourceProvider(String[] args, String delimiter) {
		this.args = args;
		this.name = "ExtFileSourceProvider";
		this.delimiter = delimiter;
	}
	
	@Override
	public IPropertiesContainer getProperties() {
		if(args != null && args.length > 0) {
			for(int i=0;i<args.length;i++) {
				String[] property = args[i].split("=");
				// Only entries that split into exactly two parts are kept. "a=b=c" gives three
				// parts and "a=" gives one, so both are dropped.
				if(property.length == 2) {
					// The delimiter is a regex for String.split; with the default "" the value
					// is kept whole.
					props.addProperty(property[0], delimiter.isEmpty() ? new String[] { property[1] } : property[1].split(delimiter));
				}
			}
		}
		return props;
	}

	@Override
	public String getName() {
		return name;
	}

}
