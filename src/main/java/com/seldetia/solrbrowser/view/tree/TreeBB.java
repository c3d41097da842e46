/*
 * Renders a navigation tree as HTML from per-node text templates and answers the tree's AJAX
 * requests from the browser. getTree builds the markup in one of two ways: buildTree recurses
 * through expanded nodes, and buildCompactTree walks a flat, ordered list of visible nodes and
 * uses a stack to close parents. Both splice child markup into each entry at its %CHILDREN% marker
 * and both collect breadcrumbs as they go. Node data, expansion and checked state come from the
 * tree controller, and template paths and tuning values come from configuration keys under the
 * property prefix. onAjaxCall changes controller state and then leaves a script snippet in
 * ajaxResponse, which the page reads afterwards through getAjaxResponse.
 */
package com.seldetia.solrbrowser.view.tree;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.control.tree.impl.TemplateHandler;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.ITreeNodeStatus;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.ValueRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TreeBB {

private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TreeBB.class);

/**
 * Initial capacity of the buffer getTree writes into.
 */
private static final int TREEBUFFERSIZE = 51024;

/**
 * Base for every configuration key read here; set through setPropertyPrefix, which makes sure it
 * ends in a period.
 */
private String propertyPrefix = null;

private IConfigurationServiceProvider configuration = null;

private ITreeDataController treeController;

private String paramsToAppend = null;
private String nodeFilterQuery = null;

/**
 * Cache of template contents, keyed by node type joined with the hasChildren flag, for example
 * "chaptertrue", or "nullfalse" for an untyped leaf; filled lazily by getTemplate.
 */
private Map<String, String> entryTemplates;

/**
 * Level of the topmost visible node, used as the zero point for indentation; computed once on
 * first use by getTreeEntry and not reset by update.
 */
private int rootNodeLevel = -1;

/**
 * Passed to every StringUtil placeholder replacement; read from the MIXEDREPLACER key in init.
 */
protected boolean mixedReplacer = false;

/**
 * Script snippet produced by the last AJAX call, or empty when that call produced no response or
 * its callback name was rejected.
 */
private String ajaxResponse = "";

//add additional javascript parameter to subtree response.
private static final String ADDITIONAL_JS_PARAM = "addParam";

/**
 * Doc ids that have notes; reloaded at the start of each build, and getTreeEntry removes ids it
 * has already flagged through a node alias.
 */
private List<String> docsWithNotesDocId = new ArrayList<String>();

private TemplateHandler templateHandler;

private static final String PLACEHOLDER_PARAMS = "%PARAMS%";

/**
 * Node data collected during the last build for every expanded node and for the current node, in
 * visiting order; null until built.
 */
private List<ITreeNodeData> breadCrumbs = null;

/**
 * Set at the end of buildTree from whether the output buffer is empty; the buffer also holds the
 * write-once prefix, so a non-empty prefix makes this false.
 */
private boolean noEntrys = false;

public boolean getNoEntrys() {

return noEntrys;
}

@PostConstruct
public void init() {

mixedReplacer = getConfiguration().getBoolean(getPropertyPrefix() + "MIXEDREPLACER", false);
}

public String getTree(String treeId) {

// The tree id is set on the shared controller before building, so later calls without an id render
// this same tree.
treeController.setTreeID(treeId);
return getTree();
}

public String getTree() {

StringBuffer tree = new StringBuffer(TREEBUFFERSIZE);

// The configured write-once markup goes before the first node.
String writeOnce = getWriteOnce();
if (!StringUtil.isNullOrEmpty(writeOnce)) {
	tree.append(writeOnce);
}

// Reset to an empty list here so that the build that follows fills in fresh breadcrumbs.
breadCrumbs = new ArrayList<ITreeNodeData>();

if (treeController.isCompactTree()) {
	buildCompactTree(tree);
} else {
	buildTree(null, tree);
}

String ret = tree.toString();

return ret;
}

/**
 * Reads the WRITE_ONCE template and fills in %PARAMS% and %TREEPARAMS%, the latter from the cached
 * node filter query.
 */
private String getWriteOnce() {

String writeOnce = getConfiguration().getString(getPropertyPrefix() + "WRITE_ONCE", "");
if (writeOnce.contains(PLACEHOLDER_PARAMS)) {
	writeOnce = writeOnce.replace(PLACEHOLDER_PARAMS, getParamsToAppend());
}
writeOnce = writeOnce.replace("%TREEPARAMS%", getNodeFilterQuery());

// only add surrounding span-tag, when there's something to show.
if (!StringUtil.isNullOrEmpty(writeOnce)) {
	writeOnce = "<span class=\"writeOnce\">" + writeOnce + "</span>";
}

return writeOnce;
}

public void update() {
	// when trying to initialize the controller with ajax, but not having a forceTreeUpdate param, exit method
	boolean isAjax = FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest();
	String force = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter("forceTreeUpdate");
	boolean isForce = StringUtil.getBoolean(force, false);
	if (isAjax && !isForce) {
		return;
	}

	treeController.update();
	breadCrumbs = null;
	paramsToAppend = null;
	nodeFilterQuery = null;
	ajaxResponse = "";
}

public String getExpandedNodesString() {

return treeController.getExpandedNodesString();
}

