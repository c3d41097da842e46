/*
 * Resolves a default bean through JSF by looking up the bean's name in the current FacesContext
 * with JSFUtil. Any lookup failure is logged and turned into null. Returning null rather than
 * throwing lets SHIDefaultBeanFactory, which keeps the first non-null result, move on to any later
 * provider.
 */
package com.seldetia.solrbrowser.control.defaults.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.defaults.IDefaultBeanProvider;
import com.seldetia.solrbrowser.model.defaults.IDefaultBean;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.view.util.SHIViewException;

import javax.faces.context.FacesContext;

/**
 * this provider accesses a defaultBean via an internal JSF owned access
 */
public class JSFBeanProvider implements IDefaultBeanProvider {

	private static final ISHILogger logger = ShiLoggerFactory.getLogger(JSFBeanProvider.class);

	/**
	 * @see com.seldetia.solrbrowser.control.defaults.IDefaultBeanProvider#fetchBean(com.seldetia.solrbrowser.model.defaults.IDefaultBean)
	 */
	@Override
	public <T> T fetchBean(IDefaultBean bean) {
		try {
			// FacesContext.getCurrentInstance() is only set on a thread serving a JSF request, and
			// the bean must be registered under exactly bean.getName().
			return JSFUtil.findBeanWithException(bean.getName(), FacesContext.getCurrentInstance());
		} catch (SHIViewException e) {
			if (logger != null) {
				logger.error("Couldn't find a defaultBean called " + bean.getName() + ". DefaultBeans should always exist so you should configure the defaultBean or inject a non-default instance manually.");
			}

		}
		// Reached only after a SHIViewException; null tells the factory that this provider found
		// nothing.
		return null;
	}

}
