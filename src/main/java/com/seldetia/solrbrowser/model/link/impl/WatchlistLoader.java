/*
 * Reads a watchlist text file into link items, and also builds single link items from explicit
 * field values. createItemsFrom checks that the source is a String path to an existing file. It
 * then passes each non-empty line to generateFromString and keeps a parsed item only if itemExist
 * accepts it. The explicit-value overloads put their arguments into a map, and
 * createFromParameterMap copies that map into a new LinkItem. Without a link controller, every
 * parsed item is kept.
 */
package com.seldetia.solrbrowser.model.link.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.ILinkController;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.model.link.ILinkItemFactory;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistLoader implements ILinkItemFactory{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(WatchlistLoader.class);
	/**
	 * String.split treats this as a regular expression; "@@@" has no special characters, so it
	 * matches literally.
	 */
	private static final String delimiter = "@@@";
	/**
	 * Token text meaning "no value"; generateFromString replaces exactly this text with an empty
	 * string.
	 */
	private static final String nullValue = "null";
	/**
	 * Title, docId and alias are required, so lines with fewer tokens are rejected.
	 */
	private static final int minimumNumberOfTokens = 3;
	/**
	 * When this is unset, itemExist accepts every item.
	 */
	private ILinkController linkController;
	
	
	public ILinkController getLinkController() {
		return linkController;
	}

	public void setLinkController(ILinkController linkController) {
		this.linkController = linkController;
	}

	@Override
	public ILinkItem createItemFrom(Object source) {
		return null;
	}

	@Override
	public ILinkItem createItemFrom(String docId, String title) {
		return null;
	}

	@Override
	public List<ILinkItem> createItemsFrom(Object source) {
		List<ILinkItem> items = new ArrayList<ILinkItem>();
		// A null or non-String source gives an empty list rather than an exception.
		if(source==null||!(source instanceof String) ){
			LOGGER.error("source must be non empty string with filepath to watchlist item file.");
			return items;
		}
		File itemsFile = new File((String)source);
		// A missing file is only logged as a warning and gives an empty list, the same result as
		// an empty file.
		if(!itemsFile.exists()){
			LOGGER.warn("watchlist item file ["+itemsFile.getPath()+"] does not exist.");
			return items;
		}
		try{
			FileUtil.createFullPath((String)source);
			BufferedReader reader = new BufferedReader(new FileReader(itemsFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Only truly empty lines are skipped; a line of spaces goes to the parser, where
				// it fails the token count.
				if(line.isEmpty()){continue;}
				LinkItem item = generateFromString(line);
				if(item==null){
					LOGGER.info("couldn't parse line \""+line+"\" ");
					continue;
				}
				// Items the controller rejects are dropped without logging, unlike unparseable
				// lines.
				if(itemExist(item)){
					items.add(item);
				}
			}
			reader.close();
			return items;
		}catch(Exception e){
			LOGGER.error("Error reading watchlist item file ["+itemsFile.getPath()+"]",e);
			return new ArrayList<ILinkItem>();
		}
	}
	
	// line format: title@@@docId@@@alias[@@@anchor[@@@alternateText]], "null" tokens become empty
	public LinkItem generateFromString(String line){
		// Example: "Intro@@@doc42@@@null@@@sec1" gives four tokens, with alias "" and anchor
		// "sec1", and alternateText stays unset. split drops trailing empty strings, so "a@@@b@@@"
		// yields two tokens and returns null.
		String[] tokens = line.split(delimiter);
		if(tokens.length<minimumNumberOfTokens){return null;}
		for(int i=0;i<tokens.length;i++){
			if(nullValue.equals(tokens[i])){
				tokens[i]="";
			}
		}
		LinkItem item = new LinkItem();
		item.setTitle(tokens[0]);
		item.setDocId(tokens[1]);
		item.setAlias(tokens[2]);
		// Tokens after the fifth are ignored.
		if(tokens.length>3&&tokens[3]!=null){
			item.setAnchor(tokens[3]);
		}
		if(tokens.length>4&&tokens[4]!=null){
			item.setAlternateText(tokens[4]);
		}
		return item;
	}
	
	/**
	 * Asks the controller's isDocExists when a controller is set; otherwise treats every item as
	 * existing.
	 */
	protected boolean itemExist(LinkItem item){
		if(linkController == null){
			return true;
		}else{
			return linkController.isDocExists(item);
		}
		
	}

	@Override
	public ILinkItem createItemFrom(String docId, String title,
			String alternateText) {
		return null;
	}

	@Override
	public ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText) {
		// Alias, docId and title are required; if any of them is null or empty, the method returns
		// null without building an item.
		if(StringUtil.isNullOrEmpty(alias)||StringUtil.isNullOrEmpty(docId)||StringUtil.isNullOrEmpty(title)){
			return null;
		}
		// These keys must match the names read in createFromParameterMap; a missing key reads as
		// null there.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("docId", docId);
		paramMap.put("alias", alias);
		paramMap.put("anchor", anchor);
		paramMap.put("title", title);
		paramMap.put("alternateText", alternateText);
		return createFromParameterMap(paramMap);
	}
	
	@Override
	public ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText, String additionalInfo) {
		if(StringUtil.isNullOrEmpty(alias)||StringUtil.isNullOrEmpty(docId)||StringUtil.isNullOrEmpty(title)){
			return null;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("docId", docId);
		paramMap.put("alias", alias);
		paramMap.put("anchor", anchor);
		paramMap.put("title", title);
		paramMap.put("alternateText", alternateText);
		paramMap.put("additionalInfo", additionalInfo);
		return createFromParameterMap(paramMap);
	}
	
	@Override
	public ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText, String additionalInfo, String breadcrumb) {
		if(StringUtil.isNullOrEmpty(alias)||StringUtil.isNullOrEmpty(docId)||StringUtil.isNullOrEmpty(title)){
			return null;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("docId", docId);
		paramMap.put("alias", alias);
		paramMap.put("anchor", anchor);
		paramMap.put("title", title);
		paramMap.put("alternateText", alternateText);
		paramMap.put("additionalInfo", additionalInfo);
		paramMap.put("breadcrumb", breadcrumb);
		return createFromParameterMap(paramMap);
	}
	

	/**
	 * For each field, a non-empty value is set as it is; otherwise String.valueOf turns null into
	 * the text "null" and leaves "" unchanged. For example, the five-argument overload sets no
	 * breadcrumb key, so the item gets "null". This is the reverse of generateFromString, which
	 * maps "null" to "".
	 */
	private ILinkItem createFromParameterMap(Map<String,String> paramMap){
		LinkItem item = new LinkItem();
		String titleValue = paramMap.get("title");
		if(titleValue!=null&&!titleValue.isEmpty()){
			item.setTitle(titleValue);
		}else{
			item.setTitle(String.valueOf(titleValue));
		}

		String aliasValue = paramMap.get("alias");
		if(aliasValue!=null&&!aliasValue.isEmpty()){
			item.setAlias(aliasValue);
		}else{
			item.setAlias(String.valueOf(aliasValue));
		}
		
		String docIdValue = paramMap.get("docId");
		if(docIdValue!=null&&!docIdValue.isEmpty()){
			item.setDocId(docIdValue);
		}else{
			item.setDocId(String.valueOf(docIdValue));
		}
		
		String anchorValue = paramMap.get("anchor");
		if(anchorValue!=null&&!anchorValue.isEmpty()){
			item.setAnchor(anchorValue);
		}else{
			item.setAnchor(String.valueOf(anchorValue));
		}
		
		String alternateTextValue = paramMap.get("alternateText");
		if(alternateTextValue!=null&&!alternateTextValue.isEmpty()){
			item.setAlternateText(alternateTextValue);
		}else{
			item.setAlternateText(String.valueOf(alternateTextValue));
		}
		
		String additionalInfo = paramMap.get("additionalInfo");
		if(additionalInfo!=null&&!additionalInfo.isEmpty()){
			item.setAdditionalInfo(additionalInfo);
		}else{
			item.setAdditionalInfo(String.valueOf(additionalInfo));
		}
		
		String breadcrumb = paramMap.get("breadcrumb");
		if(breadcrumb!=null&&!breadcrumb.isEmpty()){
			item.setBreadcrumb(breadcrumb);
		}else{
			item.setBreadcrumb(String.valueOf(breadcrumb));
		}
		
		return item;
	}
	
}