public void setExpandedNodesString(String expandedNodesString) {

treeController.setExpandedNodesString(expandedNodesString);
}

/**
 * Appends the entries for parentNode's children to sb, or the top-level entries when parentNode is
 * null, and recurses into each expanded child. Returns without output when the parent is
 * collapsed, so callers that want children rendered must mark the parent expanded first, as
 * returnChildrenHtml does.
 */
protected void buildTree(IStatefulTreeNode parentNode, StringBuffer sb) {

List<IStatefulTreeNode> nodesToBuild = null;

// collect the doc ids that have notes
if (configuration.getBoolean(propertyPrefix + "useNotes", false) && treeController.getNotesController() != null) {
	docsWithNotesDocId = treeController.getNotesWithDocId();
}

if (parentNode == null) {
	if (treeController != null) {
		nodesToBuild = new ArrayList<IStatefulTreeNode>();
		boolean hideRootNode = treeController.isHideRootNode();

		IStatefulTreeNode rootNode = treeController.getNode(null, hideRootNode);
		if (hideRootNode && rootNode != null) {
			nodesToBuild.addAll(treeController.getChildren(rootNode.getData().getAlias(), rootNode.getData().getLevel(),  false));
		} else if (rootNode != null) {
			nodesToBuild.add(rootNode);
		}

		// A bit of a mingle here: expand to alias if it's provided
		String alias = treeController.getParam("alias");
		if (StringUtils.isNotEmpty(alias)) {
		// also make sure we get the one from the controller
			IStatefulTreeNode currentNode = treeController.getNode(alias, true);
			if (currentNode != null && (!treeController.getIsRoot(currentNode) || treeController.isHideRootNode())) {
				String chain = currentNode.getData().getAliasChain();
				LOGGER.debug("expaned to " + chain);
				treeController.setExpandedNodesString(chain.replaceAll("/", ">"));
			    }
		}
	}
} else {
	if (!parentNode.getStatus().isExpanded()) {
		return;
	}

	// limit to only get the required part of the tree (by reading level from root to parent element)
	nodesToBuild = treeController.getChildren(parentNode.getData().getAlias(), parentNode.getData().getLevel(), false);
}

if (nodesToBuild == null) {
	LOGGER.error("buildTree: nodesToBuild == null");
	return;
}

int size = nodesToBuild.size();

for (int i = 0; i < size; i++) {

	// gets formatted treenode
	String treeEntry = buildTreeNode(nodesToBuild, i, size);

	// Each template may hold one %CHILDREN% marker. The part before it is written, then the
	// children are rendered recursively, and then the rest follows, so child markup nests inside
	// its parent's entry. Without a marker, the whole entry comes first and the children follow
	// it.
	int childPos = treeEntry.indexOf("%CHILDREN%");
	String treeEntryBeforeChild = treeEntry;
	String treeEntryAfterChild = "";

	if (childPos > -1) {
		treeEntryBeforeChild = treeEntry.substring(0, childPos);
		treeEntryAfterChild = treeEntry.substring(childPos + "%CHILDREN%".length());
	}

	sb.append(treeEntryBeforeChild);

	// Expanded nodes, and the current node even when collapsed, are recorded as breadcrumbs in the
	// order the walk reaches them.
	if (nodesToBuild.get(i).getStatus().isExpanded()) {
		if (breadCrumbs != null) {
			breadCrumbs.add(nodesToBuild.get(i).getData());
		}
		buildTree(nodesToBuild.get(i), sb);
	} else if (nodesToBuild.get(i).getData().getAlias().equals(StringUtil.getStringInstance(treeController.getCurrentNodeAlias()))) {
		if (breadCrumbs != null) {
			breadCrumbs.add(nodesToBuild.get(i).getData());
		}
	}
	sb.append(treeEntryAfterChild);
}

// Every recursive call also sets this flag, so the value left behind comes from the outermost call
// after the whole buffer is written.
if (sb.length() == 0) {
	noEntrys = true;
} else {
	noEntrys = false;
}
}

/**
 * Renders the flat list from getAllVisibleNodes, which must already be in display order with
 * correct levels. Each entry's closing part after %CHILDREN% is pushed on a stack and popped once
 * the following nodes are no deeper. For levels 0,1,1,0 (A,B,C,D), A and B stay open. B closes
 * before C, then C and A close before D, and D closes at the end.
 */
