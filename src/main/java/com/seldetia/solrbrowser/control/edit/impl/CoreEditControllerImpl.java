/*
 * Takes edit requests from the browser and writes the edited document into three back ends: the
 * DDB edit object for file content, the FTS edit object for the search index, and the tree edit
 * object for the node hierarchy. It also handles favorites, fork locking, edit mode lookup and the
 * folder option lists. createDocument normalises the type and hands the map to a prepare step
 * chosen by the edit action, which fills alias, aliasChain, position, level and owner fields.
 * KeyValueMapperFactory then splits the map into per-back-end argument maps, which are stored in
 * order: content first, then the tree node, then the index entry and any renumbered siblings. The
 * prefix and docIdPrefix fields are set by getForkName when lock runs and reset by unlock, so a
 * lock on the target alias chain must come before createDocument for new aliases and src paths to
 * get the fork's prefixes. Uploaded files are parsed to text with Apache Tika, and folder labels
 * are cleaned with Jsoup.
 */
package com.seldetia.solrbrowser.control.edit.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.edit.ICoreEditController;
import com.seldetia.solrbrowser.control.edit.IDocUpdateListener;
import com.seldetia.solrbrowser.control.impl.NodeActionController;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.TreeDefaults;
import com.seldetia.solrbrowser.dataaccess.edit.IDDBEdit;
import com.seldetia.solrbrowser.dataaccess.edit.IFTSEdit;
import com.seldetia.solrbrowser.dataaccess.edit.ILockManager;
import com.seldetia.solrbrowser.dataaccess.edit.ITreeEdit;
import com.seldetia.solrbrowser.dataaccess.edit.KeyValueMapperFactory;
import com.seldetia.solrbrowser.dataaccess.edit.LockException;
import com.seldetia.solrbrowser.dataaccess.edit.NodeItem;
import com.seldetia.solrbrowser.dataaccess.edit.TreeMoveActions;
import com.seldetia.solrbrowser.dataaccess.edit.impl.LockImpl;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.TreeNodeDataFactory;
import com.seldetia.solrbrowser.model.favorite.IFavoriteItem;
import com.seldetia.solrbrowser.model.favorite.IFavoriteRead;
import com.seldetia.solrbrowser.model.favorite.IFavoriteWrite;
import com.seldetia.solrbrowser.model.favorite.impl.FavoriteItemImpl;
import com.seldetia.solrbrowser.model.impl.NodeAction;
import com.seldetia.solrbrowser.model.option.ViewOptionItem;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.sax.BodyContentHandler;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;

/**
 * TODO should have 0 dependency to Tika!
 *
 */
