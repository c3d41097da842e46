package com.seldetia.solrbrowser.control.resource;

import com.seldetia.solrbrowser.control.document.IAllVersionCompatibleDocController;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.control.resource.exception.ResourceNotAllowedException;
import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public interface IDocumentStream extends IAllVersionCompatibleDocController {

	/**
	 * Retrieves the document stream for the given resource data.
	 * @param data The data describing the requested resource
	 * @param executor The executor used for streaming
	 * @throws ResourceNotAllowedException If the User/Resource is not allowed to display/download the object.
	 */
	void getDocumentStream(ResourceControllerData data, ExecutorService executor) throws ResourceNotAllowedException;
	
	/**
	 * Retrieves the document stream for the given resource data.
	 * @param data The data describing the requested resource
	 * @throws ResourceNotAllowedException If the User/Resource is not allowed to display/download the object.
	 */
	void getDocumentStream(ResourceControllerData data) throws ResourceNotAllowedException;
	
	/**
	 * Retrieves the download stream for the given resource data.
	 * @param data The data describing the requested resource
	 * @throws ResourceNotAllowedException If the User/Resource is not allowed to display/download the object.
	 */
	void getDownloadStream(ResourceControllerData data) throws ResourceNotAllowedException;
	
	void init();

	IMetaController getMetaController();

	void setMetaController(IMetaController metaController);

	IScaffoldController getScaffoldController();

	void setScaffoldController(IScaffoldController scaffoldController);

	long getFileSize(String docId);

	/**
	 * The default is an empty, new list on each call, so additions to it are not kept.
	 */
	default List<IResourceManipulator> getManipulators() { return new ArrayList<IResourceManipulator>(); }
}
