package com.seldetia.solrbrowser.view.watchlist;

import com.seldetia.solrbrowser.control.param.IParamsProvider;
import com.seldetia.solrbrowser.control.watchlist.IDocumentWatchlistController;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.model.link.ILinkItemFactory;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.AListBB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

/**
 * Backing bean to manipulate the appearance of the Document-Watchlist and to utilize the controller's methods.
 *
 */
public class DocumentWatchlistBB extends AListBB {

	/** Controller for backend utilization */
	private IDocumentWatchlistController controller;
	/** Factory to create items for the watchlist */
	private ILinkItemFactory itemFactory;
	/** List of items to display */
	private List<ILinkItem> items;

	/** list of static parameters */
	private Map<String, String> staticParams;
	/** constant for definition of static parameter keys in configuration */
	private static final String STATIC_PARAMETER_NAME_KEY = ".static_parameter_key";

	/** Provider for parameters */
	protected IParamsProvider paramsProvider;

	/**
	 * Default prefix for configuration keys: the fully qualified class name of this bean.
	 */
	private static final String PROPERTYPREFIX = DocumentWatchlistBB.class.getName();
	private String propertyPrefix;

	/**
	 * @return the staticParams
	 */
	public Map<String, String> getStaticParams() {
		return staticParams;
	}

	/**
	 * The controller must be injected before this runs, since the overridden limit getters and the
	 * static parameters all read from it.
	 */
	@Override
	@PostConstruct
	public void init() {
		super.init();
		// The limit getters are overridden to read from the controller, so these calls copy the
		// controller's limits into the base-class state. The displayed count starts at the
		// maximum.
		setMaxEntries(getMaxEntries());
		setMaxDisplayedEntries(getMaxDisplayedEntries());
		setDisplayedEntries(getMaxDisplayedEntries());
		// Starts empty rather than null, so the first getItems call loads the list from the
		// controller.
		items = new ArrayList<ILinkItem>();
		readStaticParameters();
	}

	/**
	 * Setter for the paramsProvider-Property
	 *
	 * @param paramsProvider
	 */
	public void setParamsProvider(final IParamsProvider paramsProvider) {
		this.paramsProvider = paramsProvider;
	}

	/**
	 * @return the controller
	 */
	public IDocumentWatchlistController getController() {
		return controller;
	}

	/**
	 * @param controller
	 *            the controller to set
	 */
	public void setController(final IDocumentWatchlistController controller) {
		this.controller = controller;
	}

	/**
	 * @return the itemFactory
	 */
	public ILinkItemFactory getItemFactory() {
		return itemFactory;
	}

	/**
	 * @param itemFactory
	 *            the itemFactory to set
	 */
	public void setItemFactory(final ILinkItemFactory itemFactory) {
		this.itemFactory = itemFactory;
	}

	/**
	 * Checks, whether the given document is usable for the watchlist and not yet contained in it
	 *
	 * @param document
	 *            BOF format of a document
	 *
	 * @return true if it is usable, false if not
	 */
	public boolean canAdd(final Map<String, List<Object>> document) {
		// A null item from the factory means the document cannot become a watchlist entry. The
		// duplicate check relies on the equality of ILinkItem.
		ILinkItem check = itemFactory.createItemFrom(document);
		if (check == null) {
			return false;
		}
		return !controller.getLinks().contains(check);
	}

	/**
	 * Adds an item to the document watchlist.
	 *
	 * @param alias
	 *            The alias of the link item
	 * @param docId
	 *            The docId of the link item;
	 * @param anchor
	 *            The anchor of the link item
	 * @param alternateTextField
	 *            The alternate text field in the result document
	 */
	public void addDocumentToWatchlist(final String alias, final String docId, final String anchor,
			final String alternateTextField) {
		controller.addLink(alias, docId, anchor, alternateTextField);
	}

	/**
	 * Adds an item to the document watchlist.
	 *
	 * @param document
	 *            The document-BOF that will be used to create the item for the watchlist
	 */
	public void addDocumentToWatchlist(final Map<String, List<Object>> document) {
		// The items field is reassigned after every change so the view shows the controller's
		// current list.
		controller.addLink(itemFactory.createItemFrom(document));
		items = getDocumentWatchlist();
	}

