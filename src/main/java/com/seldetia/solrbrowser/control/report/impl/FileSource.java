/*
 * Report sources writing to a newly opened file stream; the one-argument form takes its servlet
 * context from the current JSF request.
 */
package com.seldetia.solrbrowser.control.report.impl;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.servlet.ServletContext;

public class FileSource extends StreamSource {
	public FileSource(String fileName) throws FileNotFoundException {
		super(new FileOutputStream(fileName));
	}
	
	public FileSource(ServletContext context, String fileName) throws FileNotFoundException {
		super(context, new FileOutputStream(fileName));
	}
}
