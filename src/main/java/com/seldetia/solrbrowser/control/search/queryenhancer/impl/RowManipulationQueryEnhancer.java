/*
 * Sets the number of result rows from the first value of the request parameter "rows"; without
 * that parameter the query keeps its current rows.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.paramresponder.IParamResponder;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

public class RowManipulationQueryEnhancer extends Controller implements ISHIQueryEnhancer, IParamResponder {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SortQueryEnhancer.class);

	@Override
	public void enhance(SHIQuery query) {
		String[] paramValues = getParamArray("rows");
		if (paramValues != null && paramValues.length > 0) {
			try {
				// Integer.parseInt accepts a leading sign, so "-1" is passed on as is; text such
				// as "ten" throws and is only logged, leaving rows unchanged.
				int rows = Integer.parseInt(paramValues[0]);
				query.setRows(rows);
			} catch (NumberFormatException e) {
				LOGGER.error("Error parsing row param: " + e.getMessage());
			}
		}
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String name) {
	}

}
