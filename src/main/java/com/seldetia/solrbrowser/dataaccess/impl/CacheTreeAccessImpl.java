package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.dataaccess.ISolrAccess;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.ReflectionUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;

/**
 * Caching tree access implementation to cache definitely everything between requests
 * 
 */
public class CacheTreeAccessImpl implements ITree, IConfigurable, ISolrAccess {
	/**
	 * Each cache map is looked up through retrieveCache with this instance and one of the IDs
	 * below, so every ID must stay distinct.
	 */
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(CacheTreeAccessImpl.class);
	/**the class name ; used for caching purposes*/
	private final static String TREEACCESS_ATTR_KEY = CacheTreeAccessImpl.class.getName();
	/**the actual tree access class*/
	private ITree actualTreeAccess = null;
	/**cached root node*/
	private ITreeNodeData rootNode = null;
	/**the instance obtained to provide constructor injected solr server*/
	private ISolrServerProvider solrProvider = null;
	/** the property prefix*/
	private String propertyPrefix = null;
	/**cache id for nodes; both by alias and by any passed alias for getNode*/
	private final String nodeCacheID = "nodeCache";
	/**cache id for child nodes */
	private final String childCacheID = "childCache";
	/**cache id for parent aliasses */
	private final String parentAliasCacheID = "parentAliasCache";
	/**cache id for direct child aliasses */
	private final String childAliasCacheID = "childAlias";
	/**cache id for first node with document*/
	private final String firstNodeWithDocCacheID = "firstNodeWithDocCache";
	/**cache if for all subdocuments*/
	private final String allSubDocumentsCacheID = "allSubDocumentsCache";
	/**cache id for parent children map*/
	private final String parentCacheID = "parentCache";
	/**according to flag "isRequestScoped", this will be true or false*/
	private boolean isRequestScoped;
	
	/**aliasses that are not cached at all*/
	private List<String> notCachedAliases = null;
	/**the user filter query for access rights: entrance info must be cached if user access rights change*/
	private String currentUserFilterQuery = "";
	/**the ITreeNodeData null item: marks a cached null result*/
	private static ITreeNodeData NULL_ITEM = new TreeNodeData(null, null, null, null, null, null, null, null, null, false, false, null, 0);
	/**the ITreeNodeData list null item: marks a cached null or empty result*/
	private static List<ITreeNodeData> NULL_ITEM_LIST = Collections.unmodifiableList(new ArrayList<ITreeNodeData>(0));
	/**the String list null item: marks a cached null result*/
	private static List<String> NULL_STRING_LIST = Collections.unmodifiableList(new ArrayList<String>(0));
	
	/**
	 * initialize this object
	 */
	@Override
	public void init(IModelFacadeRead modelFacadeRead) {
		// Any alias chain that contains one of these strings is passed through from the wrapped
		// access and never stored.
		this.notCachedAliases = modelFacadeRead.getConfiguration().getListEntry("cacheTree.", PropertieEntry.CACHE_TREE_NOT_CACHED_ALIASES);
		this.isRequestScoped = modelFacadeRead.getConfiguration().getBooleanEntry(null, PropertieEntry.CACHE_TREE_IS_REQUEST_SCOPED);
				
		// The facade must be set before the wrapped access is built, because checkCache and the
		// other lookups read it.
		this.modelFacadeRead = modelFacadeRead;
		// The wrapped access is only built when none was injected; an access passed through the
		// private constructor is kept and init is not called on it again.
		if (actualTreeAccess == null) {
			String className = modelFacadeRead.getConfiguration().getStringEntry(this.getPropertyPrefix(), PropertieEntry.CACHE_TREEACCESS_ACTUAL_CLASSNAME);
			// The class name comes from the configuration under the property prefix. If it cannot
			// be loaded, the code falls back to TreeAccessImpl.
			ITree actualTreeAccess = ReflectionUtil.getClassInstance(className, ITree.class);
			if (actualTreeAccess == null) {
				LOGGER.error("did not get configured tree access of type " + className + "; switching to default " + TreeAccessImpl.class.getName());
				actualTreeAccess = new TreeAccessImpl();
			}
			actualTreeAccess.init(modelFacadeRead);
			if (actualTreeAccess instanceof ISolrAccess) {
				ISolrAccess solrTreeAccess = (ISolrAccess) actualTreeAccess;
				// Only the provider set before init reaches the wrapped access. A later
				// setSolrServerProvider call updates only this wrapper.
				solrTreeAccess.setSolrServerProvider(this.solrProvider);
			}
			setActualTreeAccess(actualTreeAccess);
		}
	}
	