	/**
	 * <p>
	 * Adds an item to the document watchlist.
	 * </p>
	 *
	 * @param docId
	 *            The document ID of the new item to create
	 * @param title
	 *            The title of the new item to create
	 * @param alternateText
	 *            The alternateText of the new item to create
	 * @param alias
	 *            The alias for the new item (optional)
	 *
	 * @param anchor
	 *            The anchor-tag in the content-element to jump to (optional)
	 *
	 *
	 * @return The link to the same page that contains the new element
	 */
	public String addDocumentToWatchlistWithDocIdAction(final String docId, final String title,
			final String alternateText, final String alias, final String anchor) {
		addDocumentToWatchlistWithDocId(docId, title, alternateText, alias, anchor);
		// For view "/page.xhtml" and docId "7" the outcome is
		// "/page.xhtml?faces-redirect=true&docId=7".
		return FacesContext.getCurrentInstance().getViewRoot().getViewId() + "?faces-redirect=true&docId=" + docId;
	}

	/**
	 * <p>
	 * Adds an item to the document watchlist.
	 * </p>
	 *
	 * @param docId
	 *            The document ID of the new item to create
	 * @param title
	 *            The title of the new item to create
	 * @param alternateText
	 *            The alternateText of the new item to create
	 * @param alias
	 *            The alias for the new item (optional)
	 * @param anchor
	 *            The anchor-tag in the content-element to jump to (optional)
	 *
	 */
	public void addDocumentToWatchlistWithDocId(final String docId, final String title, final String alternateText,
			final String alias, final String anchor) {
		controller.addLink(itemFactory.createItemFrom(alias, docId, title, anchor, alternateText));
		items = getDocumentWatchlist();
	}

	/**
	 * <p>
	 * Adds an item to the document watchlist.
	 * </p>
	 *
	 * @param docId
	 *            The document ID of the new item to create
	 * @param title
	 *            The title of the new item to create
	 * @param alternateText
	 *            The alternateText of the new item to create
	 * @param alias
	 *            The alias for the new item (optional)
	 * @param anchor
	 *            The anchor-tag in the content-element to jump to (optional)
	 * @param additionalInfo
	 *            Additional informations for the link-item
	 *
	 */
	public void addDocumentToWatchlistWithDocIdAction(final String docId, final String title,
			final String alternateText, final String alias, final String anchor, final String additionalInfo) {
		// Despite its name, this overload returns no outcome, so no redirect follows.
		controller.addLink(itemFactory.createItemFrom(alias, docId, title, anchor, alternateText, additionalInfo));
		items = getDocumentWatchlist();
	}

	/**
	 * <p>
	 * Adds an item to the document watchlist.
	 * </p>
	 * This action method should be used when there the current URL of the page has a parameter with the value of the
	 * "docId"-variable, so that the page refreshes to the older URL when adding the item.
	 *
	 * @param document
	 *            The BOF format of a document
	 *
	 * @return The link to the same page that contains the new element.
	 */
	public String addDocumentToWatchlistWithDocId(final Map<String, List<Object>> document) {
		addDocumentToWatchlist(document);
		// The docId comes from the current request, not from the document, so the redirect keeps
		// the page's original URL.
		String docId = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
				.get("docId");
		return FacesContext.getCurrentInstance().getViewRoot().getViewId() + "?faces-redirect=true&docId=" + docId;
	}

	/**
	 * <p>
	 * Removes an item from the document watchlist. Use it as a reaction to onclick-Event of a button relatively to the
	 * item that should be removed.
	 * </p>
	 *
	 * @param item
	 *            The watchlist item that should be removed
	 */
	public void removeFromWatchlist(final ILinkItem item) {
		controller.removeLink(item);
		items = getDocumentWatchlist();
	}