private void buildCompactTree(StringBuffer sb) {

// collect the doc ids that have notes
if (configuration.getBoolean(propertyPrefix + "useNotes", false) && treeController.getNotesController() != null) {
	docsWithNotesDocId = treeController.getNotesWithDocId();
}

List<IStatefulTreeNode> nodesToBuild = treeController.getAllVisibleNodes();
if (nodesToBuild == null) {
	LOGGER.error("buildTree : nodesToBuild == null");
	return;
}

Stack<String> openNodes = new Stack<String>();

IStatefulTreeNode prevNode = null;

boolean isPlaceholderNode = false;

// A visible placeholder node is used if we have a open parent node with came from a search.
// This parent node has a node alias which is not contained in the nodesToBuild list.
// search results 'between' in this parent node are separated by this placeholder

for (int i = 0; i < nodesToBuild.size(); i++) {

	IStatefulTreeNode currentNode = nodesToBuild.get(i);
	if (i > 0) {
		prevNode = nodesToBuild.get(i - 1);
	}
	IStatefulTreeNode nextNode = null;
	if (i < nodesToBuild.size() - 1) {
		nextNode = nodesToBuild.get(i + 1);
	}

	// A node counts as first when the node before it is not on its level, and as last when the
	// node after it is not on its level; a node between a parent and a deeper child counts as
	// both.
	boolean isFirstNode = true;
	boolean isLastNode = true;

	if (prevNode != null && prevNode.getData().getLevel() == currentNode.getData().getLevel()) {
		isFirstNode = false;
	}

	if (nextNode != null && nextNode.getData().getLevel() == currentNode.getData().getLevel()) {
		isLastNode = false;
	}

	String treeEntry = getTreeEntry(currentNode, isFirstNode, isLastNode);

	int childPos = treeEntry.indexOf("%CHILDREN%");
	String treeEntryBeforeChild = treeEntry;
	String treeEntryAfterChild = "";

	if (childPos > -1) {
		treeEntryBeforeChild = treeEntry.substring(0, childPos);
		treeEntryAfterChild = treeEntry.substring(childPos + "%CHILDREN%".length());
	}

	sb.append(treeEntryBeforeChild);
	openNodes.push(treeEntryAfterChild);

	if (currentNode.getStatus().isExpanded()) {
		if (breadCrumbs != null) {
			breadCrumbs.add(currentNode.getData());
		}

		// Once a placeholder node has been expanded, the flag stays set for the rest of the list,
		// and the level checks below run for every later expanded node. They only log.
		if ((currentNode.getData().getType() != null) && (currentNode.getData().getType().equalsIgnoreCase("placeholder"))) {
			isPlaceholderNode = true;
		}

		int nextLevel = ((nextNode != null) ? nextNode.getData().getLevel() : -1);
		int currentLevel = (((currentNode != null) ? currentNode.getData().getLevel() : -1));

		// an expanded placeholder node is expected to be followed by a node one level deeper
		if ((nextNode == null) && (isPlaceholderNode)) {
			LOGGER.error("currentNode (alias: " + currentNode.getData().getAlias() + ") is expanded but next node is null");
		} else if (nextLevel != (currentLevel + 1) & (isPlaceholderNode)) {
			LOGGER.error("currentNode (alias: " + currentNode.getData().getAlias() + ") is expanded but next node (alias: " + nextNode.getData().getAlias() + ") is not one level deeper");
		}
	} else if (currentNode.getData().getAlias().equals(StringUtil.getStringInstance(treeController.getCurrentNodeAlias()))) {
		if (breadCrumbs != null) {
			breadCrumbs.add(currentNode.getData());
		}
	}

	appendFromOpenNodesStackIfNecessary(sb, openNodes, currentNode, nextNode);
}

}

/**
 * Closes as many open entries as the next node requires. When the next node is at the same level
 * or higher, the count is the level difference plus one. Current level 3 with next level 1 pops
 * three closings, for levels 3, 2 and 1. A deeper next node pops nothing, and the end of the list
 * pops everything still open.
 */
private void appendFromOpenNodesStackIfNecessary(StringBuffer sb, Stack<String> openNodes, IStatefulTreeNode currentNode, IStatefulTreeNode nextNode) {

if (nextNode == null ) {
	while (!openNodes.isEmpty()) {
		sb.append(openNodes.pop());
	}
} else {

	if (nextNode.getData().getLevel() <= currentNode.getData().getLevel()) {

		int closeLevels = currentNode.getData().getLevel() - nextNode.getData().getLevel();

		for (int i = 0; i <= closeLevels; i++) {
			// A stack that runs out means the levels in the list are out of order; the error is
			// logged and the missing closings are not written.
			if (openNodes.isEmpty()) {
				LOGGER.error("next node's (alias: " + nextNode.getData().getAlias() + ") level is lower than currentNode (alias: " + currentNode.getData().getAlias() + ") but not enough elements in openNodes stack");
				return;
			}
			sb.append(openNodes.pop());
		}
	}
}
}

/**
 * Overridable hook for rendering one entry in the recursive build; first and last are derived from
 * the position in the sibling list.
 */
protected String buildTreeNode(List<IStatefulTreeNode> nodes, int position, int numberOfNodes) {

return getTreeEntry(nodes.get(position), position, numberOfNodes);
}

/**
 * Dispatches a browser request by methodName. Both methodName and nodeId come from the
 * controller's params first and from the request parameters second. The response is cleared first,
 * so a method that sets no response leaves ajaxResponse empty.
 */