	/**
	 * set the property prefix
	 * 
	 * @param propertyPrefix the property prefix
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}	
	
	/**
	 * get the property prefix
	 * 
	 * @return the property prefix
	 */
	@Override
	public String getPropertyPrefix() {
		return propertyPrefix;
	}
	
	/**
	 * default constructor
	 */
	public CacheTreeAccessImpl() {
		super();
	}
	
	/**
	 * constructor
	 * 
	 * @param actualTreeAccess the actual implementation
 	 * @param modelFacadeRead the model facade
	 */
	private CacheTreeAccessImpl(ITree actualTreeAccess, IModelFacadeRead modelFacadeRead) {
		this.actualTreeAccess = actualTreeAccess;
		this.modelFacadeRead = modelFacadeRead;
		init(modelFacadeRead);
	}

	/**
	 * set modelFacadeRead
	 * 
	 * @param modelFacadeRead the modelFacadeRead
	 */
	public void setModelFacadeRead(IModelFacadeRead modelFacadeRead) {
		this.modelFacadeRead = modelFacadeRead;
		init(modelFacadeRead);
	}

	/**
	 * set actualTreeAccess
	 * 
	 * @param actualTreeAccess actualTreeAccess
	 */
	public void setActualTreeAccess(ITree actualTreeAccess) {
		this.actualTreeAccess = actualTreeAccess;
	}

	/** 
	 * the model facade
	*/
	private IModelFacadeRead modelFacadeRead = null;

	/**
	 * get actualTreeAccess
	 * 
	 * @return actualTreeAccess
	 */
	private ITree getActualTreeAccess() {
		return actualTreeAccess;
	}

