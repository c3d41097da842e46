package com.seldetia.solrbrowser.control.seo;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.net.URI;
import java.util.Hashtable;

/**
 * Eine Instanz der Klasse soll die beiden Listen beinhalten.
 * 
 */
public interface ISeoUriController
{
    /**
     * @param p_uriTable the uriTable to set
     */
    public abstract void setUriTable(Hashtable<String, String> p_uriTable);

    /**
     * @return the uriTable
     */
    public abstract Hashtable<String, String> getUriTable();

    /**
     * @param p_seoTable the seoTable to set
     */
    public abstract void setSeoTable(Hashtable<String, String> p_seoTable);

    /**
     * @return the seoTable
     */
    public abstract Hashtable<String, String> getSeoTable();

    /**
     * Liest die Tabelle mit den gemappten Schlüssel neu ein.
     * 
     * @return true: erfolgreich<br />
     *         false: nicht erfolgreich.
     */
    public abstract Boolean refreshTables();

    /**
     * @param p_seoUri
     * @return true: Text passt auf SEO Link<br />
     *         false: Text passt nicht auf SEO Link
     */
    public abstract Boolean isSeoUri(final String p_seoUri);

    /**
     * Gibt zur übergebenen Normal Uri die gemappte SEO URI zurück. Wenn die übergebene Uri nicht gemappt ist, wird null
     * zurückgegeben
     * 
     * @param p_normalUri
     * @return String
     */
    public abstract String getSeoByUri(final String p_normalUri);

    /**
     * Gibt zur übergebenen SEO URI die unterliegende Normal Uri zurück. Wenn die übergebene Uri nicht gemappt ist, wird null
     * zurückgegeben
     * 
     * @param p_seoUri
     * @return String
     */
    public abstract String getUriBySeo(final String p_seoUri);

    /**
     * @param p_configurationServiceProvider the configurationServiceProvider to set
     */
    public abstract void setConfigurationServiceProvider(
            IConfigurationServiceProvider p_configurationServiceProvider);

    /**
     * @return the configurationServiceProvider
     */
    public abstract IConfigurationServiceProvider getConfigurationServiceProvider();

    /**
     * Calculates a 'normal' uri from a seo-uri
     * 
     * @param p_seoUri
     * @return the normal uri, or null if it can't be resolved
     */
    URI createNormalUri(URI p_seoUri);
}
