/*
 * Reads the valid DBProperty rows from the database through the injected Hibernate service and
 * copies each key and value into a fresh container. Runtime failures during the query or the copy
 * are logged rather than thrown, so callers get a container that may be empty or only partly
 * filled.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IHibernateServiceProvider;
import com.seldetia.solrbrowser.configuration.manager.impl.DBProperty;
import com.seldetia.solrbrowser.configuration.manager.impl.PropertiesContainer;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Loads some properties from the database.
 *
 * @see ISourceProvider
 */

public class DBSourceProvider implements ISourceProvider {
	
	/**
	 * Must be set through setHibernateService before getProperties. When it is null, the resulting
	 * NullPointerException is caught as a RuntimeException and an empty container is returned.
	 */
	private IHibernateServiceProvider hibernateService = null;
	private String name = "DBSourceProvider";
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DBSourceProvider.class);

	public DBSourceProvider() {
	}
	
	/**
	 * With REQUIRED propagation the query joins a running Spring transaction or starts a new one.
	 * This takes effect only when the method is called through the Spring proxy.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public PropertiesContainer getProperties() {
		PropertiesContainer propertiesContainer = new PropertiesContainer();
		try {
			List<DBProperty> list = null;
			if (list == null) {
				long start = System.currentTimeMillis();
				StringBuilder builder = new StringBuilder("from DBProperty where valid = :valid ");
				// Named-parameter HQL query that binds valid to true, so only rows marked valid
				// are loaded.
				list = (List<DBProperty>) hibernateService.getHibernateTemplate().findByNamedParam(builder.toString(), "valid", true);
				LOGGER.debug("time to get properties from db: [" + (System.currentTimeMillis() - start) + "] ms");

			}
			if (list != null) {
				for (DBProperty property : list) {
					propertiesContainer.addProperty(property.getKey(), property.getValue());

				}
			}
		} catch (DataAccessException e) {
			LOGGER.error("error getting properties from db ", e);
		} catch(RuntimeException re) {
			LOGGER.error("error getting properties from db ", re);
		}
		
		return propertiesContainer;
	}

	public IHibernateServiceProvider getHibernateService() {
		return hibernateService;
	}

	public void setHibernateService(IHibernateServiceProvider hibernateService) {
		this.hibernateService = hibernateService;
	}

	@Override
	public String getName() {
		return name;
	}

}