	/**
	 * set the 'SolrServerProvider'
	 * 
	 * @param serverProvider the 'SolrServerProvider' to set
	 */
	@Override
	public void setSolrServerProvider(ISolrServerProvider serverProvider) {
		this.solrProvider = serverProvider;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getChildrenOf(String alias, int level) {
		// The cache is fetched before checkCache runs. If checkCache clears the caches in place,
		// this map reference still sees the cleared state.
		Map<String, List<ITreeNodeData>> childCache = retrieveCache(childCacheID);
		checkCache();
		if (alias == null) {
			return null;
		}
		
		if (!childCache.containsKey(alias)) {
			List<ITreeNodeData> children = getActualTreeAccess().getChildrenOf(alias, level);
			if (children != null) {
				for (ITreeNodeData child : children) {
					// If any child's alias chain holds a not-cached alias, the whole list is
					// returned as loaded and nothing is cached for this parent.
					if (containsForbiddenAlias(child.getAliasChain())) {
						return children;
					}				
				}
			}
			if (children == null) {
				childCache.put(alias, NULL_ITEM_LIST);
			} else {
				// The list is wrapped as unmodifiable before it is stored, so callers cannot
				// change the cached entry.
				children = Collections.unmodifiableList(children);
				childCache.put(alias,  children);
			}
			
			if (children != null) {
				for (ITreeNodeData item : children) {
					if (item != null) {
						// Each child is also added to the node cache, so a later getNode for that
						// alias is answered without a call to the wrapped access.
						Map<String, ITreeNodeData> nodeCache = retrieveCache(nodeCacheID);
						nodeCache.put(item.getAlias(), item);
					}
				}
			}
		} 
		
		List<ITreeNodeData> values = childCache.get(alias);
		// The marker is compared by identity; a real empty list is returned as it is.
		if (values == NULL_ITEM_LIST) {
		    return null;
		}
		return childCache.get(alias);
	}
	
	/**
	 * check if is request scoped or not, and return then the according cache
	 * 
	 * @param functionKey id for requested scope
	 * @return the according cache 
	 */
	@SuppressWarnings("unchecked")
	private <K, V> Map<K, V> retrieveCache(String functionKey) {
		// With request scope the cache lives only for the current request. Otherwise the shared
		// cache keyed on this instance is used and kept across requests.
		if (isRequestScoped)
			return (Map<K, V>) SHICacheManager.getRequestCache(this, functionKey);
		else
			return (Map<K, V>) SHICacheManager.getCache(this, functionKey, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ITreeNodeData getNode(String alias) {
		checkCache(); 
		if (alias == null) {
			// A null alias is cached under the key "null", and that same string is also what the
			// wrapped access is asked for.
			alias = "null";
		}
		Map<String, ITreeNodeData> nodeCache = retrieveCache(nodeCacheID);
		if (!nodeCache.containsKey(alias)) {
			ITreeNodeData item = getActualTreeAccess().getNode(alias);
			// Nodes under a not-cached alias are returned without being stored, so every call for
			// them goes to the wrapped access again.
			if (item != null && containsForbiddenAlias(item.getAliasChain())) {
				return item;
			}
			if (item == null) {
				nodeCache.put(alias, NULL_ITEM);
				return null;
			}
			nodeCache.put(alias, item);
			return item;
		} 
		
		ITreeNodeData value = nodeCache.get(alias);
		if (value == NULL_ITEM) {
		    return null;
		}
		return nodeCache.get(alias);
	}
	
	/**
	 * check if aliasChain contains a not cached alias
	 * 
	 * @param aliasChain the alias chain to check
	 * @return true if alias chain contains alias that is configured to be ignored
	 */
	private boolean containsForbiddenAlias(String aliasChain) {
		for (String configuredAliasObj : notCachedAliases) {
			// This is a plain substring test. For example, a configured "ab" matches the chain
			// "x/abc/y". A null chain fails here with a NullPointerException.
			if (aliasChain.contains(configuredAliasObj)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ITreeNodeData getFirstNodeWithDoc(String docId) {
		if (docId == null) {
			return null;
		}
		Map<String, ITreeNodeData> firstNodeWithDocCache = retrieveCache(firstNodeWithDocCacheID);
		checkCache();
		if (!firstNodeWithDocCache.containsKey(docId)) {
			ITreeNodeData item = getActualTreeAccess().getFirstNodeWithDoc(docId);
			if (item != null && containsForbiddenAlias(item.getAliasChain())) {
				return item;
			}
			if (item == null) {
				firstNodeWithDocCache.put(docId, NULL_ITEM);
			} else {
				firstNodeWithDocCache.put(docId, item);
			}
		} 
		ITreeNodeData value = firstNodeWithDocCache.get(docId);
		if (value == NULL_ITEM) {
		    return null;
		}
		return value;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ITreeNodeData getRootNode() {
	    checkCache();
	    Map<String, ITreeNodeData> nodeCache = retrieveCache(nodeCacheID); 
		// The root node is kept in a field rather than in a map. It is reset only by clearCache,
		// so it survives a cache manipulation unless its own alias matches the delete pattern.
		if (rootNode == null) {
			rootNode = getActualTreeAccess().getRootNode();
			if (rootNode != null) {
				nodeCache.put(rootNode.getAlias(), rootNode);
			}
		}
		return rootNode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getAllSubDocuments(String parentAlias) {
	    checkCache();
	    Map<String, List<ITreeNodeData>> allSubDocumentsCache = retrieveCache(allSubDocumentsCacheID);
	    // A null parentAlias is used as a map key just like any other value.
	    if (!allSubDocumentsCache.containsKey(parentAlias)) {
	        List<ITreeNodeData> items = getActualTreeAccess().getAllSubDocuments(parentAlias);
            if (items != null) {
                for (ITreeNodeData item : items) {
                    if (containsForbiddenAlias(item.getAliasChain())) {
                        return items;
                    }                   
                }
            }
            // Empty and null results are both stored as the marker, so both come back as null.
            if (items != null && !items.isEmpty()) {
                items = Collections.unmodifiableList(items);
                allSubDocumentsCache.put(parentAlias, items);
            } else{
                allSubDocumentsCache.put(parentAlias, NULL_ITEM_LIST);
            }
	    } 
	    List<ITreeNodeData> values = allSubDocumentsCache.get(parentAlias);
        if (values == NULL_ITEM_LIST) {
            return null;
        }
        return values;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getAllSubDocuments(String parentAlias, String currentSrc) {
	    // currentSrc is ignored, so results are cached by parentAlias alone.
	    return getAllSubDocuments(parentAlias);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ITreeNodeData getSingleDocument(String alias) {
		return getActualTreeAccess().getSingleDocument(alias);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getParentAliasses(String alias) {
		checkCache();
		Map<String, List<String>> parentAliasCache = retrieveCache(parentAliasCacheID);
		if (!parentAliasCache.containsKey(alias)) {
			List<String> parents = getActualTreeAccess().getParentAliasses(alias);
			if (parents == null) {
				parentAliasCache.put(alias,  NULL_STRING_LIST);
			} else {
				parents = Collections.unmodifiableList(parents);
				parentAliasCache.put(alias, parents);
			}
			if (parents != null) {
				// Each parent is given the entries after it in the returned list as its own
				// parents. For [a, b, c], a is given [b, c], b is given [c], and c is given the
				// empty marker. This stops at the first parent that is already cached.
				for (int i = 0; i < parents.size(); i++) {
					if (parentAliasCache.containsKey(parents.get(i))) {
						break;
					}
					if (i == parents.size() - 1) {
						parentAliasCache.put(parents.get(i), NULL_STRING_LIST);
					} else {
						// subList is a view of the cached unmodifiable list, so the shared entries
						// cannot be changed through it.
						parentAliasCache.put(parents.get(i), Collections.unmodifiableList(parents.subList(i + 1, parents.size())));						
					}
				}
			}
		} 
		List<String> value = parentAliasCache.get(alias);
		if (value == NULL_STRING_LIST) {
		    return null;
		}
		return parentAliasCache.get(alias);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getDirectChildAliasses(String alias) {
		checkCache();
		Map<String, List<String>> childAliasCache = retrieveCache(childAliasCacheID);
		if (!childAliasCache.containsKey(alias)) {
			List<String> children = getActualTreeAccess().getDirectChildAliasses(alias);
			if (children != null) {
				for (String child : children) {
					if (containsForbiddenAlias(child)) {
						return children;
					}
				}
			}
			if (children == null) {
				childAliasCache.put(alias, NULL_STRING_LIST);
			} else {
				childAliasCache.put(alias, Collections.unmodifiableList(children));
			}
		} 
		List<String> values = childAliasCache.get(alias);
        if (values == NULL_STRING_LIST) {
            return null;
        }
		return childAliasCache.get(alias);
	}
	
	/**
	 * get an instance of this class; either a new one or the one stored in model facade 
	 * 
	 * @param modelFacadeRead the model Facade
	 * @param actualTreeAccess the actual tree access
	 * @return the instance; type ITree
	 */
	public static ITree getInstanceStatic(IModelFacadeWrite modelFacadeRead, ITree actualTreeAccess) {
		// One instance is stored per facade under the class name. The given actualTreeAccess is
		// only used the first time.
		CacheTreeAccessImpl cacheTreeAccessImpl = (CacheTreeAccessImpl) modelFacadeRead.getAttribute(TREEACCESS_ATTR_KEY);
		if (cacheTreeAccessImpl == null) {
			cacheTreeAccessImpl = new CacheTreeAccessImpl(actualTreeAccess, modelFacadeRead);
			modelFacadeRead.setAttribute(TREEACCESS_ATTR_KEY, cacheTreeAccessImpl);
		}
		return cacheTreeAccessImpl;
	}
	
	/**
	 * clear the cache
	 */
	private void clearCache() {
		retrieveCache(childAliasCacheID).clear();
		retrieveCache(childCacheID).clear();
		retrieveCache(nodeCacheID).clear();
		retrieveCache(parentAliasCacheID).clear();
		retrieveCache(allSubDocumentsCacheID).clear();
		retrieveCache(parentCacheID).clear();
		retrieveCache(firstNodeWithDocCacheID).clear();
		rootNode = null;
		// Resetting to null makes the next checkCache see a change once a filter query is
		// available.
		currentUserFilterQuery = null;
	}
	
	/**
	 * clear cache if user filter query has changed: not only are aliasses cached but also children list as well as entry node
	 */
	private void checkCache() {
		boolean cleared = false;
		String userFilterQuery = null;
		try {
			userFilterQuery = modelFacadeRead.getUserFilterQuery();
			// The comparison ignores case. A null filter query throws here and is handled by the
			// NullPointerException branch.
			if (!userFilterQuery.equalsIgnoreCase(currentUserFilterQuery)) {
				LOGGER.info("trying to manipulate cache since userFilterQuery has changed");
				// A cache manipulation is tried first; the full clear only happens when that fails
				// or is not configured.
				if (!manipulateCacheAfterUserQueryChange()) {
					LOGGER.info("clearing cache since userFilterQuery has changed");
					clearCache();
					cleared = true;
				}
			}
		} catch (NullPointerException e) {
			//will occur if not authenticated so far
			if (currentUserFilterQuery != null) {
				clearCache();
				cleared = true;
				LOGGER.error("could not check userFilterQuery", e);
			}
		} finally {
			//important to set it here: if cache is cleared because of exception, the instance must know this now!
			currentUserFilterQuery = userFilterQuery;
			if (cleared) {
				LOGGER.info("cache cleared: " + cleared);
			} else {
				LOGGER.debug("cache cleared: " + cleared);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getParents(String childAlias) {
		if (StringUtil.isNullOrEmpty(childAlias, true)) {
			return null;
		}
		checkCache();
		Map<String, List<ITreeNodeData>> parentCache = retrieveCache(parentCacheID);
		if (!parentCache.containsKey(childAlias)) {
			List<ITreeNodeData> items = getActualTreeAccess().getParents(childAlias);
			// Empty and null parent lists are both stored as the marker and returned as null.
			// Non-empty lists are stored as they are, without an unmodifiable wrapper.
			if (items != null && !items.isEmpty()) {
				parentCache.put(childAlias, items);
			} else{
				parentCache.put(childAlias, NULL_ITEM_LIST);
			}
		} 
	    List<ITreeNodeData> value = parentCache.get(childAlias);
	    if (value == NULL_ITEM_LIST) {
	        return null;
	    }
		return value;
	}
	
	/**
	 * save the cached data permanently
	 */
	public void save() {
		String treeCacheFile = modelFacadeRead.getConfiguration().getString("com.seldetia.solrbrowser.tree.CACHE_FILE");
		if (StringUtil.isNullOrEmpty(treeCacheFile)) {
			LOGGER.error("no treeCacheFile given");
			return;
		}
		OutputStream fos = null;
		ObjectOutputStream objectStream = null;
		// The old file is removed first, so a failed write leaves no cache file rather than a
		// stale one.
		FileUtil.delFile(treeCacheFile);
		try {
			fos = new FileOutputStream(treeCacheFile);
			objectStream = new ObjectOutputStream(fos);
			// The write order (seven maps, then the root node, then the filter query) is the order
			// any reader must follow.
			objectStream.writeObject(retrieveCache(childAliasCacheID));
			objectStream.writeObject(retrieveCache(childCacheID));
			objectStream.writeObject(retrieveCache(nodeCacheID));
			objectStream.writeObject(retrieveCache(parentAliasCacheID));
			objectStream.writeObject(retrieveCache(allSubDocumentsCacheID));
			objectStream.writeObject(retrieveCache(parentCacheID));
			objectStream.writeObject(retrieveCache(firstNodeWithDocCacheID));

			objectStream.writeObject(rootNode);
			objectStream.writeObject(currentUserFilterQuery);
		} catch (IOException ex) {
			LOGGER.error("error saving tree cache to " + treeCacheFile, ex);
		} finally {
			if (objectStream != null) {
				try {
					objectStream.close();
				} catch (Exception e) {
					LOGGER.error("exception closing objectstream from writing: " + treeCacheFile, e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					LOGGER.error("exception closing tree cache file from writing: " + treeCacheFile, e);
				}
			}
		}		
	}

	@Override
	public List<ITreeNodeData> getAllDocsForAlias(String alias) {
		return actualTreeAccess.getAllDocsForAlias(alias);
	}

	@Override
	public ITreeNodeData getNodeByAliasDocIdAnchorDocType(String alias, String docId, String anchor, String docType) {
		return actualTreeAccess.getNodeByAliasDocIdAnchorDocType(alias, docId, anchor, docType);
	}

	@Override
	public List<String> getMounts() {
		return getActualTreeAccess().getMounts();
	}

	@Override
	public void setMounts(List<String> mounts) {
		getActualTreeAccess().setMounts(mounts);	
	}
	
	/**
	 * in case user filter query has changed, we cannot just delete the cache, since this will load the whole cache from scratch next time 
	 * rather it should be possible to manipulate cache to delete entries containing aliasses a user does not have access to anymore
	 * 
	 * @return true if successfully manipulated cache, false if not
	 */
	private boolean manipulateCacheAfterUserQueryChange() {
		// Both patterns must be configured, or the caller clears the whole cache.
		String filterQueryRegex = modelFacadeRead.getConfiguration().getString("com.seldetia.solrbrowser.tree.CACHE_MANIPULATE_ON_FILTERQUERY.REGEX");
		String aliassesToDeleteRegex = modelFacadeRead.getConfiguration().getString("com.seldetia.solrbrowser.tree.CACHE_MANIPULATE_ON_FILTERQUERY_DELETE_ALIASSES.REGEX");
		if (StringUtil.isNullOrEmpty(filterQueryRegex) ||  StringUtil.isNullOrEmpty(aliassesToDeleteRegex)) {
			LOGGER.info("no cache manipulation is done since nothing is configured");
			return false; //just delete entire cache
		}
		Pattern filterQueryPat;
		Pattern aliassesToDeletePat;
		try {
			filterQueryPat = Pattern.compile(filterQueryRegex);
			aliassesToDeletePat = Pattern.compile(aliassesToDeleteRegex);
		} catch (PatternSyntaxException e) {
			LOGGER.error("invalid pattern", e);
			return false;
		}
		String currentFilterQuery = modelFacadeRead.getUserFilterQuery();
		if (StringUtil.isNullOrEmpty(currentFilterQuery)) {
			LOGGER.info("no cache manipulation is done since currentFilterQuery is empty");
			return false; //just delete entire cache
		}
		// The filter query has already been applied to this cache, so nothing needs to be removed.
		if (currentFilterQuery.equals(currentUserFilterQuery)) {
			LOGGER.info("no cache manipulation is done since cache filter query already matches current filter query");
			return true; //doesn't matter anyway; everything is fine
		}
		// Only filter queries that match the whole configured pattern are handled by a targeted
		// purge.
		if (!filterQueryPat.matcher(currentFilterQuery).matches()) {
			LOGGER.info("no cache manipulation is done since current filter query doesn't match filter query pattern: " + currentFilterQuery);
			return false; //could be bad if pattern is wrong; just delete everything to be safe
		}
		// If the root alias itself must go, the whole tree is treated as invalid and the cache is
		// cleared.
		if (rootNode != null && aliassesToDeletePat.matcher(rootNode.getAlias()).matches()) {
			LOGGER.info("clear cache since root node matches com.seldetia.solrbrowser.tree.CACHE_MANIPULATE_ON_FILTERQUERY_DELETE_ALIASSES.REGEX: " + rootNode.getAlias());
			return false; //still no cache manipulation but clearing cache
		}
		//purge entries for all matching aliss for a user access query change 
		Map<String, List<String>> childAliasCache = retrieveCache(childAliasCacheID);
		if (childAliasCache != null) {
			Iterator<Map.Entry<String,List<String>>> it = childAliasCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String,List<String>> entry = it.next();
				// Entries are removed through the iterator so that the map can be changed while it
				// is walked.
				if (aliassesToDeletePat.matcher(entry.getKey()).matches()) {
					it.remove();
					continue;
				}
				// The cached lists are unmodifiable, so matching values are removed from a copy,
				// and the copy replaces the entry only if something was removed.
				List<String> values = new ArrayList<String>(entry.getValue());
				boolean manipulated = false;
				if (values != null) {
					Iterator<String> valueIt = values.iterator();
					while (valueIt.hasNext()) {
						String currentValue = valueIt.next();
						if (aliassesToDeletePat.matcher(currentValue).matches()) {
							valueIt.remove();
							manipulated = true;
						}
					}
				}
				if (manipulated) {
					entry.setValue(values);
				}
			}
		}
		//purge entries for all matching aliss for a user access query change 
		Map<String, List<ITreeNodeData>> childCache = retrieveCache(childCacheID);
		if (childCache != null) {
			Iterator<Map.Entry<String,List<ITreeNodeData>>> it = childCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String,List<ITreeNodeData>> entry = it.next();
				if (aliassesToDeletePat.matcher(entry.getKey()).matches()) {
					it.remove();
					continue;
				}
				List<ITreeNodeData> values = new ArrayList<ITreeNodeData>(entry.getValue());
				boolean manipulated = false;
				if (values != null) {
					Iterator<ITreeNodeData> valueIt = values.iterator();
					while (valueIt.hasNext()) {
						ITreeNodeData currentNode = valueIt.next();
						if (aliassesToDeletePat.matcher(currentNode.getAlias()).matches()) {
							valueIt.remove();
							manipulated = true;
						}
					}
				}
				if (manipulated) {
					entry.setValue(values);
				}
			}
		}
		//purge entries for all matching aliss for a user access query change 
		Map<String, ITreeNodeData> nodeCache = retrieveCache(nodeCacheID);
		if (nodeCache != null) {
			Iterator<Map.Entry<String,ITreeNodeData>> it = nodeCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String,ITreeNodeData> entry = it.next();
				// Node entries are only removed by their key. Unlike the child caches, there is no
				// list to filter.
				if (aliassesToDeletePat.matcher(entry.getKey()).matches()) {
					it.remove();
					continue;
				}
			}
		}
		//purge entries for all matching aliss for a user access query change 
		Map<String, List<String>> parentAliasCache = retrieveCache(parentAliasCacheID);
		if (parentAliasCache != null) {
			Iterator<Map.Entry<String,List<String>>> it = parentAliasCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String,List<String>> entry = it.next();
				if (aliassesToDeletePat.matcher(entry.getKey()).matches()) {
					it.remove();
					continue;
				}
				List<String> values = entry.getValue();
				if (values != null) {
					Iterator<String> valueIt = values.iterator();
					while (valueIt.hasNext()) {
						String currentValue = valueIt.next();
						if (aliassesToDeletePat.matcher(currentValue).matches()) {
							it.remove();
							break;
						}
					}
				}
			}
		}
		// The query is recorded here, but checkCache overwrites it again in its finally block.
		currentUserFilterQuery = currentFilterQuery;
		LOGGER.info("successfully manipulated tree cache: deleted all aliasses that match " + aliassesToDeletePat.pattern());
		return true;
	}

	/**
	 * get the first node matching the wildcard alias; falls back to getNode
	 * 
	 * @param alias the alias, possibly containing wildcards
	 * @param onlyFirst passed on to the actual tree access
	 * @return the first matching node
	 */
	public ITreeNodeData getNodesWithWildcard(String alias, boolean onlyFirst) {
		// Wildcard lookup is only available when the wrapped access is a TreeAccessImpl.
		// Otherwise, or when nothing matches, the alias goes through the cached getNode.
		if (actualTreeAccess instanceof TreeAccessImpl) {
			List<ITreeNodeData> result = (((TreeAccessImpl) actualTreeAccess).getNodesWithWildcard(alias, onlyFirst));
			// Only the first match is returned, whatever onlyFirst is.
			if (result != null && result.size() > 0) {
				return result.get(0);
			}
		}
		return getNode(alias);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getNextDoc(String alias) {
		return actualTreeAccess.getNextDoc(alias);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getPrevDoc(String alias) {
		return actualTreeAccess.getPrevDoc(alias);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getNodesByType(String type) {
		return actualTreeAccess.getNodesByType(type);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getNodesByType(String type, User user) {
		return actualTreeAccess.getNodesByType(type, user);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getNodesByTypeList(List<String> types, User user, String parentAlias) {
		return actualTreeAccess.getNodesByTypeList(types, user, parentAlias);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getNodeWithParentsAndChildren(String aliasChain) {
		return actualTreeAccess.getNodeWithParentsAndChildren(aliasChain);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ITreeNodeData> getNodesByType(String type, User user, String shards) {
		return actualTreeAccess.getNodesByType(type, user, shards);
	}

	/**
	 * get the configuration provider
	 */
	@Override
	public IConfigurationServiceProvider getConfiguration() {
		return modelFacadeRead.getConfiguration();
	}

	@Override
	public List<ITreeNodeData> getNodesByQuery(SHIQuery query) {
		return actualTreeAccess.getNodesByQuery(query);
	}

	@Override
	public SHIQuery createQuery(String query, String[] filterQueries, String[] fields, String[] facetFields,
			String facetPrefix, int rows, int start, SolrQuery.SortClause[] sortClauses, String shards) {
		return actualTreeAccess.createQuery(query, filterQueries, fields, facetFields, facetPrefix, rows, start, sortClauses, shards);
	}

	@Override
	public SHIQueryResults search(SHIQuery query) {
		return actualTreeAccess.search(query);
	}

	@Override
	public SolrClient getServer() {
		return solrProvider.getSolrServer();
	}

}
