/*
 * Finds the newest letter file in a configured folder and tracks, per user, the number of the last
 * letter read in lastReadLetter.txt inside that folder. Every public entry point first calls
 * setFolderPath, which sets absFolderPath for file access and relFolderPath for returned links;
 * the private helpers read absFolderPath and rely on this order. A letter is the part of a file
 * name matching a configured prefix, then digits, then ".html", and the newest is the one with the
 * highest first digit run. The read-state file holds user:number pairs, one per line, and is
 * parsed into a flat array that alternates user and number.
 */
package com.seldetia.solrbrowser.control.updatenews.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.updatenews.IUpdateNewsViewerController;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHISystemUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateNewsViewerController extends ServerController implements IUpdateNewsViewerController{

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(UpdateNewsViewerController.class);

	private IConfigurationServiceProvider configuration;

	/**
	 * Filesystem folder that is scanned for letters and that holds the read-state file.
	 */
	private String absFolderPath;
	/**
	 * Prefix for returned letter paths in the relative case; setFolderPath always leaves it ending
	 * in a separator.
	 */
	private String relFolderPath;
	private boolean isAbsolutePath;
	private static final String LAST_READ_LETTER_NAME = "lastReadLetter.txt";
	private static final String DEFAULT_PATH_LETTERS = "static\\letters";
	private static final String PREFIX_PROPERTY = "com.seldetia.solrbrowser.controler.leserbrief.file.prefix";
	private static final String ABSOLUTE_PREFIX_PATH_PROPERTY = "com.seldetia.solrbrowser.static.absolute.prefix.path";
	private static final String STATIC_PATH_PROPERTY = "com.seldetia.solrbrowser.static.path";
	private static final String DEFAULT_ABSOLUTE_PREFIX_PATH = "static\\absolute";
	private static final String PREFIX_DOCUMENT_PROPERTY = "com.seldetia.solrbrowser.controler.leserbrief.document";

	private static final String NUMBER_REGEX = "\\d+";
	private static final Pattern NUMBER_PATTERN = Pattern.compile(NUMBER_REGEX);

	public String getFolderPath(){
		return this.absFolderPath;
	}
	public void setFolderPath(String folderPath) {
		if(StringUtil.isNullOrEmpty(folderPath)){
			folderPath = DEFAULT_PATH_LETTERS;
		}

		// Look for the 'STATIC_PATH' property, resolve it from configuration and replace placeholders
		if(folderPath.contains(STATIC_PATH_PROPERTY)){
			String staticPath = this.configuration.getString(STATIC_PATH_PROPERTY, "");
			folderPath = folderPath.replace("${"+STATIC_PATH_PROPERTY+"}", staticPath);
		}

		//if given path is not absolute, assume that letters folder is in server context. 
		this.isAbsolutePath = (new File(folderPath)).isAbsolute();		
		if(!this.isAbsolutePath) {
			String webappBase = "/"; 
			// A relative folder is looked up on the classpath, first as given and then two levels
			// above it; webappBase stays "/" unless one of these lookups returns a URL.
			URL folderPathURL = getClass().getClassLoader().getResource(folderPath);
			if(folderPathURL == null){
				folderPathURL = getClass().getClassLoader().getResource(FileUtil.makeFileName("../..", folderPath));
			}
			if(folderPath != null && folderPathURL != null && folderPathURL.getFile()!=null){
				webappBase = folderPathURL.getFile();
			}
			this.relFolderPath = folderPath;
			// If neither lookup succeeds, absFolderPath becomes "" because the leading "/" is
			// stripped. On Windows the leading slash is also removed from found URLs, which gives
			// "C:/..." paths.
			folderPath = webappBase;
			if (folderPath .startsWith("/") && (SHISystemUtil.isWindows() || "/".equals(folderPath))) {
				folderPath = folderPath.replaceFirst("/", "");
			}
			this.absFolderPath = folderPath;
		}
		else{
			this.absFolderPath = folderPath;
			this.relFolderPath = folderPath;
		}

		// Example: "static\letters" becomes "static\letters\", and a path already ending in / or \
		// is kept as it is.
		if(!this.relFolderPath.endsWith("/") && !this.relFolderPath.endsWith("\\")){
			this.relFolderPath = this.relFolderPath+"\\";
		}

		LOGGER.info("Path to the letters: " + this.absFolderPath);

	}

	/**
	 * A null or empty folderPath falls back to the default letters folder; the result is "" when
	 * no letter matches.
	 */
	public String getLatestLetterPath(String user, String folderPath){
		setFolderPath(folderPath);

		return this.buildLatestLetterPath(this.findLatestAvailableLetter());
	}
	
	private String buildLatestLetterPath(String lastReadLetter) {
		if(StringUtil.isNullOrEmpty(lastReadLetter)){
			return "";
		} else if(this.isAbsolutePath){
			// Absolute folders are not linked directly; the file name goes under the configured
			// absolute prefix, e.g. "static\absolute\" + "news_12.html".
			return getAbsolutePathPrefix() + lastReadLetter;
		}
		return this.relFolderPath + lastReadLetter;	
	}

	public void updateLastReadLetter(String user) {
		String folderPath = this.configuration.getString(STATIC_PATH_PROPERTY, DEFAULT_PATH_LETTERS);

		if(StringUtil.isNullOrEmpty(user) || StringUtil.isNullOrEmpty(folderPath)){
			return;
		}

		this.setFolderPath(folderPath);
		String lastReadLetterNumber = this.getLastReadLetter(user);
		// A user with no entry counts as having read "0"; when no letter exists the latest number
		// is "-1", so that user is not treated as having read it.
		boolean alreadyRead = lastReadLetterNumber.equals(findLatestAvailableLetterNumber());

		if(StringUtil.isNullOrEmpty(user) || alreadyRead){ 
			return;
		}

		// The map and the latest number are read again under the lock, so callers on this instance
		// do not interleave read-modify-write of the file.
		synchronized(this){
			String[] usersMap = this.getUsersMap();
			String latestLetter = findLatestAvailableLetterNumber();
			if(latestLetter.equals("-1")){
				return;
			}
			// Splitting empty content gives one empty string, so a one-element map holds no pairs
			// and is replaced by a fresh pair; an existing user has the number slot after their
			// name overwritten, and a new user is appended as two more slots.
			if(this.isUserPresentInMap(user)){
				usersMap[this.getIndexInMap(user)] = latestLetter;
			}
			else if(usersMap.length == 1){
				usersMap = new String[2];
				usersMap[0] = user;
				usersMap[1] = latestLetter;
			}else{ 
				usersMap = Arrays.copyOf(usersMap, usersMap.length+2);
				usersMap[usersMap.length - 2 ] = user;
				usersMap[usersMap.length - 1 ] = latestLetter;
			}
			FileUtil.writeFile(this.convertUserMapToString(usersMap), this.absFolderPath, "utf-8", LAST_READ_LETTER_NAME, "");

		}
	}

	/**
	 * Even indices are users and odd indices are numbers; e.g. ["u1","3","u2","5"] becomes
	 * "u1:3\nu2:5", with no newline after the last pair.
	 */
	private String convertUserMapToString(String[] usersMap) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < usersMap.length; i++ )	{
			if(i % 2 == 0 ){
				sb.append(usersMap[i]);
			}else if(i == usersMap.length -1 ){
				sb.append(":"+usersMap[i]);
			}else{
				sb.append(":"+usersMap[i]+"\n");
			}
		}
		return sb.toString();
	}

	private String getLastReadLetter(String user){
		if(StringUtil.isNullOrEmpty(user)){
			return "0";
		}
		String[] usersMap = this.getUsersMap();
		if(usersMap.length == 1){
			return "0";
		}
		for(int i = 0; i < usersMap.length; i++){
			if(usersMap[i].equals(user)){
				++i;
				// Returns the slot after the matching name, which holds that user's number.
				return usersMap[i];
			}
		}
		return "0";
	}

	private boolean isUserPresentInMap(String user){
		if(StringUtil.isNullOrEmpty(user)){
			return false;
		}
		String[] usersMap = this.getUsersMap();
		if(usersMap.length == 1){
			return false;
		}
		for(int i = 0; i < usersMap.length; i++){
			if(usersMap[i].equals(user)){
				return true;
			}

		}
		return false;
	}

	private int getIndexInMap(String user){
		if(StringUtil.isNullOrEmpty(user)){
			return -1;
		}
		String[] usersMap = this.getUsersMap();
		if(usersMap.length == 1){
			return -1;
		}
		for(int i = 0; i < usersMap.length; i++){
			if(usersMap[i].equals(user)){
				// Returns the index of the number slot, i.e. the name's index plus one.
				return ++i;
			}
		}
		return -1;
	}


	private String[] getUsersMap(){
		String folderPath;
		if(SHISystemUtil.isWindows()){
			// Adds the platform separator unless it is already present; on other systems an empty
			// folder path stays empty, so the file is read relative to the working directory.
			folderPath = absFolderPath.endsWith("\\") ? this.absFolderPath : this.absFolderPath+"\\";
		}else{
			folderPath = (absFolderPath.isEmpty() || absFolderPath.endsWith("/")) ? this.absFolderPath : this.absFolderPath+"/";
		}
		LOGGER.info("Reading letter : " + folderPath + LAST_READ_LETTER_NAME);
		String usersContent = FileUtil.getFileContent(folderPath + LAST_READ_LETTER_NAME);
		// Splits on both colons and newlines, which flattens the pairs into alternating user and
		// number entries.
		return usersContent.split(":|\\\n");
	}

	private String findLatestAvailableLetter() {
		String[] files = FileUtil.getFilesInDir(this.absFolderPath);

		if(files == null || files.length == 0){
			return "";
		}

		Pattern prefixPattern = createPrefixPattern(PREFIX_PROPERTY);
		List<String> letters = new ArrayList<String> ();

		for(String file: files){
			String letter = findLetter(file, prefixPattern);
			if(letter != null){
				letters.add(letter);
			}
		}		

		if(letters.size() == 0){
			return "";
		}

		// Sorted by the first digit run, so "news_12.html" comes after "news_3.html" even though
		// it sorts before it as text; the last entry is the newest.
		Collections.sort(letters, new Comparator<String>() {

			@Override
			public int compare(String stra, String strb) {
				return Double.compare(extractNumber(stra), extractNumber(strb));
			}
		});

		return letters.get(letters.size()-1);
	}

	private String findLatestAvailableLetterNumber(){
		// No letter gives "", for which extractNumber returns -1, so the result is "-1".
		return String.valueOf(this.extractNumber(this.findLatestAvailableLetter()));
	}

	private String findLetter(String letter, Pattern prefixPattern) {
		if(prefixPattern == null){
			return null;
		}
		Matcher matcher = prefixPattern.matcher(letter);
		// find() accepts the pattern anywhere in the name, and only the matched part is returned,
		// not the whole file name.
		if(matcher.find()){
			return matcher.group();
		}else{
			return null;
		}
	}

	private int extractNumber(String letter){
		Matcher matcher = NUMBER_PATTERN.matcher(letter);
		if(matcher.find()){
			return Integer.parseInt(matcher.group());
		}else{
			return -1;
		}
	}

	private Pattern createPrefixPattern(String prefixProperty) {
		String filePrefix = this.configuration.getString(prefixProperty);
		String fileRegex = createLetterRegex(filePrefix);
		LOGGER.info("FileRegex: "+fileRegex);
		return Pattern.compile(fileRegex);
	}

	/**
	 * The prefix is used as a regex as it stands; the default produces "\w+_[0-9]+.html", where
	 * the dot before html matches any character.
	 */
	private String createLetterRegex(String prefixProperty){
		if(StringUtil.isNullOrEmpty(prefixProperty)){
			prefixProperty = "\\w+_";
		}

		StringBuffer regex = new StringBuffer(prefixProperty);
		regex.append("[0-9]+");
		regex.append(".html");

		return regex.toString();
	}

	public boolean latestLetterAlreadyRead(String user){
		String folderPath = this.configuration.getString(STATIC_PATH_PROPERTY, DEFAULT_PATH_LETTERS);
		this.setFolderPath(folderPath);
		String lastReadLetterNumber = this.getLastReadLetter(user);
		String latestAvailableLetterNumber = this.findLatestAvailableLetterNumber();
		boolean alreadyRead = lastReadLetterNumber.equals(latestAvailableLetterNumber);

		LOGGER.info("The user " + user + " has read the letter nr " + lastReadLetterNumber + ". Last available is " + latestAvailableLetterNumber);

		return alreadyRead;
	}

	@Override
	public IConfigurationServiceProvider getConfiguration() {
		return this.configuration;
	}

	public void setConfiguration(IConfigurationServiceProvider configuration){
		this.configuration = configuration;
	}

	public boolean isAbsolutePath() {
		return isAbsolutePath;
	}

	public void setAbsolutePath(boolean isAbsolutePath) {
		this.isAbsolutePath = isAbsolutePath;
	}

	/**
	 * Builds the prefix used for letters located at an absolute path. The prefix is read from the
	 * configuration (default "static\absolute"); if a document prefix is configured, it is appended.
	 * @return string with the absolute path prefix
	 */
	private String getAbsolutePathPrefix(){
		String absolutePathPrefix = this.configuration.getString(ABSOLUTE_PREFIX_PATH_PROPERTY, DEFAULT_ABSOLUTE_PREFIX_PATH);
		// Example: with the default and no document prefix the result is "static\absolute\"; with
		// document prefix "d" it is "static\absolute\d\".
		if(!absolutePathPrefix.endsWith("/") && ! absolutePathPrefix.endsWith("\\")){
			absolutePathPrefix = absolutePathPrefix + "\\";
		}

		String documentPrefix = this.configuration.getString(PREFIX_DOCUMENT_PROPERTY);

		if (!StringUtil.isNullOrEmpty(documentPrefix)) {
			return absolutePathPrefix + documentPrefix + "\\";
		} 

		return absolutePathPrefix;
	}

	public String getLatestLetterDocId(){
		String folderPath = this.configuration.getString(STATIC_PATH_PROPERTY, DEFAULT_PATH_LETTERS);
		setFolderPath(folderPath);
		// Returns the matched part of the newest letter's file name, or "" when none matches.
		return this.findLatestAvailableLetter();
	}
}
