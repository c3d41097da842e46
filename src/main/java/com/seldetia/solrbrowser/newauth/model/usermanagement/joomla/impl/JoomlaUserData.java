/*
 * Mutable holder filled field by field through setters; nothing is validated or derived, so every
 * getter returns what was last set. A new instance starts with id 0, null strings and dates, and
 * both boolean flags false, and a caller sees these values for any column that was never set.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl;

import java.util.Date;

/**
 * A Joomla user row joined with its registration data (company, customer number, paid
 * subscription). The activation code doubles as mail confirmation and password reset code; the
 * last visit date marks when that code was issued.
 */
public class JoomlaUserData {

    /**
     * Stays 0 until setId is called.
     */
    private int id = 0;
    private String name = null;
    private String username = null;
    private String email = null;
    /**
     * Stored as given; no hashing or comparing happens in this class.
     */
    private String passwordHash = null;
    private boolean block = false;
    /**
     * Null until set; this class does not check it against lastVisitDate or any other field.
     */
    private String activation = null;
    /**
     * Null until set; there is no default date.
     */
    private Date registerDate = null;
    private Date lastVisitDate = null;
    /**
     * Raw text, kept unparsed.
     */
    private String params = null;
    private String company = null;
    /**
     * Held as a string, so any leading zeros stay as given.
     */
    private String customerNumber = null;
    private boolean biAbo = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public boolean isBiAbo() {
        return biAbo;
    }

    public void setBiAbo(boolean biAbo) {
        this.biAbo = biAbo;
    }
}
