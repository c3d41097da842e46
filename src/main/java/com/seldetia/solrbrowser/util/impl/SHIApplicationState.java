package com.seldetia.solrbrowser.util.impl;

/**
 * Managing the application state during lifetime of the application. <br>
 * It is used to store various, stateful properties. Has only one instance during application lifetime.
 */
public abstract class SHIApplicationState {
	private static SHIApplicationState instance = null;
	
	/**
	 * Load an existing singleton instance of {@link SHIApplicationState} or create one if not existing.<br>
	 * Due to simple programming-reasons, no concurrency check is implemented. The method should be called in the init
	 * phase of the application, or other concurrency-save methods.
	 * @return singleton instance of {@link SHIApplicationState}
	 */
	public static SHIApplicationState getInstance() {
		// Creation is not synchronized, so two threads calling this first at the same time can
		// each create an instance. It always creates SHIApplicationStateImpl.
		if(instance == null) {
			instance = new SHIApplicationStateImpl();
		}
		
		return instance;
	}
	
	/**
	 * Filepath of the root/base of the solr application (e.g. unpacked war).
	 * @return string which represents the real path of the application
	 */
	public abstract String getRealPath();
	/**
	 * Set the real path of the application as soon as possible in the init phase of the application (e.g. in a init hook).
	 * @param realPath path
	 */
	public abstract void setRealPath(String realPath);
	
	/**
	 * Checked marker exception; nothing shown here throws it.
	 */
	public static class FirstInstanceAlreadyCreatedException extends Exception {
		private static final long serialVersionUID = 694851163896500001L;
		//marker class
	}
}
