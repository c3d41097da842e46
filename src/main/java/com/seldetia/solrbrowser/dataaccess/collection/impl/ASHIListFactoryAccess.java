/*
 * Base for factories that build the current list item. createCurrentItem first asks shouldCreate,
 * then has the subclass build a base item, translates its keys, checks authorization and stamps
 * author, type and id. Finally it runs the configured enhancers in list order. Subclasses supply
 * the base item, the fallback id generator and the authorization check. The translator, auth
 * controller, enhancers and id generator are injected and may be left unset.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.core.collection.IListItemIdGenerator;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemFactoryAccess;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemTranslator;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.util.List;

/**
 * Base Class for SHIListItem Accessor/Factory Classes. Provides standard
 * functionality for generating IDs and Item properties
 * 
 *
 */
public abstract class ASHIListFactoryAccess extends Controller implements IListItemFactoryAccess {

	private IAuthController authController;

	private List<IListItemEnhancer> enhancers;

	private IListItemTranslator translator;

	private IListItemIdGenerator idGenerator;

	@Override
	public SHIListItem createCurrentItem(SHIListConfig config) {
		if (shouldCreate()) {
			SHIListItem item = createBaseItem(config);
			if (translator != null) {
				translator.translateKeys(item);
			}
			if (item != null) {
				if (authController != null) {
					// Authorization is checked only when an auth controller is injected. A failed
					// check returns null instead of an item without an author.
					if(!checkAuthorization()) {
						return null;
					}
					item.setAuthor(authController.getCurrentUser().getUserId());
				}
				item.setType(getItemType());
				// The id is cleared before generation, so the generator never sees an id left over
				// from the base item.
				item.setId(null);
				item.setId(createId(item));
				// Enhancers run last, after type, author and id are set. They can read these
				// values, but they have no effect on the id.
				enhance(item);
			}
			return item;
		}
		return null;
	}

	protected void enhance(SHIListItem item) {
		// A null enhancer list skips enhancement. Each enhancer mutates the same item in list
		// order, so a later enhancer sees, and may overwrite, attributes set by an earlier one.
		if (enhancers != null) {
			for (IListItemEnhancer enhancer : enhancers) {
				enhancer.enhance(item);
			}
		}
	}

	/**
	 * creation of ID.
	 * 
	 * @param item item object
	 * @return ID
	 */
	protected String createId(SHIListItem item) {
		// The default generator is created on first use and then cached in the field for later
		// calls.
		if(idGenerator==null) {
			idGenerator=getDefaultIdGenerator();
		}
		return idGenerator.generate(item);
	}
	
	protected abstract SHIListItem createBaseItem(SHIListConfig config);
	
	protected abstract IListItemIdGenerator getDefaultIdGenerator();

	protected abstract boolean checkAuthorization();

	public IAuthController getAuthController() {
		return authController;
	}

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	public List<IListItemEnhancer> getEnhancers() {
		return enhancers;
	}

	public void setEnhancers(List<IListItemEnhancer> enhancers) {
		this.enhancers = enhancers;
	}

	public IListItemTranslator getTranslator() {
		return translator;
	}

	public void setTranslator(IListItemTranslator translator) {
		this.translator = translator;
	}

	public IListItemIdGenerator getIdGenerator() {
		return idGenerator;
	}

	public void setIdGenerator(IListItemIdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

}
