/*
 * Declares print output as a string, PDF or text, plus a search.
 */
package com.seldetia.solrbrowser.model.print;

public interface IPrintController {

	public String generatePrint();
	public void generatePDF(String format);
	public void generateTXT();
	public void search(long fkt_index, long limit);
}
