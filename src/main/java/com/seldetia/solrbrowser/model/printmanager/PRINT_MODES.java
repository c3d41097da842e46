/*
 * Lists the two print output formats, HTML and PDF.
 */
package com.seldetia.solrbrowser.model.printmanager;

public enum PRINT_MODES {
	HTML, PDF
}
