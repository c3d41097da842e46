/*
 * Converts HTML files into PDF, RTF, HTML or printed output through native helpers, and strips
 * links from HTML text. Each conversion first creates a loader object, only for its constructor,
 * then calls the native static method and passes on its boolean result.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.base.impl.util.SHINativeLinkExtractor;
import com.seldetia.base.impl.util.SHINativeQtJNI;

public class HTMLConvUtil 
{
	private HTMLConvUtil() {}

	/**
	 * converts from HTML to PDF. On Windows the native link extractor is used, on other systems the native QT wrapper.
	 */
	public static boolean html2pdf(String sFNIN, String sFNOUT, String sFNLOG) 
	{
		// The OS name is lower-cased before the search, so "windows" in any letter case selects
		// the first branch; every other system takes the second.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1)
		{
			@SuppressWarnings({ "unused" })
			SHINativeLinkExtractorLoader linkExtractorLoader = new SHINativeLinkExtractorLoader();
			return SHINativeLinkExtractor.html2pdf(sFNIN, sFNOUT, sFNLOG);
		}
		else
		{
			@SuppressWarnings({ "unused" })
			SHINativeQtJNILoader oLib = new SHINativeQtJNILoader();
			return SHINativeQtJNI.html2pdf(sFNIN, sFNOUT, sFNLOG);
		}
	}

	public static boolean html2rtf(String sFNIN, String sFNOUT)
	{
		@SuppressWarnings({ "unused" })
		SHINativeLinkExtractorLoader oLib = new SHINativeLinkExtractorLoader();
		return SHINativeLinkExtractor.html2rtf(sFNIN, sFNOUT);
	}

	public static boolean html2print(String sFNIN, String sFNLOG) 
	{
		@SuppressWarnings({ "unused" })
		SHINativeLinkExtractorLoader oLib = new SHINativeLinkExtractorLoader();
		return SHINativeLinkExtractor.html2print(sFNIN, sFNLOG);
	}

	public static boolean html2html(String sFNIN, String sFNOUT, String sFNLOG) 
	{
		@SuppressWarnings({ "unused" })
		SHINativeLinkExtractorLoader oLib = new SHINativeLinkExtractorLoader();
		return SHINativeLinkExtractor.html2html(sFNIN, sFNOUT, sFNLOG);
	}

	public static String disableLinks(String sHtml) 
	{
		// Replaces every "href=" with "name=", turning <a href="x"> into <a name="x">; the match
		// is case-sensitive, so "HREF=" is left as is.
		sHtml = sHtml.replace("href=", "name=");
		return sHtml;
	}
}
