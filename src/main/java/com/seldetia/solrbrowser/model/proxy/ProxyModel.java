package com.seldetia.solrbrowser.model.proxy;

/**
 * The proxy used for online updates: host and port. There is one instance for the whole
 * application, filled once the proxy settings are found.
 */
public final class ProxyModel {

	private static final ProxyModel INSTANCE = new ProxyModel();

	private String host;
	/**
	 * Host stays null and port 0 until the setters run, so readers before that see no proxy.
	 */
	private int port;

	private ProxyModel() {
	}

	public static ProxyModel getInstance() {
		return INSTANCE;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
