package com.seldetia.solrbrowser.model.print.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.printmanager.IPrintManagerDocGenController;
import com.seldetia.solrbrowser.model.print.IPrintController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Prints the hit list of the current search: as text (the hits of {@link #search(long, long)}
 * one a line) or as PDF (the html of the print hit list page, converted by
 * {@link IPrintManagerDocGenController#generatePdfDocByHtml(String, HttpServletRequest)}, i.e.
 * wkhtmltopdf through Html2PdfUtil). Both are sent as download on the current faces response.
 */
public class PrintController extends Controller implements IPrintController {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PrintController.class);

	private static final String TXT_FILE_NAME = "hitlist.txt";

	private static final String PDF_FILE_NAME = "hitlist.pdf";

	/** Converts the html of the print page to PDF. */
	private IPrintManagerDocGenController printManagerDocGenController;

	/** Result of the last {@link #search(long, long)}. */
	private SHIQueryResults printResults;

	/**
	 * Runs the last query of the hit list again for the hits from fkt_index (0-based) on, at most
	 * limit of them, without replacing the hit list's response.
	 */
	@Override
	public void search(long fkt_index, long limit) {
		// null when nothing has been searched yet.
		SHIQuery query = getModelFacade().getLastSHIQuery();
		if (query == null) {
			LOGGER.warn("no search to print");
			// Cleared so generatePrint doesn't print the results of an earlier call.
			printResults = null;
			return;
		}
		// The hit list's query is borrowed for the print search and gets its paging back.
		synchronized (query) {
			// Saved before the change and restored in finally, even when the search throws.
			int start = query.getStart();
			int rows = query.getRows();
			try {
				// Negative values become 0. The int cast keeps only the low 32 bits, so 4294967296
				// becomes 0.
				query.setStart((int) Math.max(0, fkt_index));
				query.setRows((int) Math.max(0, limit));
				printResults = getSearchController().searchWithoutSave(query);
			} finally {
				query.setStart(start);
				query.setRows(rows);
			}
		}
	}

	/**
	 * The text print of the last search: one hit a line, its number, title and source, tab
	 * separated.
	 */
	@Override
	public String generatePrint() {
		StringBuilder print = new StringBuilder();
		if (printResults == null || printResults.getHits() == null) {
			return print.toString();
		}
		// The columns follow the configured title and UID fields for this property prefix, not
		// fixed field names.
		String titleField = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.FTS_TITLE_FIELD);
		String srcField = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.FTS_UID_FIELD);
		// Numbering continues from the page start, so with start 20 the first line is numbered 21.
		long number = printResults.getHits().getStart();
		for (SHIHitItem hit : printResults.getHits()) {
			number++;
			// CRLF line ends. value() has already collapsed tabs and line breaks, so each hit
			// stays on one line with three columns.
			print.append(number).append('\t').append(value(hit, titleField)).append('\t').append(value(hit, srcField))
					.append("\r\n");
		}
		return print.toString();
	}

	private static String value(SHIHitItem hit, String field) {
		Object value = hit.getFirstValue(field);
		// Whitespace runs become one space, so "a\t\nb " gives "a b". A missing field gives an
		// empty column.
		return value == null ? "" : String.valueOf(value).replaceAll("\\s+", " ").trim();
	}

	/**
	 * Sends the text print of the last search as download.
	 */
	@Override
	public void generateTXT() {
		// The bytes are UTF-8 to match the charset named in the content type.
		send(generatePrint().getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8", TXT_FILE_NAME);
	}

	/**
	 * Converts the html of the print page to PDF and sends it as download.
	 * 
	 * @param html
	 *            the html of the print page
	 */
	@Override
	public void generatePDF(String html) {
		FacesContext context = FacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		// This writes a file whose path is read back below, not returned.
		printManagerDocGenController.generatePdfDocByHtml(html, request);

		String path = printManagerDocGenController.getFileSystemFilePath();
		// Without the file nothing is sent and responseComplete is not called, so JSF renders the
		// page as usual.
		if (StringUtil.isNullOrEmpty(path) || !new File(path).isFile()) {
			LOGGER.error("PDF of the hit list wasn't created: " + path);
			return;
		}
		try {
			// The whole PDF is read into memory so its length is known before the headers are
			// written.
			send(Files.readAllBytes(new File(path).toPath()), "application/pdf", PDF_FILE_NAME);
		} catch (IOException e) {
			LOGGER.error("couldn't read the PDF of the hit list " + path, e);
		}
	}

	private void send(byte[] content, String contentType, String fileName) {
		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext external = context.getExternalContext();
		// Drops any headers and buffered output so the file is the only content. This throws
		// IllegalStateException if the response is already committed.
		external.responseReset();
		external.setResponseContentType(contentType);
		// The length must match the bytes written below.
		external.setResponseContentLength(content.length);
		// "attachment" makes the browser offer a download instead of showing the content inline.
		external.setResponseHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		try {
			OutputStream out = external.getResponseOutputStream();
			out.write(content);
			out.flush();
		} catch (IOException e) {
			// A write failure is only logged, and responseComplete still runs.
			LOGGER.error("couldn't send " + fileName, e);
		}
		// JSF must not render the page into the response.
		context.responseComplete();
	}

	public SHIQueryResults getPrintResults() {
		return printResults;
	}

	public IPrintManagerDocGenController getPrintManagerDocGenController() {
		return printManagerDocGenController;
	}

	public void setPrintManagerDocGenController(IPrintManagerDocGenController printManagerDocGenController) {
		this.printManagerDocGenController = printManagerDocGenController;
	}
}
