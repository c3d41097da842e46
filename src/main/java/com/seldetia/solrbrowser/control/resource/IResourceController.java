package com.seldetia.solrbrowser.control.resource;

import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotFoundException;

import java.io.InputStream;

public interface IResourceController {
	/**
	 * Request parameter names that ask for only the body of a resource, or for a term to
	 * highlight.
	 */
	public static final String PARAM_ONLY_BODY = "onlyBody";
	public static final String PARAM_HIGHLIGHT_TERM = "highlightingTerm";
	
	/**
	 * Loads a resource by name and returns the InputStream of the resource.
	 * @param name The name of the resource, which should be loaded
	 * @return Returns the InputStream of the resource.
	 * @throws ResourceNotAllowedException if the resource is not allowed for the current context or user
	 * @throws ResourceNotFoundException if the resource does not exists
	 */
	public InputStream getResource(String name) throws ResourceNotAllowedException, ResourceNotFoundException;
	
	/**
	 * Checks if the requested resource exists
	 * @param name The name of the Resource
	 * @return Returns <b>true</b> if the resource exists, otherwise <b>false</b>
	 */
	public boolean resourceExists(String name);
}
