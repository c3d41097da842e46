package com.seldetia.solrbrowser.configuration.manager.impl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A property stored in the database, read by the DBSourceProvider; only rows flagged valid are
 * loaded. Hibernate reads and writes the fields directly.
 */
@Entity
@Table(name = "DBPROPERTY")
public class DBProperty implements Serializable {

	/**
	 * Serializable requires this field; keep 1L unless the serialized form changes on purpose.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	@Column(name = "ID")
	private Long id;

	@Column(name = "PROPERTY_KEY", nullable = false)
	private String key;

	/**
	 * Values longer than 4000 characters do not fit this column.
	 */
	@Column(name = "PROPERTY_VALUE", length = 4000)
	private String value;

	@Column(name = "VALID")
	private boolean valid;

	/**
	 * JPA requires a no-argument constructor, since Hibernate builds each loaded row through it.
	 */
	public DBProperty() {
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
