/*
 * Declares the reads behind a document-version view: whether it is rendered, whether versions
 * exist, version titles and VersionObject lists, hit items sharing an alias, and the body of one
 * version.
 */
package com.seldetia.solrbrowser.control.document;

import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.view.documentversion.VersionObject;

import java.util.List;

public interface IDocumentVersionController {

	public abstract boolean isRendered();

	public List<String> showVersions();

	public List<SHIHitItem> getAllDocVersionsByAlias(String alias);

	/**
	 * Finds a version body by document type plus alias instead of by docId.
	 */
	public abstract String getDocVersionBody(String docType, String alias, String version);

	public abstract String getDocVersionBody(String docId, String version);

	public abstract List<String> getAllDocVersionTitles();

	public abstract List<VersionObject> getAllDocVersionObjects();

	public abstract List<VersionObject> getAllDocVersionObjectsByAlias(String alias);

	public abstract List<VersionObject> getAllDocVersionObjectsByAlias(String alias, String type);

	public abstract boolean hasVersions();

	public abstract String getDocumentTypePrefix();

	

}
