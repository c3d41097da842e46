/*
 * Keeps each user's saved searches in a text file named '<userId>.csv' under a configured
 * directory, one line per search built from 'key|value;' fields, with id, name and save date first
 * and the search parameters after them. init must run first, because it sets the static directory
 * path that every file operation builds on. The save, update, load and delete methods each check
 * the USE_SAVE_SEARCH permission first; save, update and delete return null on success or a German
 * message for the user on failure. Update and delete read the whole file into memory and rewrite
 * it, and delete renumbers later ids so they stay consecutive.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.model.impl.SearchParamBucket;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.annotation.PostConstruct;

/**
 *
 * Controller class for SearchAgent MVC
 *
 */
public class SearchAgentController extends Controller {
	
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(SearchAgentController.class);

	private IAuthController authController;
	/**
	 * Static, so every instance shares the value from the most recent init; it defaults to the
	 * relative directory 'saved_searches'.
	 */
	private static String savePath;

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}
	
	@PostConstruct
	public void init() {
		savePath = getConfiguration().getString(
				"com.seldetia.solrbrowser.control.searchagent.savePath",
				"saved_searches");
		// create the save dir if it doesn't exist
		File saveDir = new File(savePath);
		// mkdir creates only the last path element, so the parent of a configured path must
		// already exist.
		if (!saveDir.exists()) {
			saveDir.mkdir();
		}
	}

	/**
	 * A new entry gets the file's line count plus one as its id, so a file holding three searches
	 * yields id 4.
	 */
	public String saveSearch(SearchParamBucket paramBucket) {
		if (!authController.authorize(AuthAction.USE_SAVE_SEARCH)) {
			LOGGER.warn("[SearchAgent] not allowed to save searches");
			return "Ein Speichern der Suche ist aufgrund eingeschr\u00e4nkter Rechte leider nicht m\u00f6glich.";
		}

		String userId = authController.getCurrentUser().getUserId();
		String saveFileName = savePath + File.separator + userId
				+ ".csv";
		File saveFile = new File(saveFileName);
		int saveFileLines = countLines(saveFileName);
		FileWriter fw = null;
		BufferedWriter writer = null;
		// Both branches open the writer before the name check, so a missing file is created empty
		// first and the check finds nothing; the check looks for ';name|<name>;', which matches
		// because the name field always follows the id field.
		try {
			// write to file
			if (!saveFile.exists()) {
				fw = new FileWriter(saveFile);
				writer = new BufferedWriter(fw);
			} else {
				fw = new FileWriter(saveFile, true);
				writer = new BufferedWriter(fw);
			} 

			// write to file if the name is not used
			if (!fileContainsSaveName(
					";"
							+ "name"
							+ "|"
							+ paramBucket.getName()
							+ ";", saveFile)) {
				// write the id
				writer.write("id"
						+ "|" + (saveFileLines + 1)
						+ ";");

				// write the name
				writer.write("name"
						+ "|" + paramBucket.getName()
						+ ";");

				// write the save date
				SimpleDateFormat sdf = new SimpleDateFormat(
						"y-M-d H:m:s");
				String savedate = sdf.format(new Date());
				writer.write("savedate"
						+ "|" + savedate
						+ ";");

				// write values
				Iterator<Map.Entry<String, String>> it = paramBucket.getParams().entrySet().iterator();
				// Keys and values are written unescaped, so neither may contain ';' or '|' if
				// loadSavedSearches is to read the line back.
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					writer.write(entry.getKey() + "|"
							+ entry.getValue() + ";");
				}
				// end of the entry
				writer.write("\n");
				// Flushing here writes the entry before null reports success; the finally block
				// still closes the writer.
				writer.flush();
				// no error to return
				return null;
			} else {
				LOGGER.warn("[SearchAgent] save name already exists");
				return "Der Name wird bereits verwendet. Bitte geben Sie einen eindeutigen Namen an.";
			}

		} catch (Exception e) {
			LOGGER.warn("[SearchAgent] couldn't save file");
			// error return
			return "Beim Speichern der Suche ist leider ein Fehler aufgetreten.";
		}
		finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				LOGGER.warn("[SearchAgent] couldn't close writer");
			}
		}

	}

	/*
	 * Counts lines in a file
	 */
	public static int countLines(String filename) {
	    // Counts '\n' bytes in 1024-byte chunks: a missing or empty file gives 0 and a non-empty
	    // file without any newline gives 1, so 'a' gives 1, 'a\nb\n' gives 2 and 'a\nb' also gives
	    // 1.
	    InputStream is = null;
		try {
			File file = new File(filename);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				is = new BufferedInputStream(fis);
				byte[] c = new byte[1024];
				int count = 0;
				int readChars = 0;
				boolean empty = true;
				while ((readChars = is.read(c)) != -1) {
					empty = false;
					for (int i = 0; i < readChars; ++i) {
						if (c[i] == '\n') {
							++count;
						}
					}
				}
			    return (count == 0 && !empty) ? 1 : count;
			
			}
		    return 0;
		} catch (Exception e) {
			LOGGER.warn("[SearchAgent] couldn't get line count");
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LOGGER.warn("[SearchAgent] couldn't close input stream");
			}
		}
		
        // Reached only when reading failed, so an unreadable file counts as empty.
        return 0;
	}

	/**
	 * Renames the entry whose id matches, keeping its id, save date and parameters; without a save
	 * file it falls back to saveSearch, which appends a new entry.
	 */
	public String updateSearch(SearchParamBucket paramBucket) {
		if (!authController.authorize(AuthAction.USE_SAVE_SEARCH)) {
			LOGGER.warn("[SearchAgent] not allowed to update searches");
			return "Ein Speichern der Suche ist aufgrund eingeschr\u00e4nkter Rechte leider nicht m\u00f6glich.";
		}
		String userId = authController.getCurrentUser().getUserId();
		String saveFileName = savePath + File.separator + userId
				+ ".csv";
		File saveFile = new File(saveFileName);
		if (!saveFile.exists()) {
			return saveSearch(paramBucket);
		}
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String input = "";
		try {
			reader = new BufferedReader(new FileReader(saveFile));
			String line;
			while ((line = reader.readLine()) != null) {
				// The ';' in the prefix keeps id 1 from matching a line that starts with 'id|10;'.
				if (line.startsWith("id"
						+ "|" + paramBucket.getId()
						+ ";")) {
					// The name is the second field, so everything between the first and second ';'
					// is replaced: 'id|2;name|old;savedate|x;' renamed to 'new' becomes
					// 'id|2;name|new;savedate|x;'.
					int idSeparatorPos = line.indexOf(";");
					int nameSeparatorPos = line.indexOf(";",
							idSeparatorPos + 1);
					line = line.substring(0, idSeparatorPos + 1) 
							+ "name"
							+ "|" + paramBucket.getName()
							+ line.substring(nameSeparatorPos);
				}
				input += line + "\n";
			}
			// The reader is closed and cleared before FileWriter truncates the same file, so the
			// finally block does not close it a second time.
			reader.close();
			reader = null;
			writer = new BufferedWriter (new FileWriter(saveFile));
			writer.write(input);
		} catch (Exception e) {
			LOGGER.warn("[SearchAgent] the search couldn't be updated");
			return "Beim Speichern der Suche ist leider ein Fehler aufgetreten.";
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LOGGER.warn("[SearchAgent] couldn't close reader");
				}
			}
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				LOGGER.warn("[SearchAgent] couldn't close writer");
			}
		}
		// Null is also returned when no line carried the requested id.
		return null;

	}

	public void loadSearchbyName(String searchName) {
		if (!authController.authorize(AuthAction.USE_SAVE_SEARCH)) {
			return;
		}
	}

	/**
	 * Returns null when not authorized, and an empty list when the file does not exist, because
	 * the Scanner's FileNotFoundException is caught below.
	 */
	public List<SearchParamBucket> loadSavedSearches() {

		if (!authController.authorize(AuthAction.USE_SAVE_SEARCH)) {
			return null;
		}

		String userId = authController.getCurrentUser().getUserId();
		String saveFileName = savePath + File.separator + userId
				+ ".csv";
		File saveFile = new File(saveFileName);
		List<SearchParamBucket> savedSearches = new LinkedList<SearchParamBucket>();
		try {
			Scanner scanner = new Scanner(saveFile);
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				// split drops the trailing empty string, so the final ';' of a line adds no field.
				String[] lineEntries = line.split(";");
				Map<String, String> paramMap = new HashMap<String, String>();
				String id = null;
				String name = null;
				String saveDate = null;
				for (String entry : lineEntries) {
					// The -1 limit keeps an empty value, so 'q|' yields key 'q' and value ''; a
					// field without '|' throws here, and the catch returns only the buckets built
					// before that line.
					String[] entrySplit = entry.split("\\|", -1);
					String key = entrySplit[0];
					String value = entrySplit[1];
					if (!"name".equals(key)
							&& !"savedate".equals(key)
							&& !"id".equals(key)) {
						paramMap.put(key, value);
					} else if ("id".equals(key)) {
						id = value;
					} else if ("name".equals(key)) {
						name = value;
					} else if ("savedate".equals(key)) {
						saveDate = value;
					}
				}
				SearchParamBucket bucket = new SearchParamBucket(name, paramMap);
				bucket.setId(id);
				bucket.setSaveDate(saveDate);
				savedSearches.add(bucket);
			}
		} catch (Exception e) {
			LOGGER.warn("[SearchAgent] couldn't read saved searches");
			// no results
		}
		return savedSearches;
	}

	/**
	 * Removes the line with the matching id and lowers the id of every later line by one, so
	 * deleting id 2 from a four-line file turns ids 3 and 4 into 2 and 3.
	 */
	public String deleteSavedSearch(SearchParamBucket paramBucket) {
		if (!authController.authorize(AuthAction.USE_SAVE_SEARCH)) {
			LOGGER.warn("[SearchAgent] not allowed to delete searches");
			return "Ein L\u00f6schen der Suche ist aufgrund eingeschr\u00e4nkter Rechte leider nicht m\u00f6glich.";
		}
		String userId = authController.getCurrentUser().getUserId();
		String saveFileName = savePath + File.separator + userId
				+ ".csv";
		File saveFile = new File(saveFileName);
		if (!saveFile.exists()) {
			return "Der zu l\u00f6schende Datensatz existiert nicht";
		}
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String input = "";
		try {
			reader = new BufferedReader(new FileReader(saveFile));
			String line;
			boolean lineDeleted = false;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("id"
						+ "|" + paramBucket.getId()
						+ ";")) {
					lineDeleted = true;
					continue;
				} else if (lineDeleted) {
					// renumber the entries following the deleted one
					int idSeparatorPos = line.indexOf(";");
					// substring(3, ...) skips the 'id|' prefix, so 'id|5;...' parses to 5 and is
					// rewritten as 'id|4;...'.
					int lineId = Integer
							.parseInt(line.substring(3, idSeparatorPos));
					line = "id"
							+ "|" + (lineId - 1)
							+ line.substring(idSeparatorPos);
				}
				input += line + "\n";
			}
			reader.close();
			reader = null;
			writer = new BufferedWriter (new FileWriter(saveFile));
			writer.write(input);
		} catch (Exception e) {
			LOGGER.warn("[SearchAgent] the search couldn't be updated");
			return "Beim Speichern der Suche ist leider ein Fehler aufgetreten.";
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LOGGER.warn("[SearchAgent] couldn't close reader");
				}
			}
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				LOGGER.warn("[SearchAgent] couldn't close writer");
			}
		}
		// Null is also returned when no line matched the id, and the file is then rewritten with
		// the same content.
		return null;

	}
	
	/**
	 * Matches the given text anywhere in each line; an unreadable file is logged and reported as
	 * not containing it.
	 */
	private boolean fileContainsSaveName(String saveName, File saveFile) {
		try {
			Scanner scanner = new Scanner(saveFile);
			while(scanner.hasNextLine()){
			    String line = scanner.nextLine();
			    if (line.contains(saveName)) {
			    	return true;
			    }
			}
		} catch (Exception e) {
			LOGGER.error("[SearchAgent] couldn't read saved searches");
		}
		return false;
	}

}
