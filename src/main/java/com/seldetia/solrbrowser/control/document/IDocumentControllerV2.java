package com.seldetia.solrbrowser.control.document;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.IDocumentController;
import com.seldetia.solrbrowser.model.document.MetaField;
import com.seldetia.solrbrowser.model.query.SHIHitItem;

import java.util.List;

/**
 * An extension of {@link IDocumentController} that adds version 2 aspects
 * 
 *
 */
public interface IDocumentControllerV2 extends IDocumentController {

	/**
	 * @return the current docId 
	 */
	public abstract String getCurrentDocId();

	/**
	 * get a list of docIds  based on the currentDoc
	 * if the current doc is no scaffold document, a list with one element - the current docId - is returned
	 * when currentDocIfNoScaffold is set, null otherwise
	 * if the current doc is a scaffold document, all docIds belonging to this scaffold are returned
	 * null is returned if no doc could be displayed
	 * @param currentDocIfNoScaffold whether the current docId is returned if the doc is no scaffold document
	 * @return
	 */
	public abstract List<String> getCurrentScaffoldDocIds(boolean currentDocIfNoScaffold);

	/**
	 * @return true if the document should be displayed in an iframe
	 */
	public abstract boolean getIsWithIframe();

	/**
	 * @return true if the current document is a scaffold document
	 */
	public abstract boolean getIsScaffold();

	/**
	 * get the src url of the document to be displayed 
	 * it could be a document or a Scaffold, depending on the configuration
	 * @return
	 */
	public abstract String getCurrentDocSrc();

	/**
	 * Returns the inline processor for the current document, parsed on demand. Its state may
	 * belong to an earlier document if loading failed.
	 */
	public abstract IInlineDocument getInlineDocument();

	/**
	 * Metadata fields of the current inline document.
	 */
	public abstract List<MetaField> getMetas();
	
	/**
	 * The hit item currently held for display, which may be null.
	 */
	public abstract SHIHitItem getCurrentDoc();

	public abstract IConfigurationServiceProvider getConfiguration();

}
