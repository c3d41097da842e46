/*
 * Builds document list items from the current document's metadata, and converts search hits into
 * document items. An item is created only for an authorized document whose docId parameter
 * resolves to metadata containing both the configured title field and the configured uid field.
 * Ids come from a PersistableDocumentItemIdGenerator bound to the auth controller, unless another
 * generator is injected.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.core.collection.IListItemIdGenerator;
import com.seldetia.solrbrowser.core.collection.impl.IListItemConverter;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.dataaccess.collection.impl.idgeneration.PersistableDocumentItemIdGenerator;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.collection.util.SHIListItemFactory;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;

import java.util.List;
import java.util.Map;

/**
 * Class for generating SHIListItems of type {@link ListItemType#DOCUMENT}
 * 
 *
 */
public class DocumentItemFactoryAccess extends ASHIListFactoryAccess implements IListItemConverter<SHIHitItem> {

	/**
	 * Controller for metadata procession of the current document
	 * 
	 */
	private IMetaController metaController;

	@Override
	protected SHIListItem createBaseItem(SHIListConfig config) {
		// The base item's attributes are taken from all current metas, shaped by the list config's
		// item schema.
		SHIListItem item = SHIListItemFactory.createFromMetas(metaController.getAllCurrentMetas(),
				config.getItemSchema());
		// Exposes the "src" values a second time under the "docId" key.
		item.getAttributes().put("docId", item.getAttributeValues("src"));
		return item;
	}

	@Override
	protected boolean checkAuthorization() {
		// getAuthController() is used without a null check here, so this subclass needs an
		// injected auth controller.
		return getAuthController().authorizeForCurrentDoc(DocAuthAction.ADD_TO_HISTORY);
	}

	@Override
	public boolean shouldCreate() {
		// A null or empty meta map, or one lacking either the title field or the uid field named
		// in the properties, means no item is created.
		if (checkAuthorization() && modelFacade.getParam("docId") != null) {
			Map<String, List<String>> metas = metaController.getAllMetas(modelFacade.getParam("docId"));
			if (metas != null && !metas.isEmpty() && (metas.containsKey(getProperty(PropertieEntry.FTS_TITLE_FIELD))
					&& metas.containsKey(getProperty(PropertieEntry.FTS_UID_FIELD)))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ListItemType getItemType() {
		return ListItemType.DOCUMENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldetia.solrbrowser.core.collection.impl.IListItemConverter#convertItem(java.
	 * lang.Object)
	 */
	@Override
	public SHIListItem convertItem(SHIHitItem toConvert) {
		// Type and id are set before keys are translated, the reverse of createCurrentItem, so the
		// generator sees untranslated keys. No authorization check or author is applied on this
		// path.
		SHIListItem converted=SHIListItemFactory.createFromSHIHitItem(toConvert);
		converted.setType(getItemType());
		converted.setId(createId(converted));
		if(getTranslator()!=null) {
			getTranslator().translateKeys(converted);
		}
		enhance(converted);
		return converted;
	}

	public IMetaController getMetaController() {
		return metaController;
	}

	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}

	@Override
	protected IListItemIdGenerator getDefaultIdGenerator() {
		// A new generator is built on each call, but createId caches the first one. That generator
		// keeps the auth controller that was set at the time.
		PersistableDocumentItemIdGenerator generator=new PersistableDocumentItemIdGenerator();
		generator.setAuthController(getAuthController());
		return generator;
	}

}
