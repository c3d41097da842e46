/*
 * Declares the configuration entries for product selection: the active product as a single string,
 * and product idents, passwords and URLs as lists that default to empty arrays.
 */
package com.torsanex.solrbrowser.configuration;

import com.seldetia.solrbrowser.configuration.util.entry.ListConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;

public class TorsanexPropertyEntries {
	
	public static final StringConfigEntry ACTIVE_PRODUCT = new StringConfigEntry("ACTIVE_PRODUCT", "");
	public static ListConfigEntry PRODUCT_IDENTS = new ListConfigEntry("PRODUCT_IDENTS", new String[0]);
	public static ListConfigEntry PRODUCT_PASSWORDS = new ListConfigEntry("PRODUCT_PASSWORDS", new String[0]);
	public static ListConfigEntry PRODUCT_URLS = new ListConfigEntry("PRODUCT_URLS", new String[0]);
	
}
