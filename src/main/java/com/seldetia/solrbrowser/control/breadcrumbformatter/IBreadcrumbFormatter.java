package com.seldetia.solrbrowser.control.breadcrumbformatter;

/**
 * Formats chains to be used in breadcrumbs
 *
 */
public interface IBreadcrumbFormatter {

	/**
	 * The alias chain locates the current alias; the title chain supplies the text that is
	 * returned.
	 */
	public String format(String aliasChain, String titleChain);

}
