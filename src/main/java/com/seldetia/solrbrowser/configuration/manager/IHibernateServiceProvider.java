package com.seldetia.solrbrowser.configuration.manager;

import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * TODO refactor all this mess - introduce DAO and Component (and maybe
 * installer-components) layers. aspectize this hibernate & remove these ugly
 * services
 * 
 */
public interface IHibernateServiceProvider {

	/**
	 * Spring's template for callback-style Hibernate access.
	 */
	HibernateTemplate getHibernateTemplate();

	/**
	 * The caller must not assume who opened or closes the returned session.
	 */
	Session getHibernateSession();
	
}
