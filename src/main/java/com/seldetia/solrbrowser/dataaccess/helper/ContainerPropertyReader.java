/*
 * Loads Solr server properties from a file whose path is read from the JNDI entry
 * java:comp/env/server, once right after container injection via init.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.naming.Context;
import javax.naming.InitialContext;

public class ContainerPropertyReader {
	
	private Properties solrConfigProperties;

	@PostConstruct
	public void init() {
		parseProperties();
	}

	/**
	 * @return the solrConfigProperties, null if parseProperties was not called earlier
	 */
	public Properties getSolrConfigProperties() {
		if(solrConfigProperties == null) {
			System.err.println("You have to parse the properties first.");
		}
		return solrConfigProperties;
	}

	public void parseProperties() {
		System.err.println(">> parsing server properties.");


		try {
			Context initContext = new InitialContext();
			String solrconfigPath = (String) initContext.lookup("java:comp/env/server");
			solrConfigProperties = new Properties();
			InputStream input = new FileInputStream(solrconfigPath);
			solrConfigProperties.load(input);
			input.close();
		} catch (Exception e) {
			System.err.println(">> Failed to load server properties.");
		}
	}

}
