/*
 * Contract for beans that refresh their held parameters from an HTTP request.
 */
package com.seldetia.solrbrowser.view.paramcontainer;

import javax.servlet.http.HttpServletRequest;

public interface IParamContainerBB {

	void triggerUpdate(HttpServletRequest request);

}