public void onAjaxCall() {

setAjaxResponse(null, null);

// get callback function name and method to call (callback is called on htm-Side, so no need to check for it here)
String methodName = treeController.getParamMethodName();
if (methodName == null) {
	methodName = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter("methodName");
}
if (StringUtil.isNullOrEmpty(methodName)) {
	LOGGER.error("ajax call without method name");
	return;
}

// get nodeId of the node the given callback should get called on
String nodeId = treeController.getParamNodeID();
if (nodeId == null) {
	nodeId = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter("nodeId");
}

// sometimes we doesn't need an nodeId, so do not abort here in these cases
if (StringUtil.isNullOrEmpty(nodeId) && !"resetCheckedStates".equals(methodName)) {
	LOGGER.error("got no nodeId for ajaxCall on methodName: " + methodName);
	return;
}

// request for html-code with the node's children
if ("getSubNodes".equals(methodName)) {
	try {
		String paramPreventExpand = treeController.getParamPreventExpand();
		if (paramPreventExpand == null) {
			paramPreventExpand = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter("preventExpand");
		}
		returnChildrenHtml(nodeId, StringUtil.getBoolean(paramPreventExpand, false), ADDITIONAL_JS_PARAM,
				((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter(ADDITIONAL_JS_PARAM));
	} catch (Exception e) {
		LOGGER.error("error getting children html", e);
	}
} else if ("toggleChecked".equals(methodName) || "uncheck".equals(methodName)
		|| "check".equals(methodName) || "uncheckSingleNodeId".equals(methodName)) {
	// The id is wrapped so the controller can replace it during uncheckWithoutChildren, and the
	// JSON reply carries the id that is in the reference after the call.
	ValueRef<String> nodeIdRef = new ValueRef<String>(nodeId);

	try {
		if ("toggleChecked".equals(methodName)) {
			treeController.toggleCheckedState(nodeId);
		} else if ("uncheck".equals(methodName)) {
			treeController.uncheck(nodeId);
		} else if ("uncheckSingleNodeId".equals(methodName)) {
			treeController.uncheckWithoutChildren(nodeIdRef);
		} else if ("check".equals(methodName)) {
			treeController.check(nodeId);
		}
	} catch (Exception e) {
		LOGGER.error("error checking node", e);
	}

	// The reply holds the new checked states of the node and its parents, so the page can update
	// checkboxes without re-rendering the tree.
	Map<String, ITreeNodeStatus.CheckedState> newCheckedStates = treeController.getCheckedStatesForNodeAndParents(nodeId);

	if (newCheckedStates == null) {
		return;
	}

	JSONObject ret = new JSONObject();
	// add functionname, to find here in callback automatically
	ret.put("methodName", methodName);
	ret.put("nodeId", nodeIdRef.getValue());
	ret.put("newCheckedStates", newCheckedStates);

	// if we have a view-param driven tree, get the new params (or treenewnode-param) which needs to get
	// saved, to reset the view-param
	if (treeController.isViewParamDriven()) {
		// reset the node filter query so it gets rebuilt
		nodeFilterQuery = null;
		ret.put("newWriteOnce", StringUtil.getStringInstance(getWriteOnce()));
	}

	String callback = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter("callback");
	setAjaxResponse(ret, callback);
} else if ("resetCheckedStates".equals(methodName)) {
	treeController.resetCheckedStates();
	JSONObject ret = new JSONObject();
	ret.put("methodName", methodName);
	ret.put("tree", getTree());
} else if ("expandNode".equals(methodName)) {
	// Several ids can be given at once, separated by "|", for example "a|b" expands both nodes.
	String[] nodeIds = nodeId.split("\\|");

	for (String currentNodeId : nodeIds) {
		treeController.expand(currentNodeId);
	}
} else if ("collapseNode".equals(methodName)) {
	treeController.collapse(nodeId);
} else if ("expandBranch".equals(methodName)) {
	treeController.expandBranch(nodeId);

	JSONObject ret = new JSONObject();
	ret.put("nodeId", nodeId);
	ret.put("methodName", methodName);
	ret.put("tree", getTree());

	String callback = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter("callback");
	setAjaxResponse(ret, callback);
} else {
	LOGGER.error("unimplemented method name: " + methodName);
}
}

/**
 * Wraps the JSON in a call to the named callback inside a script tag. The callback must look like
 * a plain or dotted identifier, so "tree.onLoad" is accepted and "f(1)" is rejected. With a
 * rejected name, or a null response or callback, ajaxResponse stays empty.
 */
protected void setAjaxResponse(JSONObject response, String callbackFunction) {

ajaxResponse = "";

// only accept plain function names as callback, it is written into a script tag
if (response == null || callbackFunction == null || !callbackFunction.matches("[A-Za-z_$][\\w$.]*")) {
	return;
}

ajaxResponse = "<script>" + callbackFunction + "(" + response.toString() + ");</script>";
}

public String getAjaxResponse() {

return ajaxResponse;
}

// returns html for children having given nodeId as parentnode
private void returnChildrenHtml(String nodeId, boolean preventExpand, String addParamName, String addParamValue) {

IStatefulTreeNode parentNode = treeController.getNode(nodeId, true);
if (parentNode == null) {
	LOGGER.error("got no node for id: " + nodeId);
	return;
}

//fix javascript null value resolving as String "null".
addParamValue = addParamValue != null && addParamValue.trim().contentEquals("null") ? null : addParamValue;

// get children and create html if necessary
parentNode.getStatus().setExpanded(true);
if (!preventExpand) {
	treeController.expandAliasChain(parentNode.getData().getAliasChain());
}

StringBuffer childrenHtml = new StringBuffer();

buildTree(parentNode, childrenHtml);

String treePrefix = getPropertyPrefix();
// The end tag is derived from the start tag by cutting at the first blank and turning "<" into
// "</", so "<div class=\"x\">" closes with "</div>" and "<ul>" closes with "</ul>".
if (getConfiguration().getBoolean(treePrefix + "encapsulateChildren", false)) {
	String tag = getConfiguration().getString(treePrefix + "encapsulateWith", "<div>");
	childrenHtml.insert(0, tag);
	// the end tag is the start tag without its attributes
	String endtag;
	int blank;
	if ((blank = tag.indexOf(" ")) != -1)
		endtag = tag.substring(0, blank);
	else
		endtag = tag;
	endtag = endtag.replace("<", "</");
	childrenHtml.append(endtag.endsWith(">") ? endtag : endtag + ">");
}

JSONObject ret = new JSONObject();
ret.put("methodName", "getSubNodes");
ret.put("nodeId", nodeId);
ret.put("childrenHtml", childrenHtml.toString());
// pass the additional parameter back to the callback
if (!StringUtil.isNullOrEmpty(addParamName) && !StringUtil.isNullOrEmpty(addParamValue)) {
	ret.put(addParamName, addParamValue);
}

String callback = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter("callback");
setAjaxResponse(ret, callback);
}

public IConfigurationServiceProvider getConfiguration() {

return configuration;
}

public void setConfiguration(IConfigurationServiceProvider configuration) {

this.configuration = configuration;
}

/**
 * Returns the template text for a node type and children flag and caches it. A type-specific key
 * such as TEMPLATE.ENTRY.WITH_CHILDREN.chapter wins; a blank value falls back to the generic
 * entry. When no path is found for a non-null type, the method calls itself with a null type to
 * use the generic template.
 */
protected String getTemplate(String type, boolean hasChildren) {
	String templatePath = null;
	if (entryTemplates == null) {
		entryTemplates = new HashMap<String, String>();
	}
	if (entryTemplates.get(type + hasChildren) != null) {
		return entryTemplates.get(type + hasChildren);
	}
	if (StringUtils.isBlank(type)) {
		if (hasChildren) {
			templatePath = getConfiguration().getStringEntry(getPropertyPrefix(),
					PropertieEntry.TREE_TEMPLATE_ENTRY_WITH_CHILDREN);
		} else {
			templatePath = getConfiguration().getStringEntry(getPropertyPrefix(),
					PropertieEntry.TREE_TEMPLATE_ENTRY_NO_CHILDREN);
		}
	} else {
		if (hasChildren) {
			String key = getPropertyPrefix() + "TEMPLATE.ENTRY.WITH_CHILDREN." + type;
			templatePath = getConfiguration().getString(key);
			if (StringUtils.isBlank(templatePath)) {
				templatePath = getConfiguration().getStringEntry(getPropertyPrefix(),
						PropertieEntry.TREE_TEMPLATE_ENTRY_WITH_CHILDREN);
			}

		} else {
			String key = getPropertyPrefix() + "TEMPLATE.ENTRY.NO_CHILDREN." + type;
			templatePath = getConfiguration().getString(key);
			if (StringUtils.isBlank(templatePath)) {
				templatePath = getConfiguration().getStringEntry(getPropertyPrefix(),
						PropertieEntry.TREE_TEMPLATE_ENTRY_NO_CHILDREN);
			}

		}
	}
	String nodeTemplate = FileUtil.getFileContent(templatePath);
	if (templatePath == null) {
		if (type != null) {
			nodeTemplate = getTemplate(null, hasChildren);
		} else {
			LOGGER.error("No Tree-Template found under: " + templatePath);
		}

	}
	// The result is cached even when it is null, so a later call for the same key returns straight
	// from the cache only when a value was stored.
	entryTemplates.put(type + hasChildren, nodeTemplate);
	return nodeTemplate;
}

protected String getTreeEntry(IStatefulTreeNode node, int index, int size) {

return getTreeEntry(node, index == 0, index == size - 1);
}

/**
 * Produces the filled-in markup for one node. With a TemplateHandler set, the handler renders the
 * entry after first and last are stored on the node status. Otherwise the method loads the
 * template and replaces its placeholders in a fixed sequence.
 */
protected String getTreeEntry(IStatefulTreeNode node, boolean isFirstChild, boolean isLastChild) {

if (node == null) {
	LOGGER.error("getTreeEntry: node is null!");
	return null;
}
if (templateHandler != null) {
	if (templateHandler.getPropertyPrefix() == null) {
		templateHandler.setPropertyPrefix(propertyPrefix);
	}
	templateHandler.setTreeController(treeController);
	node.getStatus().setIsFirst(isFirstChild);
	node.getStatus().setIsLast(isLastChild);
	return templateHandler.getEntry(node);
}

String tmpl = getTemplate(node.getData().getType(), node.getData().hasChildren());

// calculate indentation
int iLevel = node.getData().getLevel();
// rootNodeLevel is looked up on the first entry and then kept; a hidden root adds one, so the
// first visible level indents by zero.
if (rootNodeLevel < 0) {
	// assuming the tree was successfully built, this node is for sure not null
	rootNodeLevel = treeController.getNode(null, true).getData().getLevel();
	// when the root node is hidden, we need to add 1, because the parent node is obviously not in scope at all
	if (treeController.isHideRootNode()) {
		rootNodeLevel++;
	}
}

//replace boolean placeholders
tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "ISROOT", node.getData().getLevel() <= rootNodeLevel, mixedReplacer);
tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "ISEXPANDED", node.getStatus().isExpanded(), mixedReplacer);
tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "ISCURRENTNODE", node.getData().getAlias().equals(StringUtil.getStringInstance(treeController.getCurrentNodeAlias())), mixedReplacer);
tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "HASDOCS", !StringUtil.isNullOrEmpty(node.getData().getDocID()), mixedReplacer);
tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "NOTFIRSTCHILD", !isFirstChild, mixedReplacer);
tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "NOTLASTCHILD", !isLastChild, mixedReplacer);

