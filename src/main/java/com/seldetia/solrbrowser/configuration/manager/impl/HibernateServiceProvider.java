package com.seldetia.solrbrowser.configuration.manager.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IHibernateServiceProvider;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * Hibernate access for the DBSourceProvider. The session factory maps {@link DBProperty} and is
 * built on first use from the hibernate settings on the classpath (hibernate.properties) and the
 * injected hibernateProperties (e.g. hibernate.connection.url, hibernate.connection.driver_class,
 * hibernate.dialect, or hibernate.connection.datasource for a JNDI data source), the injected ones
 * winning.
 */
public class HibernateServiceProvider implements IHibernateServiceProvider {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(HibernateServiceProvider.class);

	private Map<String, String> hibernateProperties = new HashMap<String, String>();
	private SessionFactory sessionFactory = null;
	private HibernateTemplate hibernateTemplate = null;

	@Override
	public synchronized HibernateTemplate getHibernateTemplate() {
		// Built at most once per instance. The template and the factory are shared by every
		// caller.
		if (this.hibernateTemplate == null) {
			this.hibernateTemplate = new HibernateTemplate(getSessionFactory());
		}
		return this.hibernateTemplate;
	}

	/**
	 * The session bound to a running Spring transaction, otherwise a new session the caller has to
	 * close.
	 */
	@Override
	public Session getHibernateSession() {
		return SessionFactoryUtils.getSession(getSessionFactory(), true);
	}

	protected synchronized SessionFactory getSessionFactory() {
		if (this.sessionFactory == null) {
			Configuration configuration = new Configuration();
			configuration.addAnnotatedClass(DBProperty.class);
			// Each entry overrides the matching key that Configuration already read from
			// hibernate.properties.
			for (Map.Entry<String, String> property : this.hibernateProperties.entrySet()) {
				configuration.setProperty(property.getKey(), property.getValue());
			}
			// The URL is null when the connection comes from hibernate.connection.datasource.
			LOGGER.debug("building hibernate session factory for " + configuration.getProperty("hibernate.connection.url"));
			// Built only once, so changes to hibernateProperties after first use are never
			// applied.
			this.sessionFactory = configuration.buildSessionFactory();
		}
		return this.sessionFactory;
	}

	public Map<String, String> getHibernateProperties() {
		return hibernateProperties;
	}

	/**
	 * A null map makes the first session factory build throw NullPointerException.
	 */
	public void setHibernateProperties(Map<String, String> hibernateProperties) {
		this.hibernateProperties = hibernateProperties;
	}

}
