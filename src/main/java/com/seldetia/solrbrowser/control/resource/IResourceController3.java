package com.seldetia.solrbrowser.control.resource;

import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.util.List;
import java.util.Map;

public interface IResourceController3 extends IDocumentStream {

	/**
	 * The auth controller must be set before permission checks such as isAllowed can use it.
	 */
	void setAuthController(IAuthController authController);

	/**
	 * Returns all active metas for an entry
	 * @return The meta map
	 */
	public Map<String, String> getCurrentMetas();
	/**
	 * Like getCurrentMetas, but for the given document id.
	 */
	public Map<String, String> getMetas(String docId);

	public String getMeta(String meta);

	public String getStaticStartPage();
	public String getStartPage();
	
	public String getTitle();
	public String getTitle(String id);
	
	public boolean getIsWithIframe();
	
	public String getScaffoldDocName(String docId);
	public String getDocumentString(ResourceControllerData data);

	/**
	 * Returns the meta informations of a document
	 * @return The metas in a map, the values are <b>Lists</b> of the meta values
	 */
	public Map<String, List<Object>> getCurrentMetasAll(String docId);
	/**
	 * Lists keep every value of a meta, where getCurrentMetas keeps only the first.
	 */
	public Map<String, List<Object>> getCurrentMetasAll();

	/**
	 * Checks if the requested resource exists
	 * @param name The name of the Resource
	 * @return Returns <b>true</b> if the resource exists, otherwise <b>false</b>
	 */
	public boolean resourceExists(String name);
	
	public void addScaffoldDocId(String docId);
	
	public boolean isAllowed(ResourceControllerData data);
}
