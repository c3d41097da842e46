package com.seldetia.solrbrowser.model.resource;

/**
 * 
 * Data class for doc item in resource scaffold
 *
 */
public record ScaffoldEntry(String alias, String docId) {}
