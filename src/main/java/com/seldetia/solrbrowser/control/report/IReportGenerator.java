package com.seldetia.solrbrowser.control.report;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;

/**
 * Base Interface to Generate Reports
 */
public interface IReportGenerator {
	
	/**
	 * Type of output
	 */
	public static enum Type {
		HTML, PDF;
		
		public static Type fromString(final String type) {
			// Matching ignores case, and any value other than "html" gives PDF. A null type
			// throws.
			if (type.toLowerCase().equals("html")) {
				return HTML;
			}
			return PDF;
		}
	}
	
	/**
	 * Interface which provides data for IReportGenerator
	 */
	public static interface Source {
		/**
		 * Carries everything one report run needs: the target stream, the output type, the design,
		 * the data and the user.
		 */
		ServletContext getContext();
		OutputStream getStream();
		
		Type getType();
		Object getDataSource();
		String getDesign();
		User getUser();
	}
	
	/**
	 * Generate a Report given the {@link Source}
	 * @param src The Source which provides data for the report
	 * @throws IOException If an {@link IOException} occurs
	 */
	void generateReport(Source src) throws IOException;
}
