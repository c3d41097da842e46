package com.seldetia.solrbrowser.control.defaults.impl;

import com.seldetia.solrbrowser.control.defaults.IDefaultBeanProvider;
import com.seldetia.solrbrowser.model.defaults.IDefaultBean;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A simple factory that can be supplied with a defaultBean resolution order. This factory compose of a list of
 * IDefaultBeanProvider and executes them in order at the moment a bean is requested. The first non null value found
 * is returned. This enables plugin code to add their own sources of default beans and also allows serial
 * execution depending on what the default beans are used for. The only contract that is followed in this context is
 * that the order in which the IDefaultBeanProvider are added reflects the order in which the execution takes place.
 *
 * @see IDefaultBeanProvider
 * @see JSFBeanProvider
 */
public class SHIDefaultBeanFactory {

	private List<IDefaultBeanProvider> beanProviders = new LinkedList<IDefaultBeanProvider>();

	/**
	 * a factory method that applies a defaultbean resolution order used by the default shi tool
	 *
	 * @return the SHIDefaultBeanFactory configured with the default order.
	 */
	public static SHIDefaultBeanFactory fetchFactory() {
		// The default chain holds only the JSF provider, so beans resolve only inside a JSF
		// request unless more providers are added.
		final SHIDefaultBeanFactory factory = new SHIDefaultBeanFactory();
		factory.getBeanProviders().add(new JSFBeanProvider());
		return factory;
	}

	private List<IDefaultBeanProvider> getBeanProviders() {
		return beanProviders;
	}

	/**
	 * iterates the list of bean providers and stops right after one bean is found that is not null.
	 * 
	 * @param bean the defaultbean name
	 * @return the Object to be cast
	 */
	@SuppressWarnings("unchecked")
	public <T> T fetchDefaultBean(IDefaultBean bean) {
      // Providers are asked in insertion order and the stream stops at the first non-null result;
      // later providers are not called. With no hit the result is null, and the cast to T is
      // unchecked, so a wrong type fails only at the caller.
      return (T)beanProviders.stream().map(provider -> provider.fetchBean(bean)).filter(Objects::nonNull).findFirst().orElse(null);
	}
}
