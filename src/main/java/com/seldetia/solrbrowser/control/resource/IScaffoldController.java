/*
 * Reports whether scaffolding is active and maps document ids to scaffold documents.
 */
package com.seldetia.solrbrowser.control.resource;

public interface IScaffoldController {
	boolean isScaffoldActive();
	boolean isScaffoldDocument(String docId);
	
	String getScaffoldDocument(String docId);
}
