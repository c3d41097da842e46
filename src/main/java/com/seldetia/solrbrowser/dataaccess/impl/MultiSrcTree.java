/*
 * Joins several tree sources into one tree: a root source holds the main hierarchy, and each
 * additional source is mounted at a node of it, as named by per-mount configuration. Each lookup
 * first calls getTreeSourceFor, which rebuilds the mounted sources when the authenticated user
 * changes and then picks the source for an alias, sometimes rewriting the alias to that source's
 * root alias. Most methods ask the chosen source and, when it returns nothing, repeat the call on
 * the root source using the mount's alias chain; others put root-source parents in front of the
 * mounted source's nodes. setModelFacadeRead also runs the inherited init.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.tree.provider.IRootSourceProvider;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.TreeDefaults;
import com.seldetia.solrbrowser.dataaccess.edit.ITreeEdit;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.ValueRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Special Tree-Access to get data from different tree-sources 
 *
 */
public class MultiSrcTree extends TreeAccessImpl implements ITree{
	
	//TODO sources may be still edit trees or not if rootsource has to be in edit
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MultiSrcTree.class);
	
	//configdefaults
	private static final String PROPERTY_SUFFIX_ALIASCHAIN_TO_INSERT = "ALIASCHAIN_TO_INSERT";
	/**
	 * Each suffix is appended to the property prefix plus the mount name; e.g. mount 'x' reads
	 * com.seldetia.solrbrowser.dataaccess.multisrctree.x.ROOTALIAS.
	 */
	private static final String PROPERTY_SUFFIX_ALIASPREFIX = "ALIASPREFIX";
	private static final String PROPERTY_SUFFIX_ROOTALIAS = "ROOTALIAS";
	
	
	private IAuthController authController;
	/**
	 * Last user seen by hashUserChanged; it is compared by reference, so a new User object for the
	 * same person also causes a rebuild.
	 */
	private User currentUser = null;
	/**
	 * Set directly or chosen in initTreeSources; ignored while a root provider is set, because
	 * getRootSourceItem prefers the provider's active item.
	 */
	private TreeSourceItem rootSource = null;
	private IRootSourceProvider rootProvider = null;
	private List<ITree> additionalSources = null;
	/**
	 * One entry per valid mount, rebuilt on user change and scanned in order by getTreeSourceFor,
	 * so the first matching entry wins.
	 */
	private List<TreeSourceItem> sources = new ArrayList<TreeSourceItem>();
	
	public MultiSrcTree() {
		// getPropertyPrefix returns this value when initTreeSources builds the per-mount keys.
		setPropertyPrefix("com.seldetia.solrbrowser.dataaccess.multisrctree.");
	}
			
	public void setRootProvider(IRootSourceProvider provider) {
		this.rootProvider = provider;
	}
	
	public TreeSourceItem getRootSourceItem() {
		if(rootProvider!=null)
			return rootProvider.getActive();
		else
			return rootSource;
	}
	
	public ITree getRootSource() {
		return rootSource.treeSource;
	}

	/**
	 * The wrapper has null alias fields and the root flag set; it is never put into sources, so
	 * getTreeSourceFor never reads those fields.
	 */
	public void setRootSource(ITree rootSource) {
		if(rootSource==null)
			this.rootSource = null;
		else 
			this.rootSource = new TreeSourceItem(null, null, rootSource, null, null, true);
	}

	public IAuthController getAuthController() {
		return authController;
	}

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	public void setAdditionalSources(List<ITree> sources) {
		this.additionalSources = sources;
	}

	/*
	 * called by queries from outside and should make 
	 * sure that a user change is detected and the sources
	 * are recreated immediately
	 */
	private void initTreeSources(){
		
		//check if sources are already initialized and can be reused
		if(!hashUserChanged())
			return;
		
		//(re)initialize sources
		sources = new ArrayList<TreeSourceItem>();
		LOGGER.info("initialize sources for multisrctree");
		// With no additional sources the list stays empty and every alias resolves to the root
		// source.
		if(additionalSources == null || additionalSources.isEmpty())
			return;
		
		this.sources = new ArrayList<TreeSourceItem>(this.additionalSources.size());
		for(ITree source : additionalSources){
			// A source without mounts is a root candidate; it is used only when no root is set or
			// provided yet, so the first such source wins.
			if(source.getMounts() == null || source.getMounts().size()==0 ){ //TODO auch problem bei mounts size==0?
				if(this.getRootSourceItem()==null)
					setRootSource(source);
				continue;
			}
			boolean addFlag = true;
			// One source may be mounted at several places; each mount gets its own entry that
			// shares the same tree.
			for(String mount : source.getMounts()){
				addFlag = true;;
				// An empty mount name, or a mount missing any of its three settings, is logged and
				// skipped while the remaining mounts are still built.
				if(StringUtil.isNullOrEmpty(mount)){
					LOGGER.error("emtpy tree source name "+source);
					continue;
				}
				
				String aliasChain = getConfiguration().getString(getPropertyPrefix()+mount+"."+PROPERTY_SUFFIX_ALIASCHAIN_TO_INSERT);
				String aliasPrefix = getConfiguration().getString(getPropertyPrefix()+mount+"."+PROPERTY_SUFFIX_ALIASPREFIX);
				String rootAlias = getConfiguration().getString(getPropertyPrefix()+mount+"."+PROPERTY_SUFFIX_ROOTALIAS);
				if(StringUtil.isNullOrEmpty(aliasChain)
						|| StringUtil.isNullOrEmpty(aliasPrefix)
						|| StringUtil.isNullOrEmpty(rootAlias))
				{	
					LOGGER.error("incomplete tree source configuration for "+mount+": aliasChain="+aliasChain+" aliasPrefix="+aliasPrefix+" rootAlias="+rootAlias);
					continue;
				}
				
				// Editable sources copy the item counter and level of the insert node in the root
				// source, the last segment of the alias chain; e.g. chain 'a/b/c' looks up node
				// 'c'. If that node is missing, the mount is dropped.
				if(source instanceof ITreeEdit){
					String alias[]  = aliasChain.split("/");
					String aliasToInsert = alias[alias.length-1];
					ITreeNodeData insertItem = this.getRootSourceItem().treeSource.getNode(aliasToInsert);
					if(insertItem==null)
						addFlag = false;
					else ((ITreeEdit)source).setItemCounter(insertItem.getItemCounter(), insertItem.getLevel());
				}
				
				if(addFlag)
					sources.add(new TreeSourceItem(aliasChain, aliasPrefix, source, rootAlias,"", false));
			}
		}
		
		LOGGER.info("initialized sources for multisrctree ("+this.sources.size()+" sources)");
	}
	
	/**
	 * Reports a change on the first call, and whenever the controller returns a different User
	 * instance, storing that instance; if the current user becomes null, every later call reports
	 * a change.
	 */
	private boolean hashUserChanged(){
		if(this.authController == null)
			return false;
		
		boolean hasChanged = this.currentUser==null || (getAuthController().getCurrentUser() != this.currentUser);
		if(hasChanged)
			currentUser = getAuthController().getCurrentUser();
		return hasChanged;
	}
	
	/**
	 * finds the tree source responsible for the given alias
	 * 
	 * if the alias matches the root alias or the insert point of a source,
	 * the alias in the reference is replaced by the root alias of that source
	 * so the source gets the alias it can understand
	 * 
	 * falls back to the root source if no other source matches
	 * 
	 * @param prefixValueRef
	 * @return
	 */
	
	protected TreeSourceItem getTreeSourceFor(ValueRef<String> prefixValueRef){
		
		// Runs before each lookup, so a user switch is picked up by the next call.
		initTreeSources();
		
		//check alias
		String prefix = prefixValueRef.getValue();
		// The literal text 'null' is handled like an empty alias; both go to the root source.
		if(StringUtil.isNullOrEmpty(prefix) || "null".equals(prefix))
			return getRootSourceItem();
		
		for(TreeSourceItem source : this.sources){
			// Three tests in order: the alias already starts with the source's prefix and is
			// passed unchanged; prefix plus alias equals the root alias, e.g. prefix 'ed_' and
			// alias 'root' against 'ed_root'; or the alias is the last segment of the insert
			// chain, e.g. 'c' for 'a/b/c'. The last two rewrite the reference to the root alias.
			if(prefix.startsWith(source.aliasPrefix))
				return source;
			else if(source.rootAlias.contentEquals(source.aliasPrefix+prefix)){
				prefixValueRef.setValue(source.rootAlias);
				return source;
			}else if(source.aliasChainToInsert.endsWith("/"+prefix)){
				prefixValueRef.setValue(source.rootAlias);
				return source;
			}
		}		
		
		return getRootSourceItem();
	}
	
	@Override
	public ITreeNodeData getRootNode() {
		if(getRootSourceItem()==null){
			LOGGER.error("have no root source");
			return null;
		}
		else return getRootSourceItem().treeSource.getRootNode();
	}

	@Override
	public ITreeNodeData getNode(String alias) {
		if(StringUtils.isBlank(alias))
			return null;
		
		ValueRef<String> aliasRef = new ValueRef<String>(alias);
		TreeSourceItem treeSource = this.getTreeSourceFor(aliasRef);
		if(treeSource==null){
			LOGGER.error("got no tree source for aliasRef: "+aliasRef);
			return null;
		}
		ITreeNodeData node = null;
		
		LOGGER.debug("search node "+aliasRef.getValue()+" in treesource "+treeSource.rootParentAliasChain);
		
		// Uses the alias as getTreeSourceFor may have rewritten it.
		node = treeSource.treeSource.getNode(aliasRef.getValue());
		
		if(treeSource.isRootSource){
			LOGGER.debug("rootsource returns node");
			return node;
		}if(node==null){
			String[] aliasChain = treeSource.aliasChainToInsert.split("/");
			aliasRef.setValue(aliasChain[aliasChain.length-1]);
			node = getRootSourceItem().treeSource.getNode(aliasRef.getValue());
			LOGGER.debug("found node in rootsource");
			return node;
		}else{
			node.getAliasChain();
			LOGGER.debug("convert node from treesource "+treeSource.rootParentAliasChain);
			return node;
		}
	}

	@Override
	public List<ITreeNodeData> getChildrenOf(String alias, int level) {
		
		ValueRef<String> aliasRef = new ValueRef<String>(alias);
		TreeSourceItem treeSource = this.getTreeSourceFor(aliasRef);
		if(treeSource==null)
			return Collections.emptyList();
		
		List<ITreeNodeData> children = treeSource.treeSource.getChildrenOf(aliasRef.getValue(), level);
		List<ITreeNodeData> result = new ArrayList<ITreeNodeData>();
		if(children==null)
			return result;
		
		ITreeNodeData sourceRoot = null;
		// Each root-source child is resolved again; a child that is a mount point is replaced by
		// that source's root node, so the mounted content appears under the root's title.
		if(treeSource.isRootSource){
			for(ITreeNodeData child : children){
				aliasRef = new ValueRef<String>(child.getAlias());
				treeSource = getTreeSourceFor(aliasRef);
				sourceRoot = null;
				if(treeSource==null || treeSource.isRootSource);
				else{
					if(treeSource.treeSource instanceof ITreeEdit){
						ITreeEdit tree = (ITreeEdit) treeSource.treeSource;
						// Editable sources are asked for the node under the configured root alias;
						// it takes the child's title and an empty parent chain so it shows as a
						// top-level entry.
						sourceRoot = tree.getRootNode(treeSource.rootAlias);
						if(sourceRoot!=null){
							((TreeNodeData)sourceRoot).setTitle(child.getTitle());
							((TreeNodeData)sourceRoot).setParentAliasChain("");
						}
					}else
						sourceRoot = treeSource.treeSource.getRootNode();
				}
				result.add(sourceRoot==null?child:sourceRoot);
			}
		}
		else{
			// Nodes from mounted sources are marked editable and, by type, as edit folder or
			// favorite; the list is changed in place and returned as it is.
			for(ITreeNodeData node : children){
				((TreeNodeData)node).setEdit(true);
				if(node.getType()!=null){
					if(node.getType().contentEquals(TreeDefaults.EDIT_FOLDER_TYPE))
						((TreeNodeData)node).setEditFolder(true);	
					if(node.getType().contentEquals(TreeDefaults.EDIT_FAVORITE_TYPE))
						((TreeNodeData)node).setEditFavorite(true);
				}
			}
			
			result = children;
		}
		return result;
	}

	@Override
	public List<ITreeNodeData> getParents(String childAlias) {
		
		if(StringUtils.isBlank(childAlias))
			return null;
		
		ValueRef<String> aliasRef = new ValueRef<String>(childAlias);
		TreeSourceItem currentTree = this.getTreeSourceFor(aliasRef);
		if(currentTree==null)
		{
			LOGGER.fatal("No Tree Source Found");
			return null;
		}
		//fuer alias auch den in facade verwendeten benutzen (ohne altprefix)
		List<ITreeNodeData> parents = currentTree.treeSource.getParents(aliasRef.getValue());
		// With no parents in the mounted source, the parents of the insert chain are taken from
		// the root source alone.
		if(parents==null || parents.isEmpty()){
			parents = getRootSourceItem().treeSource.getParents(currentTree.aliasChainToInsert);
			return parents;
		}
		List<ITreeNodeData> allParents = new ArrayList<ITreeNodeData>();
		if(currentTree.aliasChainToInsert!=null){
			// The root's parents of the insert node go first, then the source's parents without
			// their first entry; e.g. root [r, a, c] and source [srcRoot, x] give [r, a, c, x].
			List<ITreeNodeData> parentsRoot = getRootSourceItem().treeSource.getParents(SHICDPUtil.getAliasFromAliasChain(currentTree.aliasChainToInsert));
			parents.remove(0);
			allParents = new ArrayList<ITreeNodeData>();
			allParents.addAll(parentsRoot);
			allParents.addAll(parents);
		}else
			allParents = parents;
		
		return allParents;		
	}

	@Override
	public ITreeNodeData getFirstNodeWithDoc(String docId) {
		
		if(StringUtils.isBlank(docId))
			return null;
		
		// Only the last path segment of the document id selects the source; the full id is passed
		// on to it.
		String[] splittedDocId = docId.split("/");
		String shortDocId = splittedDocId[splittedDocId.length-1];
		ValueRef<String> aliasRef = new ValueRef<String>(shortDocId); 
		TreeSourceItem currentTree = getTreeSourceFor(aliasRef);
		if(currentTree==null){
			LOGGER.fatal("No Tree Source Found");
			return null;
		}
		ITreeNodeData node = currentTree.treeSource.getFirstNodeWithDoc(docId);
		if(node == null){
			node = getRootSourceItem().treeSource.getFirstNodeWithDoc(currentTree.aliasChainToInsert);
		}
		return node;
	}

	@Override
	public List<ITreeNodeData> getAllSubDocuments(String parentAlias) {
		
		if(StringUtils.isBlank(parentAlias))
			return null;
		
		List<ITreeNodeData> docList = new ArrayList<ITreeNodeData>();
		
		// Each mount whose insert chain contains the parent alias anywhere adds its documents, so
		// an ancestor collects from all mounts below it; e.g. chains 'a/b' and 'a/c' both match
		// 'a'. A mount point itself returns at once.
		for(TreeSourceItem tree : this.sources){
			
			if(tree.aliasChainToInsert.contains(parentAlias)){
			
				ValueRef<String> aliasRef= new ValueRef<String>(tree.rootAlias);
				List<ITreeNodeData> subDocs = tree.treeSource.getAllSubDocuments(aliasRef.getValue());
				if(subDocs!=null)
					docList.addAll(subDocs);
				if(tree.aliasChainToInsert.endsWith("/"+parentAlias))
					return docList;
			}
		}
		
		// Documents from the resolved source are added after those from the matching mounts.
		ValueRef<String> aliasRef = new ValueRef<String>(parentAlias);
		TreeSourceItem currentTree = getTreeSourceFor(aliasRef);
		if(currentTree==null){
			LOGGER.fatal("No Tree Source Found");
			return docList;
		}
		List<ITreeNodeData> currentTreeDocs = currentTree.treeSource.getAllSubDocuments(aliasRef.getValue()); 
		if(currentTreeDocs!=null){
			
			docList.addAll(currentTreeDocs);
		}
		if(docList.isEmpty())
			LOGGER.info("did not get subdocuments for "+parentAlias);
		
		return docList;	
	}

	@Override
	public List<ITreeNodeData> getNodesByType(String type, User user) {
		String shards = null;
		// Without SolrCloud, the query spans the edit and main cdp cores as shards; with
		// SolrCloud, null shards are passed.
		if(!getConfiguration().getBooleanEntry("", PropertieEntry.SOLR_CLOUD_ACTIVE)){
			shards = getShards();
		}				
		return getRootSourceItem().treeSource.getNodesByType(type, user, shards);
	}

	@Override
	public List<ITreeNodeData> getNodesByTypeList(List<String> types, User user, String parentAlias) {
		// Only the root source is queried; mounted sources are not consulted.
		return getRootSourceItem().treeSource.getNodesByTypeList(types, user, parentAlias);
	}

	/**
	 * Example: edit_cdp 'h/edit' and cdp 'h/cdp' give 'h/edit,h/cdp'; with no edit core only the
	 * cdp URL is returned.
	 */
	private String getShards() {
		String shards = this.getConfiguration().getString("url.solr.server.core.edit_cdp");
		if(shards != null && !shards.isEmpty()){
			shards = shards + ",";
		}else{
			shards = "";
		}
		shards = shards+ getConfiguration().getString("url.solr.server.core.cdp");
		return shards;
	}

	@Override
	public List<ITreeNodeData> getAllDocsForAlias(String alias) {
		if(StringUtils.isBlank(alias))
			return null;
		
		ValueRef<String> aliasRef = new ValueRef(alias); 
		TreeSourceItem currentTree = getTreeSourceFor(aliasRef);
		if(currentTree==null){
			LOGGER.fatal("No Tree Source Found");
			return null;
		}
		List<ITreeNodeData> docs = currentTree.treeSource.getAllDocsForAlias(aliasRef.getValue());
		
		if(docs==null || docs.isEmpty())
			docs = getRootSourceItem().treeSource.getAllDocsForAlias(currentTree.aliasChainToInsert);
		
		return docs;
	}

	@Override
	public List<String> getParentAliasses(String alias) {
		
		if(StringUtils.isBlank(alias))
			return null;
		
		ValueRef<String> aliasRef = new ValueRef(alias); 
		TreeSourceItem currentTree = getTreeSourceFor(aliasRef); 
		if(currentTree==null){
			LOGGER.fatal("No Tree Source Found");
			return null;
		}
		
		List<String> parentAliasses = currentTree.treeSource.getParentAliasses(aliasRef.getValue());
		// Only mounted sources fall back, asking the root source for the parents of the last
		// segment of their insert chain.
		if(!currentTree.isRootSource && (parentAliasses==null ||parentAliasses.isEmpty())){
			String alityChain[] = currentTree.aliasChainToInsert.split("/");
			String aliasOfRoot = alityChain[alityChain.length-1];
			parentAliasses = getRootSourceItem().treeSource.getParentAliasses(aliasOfRoot);
		}
		return parentAliasses;
	}
	
	@Override
	public List<String> getDirectChildAliasses(String alias) {
		
		if(StringUtils.isBlank(alias))
			return null;

		ValueRef<String> aliasRef = new ValueRef(alias); 
		TreeSourceItem currentTree = getTreeSourceFor(aliasRef); 
		if(currentTree==null){
			LOGGER.fatal("No Tree Source Found");
			return null;
		} 
		
		List<String> childAliasses = currentTree.treeSource.getDirectChildAliasses(aliasRef.getValue());
		// The fallback passes the full insert chain, unlike getParentAliasses, which passes only
		// its last segment.
		if(currentTree.aliasChainToInsert!=null && (childAliasses==null || childAliasses.isEmpty() ))
			childAliasses = getRootSourceItem().treeSource.getDirectChildAliasses(currentTree.aliasChainToInsert);
		return childAliasses;
	}

	@Override
	public ITreeNodeData getNodeByAliasDocIdAnchorDocType(String alias,
			String docId, String anchor, String docType) {

		ValueRef<String> aliasRef = null;
		ValueRef<String> docRef = null;
		TreeSourceItem currentTree = null;
		// A non-blank alias picks the source and may be rewritten; otherwise the last segment of
		// the docId picks it; with neither, null is returned.
		if(StringUtils.isNotBlank(alias)){
			aliasRef = new ValueRef(alias);
			currentTree = getTreeSourceFor(aliasRef);
			alias = aliasRef.getValue();
		}else if (StringUtils.isNotBlank(docId) && currentTree == null){
			String[] splittedDocId = docId.split("/");
			String shortDocId = splittedDocId[splittedDocId.length-1];
			docRef = new ValueRef<String>(shortDocId); 			
			currentTree = getTreeSourceFor(docRef);
		}else{
			return null;
		}
		if(currentTree==null){
			LOGGER.fatal("No Tree Source Found");
			return null;
		}
		ITreeNodeData node = currentTree.treeSource.getNodeByAliasDocIdAnchorDocType(alias, docId, anchor, docType);
		if(node == null)
			node = getRootSourceItem().treeSource.getNodeByAliasDocIdAnchorDocType(alias, docId, anchor, docType);
		return node;
	}

	@Override
	public void setModelFacadeRead(IModelFacadeRead mfr) {
		super.setModelFacadeRead(mfr);
		// Setting the facade also runs the inherited initialisation.
		super.init();
	}


	@Override
	public List<ITreeNodeData> getNodeWithParentsAndChildren(String aliasChain) {

		if(StringUtil.isNullOrEmpty(aliasChain)){
			LOGGER.error("empty aliasChain");
			return null;
		}
		
		String alias = SHICDPUtil.getAliasFromAliasChain(aliasChain);
		ValueRef<String> aliasRef = new ValueRef<String>(alias); 
		TreeSourceItem treeSource = getTreeSourceFor(aliasRef);
		// An editable source is given its root alias before the query.
		if(treeSource.treeSource instanceof ITreeEdit){
			((ITreeEdit)treeSource.treeSource).setRootNodeAlias(treeSource.rootAlias);
		}
		List<ITreeNodeData> nodes = treeSource.treeSource.getNodeWithParentsAndChildren(aliasChain);
		List<ITreeNodeData> result = new ArrayList<ITreeNodeData>();
		if(nodes!=null)
			result.addAll(nodes);
		if(!treeSource.isRootSource){
			// For editable mounts the first node takes the insert node's title and an empty parent
			// chain, and the root source's path to the insert point, minus its last entry, is put
			// in front.
			if(result.size()>0 && treeSource.treeSource instanceof ITreeEdit){
				String rootAliasChain = treeSource.aliasChainToInsert;
				ITreeNodeData insertNode = getRootSourceItem().treeSource.getNode(SHICDPUtil.getAliasFromAliasChain(rootAliasChain));
				if(insertNode != null){
					ITreeNodeData rootNode = result.get(0);
					((TreeNodeData)rootNode).setTitle(insertNode.getTitle());
					((TreeNodeData)rootNode).setParentAliasChain("");
				}
				List<ITreeNodeData> rootSourceNodes = getRootSourceItem().treeSource.getNodeWithParentsAndChildren(rootAliasChain);
				if(rootSourceNodes!=null){
					rootSourceNodes.remove(rootSourceNodes.size()-1);
					result.addAll(0, rootSourceNodes);
				}
			}else{
				// Other mounted sources get the root source's whole result for the same chain put
				// in front.
				List<ITreeNodeData> rootSourceNodes = getRootSourceItem().treeSource.getNodeWithParentsAndChildren(aliasChain);
				if(rootSourceNodes!=null)
					result.addAll(0, rootSourceNodes);
			}
		}
		ITreeNodeData currentNode;
		ITreeNodeData newNode;
		// Each node is resolved again; when resolving rewrites its alias, the node is replaced by
		// the owning source's node for that alias, keeping the old title if it is an editable
		// source's root.
		for(int i=0; i<result.size();i++){
			currentNode = result.get(i);
			aliasRef = new ValueRef<String>(currentNode.getAlias());
			treeSource = getTreeSourceFor(aliasRef);
			if(!aliasRef.getValue().equals(currentNode.getAlias())){
				newNode = treeSource.treeSource.getNode(aliasRef.getValue());
				if(newNode!=null){
					if(treeSource.treeSource instanceof ITreeEdit && newNode.getAlias().equals(treeSource.rootAlias)){
						((TreeNodeData)newNode).setTitle(currentNode.getTitle());
						((TreeNodeData)newNode).setParentAliasChain("");
					}
					result.set(i, newNode);
					currentNode = newNode;
				}
			}			
		}		
		return result;
	}
	
}
