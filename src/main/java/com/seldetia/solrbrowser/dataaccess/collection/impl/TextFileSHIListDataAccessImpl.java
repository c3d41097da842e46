/*
 * Stores list items as lines in a text file, one item per line, with a path worked out per current
 * user from a configured template. Reads unserialize every line with the formatter, then recompute
 * each item's author and id, so ids are derived rather than stored. Create appends one line.
 * Update and delete read all items, filter them, and rewrite the whole file. The file charset
 * comes from configuration, falling back to the platform default.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.dataaccess.collection.impl.util.TextFileFormatter;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TextFileSHIListDataAccessImpl extends Controller implements ISHIListDataAccess {

    private static final ISHILogger LOGGER = ShiLoggerFactory
                    .getLogger(TextFileSHIListDataAccessImpl.class);
    
    private File file;
    private TextFileFormatter formatter;
    private AuthController auth;
    
    /**
     * The user whose path is held in file, kept to detect a change of user between calls.
     */
    private String currentUserId = null;

    
    /**
     * The path is rebuilt when no file is set or the current user differs from the one last used.
     * The %USERID% placeholder is replaced with the user id, or with the fallback "default" passed
     * to StringUtil.getStringInstance. Without a model facade, the existing file, possibly null,
     * is returned.
     */
    public File getFile() {
        String userId = null;
        if (auth != null) {
            userId = auth.getCurrentUser().getUserId();
        }
        if (file == null || !StringUtil.equals(currentUserId,userId, false, false)) {
            if (modelFacade != null) {
                currentUserId = StringUtil.getStringInstance(userId, "default");
                String listBaseFolderPath = modelFacade.getConfiguration().getStringEntry(
                                propertyPrefix, PropertieEntry.LIST_TEXTFILE_PATH);
                listBaseFolderPath = listBaseFolderPath.replace("%USERID%", currentUserId);
                file = new File(listBaseFolderPath);
            }
        }
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFilePath(String filePath) {
        setFile(new File(filePath));
    }
    
    public TextFileFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(TextFileFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * If no item has this id, or more than one does, the result is null.
     */
    @Override
    public SHIListItem get(ListItemType type, String id) {
        
        List<SHIListItem> matches = gets(type).stream().filter(item -> item.getId().contentEquals(id)).collect(Collectors.toList());
        if (matches.size() == 1) return matches.get(0);
        
        return null;
    }

    /**
     * A missing file gives an empty list. On an IOException, items assigned before the failure are
     * kept, which means an empty list if reading failed before the collect finished. Each item's
     * author is set to the current user, and its id is replaced by the formatter's derived id.
     */
    @Override
    public List<SHIListItem> gets(ListItemType type) {
        
        List<SHIListItem> items = new ArrayList<>();
        if (getFile().exists()) {
            try (Stream<String> lines = Files.lines(Paths.get(getFile().toURI()), getFileCharset())) {
                items = lines.map(formatter::unserialize).collect(Collectors.toList());
                for (SHIListItem item : items) {
                	if (getAuth() != null) {
                	    item.setAuthor(getAuth().getCurrentUser().getUserId());
                	}
                	item.setId(formatter.createUniqueId(item));
                }
            } catch (IOException e) {
                LOGGER.error("couldn't parse file", e);
            }
        }
        
        return items;
    }

    /**
     * Sets the id before serializing so the stored line and the returned item agree.
     */
    @Override
    public SHIListItem create(ListItemType type, SHIListItem item) {
    	item.setId(formatter.createUniqueId(item));
        if (appendToFile(formatter.serialize(item)))
            return item;
        else
            return null;
    }

    /**
     * Creates missing parent folders and the file itself, then opens the stream in append mode so
     * existing lines are kept.
     */
    private synchronized boolean appendToFile(String serialize) {
        try {
            File target = getFile();
            if (!target.exists()) {
                if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                    LOGGER.warn("couldn't create path to file: \"" + target.getAbsolutePath()
                                    + "\"");
                    return false;
                }
                    
                if (!getFile().createNewFile()) {
                    LOGGER.warn("couldn't create file: \"" + target.getAbsolutePath() + "\"");
                    return false;
                }
            }
            
            try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(target, true), getFileCharset())) {
                out.write(serialize + System.lineSeparator());
                out.flush();
                return true;
            } catch (Exception e) {
                LOGGER.error("couldn't edit the target-file", e);
                return false;
            }     
        } catch (Exception e) {
            LOGGER.error("couldn't append to file", e);
            return false;
        }       
    }

    /**
     * Rewrites the file from scratch by deleting it, recreating it and writing every item. An item
     * that fails to write is logged at debug level and skipped, and the method still returns true.
     */
    private boolean save(List<SHIListItem> items) {
        try {
            File target = getFile();
            if (target.exists()) {
                try {
                    Files.delete(target.toPath());
                } catch (Exception e) {
                    LOGGER.warn("couldn't delete file: \"" + target.getAbsolutePath() + "\"");
                    return false;
                }
            }
            if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                LOGGER.warn("couldn't create path to file: \"" + target.getAbsolutePath() + "\"");
                return false;
            }
            if (!target.createNewFile()) {
                LOGGER.warn("couldn't create file: \"" + target.getAbsolutePath() + "\"");
                return false;
            }
            try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(target), getFileCharset())) {
                items.stream().forEach(i -> {
                    try {
                        out.write(formatter.serialize(i) + System.lineSeparator());
                    } catch (IOException e1) {
                        LOGGER.debug("couldn't write single item:\"" + formatter.serialize(i) + "\"");
                    }
                });
                out.flush();
                return true;
            } catch (Exception e) {
                LOGGER.error("couldn't edit the target-file", e);
                return false;
            }       
        } catch (Exception e) {
            LOGGER.error("couldn't update file", e);
            return false;
        }
    }

    /**
     * Removes every item with the same id and appends the new one, so the updated item moves to
     * the end of the file.
     */
    @Override
    public synchronized boolean update(ListItemType type, SHIListItem item) {
        
        List<SHIListItem> items = gets(type).stream().filter(i -> !i.getId().equals(item.getId())).collect(Collectors.toList());
        items.add(item);
        return save(items);
    }

    /**
     * Returns false, without rewriting, when no item has this id. Otherwise every item with this
     * id is removed.
     */
    @Override
    public synchronized boolean delete(ListItemType type, String id) {
        List<SHIListItem> items = gets(type);
        List<SHIListItem> toSave = items.stream().filter(item -> !item.getId().contentEquals(id)).collect(Collectors.toList());
        if (items.size() == toSave.size()) {
            LOGGER.debug("not found in list");
            return false;
        }
        return save(toSave);
    }

    @Override
    public boolean delete(ListItemType type, SHIListItem item) {
        return delete(type, item.getId());
    }

    public AuthController getAuth() {
		return auth;
	}

	public void setAuth(AuthController auth) {
		this.auth = auth;
	}


	/**
	 * An invalid or missing charset name makes Charset.forName throw an IllegalArgumentException
	 * subtype, so the platform default charset is used instead.
	 */
	private Charset getFileCharset() {
        String sCharset = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.FAVORITES_TEXTFILE_CHARSET);
        try {
            return Charset.forName(sCharset);
        } catch (IllegalArgumentException e) {
            LOGGER.error("configured charset not valid: " + sCharset + "; using default: " + Charset.defaultCharset(), e);
            return Charset.defaultCharset();
        }
    }
}
