package com.seldetia.solrbrowser.configuration.util;

/**
 * Interface um die Base-Url für diese Anwendung zu ermitteln.
 * 
 * 
 */
public interface IBaseUrlProvider {

    /**
     * Liefert die Basis-URL dieser Anwendung.
     * 
     * @return URL der Basis der Anwendung
     */
    String getBaseURL();
}
