/*
 * Processes resource data and tells the chain to stop or continue.
 */
package com.seldetia.solrbrowser.control.resource;

public interface IResourcePreProcessor {
	public ProcessorResult process(ResourceControllerData data);
	
	public static enum ProcessorResult {
		STOP_CHAIN,
		CONTINUE;
	}
}