public class CoreEditControllerImpl extends Controller implements ICoreEditController, IFavoriteWrite,
		IFavoriteRead, IConfigurable {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CoreEditControllerImpl.class);
	/**
	 * Fallback used by getPropertyPrefix when no prefix has been set, so configuration keys start
	 * with this class's fully qualified name.
	 */
	private static String PROPERTY_PREFIX = CoreEditControllerImpl.class.getName();

	/**
	 * Filled lazily by getPropertyPrefix. handleFTSDocument, prepareForFts, __move and
	 * isInTypeBlacklist read this field directly, so they use whatever value it holds at the
	 * moment of the call.
	 */
	private String propertyPrefix;

	/** property key for the edit-fork prefix for groups **/
	private final String PROPERTYGROUPFORKPREFIX = ".prefix.group.fork";
	/** property key for the edit-fork label for groups **/
	private final String PROPERTYGROUPFORKPREFIXLABEL = ".prefix.group.label";
	/** property key for the edit-fork (username) for users **/
	private final String PROPERTYUSERFORKPREFIX = ".prefix.user.fork";
	/** property key for the edit-fork (username) lable for users **/
	private final String PROPERTYUSERFORKPREFIXLABEL = ".prefix.user.label";
	/** property key for the edit-mode for formular **/
	private final String PROPERTYDEFAULTEDITMODE = ".edit.mode.default";
	/** property key for the exteded edit-mode: edit mode depending on the file ending **/
	private final String PROPERTYEXTEDITMODE = ".edit.mode.%EXT%";
	/** property key representing the usermount **/
	private final String PROPERTYUSERMOUNTS = ".user.mount";
	/** property key representing the groupmount **/
	private final String PROPERTYGROUPMOUNTS = ".group.mount";
	/** property key representing the generalmount **/
	private final String PROPERTYGENERALMOUNTS = ".general.mount";
	/** property key for a general boolean configuration, if favorites are editable **/
	private final String PROPERTYSAVEFAVORITE = ".save.favorite";

	/** property key for the edit-fork prefix for shared template documents **/
	private final String PROPERTYGENERALFORKPREFIX = ".prefix.general.fork";
	/** property key for the edit-fork label for shared template documents **/
	private final String PROPERTYGENERALFORKPREFIXLABEL = ".prefix.general.label";

	/** property prefix of the multi source tree mount configuration **/
	private final String PROPERTYMULTISRCTREEPREFIX = "com.seldetia.solrbrowser.dataaccess.multisrctree.";
	/** list of blacklisted types in root options **/
	private final String PROPERTYTYPEBLACKLIST = ".edit.options.typeblacklist";

	/** style prefix for complex root options **/
	private final String OPTIONSTYLEPREFIX = "pad-level-";

	/** the edit data access object interface */
	private ITreeEdit treeEdit;
	/**
	 * Like ddbEdit and treeEdit, this is filled by prepare() from the data access objects when it
	 * is still null, unless a setter has supplied it first.
	 */
	private IFTSEdit ftsEdit;
	private IDDBEdit ddbEdit;

	/** the lock manager for the edit cycle **/
	private ILockManager lockManager;

	/** authorization controller **/
	private IAuthController authController;

	/** the meta controller **/
	private IMetaController metaController;

	/** the used inputstream in the context of upload and storage **/
	private InputStream inputStream;

	/** the current prefix for the current lock to work with **/
	private String prefix = "";

	/** the current document id prefix for the current lock to work with **/
	private String docIdPrefix = "";

	/** list of blacklisted option types */
	private Set<String> typeBlacklist;

	/**
	 * Built once from configuration on the first getValidFileExtensions call and then reused for
	 * the life of this controller.
	 */
	private Set<String> validFileExtensions;

	/** the multi source tree with the mounted subtrees for all edit prefixes */
	private ITree multiSrcTree;

	/** listener for document updates / content changes **/
	private IDocUpdateListener docUpdateListener = null;

	/** Controller instance to hold authorization methods and delegates them to modules **/
	private NodeActionController nodeActionController;

	/** max valide file size in edit plugin * */
	private long validFileSize = -1;

	/**
	 * Falls back to the tree edit object when no multi-source tree is set, so callers get null
	 * only when neither is present.
	 */
	public ITree getMultiSrcTree() {
		if (multiSrcTree == null) {
			return getTreeEdit();
		}
		return multiSrcTree;
	}

	public void setMultiSrcTree(ITree multiSrcTree) {
		this.multiSrcTree = multiSrcTree;
	}

	/**
	 * To be notified about changes on documents (usually happens on create, update or delete doc, too)
	 */
	public void setDocUpdateListener(IDocUpdateListener docUpdateListener) {
		this.docUpdateListener = docUpdateListener;
	}

	@Override
	public boolean createDocument(Map<String, String[]> document) {// TODO refactor
		// The edit action and event come from the request parameters "edit_action" and "event",
		// not from the map.
		return createDocument(document, getParam("edit_action"),getParam("event"));
	}

	/**
	 * The map is mutated throughout and passed on as the working document. The steps run in this
	 * order: type defaulting, action dispatch and preparation, splitting into DDB, FTS and CDP
	 * maps, optional replace cleanup, content store, tree insert, and finally the index writes. It
	 * returns false at the first failing step. Early returns skip the user cache clearing at the
	 * end.
	 */
	@Override
	public boolean createDocument(Map<String, String[]> document, String editAction, String event) {
		if (null == document || document.size() == 0 || prefix == null) {
			LOGGER.info("no information available");
			return false;
		}

		// The back ends must exist before the prepare helpers and lookups below call into the tree
		// and the index.
		prepare();

		boolean saveFavorite = getSaveFavorite();

		// Folder actions always get the folder type, whatever the map says. A missing or blank
		// type then falls back to the default edit type. For example, "create_folder" stores
		// EDIT_FOLDER_TYPE, and "create" with type [""] stores EDIT_TYPE.
		String type[] = document.get("type");
		if (editAction != null && editAction.contains("folder")) {
			String tmpType[] = { TreeDefaults.EDIT_FOLDER_TYPE };
			type = tmpType;
		}
		if (type == null || type.length < 1 || StringUtils.isBlank(type[0])) {
			String tmpType[] = { TreeDefaults.EDIT_TYPE };
			type = tmpType;
		}
		document.put("type", type);

		// Only events starting with "edit" that carry an edit action are processed. The type
		// defaults above are already written into the map at this point.
		if (StringUtil.isNullOrEmpty(event, true) || !event.startsWith("edit")
				|| StringUtil.isNullOrEmpty(editAction, true)) {
			return false;
		}

		boolean result = false;
		// "update…" and "move" go through __updateDocument, which checks UPDATE_DOCUMENT;
		// "create…" goes through __createDocument, which checks CREATE_DOCUMENT; "news" builds src
		// and alias from the id. A null result means the action was refused or the current node
		// was not found.
		if (editAction.startsWith("update") || "move".equals(editAction)) {
			document = __updateDocument(document);
		} else if (editAction.startsWith("create")) {
			document = __createDocument(document, editAction);
		} else if (editAction.equals("news")) {
			document = __news(document);
		} else {
			LOGGER.info("unsupported action type " + editAction);
		}

		// user und group sollten gesetzt sein
		if (document != null) {
			LOGGER.info("PREPARE User:" + String.join(",", document.get("user")) + ";Company:" + String.join("", document.get("company")));
			// The order matters: prepareForFts moves every "custom__" key in the document to its
			// stripped name. The DDB map is built before that move and the CDP map after it, so
			// only the CDP map sees the stripped keys.
			Map<String, String[]> ddbArg = prepareForDbb(document);
			Map<String, String[]> ftsArg = prepareForFts(document);
			Map<String, String[]> cdpArg = prepareForCdp(document);

			LOGGER.info("ACTION User:" + String.join(",", document.get("user")) + ";Company:" + String.join("", document.get("company")));

			// A missing FTS map is tolerated here only when no file was uploaded. DDB and CDP maps
			// are always required.
			if (ddbArg == null || (null != getInputStream() && ftsArg == null) || cdpArg == null) {
				LOGGER.info("no arguments for solr");
				return result;
			}
			if ("move".equals(editAction)) {
				// Moves return here, before any content is stored. __move reads its target chain
				// and direction from request parameters.
				return __move(document);
			}

			if (getInputStream() != null) {
				// getFileText reads the whole upload and puts a fresh in-memory copy back into
				// inputStream, so the stream can be read again by handleDBB.
				String fileText = getFileText();

				if (!StringUtil.isNullOrEmpty(fileText)) {
					ftsArg.put("text", new String[] { fileText });

					// delete old duplicate documents on replace
					// delete solr document only if it is a real replace and not on create
					if (cdpArg.containsKey("alias") && cdpArg.get("alias").length > 0) {
						// On replace, the index is searched for an entry whose aliasChain ends
						// with "/" plus this alias, so alias "u_x" builds the query
						// aliasChain:*\/u_x. Only the first hit is used: its content is removed
						// from the DDB by its src value, and its index entry is removed by the
						// alias.
						String alias = cdpArg.get("alias")[0];
						SHIQueryResults response = getFTSEdit()
								.search(new SHIQuery(MessageFormat.format("aliasChain:*\\/{0}", alias)));
						if (response.getHitCount() > 0) {
							SHIHitItem itemToDelete = response.getHits().get(0);
							// delete content
							getDDBEdit().deleteDocument(
									Arrays.asList(new String[] { String.valueOf(itemToDelete.getFirstValue("src")) }));
							getFTSEdit().deleteDocument(alias);
						}
					}
				}
			}
			// Content is stored before the tree is touched. Without an upload handleDBB returns
			// true, so form-only edits go on to the tree step.
			result = handleDBB(ddbArg);
			if (!result) {
				LOGGER.info("storing the document content failed");
			} else if (!document.containsKey("position")) {
				LOGGER.info("position missing");
				result = false;
			} else {
				TreeNodeData node = TreeNodeDataFactory.createTreeNodeData(cdpArg, getAuthController().getCurrentUser(), true);
				// handleCDP returns the node items the tree changed. An empty or null list counts
				// as failure, and the index is not touched.
				List<NodeItem> treeResult = handleCDP(document, node, editAction);

				if (treeResult != null && 0 < treeResult.size()) {
					// Favorites skip the index while saving favorites is switched off, and result
					// keeps the true from handleDBB. Folder actions count as success without any
					// index write. Every other action needs both the document insert and the
					// sibling update to succeed.
					if (!saveFavorite && TreeDefaults.EDIT_FAVORITE_TYPE.equals(document.get("type")[0])) {
						// favorites are not saved in the fts until saveFavorite is set
					} else if (!editAction.endsWith("folder")) {
						result = handleFTSDocument(ftsArg, editAction, treeResult) && handleFTSNodes(treeResult);
					} else {
						result = true;
					}
				} else {
					LOGGER.info("result from tree seems wrong");
					LOGGER.debug("result is " + (null == treeResult ? "fail" : "okay"));
					LOGGER.debug("result size is " + (null != treeResult && !(0 < treeResult.size()) ? "fail" : "okay"));
					result = false;
				}
			}
		} else {
			LOGGER.info("prepare failure");
		}
		// Runs after every path that got past the move branch, successful or not, so cached
		// per-user data is rebuilt on the next read.
		SHICacheManager.clearUserCache();
		return result;
	}

	/**
	 * Makes sure the last segment of the chain carries the current prefix. With prefix "u_",
	 * "r/a/b" becomes "r/a/u_b", while "r/a/u_b" is left unchanged. A chain with no "/" becomes
	 * prefix plus the whole chain.
	 */
	private String refactorParentAliasChain(String chain) {
		String aliases[] = chain.split("/");
		String alias = aliases[aliases.length - 1];
		if (!alias.startsWith(prefix)) {
			chain = chain.substring(0, chain.lastIndexOf("/") + 1) + prefix + alias;
		}
		return chain;
	}

	private Map<String, String[]> prepareArgument(Map<String, String[]> document) {
		if (!document.containsKey("parentAliasChain"))
			return document;

		String value[] = document.get("parentAliasChain");
		// The array is changed in place and then stored again under the same key, so any other
		// reference to this array also sees the prefixed chain.
		value[0] = refactorParentAliasChain(value[0]);
		document.remove("parentAliasChain");
		document.put("parentAliasChain", value);

		return document;
	}

	/**
	 * Builds every identifier from the submitted id and the current prefixes. With docIdPrefix
	 * "docs/", prefix "n_" and id "a/b", src is "docs/n_a/b.html", alias is "n_a_b" and aliasChain
	 * is parentAliasChain + "/n_a_b". The map must carry "id" and "parentAliasChain". The id field
	 * is then replaced by src.
	 */
	private Map<String, String[]> __news(Map<String, String[]> document) {
		String src = docIdPrefix + prefix + get(document, "id") + ".html";
		String alias = prefix + document.get("id")[0].replaceAll("\\/", "_");

		document.put("alias", new String[] { alias });
		document.put("aliasChain", new String[] { document.get("parentAliasChain")[0] + "/" + alias });
		document.put("src", new String[] { src });

		document.remove("id");
		document.put("id", new String[] { src });

		document = __prepareLevel(document);
		return document;
	}

	private boolean handleFTSNodes(List<NodeItem> treeResult) {
		// Only a tree result with more than one item is sent as a batch update. A single-item
		// result is left alone and counts as success.
		return 1 < treeResult.size() ? getFTSEdit().updateDocuments(treeResult) : true;
	}

	// TODO a list with required fields should be added and all field that are already set in the map has to be overwritten
	private boolean handleFTSDocument(Map<String, String[]> ftsArg, String action, List<NodeItem> treeResult) {
		// make sure keywords and itemCounter field is not set from somewhere else
		for (String key : new String[] { "keywordsFields", "itemCounter" }) {
			if (ftsArg.containsKey(key)) {
				ftsArg.remove(key);
			}
		}

		// When no date field is present, setFTSDate is called with a null date value, and whatever
		// DateUtil makes of that is stored.
		if (!ftsArg.containsKey("date")) {
			setFTSDate(ftsArg, "date", null);
		}

		if (!ftsArg.containsKey("itemcounter_fts")) {
			String itemCounter = null;
			// The item counter is taken from the tree result whose new alias chain equals this
			// document's chain. If several match, the last one wins. ftsArg must contain
			// "aliasChain" here.
			String aliasChain = ftsArg.get("aliasChain")[0];

			for (NodeItem item : treeResult) {
				if (item.getNewAliasChain().contentEquals(aliasChain)) {
					itemCounter = item.getNewItemCounter();
				}
			}

			if (itemCounter != null) {
				ftsArg.put("itemcounter_fts", new String[] { itemCounter });
			}
		}

		if (("create".equals(action) || "news".equals(action)) && ftsArg.containsKey("src") && ftsArg.get("src").length > 0
				|| "create_favorite".equals(action)) {
			return getFTSEdit().insertDocument(ftsArg);
		} else if ("update".equals(action)) {
			boolean trackUpdated = getConfiguration().getBooleanEntry(propertyPrefix,
					PropertieEntry.CORE_EDIT_CONTROLLER_TRACK_UPDATED);
			String updatedField = getConfiguration().getStringEntry(propertyPrefix,
					PropertieEntry.CORE_EDIT_CONTROLLER_UPDATED_FIELD);

			// A missing or empty src is rebuilt from the doc id of the node named by the "alias"
			// request parameter. If that node is not found, no src is put back.
			if (!(ftsArg.containsKey("src") && ftsArg.get("src").length > 0)) {
				ftsArg.remove("src");
				// trying to get the src information
				ITreeNodeData currentNode = getCurrentNode();
				if (currentNode != null) {
					ftsArg.put("src", new String[] { currentNode.getDocID() });
				}
			} else if (ftsArg.containsKey("src") && ftsArg.get("src").length > 1) {
				// if multiple sources exist, pick only the first
				String[] src = { ftsArg.get("src")[0] };
				ftsArg.remove("src");
				ftsArg.remove("id");
				ftsArg.put("src", src);

				if (getConfiguration().getBooleanEntry(getPropertyPrefix(),
						PropertieEntry.EDIT_HAS_ID)) {
					ftsArg.put("id", src);
				}
			}

			// The stored creation date is read back through the meta controller in Date.toString()
			// form and rewritten in the index date format. This keeps the original date on updates
			// rather than using the default set above.
			String creationDate = getMeta(ftsArg, "date");
			if (!StringUtil.isNullOrEmpty(creationDate)) {
				Date objCreationDate = DateUtil.getDate(creationDate, "EEE MMM dd HH:mm:ss z yyyy");
				setFTSDate(ftsArg, "date", objCreationDate);
			}

			// The configured updated-time field is stamped only when tracking is switched on and
			// the caller did not supply a value.
			if (trackUpdated && !ftsArg.containsKey(updatedField)) {
				setFTSDate(ftsArg, updatedField, null);
			}

			boolean ret = ftsArg.get("src").length > 0 ? getFTSEdit().insertDocument(ftsArg) : false;

			// The listener hears only about successful writes, and always with the first src
			// value.
			if (ret && docUpdateListener != null) {
				docUpdateListener.onDocUpdate(ftsArg.get("src")[0]);
			}

			LOGGER.debug("create or update document was " + StringUtil.bool2Text(ret));
			return ret;
		}
		return false;
	}

	private void setFTSDate(Map<String, String[]> ftsArg, String fieldName, Date fieldValue) {
		// Produces the ISO-8601 UTC form used for Solr date fields, for example
		// 2000-01-01T00:00:00Z for midnight UTC.
		String solrDateString = DateUtil.formatDateWithTimezone(fieldValue, "yyyy-MM-dd'T'HH:mm:ss'Z'",
				TimeZone.getTimeZone("UTC"));
		ftsArg.put(fieldName, new String[] { solrDateString });

	}

	/**
	 * Reads a meta information of the document referenced by the src field.
	 * 
	 * @param ftsArg
	 *            Data Array of FTS entry
	 * @param key
	 *            of requested meta information
	 * @return meta field value
	 */
	private String getMeta(Map<String, String[]> ftsArg, String key) {
		// Returns null when there is no meta controller, no src key or an empty src array.
		String result = null;

		if (getMetaController() != null) {
			if (ftsArg.containsKey("src")) {
				String[] value = ftsArg.get("src");

				if (value.length > 0) {
					String docId = value[0];
					result = getMetaController().getFirstMetaValue(key, docId);
				}
			}
		}

		return result;
	}

	private List<NodeItem> handleCDP(Map<String, String[]> document, TreeNodeData node,
			String action) {
		List<NodeItem> result = null;
		String parentAliasChain = get(document, "parentAliasChain");
		// A missing position becomes -1. A non-numeric value throws NumberFormatException, which
		// is not caught here.
		int position = document.containsKey("position") && document.get("position").length > 0 ? Integer.parseInt(document
				.get("position")[0]) : -1;

		// Without a parent chain there is nowhere to insert, and the null result makes
		// createDocument report a tree failure.
		if (parentAliasChain != null) {
			result = insertNode(parentAliasChain, position, node);
		}
		return result;
	}

	private boolean handleDBB(Map<String, String[]> ddbArg) {
		// The content key is src, falling back to the first id value when src is absent.
		String id = get(ddbArg, "src");
		id = id == null && ddbArg.containsKey("id") && ddbArg.get("id").length > 0 ? ddbArg.get("id")[0] : id;
		String filename = get(ddbArg, "filename");

		// Content is stored only when there is an upload, a DDB edit object and non-empty
		// extracted text. An upload whose text cannot be extracted therefore yields false.
		boolean inputAvailable = getInputStream() != null && getDDBEdit() != null
				&& !StringUtil.isNullOrEmpty(getFileText());

		boolean result = false;
		if (!StringUtil.isNullOrEmpty(id, true) && inputAvailable) {
			result = getDDBEdit().insertDocument(getInputStream(), id, filename);
		}
		// With no upload there is nothing to store, so the result is true regardless of the id.
		return (getInputStream() == null) ? true : result;
	}

	private String getFileText() {
		String fileText = null;

		// The content handler is created with a very large character limit, so long documents are
		// not cut short by Tika's default write limit.
		AutoDetectParser parser = new AutoDetectParser();
		BodyContentHandler handler = new BodyContentHandler(900000000);
		Metadata metadata = new Metadata();

		try {
			// The stream can be read only once, so the bytes are kept and a new in-memory stream
			// is stored back before parsing a second copy. If reading fails, inputStream is left
			// as it was. If parsing fails, the stream has already been replaced. In both cases
			// null is returned.
			byte[] fileValue = IOUtils.toByteArray(getInputStream());
			setInputStream(new ByteArrayInputStream(fileValue));

			InputStream stream = new ByteArrayInputStream(fileValue);
			parser.parse(stream, handler, metadata);

			fileText = handler.toString();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return fileText;
	}

	private void prepare() {
		// Each back end is looked up only when still null, so objects injected through the setters
		// are kept.
		if (null == getDDBEdit()) {
			setDDBEdit((IDDBEdit) getDataAccessObject(DataAccessTypes.EDIT_DDB));
		}
		if (null == getFTSEdit()) {
			setFTSEdit((IFTSEdit) getDataAccessObject(DataAccessTypes.EDIT_FTS));
		}
		if (null == getTreeEdit()) {
			setTreeEdit((ITreeEdit) getDataAccessObject(DataAccessTypes.EDIT_CDP));
		}
	}

	private List<NodeItem> insertNode(String parentaliaschain, int pos, TreeNodeData node) {

		if (getTreeEdit() != null) {
			// The parent is the last segment of the chain, looked up in the multi-source tree. Its
			// item counter becomes the numbering base for the new node before the tree edit
			// inserts it.
			if (getMultiSrcTree() != null) {
				String parentAlias = SHICDPUtil.getAliasFromAliasChain(parentaliaschain);
				ITreeNodeData parentNode = getMultiSrcTree().getNode(parentAlias);
				if (parentNode != null) {
					getTreeEdit().setTreeItemCounterBase(parentNode.getItemCounter());
				}
			}

			return getTreeEdit().insertNode(parentaliaschain, pos, node);
		} else {
			return null;
		}
	}

	private boolean __move(Map<String, String[]> document) {
		boolean result = true;
		// The target chain and direction come from request parameters rather than from the map.
		String targetAlias = getParam("parentAliasChain");

		List<NodeItem> updates = null;
		TreeMoveActions move = null;

		String direction = getParam("direction");
		if (StringUtil.isNullOrEmpty(direction, true)) {
			LOGGER.info("direction is empty");
			return false;
		}

		try {
			// Direction names are case-insensitive, so "up" maps to UP. Unknown names are logged
			// and make the result false.
			move = TreeMoveActions.valueOf(direction.toUpperCase());
		} catch (Exception e) {
			LOGGER.error("get direction enum failure", e);
			result = false;
		}

		if (move != null) {
			switch (move) {
			case MOVE_TO_FOLDER:
				// MOVE_TO_FOLDER moves every alias in the map's alias array, while UP and DOWN
				// move only the first alias.
				updates = getTreeEdit().moveNodes(Arrays.asList(document.get("alias")), move, targetAlias);
				break;
			case DOWN:
			case UP:
				updates = getTreeEdit().moveNode(getOrEmpty(document, "alias"), move);
				break;
			default:
				result = false;
				LOGGER.info("no valid direction given:" + direction);
				break;
			}
		}
		boolean valid = true;
		// Moved favorites leave the index untouched while favorites are not saved, and the move
		// result is returned as it is.
		if (!getSaveFavorite() && TreeDefaults.EDIT_FAVORITE_TYPE.contentEquals(getOrEmpty(document, "type"))) {
			valid = false;
		}

		if (valid && null != updates && 0 < updates.size() && result) {
			// update the fullpath of document

			ITree tree = getMultiSrcTree();
			if (tree != null) {
				String title = "";
				ITreeNodeData currentNode = tree.getNode(document.get("alias")[0]);

				if (currentNode != null && !currentNode.isEditFolder()) {
					for (String aliasPart : currentNode.getAliasChain().split("/")) {
						ITreeNodeData node = getMultiSrcTree().getNode(aliasPart);
						if (node != null) {
							// get mount title
							if (StringUtil.isNullOrEmpty(node.getTitle(), true)) {
								title += "/" + getMountTitle(node.getAlias());
							} else {
								title += "/" + node.getTitle();
							}
						}
					}
				}

				if (!StringUtil.isNullOrEmpty(title, true)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("titlechain", title.substring(1));
					boolean update = getFTSEdit().updateDocument(map, document.get("src")[0]);
					LOGGER.info("titlechain update " + StringUtil.bool2Text(update) + "!");
				}
			}

			// only move documents with the required src prefix, if one is configured
			String requiredMovePrefix = getConfiguration().getStringEntry(
					propertyPrefix, PropertieEntry.FTS_MOVE_REQUIRED_SRC_PREFIX);

			// When a required prefix is configured, items whose first src lacks it are dropped.
			// Items with an empty src list are kept.
			if (!StringUtil.isNullOrEmpty(requiredMovePrefix)) {
				updates.removeIf(n -> !n.getSrc().isEmpty() && !n.getSrc().get(0).startsWith(requiredMovePrefix));
			}

			result = getFTSEdit().moveDocument(updates);

			if (result) {
				// delete parent folder cache
				Map<Boolean, List<ITreeNodeData>> editFolderCache = SHICacheManager.getSessionCache(this, "editFolders");
				// Clears the session cache behind getEditFolders, because folder positions may
				// have changed.
				editFolderCache.clear();
			}
		}
		return result;
	}

	/**
	 * Returns the first value for the key, or null when the key is absent or its array is empty.
	 */
	private String get(Map<String, String[]> document, String key) {
		if (document.containsKey(key)) {
			String[] values = document.get(key);
			if (values.length > 0) {
				return values[0];
			}
		}
		return null;
	}

	private String getOrEmpty(Map<String, String[]> document, String key) {
		String ret = get(document, key);
		return ret == null ? "" : ret;
	}

	private Map<String, String[]> __createDocument(Map<String, String[]> document, String editAction) {
		// Returns null when the user may not create documents, which createDocument then logs as a
		// prepare failure.
		if (getAuthController().authorize(AuthAction.CREATE_DOCUMENT)) {
			document = prepareDocument(document, true, editAction);
		} else {
			LOGGER.info("create document not allowed!");
			return null;
		}
		return document;
	}

	private Map<String, String[]> __updateDocument(Map<String, String[]> document) {
		if (getAuthController().authorize(AuthAction.UPDATE_DOCUMENT)) {
			document = prepareDocument(document, false, null);
			// An update must resolve to a node with a non-blank alias and alias chain, otherwise
			// the whole update is refused with null.
			if (null == document || document.get("alias").length <= 0
					|| StringUtil.isNullOrEmpty(document.get("alias")[0], true)
					|| document.get("aliasChain").length <= 0
					|| StringUtil.isNullOrEmpty(document.get("aliasChain")[0], true)) {
				document = null;
			}
		} else {
			LOGGER.info("update document not allowed!");
			return null;
		}
		return document;
	}

	/**
	 * Fills the tree-related fields for both new and existing nodes. A new node gets a generated
	 * alias, a chain under its parent and position -1. An existing node keeps its alias, may get a
	 * new chain from parentAliasChain, and keeps its position only if the chain is unchanged. Both
	 * paths then add titlechain, level fields, a prefixed src and file name, owner fields and the
	 * category.
	 */
	@SuppressWarnings("deprecation")
    private Map<String, String[]> prepareDocument(Map<String, String[]> document, boolean isNew,
			String editAction) {
		if (isNew) {
			// The alias is generated from the fields as submitted, before the chains below are
			// rewritten.
			String alias = createAlias(document);

			// special types configured per parent alias chain
			Map<String, String> configuredTypes = getConfiguration().getStringMapEntry(getPropertyPrefix(),
					PropertieEntry.TREEACCESS_SPECIAL_TYPES);

			// A submitted aliasChain is treated as the parent chain of the new node and replaces
			// any parentAliasChain.
			if (document.get("aliasChain") != null && document.get("aliasChain").length > 0) {
				document.remove("parentAliasChain");
				document.put("parentAliasChain", document.get("aliasChain"));
			}
			document = prepareArgument(document);

			// Special types are looked up by the exact parent chain after it has been prefixed.
			if (configuredTypes.containsKey(document.get("parentAliasChain")[0])) {
				String rootType = configuredTypes.get(document.get("parentAliasChain")[0]);
				document.put("type", new String[] { rootType });
			}

			document.remove("alias");
			document.put("alias", new String[] { alias });
			if (document.get("aliasChain") != null && document.get("aliasChain").length > 0
					&& editAction.startsWith("update")) {
				document.put("aliasChain", new String[] { document.get("aliasChain")[0] + "/" + alias });
			} else {
				// The new chain is parent chain plus "/" plus the alias. For example, parent
				// "r/u_f" and alias "u_x" give "r/u_f/u_x".
				document.put("aliasChain", new String[] { document.get("parentAliasChain")[0] + "/" + alias });
			}
			document.put("position", new String[] { "-1" });
		} else {
			// Existing nodes are found through the "alias" request parameter. Without one the
			// update is refused.
			ITreeNodeData currentNode = getCurrentNode();
			if (null == currentNode) {
				return null;
			}

			// A submitted title wins, otherwise the stored title is kept.
			if (!(document.containsKey("title") && document.get("title").length != 0)) {
				document.put("title", new String[] { currentNode.getTitle() });
			}
			document.remove("alias");
			document.remove("aliasChain");
			String alias[] = { currentNode.getAlias() };

			String aliasChain[] = { getAliasChain(currentNode, document) };
			document.put("alias", null == alias ? new String[0] : alias);
			document.put("aliasChain", null == aliasChain ? new String[0] : aliasChain);

			// The position is kept only when the chain did not change. It is the item counter
			// segment at the node's level: counter "1-4-2" at level 2 gives "2". A moved node
			// keeps -1.
			String pos = "-1";
			String itemCntArr[] = currentNode.getItemCounter().split("-");
			if (currentNode.getAliasChain().equals(aliasChain[0])) {
				int level = currentNode.getLevel();
				if (itemCntArr.length > level) {
					pos = itemCntArr[level];
				}
			}
			String src = currentNode.getDocID();

			document.put("position", new String[] { pos });
			// The two-element fallback is later split into src (the doc id) and filename.
			if (!document.containsKey("src")) {
				document.put("src", new String[] { src, FileUtil.getFileName(src) });
			}
		}
		document = buildTitleChain(document);
		document = __prepareLevel(document);

		String type = document.containsKey("type") ? document.get("type")[0] : null;
		String src = document.containsKey("src") ? document.get("src")[0] : null;
		// src is prefixed only when it has neither docIdPrefix+prefix nor prefix in front. With
		// docIdPrefix "docs/" and prefix "u_", "a.pdf" becomes "docs/u_a.pdf". Favorites are never
		// prefixed.
		boolean srcPrepare = src != null && !src.startsWith(docIdPrefix + prefix) && !src.startsWith(prefix);

		if (type != null && !type.equals(TreeDefaults.EDIT_FAVORITE_TYPE) && srcPrepare) {

			String values[] = document.get("src");
			values[0] = docIdPrefix + prefix + values[0];
			document.remove("src");
			document.put("src", new String[] { values[0] });
			if (values.length > 1) {
				// The second src entry, if present, becomes the file name. Otherwise the name is
				// derived from the prefixed path.
				document.put("filename", new String[] { values[1] });
			} else {
				document.put("filename", new String[] { FileUtil.getFileName(values[0]) });
			}
		}

		if (document.containsKey("aliasChain") && document.get("aliasChain").length > 0) {
			// Ownership follows the fork. A chain under the group fork prefix belongs to the
			// company with an empty user. Any other chain belongs to the current user with an
			// empty company. Submitted owner values are always dropped first.
			document.remove("user");
			document.remove("company");

			if (getIsGroupFork(document.get("aliasChain")[0])) {
				document.put("user", new String[] { "" });
				document.put("company", new String[] { getGroup() });
			} else {
				document.put("company", new String[] { "" });
				document.put("user", new String[] { getAuthController().getCurrentUser().getUserId() });
			}

		}

		// Every prepared document is put in this category, overwriting any submitted value.
		document.put("category",new String[] {"mydocuments"});

		return document;
	}

	private Map<String, String[]> buildTitleChain(Map<String, String[]> document) {
		// When switched on, the map must hold alias, aliasChain and title, because the first value
		// of each is read without a check.
		if (getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.EDIT_HAS_TITLECHAIN)) {
			document.put("titlechain", new String[] {
					buildTitleChain(document.get("alias")[0], document.get("aliasChain")[0], document.get("title")[0]) });
		}
		return document;
	}

	private String buildTitleChain(ITreeNodeData node) {
		return buildTitleChain(node.getAlias(), node.getAliasChain(), node.getTitle());
	}

	/**
	 * Entries in the session cache are keyed by alias chain alone, so a chain built once in a
	 * session is reused whatever nodeTitle is passed later. An empty result is cached too.
	 */
	private String buildTitleChain(String alias, String aliasChain, String nodeTitle) {
		// search for titlecache
		Map<String, String> titleChainCache = SHICacheManager.getSessionCache(this, "buildTitleChain");

		String titleChain = "";

		// first test if there exist the alias chain
		if (titleChainCache.containsKey(aliasChain)) {
			titleChain = titleChainCache.get(aliasChain); // first try to get title chain from cache
		} else {
			if (getMultiSrcTree() != null) {
				// For each part of the chain, the title is taken from the given node title when
				// the part is the node's own alias, and otherwise from the tree. If that is blank
				// the mount title is used. Chain "r/a/u_x" for node "u_x" titled "Doc", with "a"
				// titled "Folder" and mount "r" titled "Mine", gives "Mine/Folder/Doc".
				for (String aliasPart : aliasChain.split("/")) {
					String title = null;
					if (aliasPart.equals(alias)) {
						title = nodeTitle; // it's the current node
					} else {
						ITreeNodeData node = getMultiSrcTree().getNode(aliasPart);
						if (node != null) {
							title = node.getTitle();
						}
					}

					if (StringUtil.isNullOrEmpty(title, true)) {
						// get mount title
						title = getMountTitle(aliasPart);

						// One part without any title empties the whole chain rather than leaving a
						// gap.
						if (StringUtil.isNullOrEmpty(title, true)) {
							titleChain = "";
							break;
						}
					}

					titleChain += "/" + title;
				}

				if (titleChain.length() > 0) {
					titleChain = titleChain.substring(1);
				}

			} else {
				// Reached only when neither a multi-source tree nor a tree edit object is set.
				LOGGER.warn("no multisrctree available, couldn't create titleChain");
			}

			titleChainCache.put(aliasChain, titleChain);
		}

		return titleChain;
	}

	@Override
	public String getMountTitle(String nodeAlias) {
		// User and group mount entries are merged, and each mount's TITLE and ROOTALIAS are read
		// from the multisrctree configuration. The title of the first mount, in map iteration
		// order, whose root alias equals the given alias is returned. The result is null when none
		// matches.
		String alias = nodeAlias;
		Map<String, String> map = getUserMountMap();
		map.putAll(getGroupMountMap());
		// search for entry in user and group mounts
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String title = getConfiguration().getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".TITLE");
			String rootAlias = getConfiguration().getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ROOTALIAS");
			if (!StringUtil.isNullOrEmpty(title, true) && alias.equals(rootAlias)) {
				return title;
			}
		}
		return null;

	}

	/**
	 * Writes one "levelN" field per chain segment, preferring parentAliasChain. For a new node
	 * under "r/f" this gives level0=r and level1=f. Level fields beyond the chain's length that
	 * were already in the map are left untouched.
	 */
	private Map<String, String[]> __prepareLevel(Map<String, String[]> document) {
		int i = 0;
		String aliasChain = document.containsKey("parentAliasChain") ? document.get("parentAliasChain")[0] : document
				.get("aliasChain")[0];
		for (String doc : aliasChain.split("/")) {
			String levelValue[] = { doc };
			document.put("level" + i, levelValue);
			i++;
		}
		return document;
	}

	/**
	 * Builds the node's chain under a possibly new parent. With current chain "r/a/x" and parent
	 * "r/b", the result is "r/b/x". When the parent already ends in "x", as in "r/b/x", it is used
	 * as the chain itself. Without a submitted parent, the current parent is reused, giving the
	 * unchanged chain.
	 */
	private String getAliasChain(ITreeNodeData currentNode, Map<String, String[]> document) {
		String aliasChain = currentNode.getAliasChain();
		String newParentAliasChain = document.containsKey("parentAliasChain")
				&& 0 < document.get("parentAliasChain").length ? document.get("parentAliasChain")[0] : aliasChain
				.substring(0, aliasChain.lastIndexOf("/"));
		newParentAliasChain = newParentAliasChain.endsWith("/") ? newParentAliasChain : newParentAliasChain + "/";

		String result;
		if (newParentAliasChain.endsWith("/")) {
			if (newParentAliasChain.endsWith(aliasChain.substring(aliasChain.lastIndexOf("/") + 1) + "/")) {
				result = newParentAliasChain.substring(0, newParentAliasChain.length() - 1);
			} else {
				result = newParentAliasChain + aliasChain.substring(aliasChain.lastIndexOf("/") + 1);
			}
		} else {
			if (newParentAliasChain.endsWith(aliasChain.substring(aliasChain.lastIndexOf("/") + 1))) {
				result = newParentAliasChain;
			} else {
				result = newParentAliasChain + aliasChain.substring(aliasChain.lastIndexOf("/") + 1);
			}
		}
		return result;

	}

	private String createAlias(Map<String, String[]> document) {
		// The first values of src, itemCounter and title, each only when present, are joined with
		// the current time in milliseconds. The result is turned into an alias carrying the
		// current prefix, so identical inputs at different moments give different aliases.
		String keys[] = { "src", "itemCounter", "title" };
		String input = "";
		for (String key : keys) {
			if (document.containsKey(key)) {
				input += document.get(key)[0];
			}
		}
		input += String.valueOf(System.currentTimeMillis());
		return SHICDPUtil.makeAlias(input, prefix);
	}

	private Map<String, String[]> prepareForDbb(Map<String, String[]> document) {
		return KeyValueMapperFactory.prepareDdbMap(document, getConfiguration(), getPropertyPrefix());
	}

	/**
	 * Returns null when the mapped result lacks id or src. That check happens before id is dropped
	 * for setups without EDIT_HAS_ID, so id is required even then.
	 */
	private Map<String, String[]> prepareForFts(Map<String, String[]> document) {
		Map<String, String[]> map = KeyValueMapperFactory.prepareFtsMap(document, getConfiguration(), getPropertyPrefix());
		if (!map.containsKey("id") || 0 >= map.get("id").length) {
			return null;
		}
		if (!map.containsKey("src") || 0 >= map.get("src").length) {
			return null;
		}

		String commonFilesAlias = getConfiguration().getStringEntry(propertyPrefix,
				PropertieEntry.EDITCONTROLLER_COMMONFILES_ALIAS);
		// Documents under the configured common-files alias get the user's company id, so they are
		// attached to the company in the index.
		if (!StringUtil.isNullOrEmpty(commonFilesAlias)
				&& document.get("aliasChain")[0].contains(commonFilesAlias)
				&& authController.getCurrentUser().getAuthInfos().contains(StringAuthInfo.COMPANY_ID)) {
			map.put("company",
					new String[] { authController.getCurrentUser().getAuthInfos().get(StringAuthInfo.COMPANY_ID) });
		}

		// The tree field itemCounter is stored in the index as itemcounter_fts.
		if (map.containsKey("itemCounter")) {
			map.put("itemcounter_fts", map.get("itemCounter"));
			map.remove("itemCounter");
		}
		if (!getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.EDIT_HAS_ID)) {
			map.remove("id");
		}

		// Map custom search properties to FTS
		List<String> keys = document.keySet().stream().filter(i -> i.startsWith("custom__")).collect(Collectors.toList());
		for (String key : keys) {
			String[] value = document.remove(key);
			if (value != null) {
				String newKey = StringUtils.removeStart(key, "custom__");
				map.put(newKey, value);
				document.put(newKey, value);
			}
		}

		return map;
	}

	private Map<String, String[]> prepareForCdp(Map<String, String[]> document) {
		return KeyValueMapperFactory.prepareCdpMap(document, getConfiguration(), getPropertyPrefix());
	}

	/**
	 * Get the fork name for the given alias chain and set the matching prefixes.
	 *
	 * @param aliasChain
	 * @return
	 */
	private String getForkName(String aliasChain) {
		String forkName = null;

		if (aliasChain == null) {
			return forkName;
		}

		String aliasArr[] = aliasChain.split("/");
		String alias = aliasArr[aliasArr.length - 1]; // get the last alias part for comparison

		if (getIsUserFork(aliasChain)) {
			String user = getAuthController().getCurrentUser().getUserId();
			forkName = getConfiguration().getString(getPropertyPrefix() + PROPERTYUSERFORKPREFIXLABEL, "U_") + user;

			for (Map.Entry<String, String> entry : getUserMountMap().entrySet()) {
				String aliasPrefix = getConfiguration().getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ALIASPREFIX");
				String rootAlias = getConfiguration().getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ROOTALIAS");

				// Mounts with a blank ALIASPREFIX are skipped. The loop does not stop at a match,
				// so the last matching mount decides the prefixes.
				if (!StringUtil.isNullOrEmpty(aliasPrefix, true)
						&& (alias.startsWith(aliasPrefix) || alias.equals(rootAlias) || rootAlias.endsWith(alias))) {
					prefix = entry.getValue();
					docIdPrefix = getConfiguration().getString(
							PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".source.prefix", "docs/");
				}
			}
		} else if (getIsGroupFork(aliasChain)) {
			String group = getGroup();
			forkName = getConfiguration().getString(getPropertyPrefix() + PROPERTYGROUPFORKPREFIXLABEL, "G_") + group;

			for (Map.Entry<String, String> entry : getGroupMountMap().entrySet()) {
				String aliasPrefix = getConfiguration().getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ALIASPREFIX");
				String rootAlias = getConfiguration().getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ROOTALIAS");

				if (!StringUtil.isNullOrEmpty(aliasPrefix, true)
						&& (alias.startsWith(aliasPrefix) || alias.equals(rootAlias) || rootAlias.endsWith(alias))) {
					prefix = entry.getValue();
					docIdPrefix = getConfiguration().getString(
							PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".source.prefix", "docs/");
				}
			}

		} else if (getIsGeneralFork(aliasChain)) {
			forkName = getConfiguration().getString(getPropertyPrefix() + PROPERTYGENERALFORKPREFIXLABEL,
					"S_") + this.getClass().getName();

			for (Map.Entry<String, String> entry : getGeneralMountMap().entrySet()) {
				String aliasPrefix = getConfiguration().getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ALIASPREFIX");
				String rootAlias = getConfiguration().getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ROOTALIAS");
				if (!StringUtil.isNullOrEmpty(aliasPrefix, true)
						&& (alias.startsWith(aliasPrefix) || alias.equals(rootAlias) || rootAlias.endsWith(alias))) {
					prefix = entry.getValue();
					docIdPrefix = getConfiguration().getString(
							PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".source.prefix", "docs/");
				}
			}
		}
		// Null when the chain fits no fork. The prefixes then keep whatever values they had
		// before.
		return forkName;
	}

	/**
	 * returns the company id from auth controller.
	 *
	 * @return
	 */
	private String getGroup() {
		// The company id is returned even when null, which is only logged.
		String group = getAuthController().getCurrentUser().getAuthInfos().get(StringAuthInfo.COMPANY_ID);
		if (null == group) {
			LOGGER.fatal("no company id!");
		}
		return group;
	}

	@Override
	public boolean deleteDocument(String document) {
		return deleteDocument(document, false);
	}

	@Override
	public boolean deleteDocument(String document, boolean favorite) {
		// A blank alias or a missing DELETE_DOCUMENT permission refuses the delete before any back
		// end is touched.
		if (StringUtil.isNullOrEmpty(document, true) || !getAuthController().authorize(AuthAction.DELETE_DOCUMENT)) {
			LOGGER.info("delete document not allowed!");
			return false;
		}

		prepare();

		boolean result;

		try {
			// The node, its parent and its level are read before deletion, because they cannot be
			// looked up once the node is gone.
			ITreeNodeData node = getTreeEdit().getNode(document);
			String parentAlias = SHICDPUtil.getAliasFromAliasChain(node.getParentAliasChain());
			ITreeNodeData parentNode = getTreeEdit().getNode(parentAlias);
			int level = node.getLevel();

			List<NodeItem> nodeItemList = deleteTreeEntry(document);

			// The delete counts as successful only if the tree reports at least one removed item.
			// Favorites stop here, so only their tree entry is removed.
			result = null != nodeItemList && 0 < nodeItemList.size();

			if (!favorite) {
				if (parentNode != null) {
					// Siblings after the removed node are renumbered from the parent's item
					// counter, and their new positions are moved in the index.
					List<NodeItem> theOthers = getTreeEdit().changeAllItemCounts(parentAlias, level,
							parentNode.getItemCounter());
					if (null != theOthers && 0 < theOthers.size()) {
						result = result && getFTSEdit().moveDocument(theOthers);
					}
				} else {
					LOGGER.error("parent node " + parentAlias + " was not found!");
				}

				// The && short-circuits, so once a step fails, the content and index deletes after
				// it are skipped.
				result = result && getDDBEdit().deleteDocument(nodeItemList);
				result = result && getFTSEdit().deleteDocuments(nodeItemList);

				SHICacheManager.clearUserCache();

				// The listener is told only about non-favorite nodes that carry a doc id.
				if (docUpdateListener != null && !StringUtil.isNullOrEmpty(node.getDocID(), true)) {
					docUpdateListener.onDocDelete(node.getDocID());
				}
			}
		} catch (Exception e) {
			LOGGER.error("delete process failure", e);
			result = false;
		}

		return result;
	}

	/**
	 * uses the edit tree access object to delete the tree node positioned at
	 * the given alias.
	 *
	 * @param document
	 *            alias of the node to delete.
	 * @return the node items affected by the deletion
	 */
	private List<NodeItem> deleteTreeEntry(String document) {
		// The tree edit returns the node items affected by the removal. createDocument and
		// deleteDocument read an empty or null list as failure.
		return getTreeEdit().deleteNode(document);
	}

	@Override
	public void setLockManager(ILockManager lockManager) {
		this.lockManager = lockManager;
	}

	@Override
	public ILockManager getLockManager() {
		return lockManager;
	}

	@Override
	public void setTreeEdit(ITreeEdit treeEdit) {
		this.treeEdit = treeEdit;
	}

	@Override
	public ITreeEdit getTreeEdit() {
		return treeEdit;
	}

	@Override
	public void setDDBEdit(IDDBEdit ddbEdit) {
		this.ddbEdit = ddbEdit;
	}

	@Override
	public IDDBEdit getDDBEdit() {
		return ddbEdit;
	}

	@Override
	public void setFTSEdit(IFTSEdit ftsEdit) {
		this.ftsEdit = ftsEdit;
	}

	@Override
	public IFTSEdit getFTSEdit() {
		return ftsEdit;
	}

	@Override
	public String getPropertyPrefix() {
		// A blank prefix, including null, is replaced by the class-name default and stored, so
		// later direct reads of the field see it.
		if (StringUtil.isNullOrEmpty(propertyPrefix, true)) {
			propertyPrefix = PROPERTY_PREFIX;
		}
		return propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	@Override
	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	@Override
	public IAuthController getAuthController() {
		return this.authController;
	}

	public IMetaController getMetaController() {
		return metaController;
	}

	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}

	@Override
	public boolean lock(User user, String aliasChain) throws LockException {
		if (user == null || aliasChain == null) {
			return false;
		}

		String forkName = getForkName(aliasChain);

		if (StringUtil.isNullOrEmpty(forkName, true)) {
			return false;
		}

		// A LockImpl is re-initialised before each lock and unlock.
		if (getLockManager() instanceof LockImpl) {
			((LockImpl) getLockManager()).init();
		}

		getLockManager().lock(user, forkName);
		return true;
	}

	@Override
	public boolean unlock(User user, String aliasChain) {
		boolean ok = false;

		if (!(user == null || aliasChain == null)) {
			String forkName = getForkName(aliasChain);

			if (!StringUtil.isNullOrEmpty(forkName, true)) {
				if (getLockManager() instanceof LockImpl) {
					((LockImpl) getLockManager()).init();
				}

				getLockManager().unlock(user, forkName);

				// reset prefixes
				docIdPrefix = "";
				prefix = "";

				ok = true;
			}
		}

		if (ok) {
			LOGGER.debug(aliasChain + " erfolgreich von " + user.getUserDisplayName() + " entsperrt!");
		} else {
			String userName = null;
			if (user != null) {
				userName = user.getUserDisplayName();
			}

			LOGGER.error(aliasChain + " wurde nicht erfolgreich von " + userName + " entsperrt!");
		}

		return ok;
	}

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public String getEditMode() {
		// The edit mode is chosen in this order: the "mode" request parameter, then the mode
		// configured for the docId's extension, then the configured default, then "upload". For
		// docId "a/report.docx" the key is the property prefix plus ".edit.mode.docx". A docId
		// without a dot uses the whole docId as the extension.
		String mode = getParam("mode");
		if (!StringUtil.isNullOrEmpty(mode, true)) {
			return mode;
		}

		String result = getConfiguration().getString(getPropertyPrefix() + PROPERTYDEFAULTEDITMODE, "upload");

		String docId = getParam("docId");
		if (!StringUtil.isNullOrEmpty(docId, true)) {
			String ext = docId.substring(docId.lastIndexOf(".") + 1);
			String query = getPropertyPrefix() + PROPERTYEXTEDITMODE;
			query = query.replace("%EXT%", ext);
			String res = getConfiguration().getString(query);

			// use the extension specific mode if one is configured
			if (!StringUtil.isNullOrEmpty(res, true)) {
				result = res;
			}
		}
		return result;
	}

	/**
	 * Keys name mounts under the multisrctree property prefix. getForkName uses the values as the
	 * alias prefix for documents in that mount.
	 */
	public Map<String, String> getUserMountMap() {
		return getConfiguration().getStringMap(getPropertyPrefix() + PROPERTYUSERMOUNTS);
	}

	public Map<String, String> getGroupMountMap() {
		return getConfiguration().getStringMap(getPropertyPrefix() + PROPERTYGROUPMOUNTS);
	}

	public Map<String, String> getGeneralMountMap() {
		return getConfiguration().getStringMap(getPropertyPrefix() + PROPERTYGENERALMOUNTS);
	}

	@Override
	public ITreeNodeData getCurrentNode() {
		// The current node is the one named by the "alias" request parameter.
		return getNode(getParam("alias"));
	}

	/**
	 * gets the node for a given alias.
	 *
	 * @param alias
	 * @return current tree node
	 */
	protected ITreeNodeData getNode(String alias) {
		// The tree edit object is asked first. If it finds nothing, the multi-source tree, or the
		// tree edit again when none is set, is asked with the same alias, including a blank one.
		prepare();
		ITreeNodeData result = null;

		if (!StringUtil.isNullOrEmpty(alias, true)) {
			result = getTreeEdit().getNode(alias);
		}

		if (result == null && this.getTree() != null) {
			result = getTree().getNode(alias);
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public String[] getKeywordList() {
		// Looks up the current node's index entry by its alias chain and returns the "stichwort"
		// values of the first hit. It returns null when there is no node, no hit or no such field.
		prepare();

		ITreeNodeData node = getCurrentNode();
		String result[] = null;

		if (null != node) {
			SHIQueryResults res = getFTSEdit().search(buildKeywordQuery(node));

			if (res != null) {
				SHIHitItemList list = res.getHits();
				SHIHitItem item = list.size() > 0 ? list.get(0) : null;

				if (item != null) {
					Map<String, Collection<Object>> map = item.getFieldValuesMap();
					if (map.containsKey("stichwort")) {
						Collection<Object> items = map.get("stichwort");
						if (items != null) {
							result = items.toArray(new String[items.size()]);
						}
					}
				}
			}
		}

		return result;
	}

	private SHIQuery buildKeywordQuery(ITreeNodeData node) {
		// The alias chain goes into the query unescaped. Only stichwort, src and title are
		// returned, and highlighting and spellcheck are turned off.
		SHIQuery q = new SHIQuery("aliasChainString:" + node.getAliasChain());
		q.setFields("stichwort", "src", "title");
		q.setStart(0);
		q.addParam("hl", "false");
		q.addParam("spellcheck", "false");

		return q;
	}

	@Override
	public boolean getIsMountOrEdit() {
		boolean result = false;
		Map<String, String> mounts = getUserMountMap();

		if (mounts != null) {
			mounts.putAll(getGroupMountMap());
		} else {
			mounts = getGroupMountMap();
		}

		String alias = getParam("alias");

		if (mounts != null && !StringUtil.isNullOrEmpty(alias, true)) {
			for (Iterator<Map.Entry<String, String>> it = mounts.entrySet().iterator(); it.hasNext() && !result;) {
				Map.Entry<String, String> entry = it.next();

				String mount = getConfiguration()
						.getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ALIASCHAIN_TO_INSERT");
				String prefix = getConfiguration()
						.getString(PROPERTYMULTISRCTREEPREFIX + entry.getKey() + ".ALIASPREFIX");

				if (!StringUtil.isNullOrEmpty(mount, true) && mount.endsWith(alias)) {
					result = true;
				} else if (!StringUtil.isNullOrEmpty(prefix, true) && alias.startsWith(prefix)) {
					result = true;
				}
			}
		}
		return result;
	}

	private boolean getIsUserFork(String aliasChain) {
		// An empty configured prefix matches every chain, because startsWith("") is true.
		String userForkPrefix = getConfiguration().getString(getPropertyPrefix() + PROPERTYUSERFORKPREFIX);
		return aliasChain.startsWith(userForkPrefix);
	}

	private boolean getIsGroupFork(String aliasChain) {

		String groupForkPrefix = getConfiguration().getString(getPropertyPrefix() + PROPERTYGROUPFORKPREFIX);
		return !StringUtil.isNullOrEmpty(groupForkPrefix) && aliasChain.startsWith(groupForkPrefix);
	}

	private boolean getIsGeneralFork(String aliasChain) {
		// A chain also counts as general when it contains the second segment of the configured
		// prefix anywhere. Prefix "root/shared" makes "x/shared/y" match, and so does any chain
		// containing the text "shared".
		String generalForkPrefix = getConfiguration().getString(getPropertyPrefix() + PROPERTYGENERALFORKPREFIX);

		if (StringUtil.isNullOrEmpty(generalForkPrefix))
			return false;

		String node = generalForkPrefix.contains("/") ? generalForkPrefix.split("/")[1] : null;
		return aliasChain.startsWith(generalForkPrefix) || (node != null && aliasChain.contains(node));
	}

	@Override
	public boolean write(List<IFavoriteItem> items) throws LockException {
		if (items == null) {
			return false;
		}
		boolean result = true;
		Iterator<IFavoriteItem> iter = items.iterator();
		IFavoriteItem item = null;

		boolean locked = false;
		try {
			while (result && iter.hasNext()) {
				item = iter.next();
				if (!locked) {
					locked = lock(getAuthController().getCurrentUser(), item.getFirstValue("parentAliasChain"));
				}
				result = result && write(item, false);
			}
		} catch (Exception e) {
			LOGGER.error("unexpected error", e);
			result = false;
		} finally {
			if (locked) {
				unlock(getAuthController().getCurrentUser(), item.getFirstValue("parentAliasChain"));
			}
		}

		return result;
	}

	@Override
	public boolean write(IFavoriteItem item) throws LockException {
		return write(item, true);
	}

	/**
	 * A parent chain of "n/a" turns locking off for the item. Favorites need a non-blank src, and
	 * an empty alias array is dropped so a new alias is generated. The lock is taken before
	 * createDocument so the fork prefixes apply, and it is released in finally even when creation
	 * throws.
	 */
	protected boolean write(IFavoriteItem item, boolean lock) throws LockException {
		if (item == null) {
			return false;
		}

		if ("n/a".equals(item.getFirstValue("parentAliasChain"))) {
			lock = false;
		}

		Map<String, String[]> data = item.getData();

		if (!(data.containsKey("src") && data.get("src").length != 0
				&& !StringUtil.isNullOrEmpty(data.get("src")[0], true))) {// TODO extract to fields validation
			LOGGER.info("no src found for favorite");
			return false;
		}

		if (data.containsKey("alias") && 0 == data.get("alias").length) {
			data.remove("alias");
		}

		item.setData(data);

		fetchExistingFavorite(item);

		if (lock) {
			lock(getAuthController().getCurrentUser(), item.getFirstValue("parentAliasChain"));
		}

		boolean result = false;
		try {
			// The edit action and event for this call are read from request parameters by
			// createDocument(Map).
			result = createDocument(item.getData());// TODO validate
			LOGGER.info("favorite create document : " + StringUtil.bool2Text(result));

			data = item.getData();
			if (!data.containsKey("alias") || 0 == data.get("alias").length) {
				data.remove("alias");

				// add a correct alias to fill new favorites with the data from cdp
				String aliases[] = item.getFirstValue("aliasChain").split("/");
				data.put("alias", new String[] { aliases[aliases.length - 1] });
			}
			item.setData(data);

		} catch (Exception e) {
			LOGGER.error("unexpected error", e);
		} finally {
			if (lock) {
				unlock(getAuthController().getCurrentUser(), item.getFirstValue("parentAliasChain"));
			}
		}

		return result;
	}

	private TreeNodeData fetchExistingFavorite(IFavoriteItem item) {
		String alias = item.getFirstValue("alias");
		// The cast fails if the tree edit returns a node that is not a TreeNodeData.
		return (TreeNodeData) getTreeEdit().getNode(alias);
	}

	@Override
	public boolean remove(IFavoriteItem item) throws LockException {
		return remove(item, true);
	}

	/**
	 * Needs a non-blank alias. The delete runs as a favorite delete, so only the tree entry is
	 * removed and the index and content are untouched.
	 */
	protected boolean remove(IFavoriteItem item, boolean lock) throws LockException {
		if (item == null) {
			return false;
		}

		if (StringUtil.isNullOrEmpty(item.getFirstValue("alias"), true)) {
			return false;
		}

		if (lock) {
			lock(getAuthController().getCurrentUser(), item.getFirstValue("parentAliasChain"));
		}

		boolean result = false;

		try {
			result = deleteDocument(item.getFirstValue("alias"), true);
		} catch (Exception e) {
			LOGGER.error("unexpected error", e);
		} finally {
			if (lock) {
				unlock(getAuthController().getCurrentUser(), item.getFirstValue("parentAliasChain"));
			}
		}

		return result;
	}

	@Override
	public boolean remove(List<IFavoriteItem> items) throws LockException {
		if (items == null)
			return false;
		boolean result = true;
		Iterator<IFavoriteItem> iter = items.iterator();
		IFavoriteItem item = null;

		boolean locked = false;
		try {
			while (result && iter.hasNext()) {
				item = iter.next();
				if (!locked) {
					locked = lock(getAuthController().getCurrentUser(), item.getFirstValue("aliasChain"));
				}
				result = result && remove(item, false);
			}
		} catch (Exception e) {
			LOGGER.error("unexpected error", e);
			result = false;
		} finally {
			if (locked) {
				unlock(getAuthController().getCurrentUser(), item.getFirstValue("aliasChain"));
			}
		}

		return result;
	}

	private ITree getTree() {
		// Returns the same tree as getMultiSrcTree, which already falls back to the tree edit
		// object.
		return getMultiSrcTree() != null ? getMultiSrcTree() : getTreeEdit();
	}

	@Override
	public boolean contains(String alias) {
		prepare();
		// True when the tree edit object returns a node for the given value.
		return (null != getTreeEdit().getFirstNodeWithDoc(alias));
	}

	@Override
	public List<IFavoriteItem> read() {
		// Only nodes of the favorite type visible to the current user are returned, each wrapped
		// as a favorite item.
		prepare();
		List<ITreeNodeData> nodes = getTreeEdit().getNodesByType(TreeDefaults.EDIT_FAVORITE_TYPE,
				getAuthController().getCurrentUser());
		List<IFavoriteItem> items = new ArrayList<IFavoriteItem>();
		for (ITreeNodeData node : nodes) {
			items.add(FavoriteItemImpl.apply(node));
		}
		return items;
	}

	@Override
	public IFavoriteItem readOne(String alias) {
		ITreeNodeData node = getTreeEdit().getFirstNodeWithDoc(alias);
		if (node != null) {
			return FavoriteItemImpl.apply(node);
		}
		return null;
	}

	@Override
	public List<ITreeNodeData> getEditFolders(boolean withRoot) {
		// The session cache is keyed by withRoot and returns the cached list object itself, so
		// callers that sort or change it, as getTargetFolders does, change the cached copy. __move
		// clears this cache.
		Map<Boolean, List<ITreeNodeData>> editFolderCache = SHICacheManager.getSessionCache(this, "editFolders");

		List<ITreeNodeData> ret = new ArrayList<ITreeNodeData>();
		if (editFolderCache.containsKey(withRoot)) {
			ret = editFolderCache.get(withRoot);
		} else {
			ret = fetchEditFolders(withRoot);
			editFolderCache.put(withRoot, ret);
		}
		return ret;

	}

	/**
	 * fetches the edit folders
	 * 
	 * @param withRoot
	 * @return
	 */
	private List<ITreeNodeData> fetchEditFolders(boolean withRoot) {
		// Collects folder nodes, plus mount types when withRoot is true, minus any configured
		// excluded types, from the multi-source tree for the current user. Nodes in the general
		// fork are left out. Blank titles become mount titles, and other titles are cleaned and
		// indented. The LinkedHashSet drops duplicate nodes while keeping tree order.
		List<ITreeNodeData> ret = new ArrayList<ITreeNodeData>();
		prepare();
		LinkedHashSet<ITreeNodeData> result = new LinkedHashSet<ITreeNodeData>();
		List<String> types = new ArrayList<String>();
		types.add(TreeDefaults.EDIT_FOLDER_TYPE);
		if (withRoot == true) {
			types.add(TreeDefaults.MOUNT_TYPES);
		}

		// make edit folder types filterable
		List<String> typeExcludes = getConfiguration().getListEntry(getPropertyPrefix(),
				PropertieEntry.EDIT_FOLDER_TYPE_EXCLUDES);
		types = types.stream().filter(type -> !typeExcludes.contains(type)).collect(Collectors.toList());

		List<ITreeNodeData> nodes = getMultiSrcTree().getNodesByTypeList(types, getAuthController().getCurrentUser(), null);

		if (nodes != null) {
			for (ITreeNodeData node : nodes) {
				if (!getIsGeneralFork(node.getAliasChain())) {
					String title = StringUtil.isNullOrEmpty(node.getTitle(), true) ? // Hole Mounttitle wenn leer
							getMountTitle(node.getAlias())
							: indentOptionLabel(node); // clean html and indent
					TreeNodeData data = new TreeNodeData();
					if (node instanceof TreeNodeData) { // TODO change TreeNodeData to more simple model object
						// setTitle changes the very node object the tree returned, so the indented
						// label replaces its title for every holder of that object.
						data = (TreeNodeData) node;
						data.setTitle(title);
						result.add(data);
					} else {
						result.add(node);
					}
				}
			}
		}

		if (result.size() > 0) {
			ret.addAll(result);
		}
		return ret;
	}

	@Override
	public List<ViewOptionItem> getTargetFolders() {
		// Folders are sorted by item counter string before becoming select options.
		List<ITreeNodeData> folderItems = getEditFolders(true);
		folderItems.sort(new ItemCounterComparator());
		return parseToOptionItems(folderItems);
	}

	private List<ViewOptionItem> parseToOptionItems(List<ITreeNodeData> nodes) {
		return parseToOptionItems(nodes, false);
	}

	// FIXME create function that will create the root select options

	private List<ViewOptionItem> parseToOptionItems(List<ITreeNodeData> nodes, boolean flatten) {
		// The label is taken from the meta "titleChain" value, then a built title chain (both only
		// when EDIT_USE_TITLECHAIN_AS_LABEL is on), then the node title. Nodes left without any
		// label are skipped. The option value is the alias chain, and blacklisted types are shown
		// but disabled.
		List<ViewOptionItem> options = new ArrayList<ViewOptionItem>();

		boolean useTitleChainAsLabel = getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.EDIT_USE_TITLECHAIN_AS_LABEL);

		for (ITreeNodeData node : nodes) {
			// Label explizit aus Meta Daten holen
			String label = null;
			if (useTitleChainAsLabel) {
				label = metaController.getFirstMetaValue("titleChain", node.getDocID());
			}

			if (StringUtil.isNullOrEmpty(label)) {
				// Label ist nicht in Meta Daten gesetzt, wenn dann bauen
				if (useTitleChainAsLabel) {
					label = buildTitleChain(node);
				}

				// Titel aus dem Tree
				if (StringUtil.isNullOrEmpty(label)) {
					label = node.getTitle();
					if (StringUtil.isNullOrEmpty(label)) {
						continue;
					}
				}
			}

			String value = node.getAliasChain();

			// blacklisted types are shown but disabled
			boolean disabled = isInTypeBlacklist(node.getType());
			String styleClass = buildOptionStyle(node);

			options.add(new ViewOptionItem(value, label, styleClass, disabled));
		}
		return options;
	}

	private boolean isInTypeBlacklist(String type) {
		// Filled once from configuration on the first call. Later changes to the blacklist setting
		// are not seen.
		if (typeBlacklist == null) {
			// lazy init black list
			typeBlacklist = new HashSet<>();
			String[] blackList = getConfiguration().getStringArray(propertyPrefix + PROPERTYTYPEBLACKLIST);

			if (blackList != null) {
				for (String blacklistEntry : blackList) {
					typeBlacklist.add(blacklistEntry);
				}
			}
		}
		return typeBlacklist.contains(type);
	}

	private String buildOptionStyle(ITreeNodeData node) {
		// Level 3 gives the style class "pad-level-3".
		String styleClass = this.OPTIONSTYLEPREFIX;
		styleClass += node.getLevel();

		return styleClass;
	}

	private String indentOptionLabel(ITreeNodeData node) {
		int nodeLevel = node.getLevel();
		// The title is parsed as HTML, reduced to the basic safelist and written back with XHTML
		// entity escaping.
		Document doc = Jsoup.parse(node.getTitle()); // parse to compatible
		doc = new Cleaner(Safelist.basic()).clean(doc); // remove all unsafe elements and classes
		doc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);

		// get only body html of root document or fragment
		String label = doc.body().html();

		int optionsIndentLevel = getConfiguration().getIntEntry(getPropertyPrefix(),
				PropertieEntry.SELECTOPTIONS_INDENT_STARTLEVEL);
		int optionsIndentMultiplier = getConfiguration().getIntEntry(getPropertyPrefix(),
				PropertieEntry.SELECTOPTIONS_INDENT_MULTIPLIER);
		String optionsIndentChars = getConfiguration().getStringEntry(getPropertyPrefix(),
				PropertieEntry.SELECTOPTIONS_INDENT_CHARS);

		// indent label
		if (nodeLevel > optionsIndentLevel) {
			int repeat = (nodeLevel - optionsIndentLevel);
			String indent = StringUtils.repeat(optionsIndentChars, (repeat * optionsIndentMultiplier));

			label = indent + label;
		}

		return label;
	}

	@Override
	public boolean getIsAllowed(String actionName) {
		return getIsAllowed(getCurrentNode(), actionName);
	}

	@Override
	public boolean getIsAllowed(String alias, String actionName) {
		return getIsAllowed(getNode(alias), actionName);
	}

	/**
	 * checks given node and target document to specified action.
	 *
	 * @param node
	 *            (source) folder/document.
	 * @param actionName
	 *            specified action/permission to allow certain document
	 * @return true if user is allowed.
	 */
	@Override
	public boolean getIsAllowed(ITreeNodeData node, String actionName) {
		try {
			// Action names are matched case-insensitively to NodeAction. Unknown names throw
			// IllegalArgumentException, which yields false.
			NodeAction action = NodeAction.valueOf(actionName.toUpperCase());
			if (action == null) {
				return false;
			}

			// The node action controller is created and initialised on first use and reused
			// afterwards.
			if (nodeActionController == null) {
				// init controller
				nodeActionController = new NodeActionController();
				nodeActionController.setModelFacade(this.getModelFacade());
				nodeActionController.init();
			}

			return nodeActionController.authorizeNode(node, action);
		} catch (IllegalArgumentException ex) {
			LOGGER.info("The given action doesn't exist as a NodeAction : " + actionName);
			return false;
		}
	}

	@Override
	public Set<String> getValidFileExtensions() {
		if (validFileExtensions == null) {
			validFileExtensions = new HashSet<>(getConfiguration()
					.getListEntry(getPropertyPrefix(), PropertieEntry.VALID_FILE_EXT_LIST));
		}
		return validFileExtensions;
	}

	@Override
	public long getValidFileSize() {
		// -1 marks "not yet read". A negative parsed value keeps that state, so the configuration
		// is read again on the next call.
		if (validFileSize < 0) {
			String sValidFileSize = getConfiguration().getStringEntry(getPropertyPrefix(),
					PropertieEntry.VALID_FILE_SIZE);

			validFileSize = StringUtil.getLongFromMemoryStr(sValidFileSize);
		}
		return validFileSize;
	}

	public boolean getSaveFavorite() {
		// Favorites are saved to the index only when this is set, and it defaults to false.
		return getConfiguration().getBoolean(getPropertyPrefix() + PROPERTYSAVEFAVORITE, false);
	}

	@Override
	public List<ITreeNodeData> getUserTopLevelFolders() { // TODO should be in user controller
		// Returns the cached non-root edit folders whose level equals the configured start level.
		int level = getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.EDIT_START_LEVEL);
		List<ITreeNodeData> folders = getEditFolders(false);
		return folders.stream().filter(item -> item.getLevel() == level).collect(Collectors.toList());
	}

	/**
	 * sorts nodes by their itemCounter string (plain string comparison).
	 */
	private class ItemCounterComparator implements Comparator<ITreeNodeData> {

		@Override
		public int compare(ITreeNodeData n1, ITreeNodeData n2) {
			// Counters are compared character by character, so "1-10" sorts before "1-9".
			String ic1 = n1.getItemCounter();
			String ic2 = n2.getItemCounter();
			return ic1.compareTo(ic2);
		}
	}
}
