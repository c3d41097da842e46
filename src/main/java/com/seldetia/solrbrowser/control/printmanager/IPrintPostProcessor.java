/*
 * Hook that is given a parsed jsoup HTML document to process and returns nothing.
 */
package com.seldetia.solrbrowser.control.printmanager;

import org.jsoup.nodes.Document;

public interface IPrintPostProcessor {

	void process(Document doc);
	
}
