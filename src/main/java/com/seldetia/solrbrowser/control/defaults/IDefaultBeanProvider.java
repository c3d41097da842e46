package com.seldetia.solrbrowser.control.defaults;

import com.seldetia.solrbrowser.model.defaults.IDefaultBean;

/**
 * interface to access defaultBeans, represemts the atom of the logic behind the SHIDefaultBeanFactory, for every novel way
 * of accessing bean implement an implementation of this interface and use the factory to control the access order.
 * 
 * @see SHIDefaultBeanFactory
 * @see JSFBeanProvider
 */
public interface IDefaultBeanProvider {
	/**
	 * Implementations return null when they cannot supply the bean, so the factory can move on to
	 * the next provider.
	 */
	public <T> T fetchBean(IDefaultBean bean);
}
