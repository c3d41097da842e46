package com.seldetia.solrbrowser.control.printmanager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds printable files from the current print selection and returns their file system paths.
 */
public interface IPrintManagerDocGenController {

	/**
	 * Generates a Pdf Document
	 * @return the internal filesystem path for the printable document
	 */
	String generatePdfDoc();
	
	String generatePdfDocByHtml(String html, HttpServletRequest request);
	
	void setHtmlDocuments(List<String> htmlDocs);
	
	String generateHtmlDoc();
	
	String generateDocxDoc();
	
	String getFileSystemFilePath();
	
	void prepare();
}
