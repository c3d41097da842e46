package com.seldetia.solrbrowser.control.resource.preprocessor.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.resource.IResourcePreProcessor;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * Redirects a request for a document that does not exist to the not-found page
 * (RESOURCE_NOTFOUND_PAGE) and stops the pre-processing chain. Used as pre-processor of the
 * resource controller and, as bean "resourceNotFoundRedirectHandler", by the
 * ResourceNotFoundFilter, which answers STOP_CHAIN with the 404 page.
 */
public class ResourceNotFoundProcessor extends Controller implements IResourcePreProcessor {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ResourceNotFoundProcessor.class);

	/**
	 * A request without docId (start page or alias only) is passed on; otherwise the document must
	 * exist in the DDB of the request, or in the default DDB if the request has none.
	 */
	@Override
	public ProcessorResult process(ResourceControllerData data) {
		String docId = data.getDocId();
		if (StringUtil.isNullOrEmpty(docId, true)) {
			return ProcessorResult.CONTINUE;
		}
		IDDB ddb = data.getDDB();
		if (ddb == null) {
			// The data access object for DataAccessTypes.DDB is cast to IDDB.
			ddb = (IDDB) getDataAccessObject(DataAccessTypes.DDB);
		}
		if (ddb.docExists(docId)) {
			return ProcessorResult.CONTINUE;
		}
		// Logged before setDocId, because the requested id is replaced on the next line.
		LOGGER.info("resource not found: " + docId);
		// From here the docId names the not-found page, so later handling renders that page
		// instead of the requested document.
		data.setDocId(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.RESOURCE_NOTFOUND_PAGE));
		return ProcessorResult.STOP_CHAIN;
	}
}
