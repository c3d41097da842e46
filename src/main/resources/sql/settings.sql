-- Settings from the database (DBSourceProvider through the JNDI data source java:comp/env/jdbc/settings):
-- rows with VALID true override the same key of web.properties.
CREATE TABLE DBPROPERTY (
	ID BIGINT AUTO_INCREMENT PRIMARY KEY,
	PROPERTY_KEY VARCHAR(255) NOT NULL,
	PROPERTY_VALUE VARCHAR(4000),
	VALID BOOLEAN NOT NULL DEFAULT FALSE
);
