package com.seldetia.solrbrowser.model.tree.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.IBooleanValueResolver;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class representing one Node in a Tree. All values of this node are kept as
 * strings in a map.
 * 
 */
public class TreeNodeData implements ITreeNodeData {
	/**
	 * Only the data map, the edit flags and hideLevel are serialized; the children resolver is
	 * transient and is lost on deserialization.
	 */
	private static final long serialVersionUID = 3250709836190213173L;
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TreeNodeData.class);

	private Map<String, String> data;

	/*
	 * Resolves whether this node has children when no value is stored.
	 */
	private transient IBooleanValueResolver childrenResolver;
	private boolean isEdit;
	private boolean isEditFolder;
	private boolean isEditFavorite;

	/**
	 * the flag so that the current level can be excluded from output later -
	 * -1 if not set
	 */
	private int hideLevel = -1;

	public TreeNodeData() {
		super();
		// Level and docCounter get defaults because getLevel() and getDocIndex() parse them with
		// Integer.valueOf and would throw on null.
		data = new HashMap<String, String>();
		data.put("docCounter", "0");
	    data.put("level", "0");
	}
	
	public TreeNodeData(String aliasChain, String title, String docId, String anchor, String type, String code, String seoUrl,
			String imgo, String imgc, Boolean hasChildren, boolean isDemo, String itemIndex, int docIndex) {

		this();

		data.put("title", title);
		data.put("docid", docId);
		data.put("anchor", anchor);
		data.put("type", type);
		data.put("code", code);
		data.put("seourl", seoUrl);
		data.put("imgo", imgo);
		data.put("imgc", imgc);
		
		// A null hasChildren leaves the key absent, so hasChildren() falls back to the resolver
		// later.
		if(hasChildren !=null)
			data.put("hasChildren", String.valueOf(hasChildren));
		
		// Must run after this() so the level derived from the chain replaces the default of 0.
		setAliasChain(aliasChain);
		data.put("demo", String.valueOf(isDemo));
		data.put("itemCounter", itemIndex);
		data.put("docCounter", String.valueOf(docIndex));
	}

	public TreeNodeData(String aliasChain, String title, String docId, String anchor, String type, String code, String seoUrl,
			String imgo, String imgc, Boolean hasChildren, boolean isDemo, String itemIndex, int docIndex, String user, String company){

		this(aliasChain,title,docId,anchor,type,code,seoUrl,imgo,imgc,hasChildren,isDemo,itemIndex,docIndex);
		data.put("user",user);
		data.put("company",company);
	}

	public TreeNodeData(String aliasChain, String title, String docId, String anchor, String type, String code, String seoUrl,
			String imgo, String imgc, Boolean hasChildren, boolean isDemo, String itemIndex, int docIndex, String user, String company, int level){

		this(aliasChain,title,docId,anchor,type,code,seoUrl,imgo,imgc,hasChildren,isDemo,itemIndex,docIndex,user,company);
		// An explicit level overrides the one derived from the alias chain, because it is written
		// after setAliasChain.
		data.put("level",String.valueOf(level));
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return data.get("title");
	}
		
	public String getTitleUnescaped() {
		return StringEscapeUtils.unescapeHtml(data.get("title"));
	}

	public String getTitleForBreadCrumb(int maxLength) {
		String title = data.get("title");
		String unescapedTitle = StringEscapeUtils.unescapeHtml(title);
		if (unescapedTitle != null && unescapedTitle.length() > maxLength) {
			// Truncation counts unescaped characters, so an entity such as "&amp;" counts as one
			// character. For example, maxLength 5 and "A&amp;B Corp" give "A&amp;B C...".
			return StringEscapeUtils.escapeHtml(unescapedTitle.substring(0, maxLength) + "...");
		}
		// When the title is short enough, it is returned exactly as stored, without any unescape
		// and re-escape round trip.
		return title;
	}

	/**
	 * @param title
	 *            a single value for the title field
	 */
	public void setTitle(String title) {
		if (title != null) {
			// The greedy first group captures everything, leaving group 3 empty, so in effect the
			// title only gains a trailing space. For example, "Item12" becomes "Item12 ".
			Pattern pattern = Pattern.compile("(.*)([^\\s])([0-9]*)");
	        Matcher matcher = pattern.matcher(title);
	        if ( matcher.find() ) {
	            title = matcher.group(1)+matcher.group(2)+' '+matcher.group(3);
	        }
		}
		
		data.put("title", title);
	}

	/**
	 * @return the trimmed type
	 */
	public String getType() {
		String type = data.get("type");
		if (!StringUtil.isNullOrEmpty(type)) {
			// The trimmed value is written back, so later reads return it already trimmed.
			type = type.trim();
			data.put("type",type);
		}
		return type;
	}

	/**
	 * @param type
	 *            a single value for the type field
	 */
	public void setType(String type) {
		data.put("type",type);
	}

	/**
	 * @return the document id
	 */
	public String getDocID() {
		return data.get("docid");
	}
	
	/**
	 * @param docID
	 *            a single value for the docID field
	 */
	public void setDocID(String docID) {
		data.put("docid",docID);
	}

	/**
	 * @return the anchor
	 */
	public String getAnchor() {
		return data.get("anchor");
	}

	/**
	 * @param anchor
	 *            a single value for the anchor field
	 */
	public void setAnchor(String anchor) {
		data.put("anchor",anchor);
	}

	/** @return the alias chain */
	public String getAliasChain() {
		return data.get("aliasChain");
	}

	/** @return the alias taken from the alias chain */
	public String getAlias() {
		if (getAliasChain() == null) {
			return null;
		}
		return SHICDPUtil.getAliasFromAliasChain(getAliasChain());
	}

	/**
	 * @param aliasChain
	 *            a single value for the aliasChain field; also sets the level
	 */
	public void setAliasChain(String aliasChain) {
		data.put("aliasChain",aliasChain);
		if (aliasChain == null) {
			data.put("level",String.valueOf(0));
		} else {
			// Level is the number of "/" separated segments minus one. For example, "a/b/c" gives
			// 2. Trailing empty segments are dropped by split, so "a/b/" gives 1.
			data.put("level",String.valueOf(aliasChain.split("\\/").length - 1));
			
		}
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		// Throws NumberFormatException if "level" was cleared through the map returned by
		// getData().
		return Integer.valueOf(data.get("level"));
	}

	/**
	 * @param level
	 *            a single value for the level field
	 */
	public void setLevel(int level) {
		data.put("level",String.valueOf(level));
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return data.get("code");
	}

	/**
	 * @param code
	 *            a single value for the code field
	 */
	public void setCode(String code) {
		data.put("code",code);
	}

	/**
	 * @return the seo url
	 */
	public String getSeoUrl() {
		return data.get("seourl");
	}

	/**
	 * @param seoUrl
	 *            a single value for the seoUrl field
	 */
	public void setSeoUrl(String seoUrl) {
		data.put("seourl", seoUrl);
	}

	/**
	 * @return the stored value, or the value of the children resolver if none
	 *         is stored yet
	 */
	public boolean hasChildren() {
		String hasChildrenString = data.get("hasChildren");
		// Boolean.valueOf(null) is false, so the value computed here only counts when a string is
		// actually stored.
		boolean hasChildrenValue = Boolean.valueOf(hasChildrenString);
		if (hasChildrenString == null) {
			if (childrenResolver == null) {
				// Without a stored value or a resolver, the answer is false and nothing is cached,
				// so the next call logs again.
				LOGGER.error("got no value and no resolver for hasChildren");
				return false;
			}
			hasChildrenValue = childrenResolver.getValue();
			// The resolved value is cached in the map, so the resolver runs at most once per
			// stored value.
			data.put("hasChildren", String.valueOf(hasChildrenValue));
		}
		return hasChildrenValue;
	}

	/**
	 * @param hasChildren
	 *            avoids resolver by setting boolean directly
	 */
	public void setHasChildren(boolean hasChildren) {
		data.put("hasChildren", String.valueOf(hasChildren));
	}

	/**
	 * @param hasChildrenResolver
	 *            object resolving whether this node has children
	 */
	public void setHasChildrenResolver(IBooleanValueResolver hasChildrenResolver) {
		this.childrenResolver = hasChildrenResolver;
	}

	@Override
	public int getTotalChildCount() {
		String totalChildCountString = data.get("totalChildCount");
		// An absent or empty entry means "not resolved" and yields -1. Any non-numeric text throws
		// NumberFormatException.
		if (!StringUtils.isEmpty(totalChildCountString)) {
			return Integer.valueOf(totalChildCountString);
		}
		return -1;
	}

	public void setTotalChildCount(int totalChildCount) {
		data.put("totalChildCount", String.valueOf(totalChildCount));
	}

	/**
	 * @return whether this is a demo node
	 */
	public boolean isDemo() {
		// Any stored text other than "true", in any case, and a missing value both read as false.
		return Boolean.valueOf(data.get("demo"));
	}

	/**
	 * @param isDemo
	 *            a boolean, true if demo and false if not
	 */
	public void setDemo(boolean isDemo) {
		data.put("demo", String.valueOf(isDemo));
	}

	/**
	 * @return imgo value for onmouseover image
	 */
	public String getImgo() {
		return data.get("imgo");
	}

	/**
	 * @param imgo
	 *            a single value for the imgo field
	 */
	public void setImgo(String imgo) {
		data.put("imgo", imgo);
	}

	/**
	 * @return imgc value for onmouseout image
	 */
	public String getImgc() {
		return data.get("imgc");
	}

	/**
	 * @param imgc
	 *            a single value for the imgc field
	 */
	public void setImgc(String imgc) {
		data.put("imgc", imgc);
	}

	/**
	 * @return docindex of view all
	 */
	public int getDocIndex() {
		return Integer.valueOf(data.get("docCounter"));
	}
	
	/**
	 * @param docIndex
	 *            a single value for view all index field
	 */
	public void setDocIndex(int docIndex) {
		data.put("docCounter", String.valueOf(docIndex));
	}

	/**
	 * @return itemIndex of view all
	 */
	public String getItemCounter() {
		return data.get("itemCounter");
	}

	/**
	 * @param itemIndex
	 *            a single value for view all index field
	 */
	public void setItemIndex(String itemIndex) {
		data.put("itemCounter", itemIndex);
	}
	
	/**
	 * @return the raw cargo value
	 */
	public String getCargo() {
		return data.get("cargo");
	}
	
	/**
	 * @param cargo
	 *            a single value for the cargo field
	 */
	public void setCargo(String cargo) {
		data.put("cargo",cargo);
	}

	/**
	 * @param userId
	 *            a single value for the user field
	 */
	public void setUser(String userId) {
		data.put("user", userId);
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return data.get("user");
	}	

	/**
	 * @param companyId
	 *            a single value for the company field
	 */
	public void setCompany(String companyId) {
		data.put("company", companyId);
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return data.get("company");
	}	

	/**
	 * @return the stored parent alias chain, or the own alias chain without
	 *         its last part
	 */
	@Override
	public String getParentAliasChain() {
		String parentAliasChain = data.get("parentAliasChain");
		// A stored parent chain wins. Otherwise the chain is cut at its last "/". For example,
		// "a/b/c" gives "a/b". A chain with no "/" yields null.
		if (parentAliasChain == null && getAliasChain() != null && getAliasChain().contains("/")) {
			return getAliasChain().substring(0, getAliasChain().lastIndexOf("/"));
		}
		return parentAliasChain;
	}
	

	/**
	 * @param parentAliasChain
	 *            a single value for the parentAliasChain field
	 */
	public void setParentAliasChain(String parentAliasChain) {
		data.put("parentAliasChain", parentAliasChain);
	}
	
	
	/**
	 * @return the level filter string for fq params
	 */
	public String getLevelFilter() {
		// For example, level 2 with alias "x" gives "fq=level2:x". A null alias prints as "null".
		return "fq=level" + getLevel() + ":" + getAlias();
	}
	
	public boolean isEdit(){
		return isEdit;
	}
	
	public boolean isEditFolder(){
		return isEditFolder;
	}
	
	public boolean isEditFavorite(){
		return isEditFavorite;
	}

	public void setEdit(boolean isEdit){
		this.isEdit = isEdit;
	}
	
	public void setEditFolder(boolean isEditFolder){
		this.isEditFolder = isEditFolder;
	}
	
	public void setEditFavorite(boolean isEditFavorite){
		this.isEditFavorite = isEditFavorite;
	}
	
	public int getHideLevel() {
		return hideLevel;
	}

	/**
	 * @param hideLevel
	 *            the flag so that the current level can be excluded from
	 *            output later
	 */
	@Override
	public void setHideLevel(int hideLevel) {
		this.hideLevel = hideLevel;
	}

	@Override
	public String getTooltip() {
		// Returns null when the cargo holds no tooltip element.
		return getTooltip(null);
	}

	public String getTooltip(String orElse) {
		String cargo = data.get("cargo");
		if (!StringUtil.isNullOrEmpty(cargo)) {
			// Cargo is parsed as "|"-separated "name:value" pairs. The split limit of 2 keeps any
			// further colons inside the value. For example, "a:1|Tooltip:x:y" gives "x:y".
			final String[] cargoElements = cargo.split("\\|");
			for (int i = 0; i < cargoElements.length; i++) {
				final String[] cargoInfo = cargoElements[i].split(":", 2);
				// The name is matched case-insensitively, and the first match wins. An element
				// without a colon is skipped.
				if (cargoInfo.length == 2 && cargoInfo[0].equalsIgnoreCase("tooltip")) {
					return cargoInfo[1];
				}
			}
		}
		return orElse;
	}

	@Override
	public Map<String, String> getData(){
		return data;
	}

	public String getField(String key){
		return data.get(key);
	}

}
