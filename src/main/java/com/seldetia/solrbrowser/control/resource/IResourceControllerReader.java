/*
 * Runnable reader configured with resource data that exposes a piped output stream.
 */
package com.seldetia.solrbrowser.control.resource;

import java.io.PipedOutputStream;

public interface IResourceControllerReader extends Runnable {
	public void setResourceData(ResourceControllerData data);
	public PipedOutputStream getPipedOutputStream();
}
