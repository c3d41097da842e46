package com.seldetia.solrbrowser.view.seo;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.seo.ISeoUriController;

import java.net.URI;

import javax.servlet.Filter;

/**
 * Interface for search engine optimization filter
 * 
 * 
 */
public interface ISeoFilter extends Filter {
	/**
	 * Set controller bean
	 * 
	 * @param seoUriController
	 */
	void setSeoUriController(ISeoUriController seoUriController);

	/**
	 * Get controller bean
	 * 
	 * @return controller bean
	 */
	ISeoUriController getSeoUriController();

	/**
	 * Get SEO-URI from full URI (e.g.
	 * http://www.site.example/Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax
	 * --> "Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax")
	 * 
	 * @param uri
	 *            full uri
	 * @return SEO-URI
	 */
	String getSeoByUri(URI uri);

	/**
	 * Get SEO-URI from URI path (e.g.
	 * "http://www.site.example/ForumPlatform?param1=xy" --> "/ForumPlatform")
	 * 
	 * @param uri
	 *            full uri
	 * @return SEO-URI
	 */
	String getSeoByUri(String uri);

	/**
	 * Get URI-URL from SEO URI (e.g.
	 * "http://www.site.example/Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax"
	 * --> "http://www.site.example/ForumPlatform?tagName=content&amp;docId=Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax"
	 * )
	 * 
	 * @param seoUri
	 *            SEO URI
	 * @return URI
	 */
	String getUriBySeo(URI seoUri);

	/**
	 * Get URI path from SEO URI path or filename or query parameter (e.g.
	 * "/Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax" -->
	 * "/ForumPlatform?tagName=content&amp;docId=Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax"
	 * ), "Java3_3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax.html" -->
	 * "/ForumPlatform?tagName=content&amp;docId=Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax"
	 * ) or "Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax" -->
	 * "/ForumPlatform?tagName=content&amp;docId=Java3/3853-FAQ-Die-oftmals-gestellten-Fragen-zum-3DSMax"
	 * )
	 * 
	 * @param seoUriPath
	 *            SEO-URI either as URI path, filename or query parameter
	 * @return URI
	 */
	String getUriBySeo(String seoUriPath);

    /**
     * Set configuration service provider
     * 
     * @param configurationServiceProvider
     */
    void setConfigurationServiceProvider(IConfigurationServiceProvider configurationServiceProvider);

    /**
     * Get configuration service provider
     * 
     * @return configuration service provider
     */
    IConfigurationServiceProvider getConfigurationServiceProvider();
}