//replace entry type
if (tmpl.contains("%ENTRYTYPE%")) {
	tmpl = replaceEntryType(tmpl, node);
}

tmpl = StringUtil.replaceStringSwitchPlaceholder(tmpl, "ENTRYTYPE", node.getData().getType(), mixedReplacer);
tmpl = tmpl.replace("%CHECKEDSTATE%", node.getStatus().getCheckedState().toString());
tmpl = StringUtil.replaceStringSwitchPlaceholder(tmpl, "CHECKEDSTATE", node.getStatus().getCheckedState().toString(), mixedReplacer);

// Indentation is the distance from the root level times PIXELS_PER_LEVEL_INDENTATION. The children
// variant adds a configured amount, which defaults to that same indentation. Level 3 with root
// level 1 and 10 pixels per level gives 20, and 40 for children.
int iIndentation = (iLevel - rootNodeLevel) * getConfiguration().getInt(getPropertyPrefix() + "PIXELS_PER_LEVEL_INDENTATION", 10);

int iChildrenIndentation = iIndentation
		+ getConfiguration().getInt(getPropertyPrefix() + "PIXELS_PER_LEVEL_INDENTATION_WITHOUT_CHILDREN_ADDEND", iIndentation);

String sIndentation = String.valueOf(iIndentation);
String sChildrenIndentation = String.valueOf(iChildrenIndentation);

