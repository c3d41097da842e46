/*
 * Copies one document from the DDB into a PipedOutputStream on a pool thread, so another thread
 * can read it through the connected PipedInputStream. The caller fetches the pipe end with
 * getPipedOutputStream, connects it, sets the ResourceControllerData and then submits the reader.
 * run strips any fragment from the id, asks the DDB for a stream and retries once without the
 * leading path segment. It copies in 1024-byte chunks and closes the pipe after copying or when no
 * stream is found.
 */
package com.seldetia.solrbrowser.control.resource.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.resource.IResourceControllerReader;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.dataaccess.IResourceDataDBB;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;

public class ResourceControllerReader implements IResourceControllerReader {

	private ResourceControllerData resourceData;
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ResourceControllerReader.class);
	private PipedOutputStream out = new PipedOutputStream();

	@Override
	public PipedOutputStream getPipedOutputStream() {
		// Each call replaces the pipe end that run writes to, so only the most recently returned
		// stream receives data.
		out = new PipedOutputStream();
		return out;
	}

	@Override
	public void run() {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("reader starts");
		if (!checkResourceData()) {
			LOGGER.error("ResourceReaderData is not configured Right, check failed");
			return;
		}

		IDDB ddb = resourceData.getDDB();

		
		String docId = preprareDocId(resourceData.getDocId());

		InputStream ddbStream = null;
		// A DDB implementing IResourceDataDBB receives the whole request data; any other gets only
		// the fragment-free id.
		if(ddb instanceof IResourceDataDBB) {
			ddbStream = ((IResourceDataDBB)ddb).getResourceStream(resourceData);
		} else {
			ddbStream = ddb.getResourceStream(docId);
		}

		if (ddbStream == null) {
			// retry without the leading path segment
			ddbStream = resourceData.getDDB().getResourceStream(docId.replaceFirst(".*?[\\/]", ""));
			if (ddbStream == null) {
				LOGGER.error("No income Stream from DDB" + docId);
				closeOut();
				return;

			}
		}
		int bytesRead = 0;
		byte[] buffer = new byte[1024];
		try {

			while ((bytesRead = ddbStream.read(buffer)) != -1)
				out.write(buffer, 0, bytesRead);

		} catch (IOException e) {
			LOGGER.error("Error when read the IDDB File " + docId + " and write it to PipedOutputStream", e);
		}

		// Closing the pipe after the copy, even after a read error, lets the reading side finish
		// with end of stream instead of waiting for more data.
		closeOut();
		try {
			ddbStream.close();
		} catch (IOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	private String preprareDocId(String docId) {
		// Example: "page.html#top" becomes "page.html"; an id without '#' is returned unchanged.
		if (-1 < docId.indexOf("#"))
			docId = docId.substring(0, docId.indexOf("#"));
		return docId;
	}

	private void closeOut() {
		try {
			out.close();
		} catch (IOException e) {
			LOGGER.error("Can not close PipedOutputStream after read from IDDB");
		}
	}

	private boolean checkResourceData() {
		// A failing check still closes the pipe so the connected reading side is not left waiting.
		if (resourceData.getDDB() == null) {
			closeOut();
			return false;
		}
		if (resourceData.getDocId() == null) {
			closeOut();
			return false;
		}
		return true;
	}

	@Override
	public void setResourceData(ResourceControllerData resourceData) {
		this.resourceData = resourceData;
	}

}
