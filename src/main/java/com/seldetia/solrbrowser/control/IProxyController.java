/*
 * Gets and sets a proxy server and port, and reports whether the current proxy settings pass
 * validation.
 */
package com.seldetia.solrbrowser.control;

public interface IProxyController {

    boolean validateProxySettings();

    String getProxyServer();

    void setProxyServer(String proxyServer);

    String getProxyPort();

    void setProxyPort(String proxyPort);

}
