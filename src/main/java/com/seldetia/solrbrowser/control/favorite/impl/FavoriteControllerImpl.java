/*
 * Keeps the user's favorite items in a list cached by the superclass, loading it from the reader
 * once and saving changes through the writer. Each public entry point calls init(), which fills
 * the cache only while the init flag is false. A successful add, reset() or refresh() clears the
 * flag so the next call reloads from the reader. Lookups by alias that miss the cache fall back to
 * the reader. getCurrentFavorite builds a new item from the current metadata and request
 * parameters, and createFavItem runs every configured enhancer over it.
 */
package com.seldetia.solrbrowser.control.favorite.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.favorite.enhancer.IFavItemEnhancer;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.dataaccess.TreeDefaults;
import com.seldetia.solrbrowser.dataaccess.edit.LockException;
import com.seldetia.solrbrowser.model.favorite.IFavoriteItem;
import com.seldetia.solrbrowser.model.favorite.IFavoriteRead;
import com.seldetia.solrbrowser.model.favorite.IFavoriteWrite;
import com.seldetia.solrbrowser.model.favorite.impl.FavoriteItemImpl;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

public class FavoriteControllerImpl extends AFavoriteController {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FavoriteControllerImpl.class);

    private IFavoriteWrite          favoriteWriter;
    private IFavoriteRead           favoriteReader;
    private IMetaController         metaController;

    /**
     * Used as the prefix for configuration lookups whenever no non-blank prefix has been injected.
     */
    private static final String     PROPERTY_PREFIX                = FavoriteItemImpl.class.getName();
    private static final String     PROPERTY_MOUNT                 = ".mount";

    private static final String     PROPERTY_MOUNT_ALIASCHAIN      = "com.seldetia.solrbrowser.dataaccess.multisrctree.%MOUNTPOINT%.ALIASCHAIN_TO_INSERT";

    private static final String     PROPERTY_MOUNT_ROOTALIAS       = "com.seldetia.solrbrowser.dataaccess.multisrctree.%MOUNTPOINT%.ROOTALIAS";
    private static final String     PROPERTY_SUCCESS_URL           = ".success.url";

    private String                  propertyPrefix;

    public IMetaController getMetaController() {
        return metaController;
    }

    public void setMetaController(final IMetaController metaController) {
        this.metaController = metaController;
    }

    @Override
    public String getPropertyPrefix() {
        // A blank injected prefix is replaced here, so every later lookup in this class reads the
        // class-name prefix.
        if (StringUtil.isNullOrEmpty(propertyPrefix, true)) {
            propertyPrefix = PROPERTY_PREFIX;
        }
        return propertyPrefix;
    }

    @Override
    public void setPropertyPrefix(final String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    /**
     * Cached result of getDefaultParentAliasChain; null until first computed.
     */
    private String defaultParentAliasChain = null;

    public FavoriteControllerImpl() {
        // Starts with an empty list so superclass lookups work before init() has loaded anything.
        setItems(new ArrayList<IFavoriteItem>());
    }

    public IFavoriteWrite getFavoriteWriter() {
        return favoriteWriter;
    }

    public void setFavoriteWriter(final IFavoriteWrite favoriteWriter) {
        this.favoriteWriter = favoriteWriter;
    }

    public IFavoriteRead getFavoriteReader() {
        return favoriteReader;
    }

    public void setFavoriteReader(final IFavoriteRead favoriteReader) {
        this.favoriteReader = favoriteReader;
    }

    @Override
    public boolean addItem(final IFavoriteItem item) {
        init();
        // The membership check keeps a duplicate from being written a second time.
        if (item != null && !super.getIsContainsItem(item)) {
            try {
                if (favoriteWriter.write(item)) {
                    LOGGER.info("favorite added");
                    // The new item is not put into the cached list here; clearing the flag makes
                    // the next init() reload the list, which then includes it.
                    init = false;
                    return true;
                }
            } catch (final LockException lock) {
                LOGGER.error("locked!", lock);
                return false;
            }
        }
        LOGGER.info("favorite not added");
        return false;
    }

    /**
     * Swaps the cached entry for the same alias with the given item; it returns false and changes
     * nothing when the alias is unknown in both the cache and the reader.
     */
    private boolean overwriteItem(final IFavoriteItem item) {
        if (item != null && getIsContainsAlias(item.getFirstValue("alias"))) {
            final List<IFavoriteItem> items = getItems();
            final IFavoriteItem oldItem = getItem(item.getFirstValue("alias"));
            items.remove(oldItem);
            items.add(item);
            return true;
        }
        return false;
    }

    @Override
    public boolean editItem() {
        init();
        final String action = getParam("edit_action");
        // An action starting with "create" builds a fresh item from the current page; any other
        // value, or none, edits the stored item named by the alias parameter.
        if (!StringUtil.isNullOrEmpty(action) && action.startsWith("create")) {
            final IFavoriteItem item = getCurrentFavorite();
            if (item != null) {
                return addItem(item);
            }
        } else {
            final IFavoriteItem item = getItem(getParam("alias"));
            if (item != null) {
                // getTitle() prefers the request's title parameter, so an edit form can rename the
                // item.
                item.getData().put("title", new String[] { getTitle() });
                final String[] parentAliasChain = getParamArray("parentAliasChain");
                // A missing or empty parentAliasChain parameter keeps the stored chain.
                if (parentAliasChain != null && parentAliasChain.length > 0) {
                    item.getData().put("parentAliasChain", parentAliasChain);
                }
                // The cache is updated before the write, so it holds the edited item even if the
                // write then fails.
                overwriteItem(item);
                try {
                    return favoriteWriter.write(item);
                } catch (final LockException e) {
                    LOGGER.error("while update favorite occurred an exception!", e);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean removeItem(final IFavoriteItem item) {
        init();
        if (item != null && super.getIsContainsItem(item)) {
            try {
                if (favoriteWriter.remove(item)) {
                    // The cached entry is dropped only after the writer reports a successful
                    // removal.
                    return super.removeItem(item);
                }
            } catch (final LockException lock) {
                LOGGER.error("locked!", lock);
                return false;
            }
        }
        return false;
    }

    @Override
    public IFavoriteItem getCurrentFavorite() {

        final Map<String, List<String>> metas = getMetaController().getAllCurrentMetas();
        if (metas != null) {
            String[] aliasChain = null;
            final List<String> aliasChains = metas.get("aliasChain");
            // With several chains, the first one ending in the alias parameter wins; otherwise the
            // first chain is used.
            if (aliasChains.size() > 1) {
                final String aliasParameter = getParam("alias");
                for (final String chain : aliasChains) {
                    if (chain.endsWith(aliasParameter)) {
                        aliasChain = chain.split("/");
                        break;
                    }
                }
            }
            if (aliasChain == null) {
                aliasChain = aliasChains.get(0).split("/");
            }
            // The last segment of the chain becomes the favorite's source, e.g. "root/a/b" gives
            // "b".
            final String alias = aliasChain[aliasChain.length - 1];
            final Map<String, String[]> data = new HashMap<String, String[]>();
            data.put("src", new String[] { alias });
            final String title = getTitle();
            data.put("title", new String[] { title });
            // A missing or empty anchor list is stored as an empty array rather than being left
            // out.
            if (metas.containsKey("anchor") && !metas.get("anchor").isEmpty()) {
                data.put("anchor", metas.get("anchor").toArray(new String[metas.get("anchor").size()]));
            } else {
                data.put("anchor", new String[0]);
            }
            String[] parentAliasChain = getParamArray("parentAliasChain");
            // The configured default chain is used only when the request has no parentAliasChain
            // parameter at all, and it may be "n/a".
            if (parentAliasChain == null && !StringUtil.isNullOrEmpty(getDefaultParentAliasChain(), true)) {
                parentAliasChain = new String[] { getDefaultParentAliasChain() };
            }
            data.put("parentAliasChain", parentAliasChain);
            data.put("aliasChain", parentAliasChain);

            return createFavItem(data);
        }

        return null;
    }

    protected IFavoriteItem createFavItem(final Map<String, String[]> data) {
        // Every created item is typed as an edit favorite before the enhancers run, in list order,
        // each changing the same item.
        data.put("type", new String[] { TreeDefaults.EDIT_FAVORITE_TYPE });
        final IFavoriteItem item = new FavoriteItemImpl(data);
        for (final IFavItemEnhancer enhancer : enhancers) {
            enhancer.enhance(item);
        }
        return item;
    }

    @Override
    public boolean getIsContainsAlias(final String alias) {
        init();
        boolean result = super.getIsContainsAlias(alias);
        if (!result) {
            result = getFavoriteReader().contains(alias);
        }
        return result;
    }

    @Override
    public IFavoriteItem getItem(final String alias) {
        init();
        IFavoriteItem result = super.getItem(alias);
        if (result == null) {
            result = getFavoriteReader().readOne(alias);
        }
        return result;
    }

    @Override
    public String getDefaultParentAliasChain() {
        // Computed once and then cached; it is only recomputed while the cached value is blank.
        if (StringUtil.isNullOrEmpty(defaultParentAliasChain, true)) {
            final String mountPoint = getConfiguration().getStringEntry(getPropertyPrefix(),
                                                                        PropertieEntry.FAVORITES_MOUNT);
            final String mountChain = getConfiguration().getStringEntry(getPropertyPrefix(),
                                                                        PropertieEntry.FAVORITES_ALIASCHAINTOINSERT,
                                                                        mountPoint);
            final String mountAlias = getConfiguration().getStringEntry(getPropertyPrefix(),
                                                                        PropertieEntry.FAVORITES_ROOTALIAS,
                                                                        mountPoint);
            // Both lookups use the mount point as an extra argument; with either not set the chain
            // becomes "n/a".
            if (StringUtil.isNullOrEmpty(mountChain, true) || StringUtil.isNullOrEmpty(mountAlias)) {
                defaultParentAliasChain = "n/a";
            } else {
                // The last segment of the chain is replaced by the root alias, e.g. "a/b/c" with
                // "root" gives "a/b/root"; with no "/" in the chain, substring(0, 0) leaves just
                // the root alias.
                defaultParentAliasChain = mountChain.substring(0, mountChain.lastIndexOf("/") + 1) + mountAlias;
            }
        }
        return defaultParentAliasChain;
    }

    /**
     * False means the cached list must be (re)loaded on the next access.
     */
    protected boolean init = false;

    public void init() {
        if (!init) {
            // The flag is set before reading, so a failing read is not retried on every call and
            // leaves an empty list until the next reset.
            init = true;
            List<IFavoriteItem> items = new ArrayList<IFavoriteItem>();
            try {
                items = getFavoriteReader().read();
            } catch (final Exception e) {
                LOGGER.error("reading failure", e);
            }
            setItems(items);
        }
    }

    @Override
    public List<IFavoriteItem> getItems() {
        init();
        return super.getItems();
    }

    @Override
    public String getTitle() {
        // Title order: request parameter, then the stored item's title, then the metadata field
        // named in configuration, then the "title" metadata value.
        String title = getParam("title");
        if (StringUtil.isNullOrEmpty(title, true)) {
            final String alias = getParam("alias");
            if (!StringUtil.isNullOrEmpty(alias)) {
                final IFavoriteItem item = getItem(alias);
                if (item != null) {
                    title = item.getFirstValue("title");
                }
            }
        }
        if (StringUtil.isNullOrEmpty(title, true)) {
            final String titleField = getConfiguration().getStringEntry(getPropertyPrefix(),
                                                                        PropertieEntry.FAVORITES_TITLE_BASE_FIELD);
            title = getMetaController().getFirstCurrentMetaValue(titleField);
            if (StringUtil.isNullOrEmpty(title)) {
                title = getMetaController().getFirstCurrentMetaValue("title");
            }
        }
        return title;
    }

    @Override
    public String getSuccessUrl() {
        final String hEvent = getParam("event");
        final String currentNodeAlias = getParam("alias");
        final IFavoriteItem item = getItem(currentNodeAlias);
        final String parentAliasChain = item.getFirstValue("parentAliasChain");
        // The last segment and the segment count of the parent chain build the filter, e.g.
        // "top/mid/leaf" gives "&fq=level3:leaf&alias=leaf".
        final String alias = parentAliasChain.substring(parentAliasChain.lastIndexOf("/") + 1);
        final int level = parentAliasChain.split("/").length;
        final String params = "&fq=level" + level + ":" + alias + "&alias=" + alias;
        // Only the event "navigation" goes to the configured default page; every other event, or
        // none, goes to the hit list with a search event.
        if (!StringUtil.isNullOrEmpty(hEvent) && "navigation".contentEquals(hEvent)) {
            return getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.RESOURCE_DEFAULT_PAGE)
                   + "event=navigation" + params;
        }
        return "hitlist.jsf?event=search*" + params;
    }

    /**
     * Enhancers applied to each item built by createFavItem.
     */
    private List<IFavItemEnhancer> enhancers = new ArrayList<IFavItemEnhancer>();

    public List<IFavItemEnhancer> getEnhancers() {
        return enhancers;
    }

    public void setEnhancers(final List<IFavItemEnhancer> enhancers) {
        this.enhancers = enhancers;
    }

    @PostConstruct
    public void reset() {
        // Called after construction and by refresh(); it only clears the flag, and the actual
        // reload waits for the next access.
        init = false;
    }

    @Override
    public void refresh() {
        reset();
    }
}
