/*
 * Serves default beans from a map injected with setBeanMap, keyed by the IDefaultBean itself, so
 * lookups depend on that type's equals and hashCode. setBeanMap must be called before fetchBean,
 * because a null map makes containsKey throw a NullPointerException.
 */
package com.seldetia.solrbrowser.control.defaults.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.defaults.IDefaultBeanProvider;
import com.seldetia.solrbrowser.model.defaults.IDefaultBean;

import java.util.Map;

/**
 * this bean provider uses all previously injected defaultBeans.
 */
public class MapBeanProvider implements IDefaultBeanProvider {
	private static final ISHILogger logger = ShiLoggerFactory.getLogger(MapBeanProvider.class);

	private Map<IDefaultBean, Object> beanMap;

	@SuppressWarnings("unchecked")
	@Override
	public <T> T fetchBean(IDefaultBean bean) {
		if (!beanMap.containsKey(bean) && (logger != null)) {
			return null;
		}
		// The cast is unchecked, so a stored object of the wrong type only fails with a
		// ClassCastException where the caller assigns the result.
		return (T) beanMap.get(bean);
	}

	public Map<IDefaultBean, Object> getBeanMap() {
		return beanMap;
	}

	public void setBeanMap(Map<IDefaultBean, Object> beanMap) {
		this.beanMap = beanMap;
	}

}
