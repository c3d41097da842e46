package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.util.impl.SHIWebUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

public class RequestInfoBean {

	/**
	 * get requestId of current request
	 * 
	 * @return current request id 
	 */
	public String getRequestId() {

		return SHIWebUtil.getRequestId(JSFUtil.getRequest());
	}
}