// replace levels
tmpl = tmpl.replace("%LEVEL_INDENTATION%", sIndentation);
tmpl = tmpl.replace("%LEVEL_INDENTATION_CHILDREN%", sChildrenIndentation);
tmpl = tmpl.replace("%LEVEL%", String.valueOf(node.getData().getLevel()));

// replace real entries
tmpl = StringUtil.replaceStringSwitchPlaceholder(tmpl, "NODEID", node.getData().getAlias(), mixedReplacer);
tmpl = tmpl.replace("%NODEID%", node.getData().getAlias());

tmpl = tmpl.replace("%ALIASCHAIN%", node.getData().getAliasChain());

tmpl = tmpl.replace("%DOCID%", StringUtil.getStringInstance(node.getData().getDocID()));

String nodeTitle = StringUtil.getStringInstance(node.getData().getTitle());
// The tooltip swaps double quotes for single quotes and collapses runs of whitespace, so a title
// like "A \"b\"\n c" becomes A 'b' c.
String nodeTooltip = nodeTitle.replace("\"", "\'");
// collapse whitespace and trim leading and trailing spaces
nodeTooltip = nodeTooltip.replaceAll("\\s+", " ").trim();

tmpl = tmpl.replace("%APPID%", configuration.getString("global.APP.ID", ""));
tmpl = tmpl.replace("%TOOLTIP%", nodeTooltip);
tmpl = tmpl.replace("%TITLE%", nodeTitle);
tmpl = tmpl.replace("%SEOURL%", StringUtil.getStringInstance(node.getData().getSeoUrl()));

// Image names ending in ".bmp" in any letter case get ".gif" instead, and backslashes become
// slashes, so "img\\a.BMP" becomes "img/a.gif".
tmpl = tmpl.replace("%IMGO%", StringUtil.getStringInstance(node.getData().getImgo()).replaceFirst("(?i)\\.bmp$\\s*", ".gif").replace("\\", "/"));
tmpl = tmpl.replace("%IMGC%", StringUtil.getStringInstance(node.getData().getImgc()).replaceFirst("(?i)\\.bmp$\\s*", ".gif").replace("\\", "/"));

tmpl = tmpl.replace("%ANCHORID%", StringUtil.getStringInstance(node.getData().getAnchor()));
tmpl = tmpl.replace("%CARGO%", StringUtil.getStringInstance(node.getData().getCargo()));