	/**
	 * This action method should be used when there is a document the page redirects to when clicking on the respective
	 * watchlist entry in the watchlist.
	 *
	 * @param item
	 *            The item that is selected for removal.
	 *
	 * @return The link to the same page without the removed element
	 */
	public String removeFromWatchlistWithDocId(final ILinkItem item) {
		removeFromWatchlist(item);
		String docId = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
				.get("docId");
		String alias = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
				.get("alias");
		String anchor = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
				.get("anchor");
		// A non-empty anchor is sent both as a parameter and as a fragment; anchor "sec2" gives
		// "&anchor=sec2#sec2".
		String anchorPart = "";
		if (!StringUtil.isNullOrEmpty(anchor)) {
			anchorPart = "&anchor=" + anchor + "#" + anchor;
		}
		String link = FacesContext.getCurrentInstance().getViewRoot().getViewId() + "?faces-redirect=true&docId="
				+ docId + "&alias=" + alias + anchorPart;

		// With a provider, "&" is always appended, and extendedSearch only when the provider
		// returns parameters: "q=x" gives "&q=x&extendedSearch=true", while an empty string gives
		// a lone "&".
		if (paramsProvider != null) {
			String result = "&";
			String addParams = paramsProvider.getParamsAsString(false);
			if (!StringUtil.isNullOrEmpty(addParams)) {
				result += addParams + "&extendedSearch=true";
			}
			return link + result;
		} else {
			return link;
		}
	}

	/**
	 * <p>
	 * Get the document watchlist from the controller. Use this method to avoid the use of a getter (and only use a
	 * setter) in the client.
	 * </p>
	 *
	 * @return The document watchlist, given through the controller
	 */
	public List<ILinkItem> getDocumentWatchlist() {
		return controller.getLinks();
	}

	/**
	 * @return the maxDisplayedEntries from the controller
	 */
	@Override
	public int getMaxDisplayedEntries() {
		// Always read from the controller, so values set through the base-class setters do not
		// change what this returns.
		return getController().getMaxDisplayedEntries();
	}

	/**
	 * @return the maxEntries from the controller
	 */
	@Override
	public int getMaxEntries() {
		return getController().getMaxEntries();
	}

	/**
	 * Checks if the current item reference that was changed is allowed to add.
	 */
	public void checkItemToAdd() {
		controller.checkItemToAdd();
	}

	/**
	 * An empty list also triggers a reload, so an empty watchlist is asked for again on every
	 * call.
	 */
	@Override
	public List<ILinkItem> getItems() {
		// ensures the elementList is filled
		if (items == null || items.isEmpty()) {
			fillContentList();
		}

		return items;
	}

	/**
	 * The count is taken after reloading from the controller. An expanded list (displayed above
	 * the maximum) shows all items; otherwise it is reset to the maximum. For example, with max 5,
	 * displayed 20 and 12 items, 12 are displayed.
	 */
	@Override
	public void refresh() {
		fillContentList();
		int totalItems = 0;
		if (items != null) {
			totalItems = items.size();
		}
		setCount(totalItems);
		setDisplayedEntries(getDisplayedEntries() > getMaxDisplayedEntries() ? totalItems : getMaxDisplayedEntries());
	}

	/**
	 * The content list holds only the titles, in the same order as the items.
	 */
	@Override
	public void fillContentList() {
		List<String> results = new LinkedList<String>();

		items = getDocumentWatchlist();
		if (items != null) {
			for (ILinkItem item : items) {
				results.add(item.getTitle());
			}
		}
		setContentList(results);
	}

	/**
	 * reads the static parameters from configuration and fills them into the list.
	 */
	private void readStaticParameters() {
		// Keys are listed under "<prefix>.static_parameter_key", and each key's value is read from
		// "<prefix>.<key>"; for prefix "p", key "lang" is read from "p.lang". Blank values are
		// skipped.
		String[] staticParamKeys = getController().getConfiguration().getStringArray(
				getPropertyPrefix() + STATIC_PARAMETER_NAME_KEY);
		// The map is always created, so it is empty rather than null when no keys are configured.
		staticParams = new HashMap<String, String>();
		if (staticParamKeys != null && 0 < staticParamKeys.length) {
			for (String currentKey : staticParamKeys) {
				String currentValue = getController().getConfiguration().getString(getPropertyPrefix() + "." + currentKey);
				if (!StringUtils.isBlank(currentValue)) {
					staticParams.put(currentKey, currentValue);
				}
			}
		}
	}

	public String getPropertyPrefix() {
		// An unset or empty prefix falls back to the class name, so setting null restores the
		// default.
		if (StringUtil.isNullOrEmpty(propertyPrefix, true)) {
			propertyPrefix = PROPERTYPREFIX;
		}
		return propertyPrefix;
	}

	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}
}
