/*
 * Turns a request-style parameter map, where every key maps to an array of values, into a
 * TreeNodeData. Each known key supplies its first value, or null when the key is missing or its
 * array is empty, and "demo" is parsed into a boolean that defaults to false. The user overloads
 * add user and company ids, taken either from the User object and its company auth info or, when
 * inclusive is true, from the "user" and "company" entries of the same map. The two-argument
 * overload always uses the User object.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Map;

public class TreeNodeDataFactory {
	
	public static TreeNodeData createTreeNodeData(Map<String,String[]> input) {
		// The same pattern repeats for every field: absent keys and empty arrays both produce
		// null, and values after the first are ignored.
		String aliasChain = (input.containsKey("aliasChain") && input.get("aliasChain").length > 0) ? input.get("aliasChain")[0] : null;
		String title = (input.containsKey("title") && input.get("title").length > 0) ? input.get("title")[0] : null;
		String src = (input.containsKey("src") && input.get("src").length > 0) ? input.get("src")[0] : null;
		String anchor = (input.containsKey("anchor") && input.get("anchor").length > 0) ? input.get("anchor")[0] : null;
		String type = (input.containsKey("type") && input.get("type").length > 0) ? input.get("type")[0] : null;
    String code = (input.containsKey("code") && input.get("code").length > 0) ? input.get("code")[0] : null;
		String seourl = (input.containsKey("seourl") && input.get("seourl").length > 0) ? input.get("seourl")[0] : null;
		String imgo = (input.containsKey("imgo") && input.get("imgo").length > 0) ? input.get("imgo")[0] : null;
		String imgc = (input.containsKey("imgc") && input.get("imgc").length > 0) ? input.get("imgc")[0] : null;
		String demo = (input.containsKey("demo") && input.get("demo").length > 0) ? input.get("demo")[0] : null;
		String itemCounter = (input.containsKey("itemCounter") && input.get("itemCounter").length > 0) ? input.get("itemCounter")[0] : null; 
		String cargo = (input.containsKey("cargo") && input.get("cargo").length > 0) ? input.get("cargo")[0] : null;
		// The tenth argument is always null and the last always -1; an unparseable or missing demo
		// value falls back to false through the default passed to getBoolean.
		TreeNodeData node =	new TreeNodeData(aliasChain, title, src, anchor, type, code, seourl, imgo, imgc, null, StringUtil.getBoolean(demo, false), itemCounter, -1);
		// Cargo is not a constructor argument, so it is set after construction.
		node.setCargo(cargo);
		return node;
	}
	
	/**
	 * 
	 * creates a treenode data object with the user and the company set.
	 */
	public static TreeNodeData createTreeNodeData(Map<String,String[]> input, User user) {
		return TreeNodeDataFactory.createTreeNodeData(input, user, false);
	}
	
	/**
	 * 
	 * creates a treenode data object with the user and the company set.
	 * @param inclusive if true then user and company is extracted from the input map otherwise from the user object
	 */
	public static TreeNodeData createTreeNodeData(Map<String,String[]> input, User user, boolean inclusive) {
		TreeNodeData node = TreeNodeDataFactory.createTreeNodeData(input);
		if(!inclusive) {
			// The company id comes from the user's auth info map under COMPANY_ID and may be null
			// if that entry is absent.
			String companyId = user.getAuthInfos().get(StringAuthInfo.COMPANY_ID);
			String userId = user.getUserId();
			node.setUser(userId);
			node.setCompany(companyId);

		}
		else
		{
		  // Unlike the other fields, these entries are read without checking, so with inclusive
		  // set the map must hold both "user" and "company" with at least one value each.
		  node.setUser(input.get("user")[0]);
		  node.setCompany(input.get("company")[0]);
		}


		return node;
	}

}
