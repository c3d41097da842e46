/*
 * Reads a watchlist file of navigation entries into NavigableLinkItem objects, one per line. Each
 * line needs at least four "@@@" tokens: level, title, type and docId. A non-String source, a
 * missing file or any read error gives an empty list, as in the inherited createItemsFrom. Unlike
 * that method, it does not replace "null" tokens and does not ask the link controller whether the
 * document exists.
 */
package com.seldetia.solrbrowser.model.link.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class WatchlistNavigableItemLoader extends WatchlistLoader {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(WatchlistNavigableItemLoader.class);
	private static final String delimiter = "@@@";
	/**
	 * Four tokens are required here, compared with three in the parent; the parent's constants are
	 * private, so this class declares its own.
	 */
	private static final int minimumNumberOfTokens = 4;

	public List<NavigableLinkItem> createNavigableItemsFrom(Object source) {
		List<NavigableLinkItem> items = new ArrayList<NavigableLinkItem>();
		if(source==null||!(source instanceof String) ){
			LOGGER.error("source must be non empty string with filepath to watchlist item file.");
			return items;
		}
		File itemsFile = new File((String)source);
		if(!itemsFile.exists()){
			LOGGER.warn("watchlist item file ["+itemsFile.getPath()+"] does not exist.");
			return items;
		}
		try{
			FileUtil.createFullPath((String)source);
			BufferedReader reader = new BufferedReader(new FileReader(itemsFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if(line.isEmpty()){continue;}
				// line format: level@@@title@@@type@@@docId
				String [] tokens = line.split(delimiter);
				// Short lines are skipped without logging.
				if(tokens.length < minimumNumberOfTokens){
					continue;
				}
				NavigableLinkItem item = new NavigableLinkItem();
				item.setLevel(tokens[0]);
				item.setTitle(tokens[1]);
				// Only the exact, case-sensitive text "folder" marks a folder. Example:
				// "2@@@Setup@@@folder@@@d7" gives level "2", folder true and docId "d7".
				item.setFolder(tokens[2].equals("folder"));
				item.setDocId(tokens[3]);
				items.add(item);
				
			}
			reader.close();
			return items;
		}catch(Exception e){
			LOGGER.error("Error reading watchlist item file ["+itemsFile.getPath()+"]",e);
			return new ArrayList<NavigableLinkItem>();
		}
	}

}
