/*
 * Variant of the SEO controller that uses the prefix zusatz and the page xhtml/zusatz.jsf. Instead
 * of the file-backed table, it resolves a SEO path by searching through the search controller.
 * getUriBySeo queries the configured SEO field for the exact path and returns the src field of a
 * single hit. The configuration provider and the search controller must both be set before a
 * lookup.
 */
package com.seldetia.solrbrowser.control.seo.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.search.impl.FTSSearchController;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.regex.Pattern;

public class SolrSeoUriController extends SeoUriController
{
   /***
    * The Logger
    */
   private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrSeoUriController.class);

   private FTSSearchController searchController;

   private String seoFieldName = null;

   /**
    * Runs before any constructor of this class, so the inherited prefix is already zusatz when the
    * superclass builds its pattern. The change also applies to SeoUriController instances
    * constructed afterwards.
    */
   static
   {
      SEO_URL_PREFIX = "zusatz";
   }

   public SolrSeoUriController()
   {
      super();
      seoUriPattern = Pattern.compile("(.*?)/?" +
                                      Pattern.quote(SEO_URL_PREFIX) +
                                      "/(?:(.*?)/{0,1}){0,1}(;jsessionid=.*){0,1}$");
      docFile = "xhtml/zusatz.jsf";

   }

   /*
    * (non-Javadoc)
    * @see
    * com.seldetia.solrbrowser.control.seo.impl.SeoUriController#getUriBySeo(java.lang.String)
    */
   @Override
   public String getUriBySeo(String p_seoUri)
   {
      // The field name is cached after the first non-null read; while the configuration returns
      // null, it is read again on every call.
      if (seoFieldName == null)
      {
         // Den Feldnamen an dem wir die Bestellnummer / Zusatzlink finden erst finden
         seoFieldName = getConfigurationServiceProvider()
         .getStringEntry(SolrSeoUriController.class.getName(), PropertieEntry.SOLR_SEO_SEOURL_FIELD);
      }

      // Die Query bauen und nach dem Zusatzlink suchen
      SHIQuery query = new SHIQuery();
      // p_seoUri must not be null. Escaping makes slashes and spaces match literally; for example,
      // zusatz/a b becomes zusatz\/a\ b.
      query.setQ(seoFieldName + ":" + escapeQueryChars(p_seoUri.toString()));
      SHIQueryResults result = searchController.searchWithoutSave(query);

      // No hit or several hits give null, and resolveNormalUri then falls back to the path itself.
      if (result.getHitCount() == 1)
      {
         // Wenn genau ein Ergebnis gefunden wurde, lesen wir das Feld "src" daraus
         return result.getHits().get(0).getFirstValue("src").toString();
      }

      return null;
   }

   private static String escapeQueryChars(String p_value)
   {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < p_value.length(); i++)
      {
         char c = p_value.charAt(i);
         if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c))
         {
            sb.append('\\');
         }
         sb.append(c);
      }
      return sb.toString();
   }

   public FTSSearchController getSearchController()
   {
      return searchController;
   }

   public void setSearchController(FTSSearchController searchController)
   {
      this.searchController = searchController;
   }

}