// A node is marked as having notes when its alias is in the notes list; its doc id is then removed
// from the doc-id list. Alias-less search entries are matched by doc id, so a document already
// flagged through its alias is not flagged again by a later search entry.
List<String> notes = treeController.getNotesWithAlias();
if (notes != null && notes.contains(node.getData().getAlias())) {
	tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "HASNOTES", true, mixedReplacer);
	if (docsWithNotesDocId.contains(node.getData().getDocID()))
		docsWithNotesDocId.remove(node.getData().getDocID());
} else if (StringUtil.isNullOrEmpty(node.getData().getAlias(), true) && docsWithNotesDocId.contains(node.getData().getDocID())) { // search
	tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "HASNOTES", true, mixedReplacer);
} else {
	tmpl = StringUtil.replaceBoolPlaceholder(tmpl, "HASNOTES", false, mixedReplacer);
}
tmpl = tmpl.replace("%TREEID%", treeController.getTreeID());
if (treeController.isShowHitCount()) {
	tmpl = StringUtil.replaceStringSwitchPlaceholder(tmpl, "HITCOUNT", String.valueOf(node.getStatus().getSearchHitCount()), mixedReplacer);
	tmpl = tmpl.replace("%HITCOUNT%", String.valueOf(node.getStatus().getSearchHitCount()));
}

if (tmpl.contains("%PARAMS%")) {
	tmpl = tmpl.replace("%PARAMS%", getParamsToAppend());
}

// In view-param driven trees, a link toggles the node through a treenewnode parameter of level and
// alias, with a leading "-" when the node is checked. Alias "x" at level 2 gives "treenewnode=2:x"
// unchecked and "treenewnode=-2:x" checked.
if (treeController.isViewParamDriven()) {
	String nodeParam = "treenewnode=";
	if (node.getStatus().getCheckedState().equals(ITreeNodeStatus.CheckedState.CHECKED)) {
		nodeParam += "-";
	}

	nodeParam += iLevel + ":" + node.getData().getAlias();
	tmpl = tmpl.replace("%NODEPARAM%", nodeParam);
	tmpl = tmpl.replace("%NODEFILTERQUERY%", getNodeFilterQuery());
}

// replace parametervalues if found
Matcher mat = Pattern.compile("(?i)%IS_PARAM_([a-z0-9_]+?)_EMPTY\\?").matcher(tmpl);
Map<String, Boolean> paramPHMap = new HashMap<String, Boolean>();
while (mat.find()) {
	String paramName = mat.group(1);
	if (StringUtil.isNullOrEmpty(paramName) || paramPHMap.containsKey(paramName)) {
		continue;
	}
	paramPHMap.put("IS_PARAM_" + paramName + "_EMPTY", StringUtil.isNullOrEmpty(treeController.getParam(paramName)));
}
if (!paramPHMap.isEmpty()) {
	tmpl = StringUtil.replaceBoolPlaceholdersFromMap(tmpl, paramPHMap, mixedReplacer);
}

// abbreviations and glossary documents keep their anchor as special anchor
String abbrevId = configuration.getString("jspf.header.function.abbreviations", "");
String glossaryId = configuration.getString("jspf.header.function.glossary", "");
String docId = node.getData().getDocID();
String anchor = node.getData().getAnchor();
if (docId != null && !"".equals(docId)) {
	String abbrevAnchor = (!docId.equals(abbrevId) && !docId.equals(glossaryId)) ? "" : anchor;
	tmpl = tmpl.replace("%SPECIALANCHOR%", abbrevAnchor);
}
return tmpl;
}

/**
 * Replaces the %ENTRYTYPE% placeholder with the node's type, if it has one.
 *
 * @param tmpl
 * @param node
 *
 * @return - Returns template with the node entry type
 */
public String replaceEntryType(String tmpl, IStatefulTreeNode node) {
if (node.getData().getType() != null) {
	return tmpl.replace("%ENTRYTYPE%", node.getData().getType());
}
return tmpl;
}

private String getParamsToAppend() {

if (paramsToAppend == null) {
}

return paramsToAppend;
}

private String getNodeFilterQuery() {

// build this param-string only once
if (nodeFilterQuery == null) {
	// Cached until update, or a view-param driven checked-state change, clears it; a null from the
	// controller is stored as returned by getStringInstance.
	nodeFilterQuery = StringUtil.getStringInstance(treeController.getNodeFilterQuery());
}

return nodeFilterQuery;
}

/**
 * Gets the property prefix, that is the common base for property keys to determine configuration values.
 * If the value is <code>null</code> or empty, the default value is the class name of this object
 * suffixed with a period.
 *
 * @return the propertyPrefix
 */
protected String getPropertyPrefix() {

// Without a prefix the class name is used, for example a subclass com.x.MyTree reads keys under
// "com.x.MyTree.".
if (StringUtil.isNullOrEmpty(propertyPrefix)) return getClass().getName() + ".";

return propertyPrefix;
}

/**
 * @see #getPropertyPrefix()
 */
public void setPropertyPrefix(String prefix) {

propertyPrefix = prefix;
// A trailing period is added so keys can be appended directly, for example "tree" becomes "tree.".
if (propertyPrefix != null && !propertyPrefix.endsWith(".")) {
	propertyPrefix += ".";
}
}

public ITreeDataController getTreeController() {

return treeController;
}

public void setTreeController(ITreeDataController treeController) {

this.treeController = treeController;
}

public List<ITreeNodeData> getBreadCrumbs() {
buildBreadCrumbsIfNecessary();
return breadCrumbs;
}

/**
 * Looks for the path to the current node in order of preference: the controller's current node
 * alias, then the alias parameter, then the docId parameter. Returns null when none of them is
 * set.
 */
public List<ITreeNodeData> getBreadCrumbsForDocId() {
String docId = treeController.getParam("docId");

// try the current node alias first
String currentAlias = treeController.getCurrentNodeAlias();
if (!StringUtil.isNullOrEmpty(currentAlias)) {
	return treeController.getParents(currentAlias);
}

// try again with alias param
currentAlias = treeController.getParam("alias");
if (!StringUtil.isNullOrEmpty(currentAlias)) {
	return treeController.getParents(currentAlias);
}

// try if we got docId
if (!StringUtil.isNullOrEmpty(docId)) {
	return treeController.getParentsOfDocId(docId);
}
return null;
}

public List<ITreeNodeData> getBreadCrumbsWithoutHtmlEntities() {
buildBreadCrumbsIfNecessary();
// When the lazily built list is empty, a full tree render fills breadcrumbs from the nodes it
// visits. Each entry is then copied with "&emsp14;" in its title replaced by a plain space.
if (breadCrumbs == null || breadCrumbs.size() == 0)
	getTree();
List<ITreeNodeData> bcwhe = new ArrayList<>(breadCrumbs.size());
for (ITreeNodeData currentNode : breadCrumbs) {
	// The "&emsp14;" entity in titles is replaced by a plain space.
	bcwhe.add(new TreeNodeData(currentNode.getAliasChain(), currentNode.getTitle().replace("&emsp14;", " "),
			currentNode.getDocID(), currentNode.getAnchor(), currentNode.getType(), currentNode.getCode(),
			currentNode.getSeoUrl(), currentNode.getImgo(), currentNode.getImgc(),
			currentNode.hasChildren(),
			currentNode.isDemo(), currentNode.getItemCounter(), currentNode.getDocIndex()));
}
return bcwhe;
}

/**
 * Fills breadcrumbs from the parent lookup only when they have not been built yet; a failed lookup
 * leaves an empty list instead of null.
 */
private void buildBreadCrumbsIfNecessary() {

if (breadCrumbs == null) {
	breadCrumbs = this.getBreadCrumbsForDocId();
	if (breadCrumbs == null) {
		breadCrumbs = new ArrayList<ITreeNodeData>();
	}
}
}

public void clearAjaxResponse() {
ajaxResponse = "";
}

public boolean getIsNodeExpand(String alias) {
// True when the alias appears as a substring of the current node's alias chain; false when there
// is no current node.
IStatefulTreeNode node = treeController.getCurrentNode(true);
return node != null ? node.getData().getAliasChain().contains(alias) : false;
}

public boolean hasBreadCrumb() {
buildBreadCrumbsIfNecessary();
return breadCrumbs != null && breadCrumbs.size() > 0;
}

/**
 * A missing alias, or the text "null" sent by the script, makes the root be derived from the
 * current document instead.
 */
public void setRootNodeAlias(String alias) {
if (!StringUtil.isNullOrEmpty(alias) && !"null".equals(alias)) {
	((TreeDataController) getTreeController()).setRootNodeAlias(alias);
} else {
	setRootNodeAlias();
}
}

/**
 * Takes the doc id from the docId parameter, or from the node named by the alias parameter, and
 * sets the root to the last entry of that document's parent list. The root alias is cleared before
 * the parent lookup, so the lookup runs without the previous root restriction.
 */
public void setRootNodeAlias() {
String docid = getTreeController().getParam("docId");
if (StringUtils.isBlank(docid)) {
	String alias = getTreeController().getParam("alias");
	IStatefulTreeNode currentNode = getTreeController().getNode(alias,true);
	docid = currentNode.getData().getDocID();
} else {
	docid = getTreeController().getParam("docId");
}
if (StringUtils.isBlank(docid)) {
	return;
}
((TreeDataController) getTreeController()).setRootNodeAlias("");
List<ITreeNodeData> parentAlias = getTreeController().getParentsOfDocId(docid);
String firstAlias = null;
if (parentAlias != null && !parentAlias.isEmpty()) {
	firstAlias = parentAlias.get(parentAlias.size() - 1).getAlias();
}
if (firstAlias != null && !firstAlias.isEmpty()) {
	((TreeDataController) getTreeController()).setRootNodeAlias(firstAlias);
}
}

public void setRootOnAjax() {
// Reads the alias from the current request and picks the root the same way as
// setRootNodeAlias(String).
HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
setRootNodeAlias(req.getParameter("alias"));
}

/**
 * Returns the title of the node with the given alias, or the alias itself if no node is found.
 *
 * @param alias
 */
public String getTitle(String alias) {

IStatefulTreeNode node = treeController.getNode(alias,false);
if (node != null) {
	return node.getData().getTitle();
}
return alias;
}

public boolean getIsCompact() {

return treeController.isCompactTree();
}

public TemplateHandler getTemplateHandler() {

return templateHandler;
}

public void setTemplateHandler(TemplateHandler templateHandler) {

this.templateHandler = templateHandler;
}

/**
 *  Check if the node is on scope based on a request alias
 * @param alias
 * @return True if the node is on scope else False
 */
public boolean getIsNodeInScope(String alias) {

// In scope means the controller returns a node for the alias.
IStatefulTreeNode node = getTreeController().getNode(alias,true);

if (node != null) {

	return true;
}

return false;

}
}
