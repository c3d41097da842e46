/*
 * Keeps a user's text markings on HTML documents and re-anchors them when those documents change.
 * Storage and loading of markings go to the data-supply controller, document lookup and HTML
 * copies go to the document-info controller, and the current user comes from the auth controller.
 * Saving writes the document's HTML copy, drops that file's previous-version markings and updates
 * docsWithMarks. checkMarking re-finds each marking in the new HTML with jsoup: first along the
 * stored colon-separated node path, then by searching the whole document, and it records a restore
 * state from 1 to 4. Within one check run, the maps markingPathCountDifference and
 * markingPathOffsetDifference pass adjustments from earlier markings to later ones, so list order
 * matters. init() runs lazily once per user and most public methods call it before touching the
 * delegates.
 */
package com.seldetia.solrbrowser.control.textmarker.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.edit.IDocUpdateListener;
import com.seldetia.solrbrowser.control.listener.IModificationListener;
import com.seldetia.solrbrowser.control.resource.IResourceController3;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerController;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerDataSupplyController;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerDocumentInfoController;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.dataaccess.TreeDefaults;
import com.seldetia.solrbrowser.model.textmarker.IColorPanelItem;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerDocument;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;
import com.seldetia.solrbrowser.model.textmarker.impl.ColorPanelItemImpl;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * As an IDocUpdateListener, the controller receives document update and delete events and turns
 * them into a per-document marking check or a per-document deletion of markings; the id
 * normalisation for both is in onDocUpdate and onDocDelete.
 */
public class TextmarkerController extends Controller implements ITextmarkerController, IDocUpdateListener
{

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextmarkerController.class);
    
    /**
     * Default prefix for configuration keys, so a key reads as the fully qualified class name
     * followed by a suffix, for example
     * "com.seldetia.solrbrowser.control.textmarker.impl.TextmarkerController.adjacent.chars".
     */
    private static final String PROPERTYPREFIX = TextmarkerController.class.getName();
    private static final String PROPERTY_COLOR_ITEMS = ".color.item";
    private static final String PROPERTY_EXPORT_WORK_FOLDER = ".workfolder.export";
    private static final String PROPERTY_IMPORT_WORK_FOLDER = ".workfolder.import";
    private static final String PROPERTY_ADJACENT_CHARS = ".adjacent.chars";
    private static final String PROPERTY_ACTIVATED = ".activated";
    private static final String PROPERTY_CHANGED_MESSAGE = ".changed.message";
        
    //FIELDS
    private String propertyPrefix;
    /**
     * Number of neighbouring characters captured before and after a marked text when no configured
     * value exists.
     */
    private final int ADJACENT_CHAR_LENGTH_DEFAULT = 20;
    /**
     * -1 means not yet read; getAdjacentCharLength replaces it with the configured or default
     * value on first use and caches it.
     */
    private int adjacentCharLength = -1;

    private IAuthController authController;
    private ITextmarkerDocumentInfoController documentInfoController;
    private ITextmarkerDataSupplyController dataSupplyController;
    
    /**
     * Keyed by document file name, ";;;" and a path prefix, for example "docs/a.html;;;0:1:3".
     * Holds how many extra child nodes earlier markings in the same run added under that path;
     * checkMarking subtracts it from later stored indices and getMarkingPath adds it back.
     */
    private HashMap<String, Integer> markingPathCountDifference = new HashMap<String, Integer>();
    /**
     * Keyed by file name, ";;;", parent path and text node position. Accumulates offset plus text
     * length of markings already restored in that text node, so later markings in the same node
     * can shift their offsets back. Both maps are recreated at the start of each
     * checkAllMarkingsFromList run.
     */
    private HashMap<String, Integer> markingPathOffsetDifference = new HashMap<String, Integer>();
    /**
     * Scratch value shared by checkMarking and getMarkingPath: the index of the text node at the
     * deepest path level. checkMarking reads it afterwards to build the offset-difference key, so
     * any call that changes it in between affects that key.
     */
    private int textNodePosition = -1;
    
    private String exportFolder = "";
    private String importFolder = "";
    private InputStream inputStream;
    /**
     * Makes sure the previous-version snapshot of markings is saved at most once until a forced
     * check resets it.
     */
    private boolean textmarkerPrevSavedForCurrentUpdate = false;
    /**
     * Set after any check run; once true, isCanDoUpdateCheck returns false for the rest of this
     * instance's life.
     */
    private boolean updateCheckDone = false;
    /**
     * Filled by doImportUpload with one entry per imported document and cleared by resetImport.
     */
    private List<SelectItem> importDocumentsAsSelectItems = new ArrayList<SelectItem>();
    
    
    private List<IColorPanelItem> colorItems;
    
    /**
     * init and initializedForUserId together decide whether init() has to run again; a different
     * current user forces a new run.
     */
    private boolean init = false;
    private String initializedForUserId;
    private IResourceController3 resourceController;
    private ITreeDataController treeController;
    /**
     * Document ids that currently have markings; entries are added only when absent, so each id
     * appears at most once.
     */
    private List<String> docsWithMarks = new ArrayList<String>();
    private List<IModificationListener> modificationListeners = new ArrayList<IModificationListener>();
    

    
    /**
     * @return the resourceController
     */
    public IResourceController3 getResourceController()
    {
        return resourceController;
    }

    /**
     * @param resourceController the resourceController to set
     */
    public void setResourceController(IResourceController3 resourceController)
    {
        this.resourceController = resourceController;
    }
    
    

    /**
     * @return the treeController
     */
    public ITreeDataController getTreeController()
    {
        return treeController;
    }

    /**
     * @param treeController the treeController to set
     */
    public void setTreeController(ITreeDataController treeController)
    {
        this.treeController = treeController;
    }

    @Override
    public String getPropertyPrefix()
    {
        // When the prefix is null or empty according to StringUtil, the class name is used and
        // stored in the field, so later calls return it directly.
        if (StringUtil.isNullOrEmpty(propertyPrefix, true))
            propertyPrefix = PROPERTYPREFIX;
        return propertyPrefix;
    }

    @Override
    public void setPropertyPrefix(final String propertyPrefix)
    {
        this.propertyPrefix = propertyPrefix;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.seldetia.solrbrowser.control.textmarker.ITextmarkerController#getColorItems
     * ()
     */
    @Override
    public List<IColorPanelItem> getColorItems()
    {
        // Loaded lazily on first access; setColorItems can replace the list, and a non-null list
        // is never reloaded.
        if (colorItems == null)
            initColorItems();
        
        return colorItems;
    }

    
    
    /**
     * Reads the color items from the configuration.
     */
    private void initColorItems()
    {
        // init() comes first because it needs the current user and the delegates, and it prepares
        // folders and preloaded markings before configuration is read.
        init();
        
        if (getConfiguration() != null)
        {
            // The flag read from configuration, default true, is passed on to getStringArray
            // together with the key "textmarker.color.item".
            boolean disableDelimiter = getConfiguration().getBoolean(
                    "textmarker.color.item.config.disableDelimiter", true);
            String[] configuredItems = getConfiguration().getStringArray(
                    "textmarker.color.item", disableDelimiter);

            if (null != configuredItems)
            {
                colorItems = parseColorItems(configuredItems);
            }
        }
        
        // Guarantees a non-null list even when configuration or the key is missing, so callers can
        // iterate without checks.
        if (colorItems == null)
            colorItems = new ArrayList<IColorPanelItem>();
    }
    
    

    /**
     * @param configuredItems
     * @return
     */
    private List<IColorPanelItem> parseColorItems(String[] configuredItems)
    {
        // Each configured string becomes one item. Its "|"-separated fields set style, tooltip,
        // text and style class in that order, and fields that are missing stay unset. For example
        // "color:red|Red|R|mark-red" sets all four, while "color:red|Red" sets only style and
        // tooltip.
        List<IColorPanelItem> items = new ArrayList<IColorPanelItem>();
        IColorPanelItem item = null;
        String[] itemConfs;
        
        for (String configuredItem : configuredItems)
        {
            item = new ColorPanelItemImpl();
            // String.split drops trailing empty fields, so "color:red||" yields a single field and
            // only the style is set.
            itemConfs = configuredItem.split("\\|");
            if (itemConfs.length > 0)
            {
                item.setStyle(itemConfs[0]);
                if (itemConfs.length > 1)
                {
                    item.setTooltip(itemConfs[1]);
                    if (itemConfs.length > 2)
                    {
                        item.setText(itemConfs[2]);
                        if (itemConfs.length > 3)
                            item.setStyleClass(itemConfs[3]);
                    }
                }
            }
            // An item is appended for every configured string, including one that yields only an
            // empty style.
            items.add(item);
        }

        return items;
    }

    public void setColorItems(final List<IColorPanelItem> colorItems)
    {
        this.colorItems = colorItems;
    }

 
        
    /**
    * Constructor
    **/
    public TextmarkerController()
    {


        updateCheckDone = false;
        textmarkerPrevSavedForCurrentUpdate = false;       
    }

    
    // METHODS
    
    /**
    * initializes once per user
    **/
    public synchronized void init()
    {
        // Runs on first use and again whenever the current user differs from the one recorded, so
        // authController and its current user must be available. The method is synchronized, so
        // concurrent callers on this instance do not run the setup twice at the same time.
        if (!init || !wasInitializedForUser(authController.getCurrentUser()))
        {
            //Init work Folder for ExportImport
            this.exportFolder = getConfiguration()
                    .getString(
                            getPropertyPrefix() + PROPERTY_EXPORT_WORK_FOLDER,
                            "%COMMONAPPDATA%" + File.separator + "markerexport").replace("/", File.separator);
            // mkdirs creates any missing parent folders; its boolean result is ignored, and an
            // existing folder is left as it is.
            new File(exportFolder).mkdirs();
            this.importFolder = getConfiguration()
                    .getString(
                            getPropertyPrefix() + PROPERTY_IMPORT_WORK_FOLDER,
                            "%COMMONAPPDATA%" + File.separator + "markerimport").replace("/", File.separator);
            new File(importFolder).mkdirs();
    
    
            //Preload current Textmarkings
            dataSupplyController.preloadAllMarkings(authController.getCurrentUser());
    
            init = true;
            initializedForUserId = authController.getCurrentUser().getUserId();
        }

    }
    
    
    
    /**
     * @param currentUser
     * @return
     */
    private boolean wasInitializedForUser(final User currentUser)
    {
        // False when nothing has been initialized yet; otherwise the user ids are compared with a
        // null-safe equals.
        return initializedForUserId != null && StringUtils.equals(initializedForUserId, currentUser.getUserId());
    }

    
    
    /**
    * Sets the dataSupplyController.
    * @param dataSupplyController the dataSupplyController to set
    **/
    @Override
    public void setDataSupplyController(
            final ITextmarkerDataSupplyController dataSupplyController)
    {
        this.dataSupplyController = dataSupplyController;
    }
    

    
    /**
    * Sets the documentInfoController.
    * @param documentInfoController the documentInfoController to set
    **/
    @Override
    public void setDocumentInfoController(
            final ITextmarkerDocumentInfoController documentInfoController)
    {
        this.documentInfoController = documentInfoController;
    }
    
    
    /**
    * Additional spring-initialization
    **/
    @PostConstruct
    public void initControllers()
    {
        
    }
    
    
    
    @Override
    public boolean saveMarkerInfo(final String markerInfo, final String alias)
    {
        // The document is resolved by alias; a null result makes the overload below return false
        // without saving.
        TextmarkerDocument doc = documentInfoController.getTextmarkerDoc(alias);
        return saveMarkerInfo(markerInfo, doc);
    }
    
    @Override
    public boolean saveMarkerInfo(final String markerInfo)
    {
        // The document-info controller is refreshed first, so that getCurrentTextmarkerDoc returns
        // the document for the current state.
        documentInfoController.refresh();
        TextmarkerDocument doc = documentInfoController.getCurrentTextmarkerDoc();
        return saveMarkerInfo(markerInfo, doc);
    }
    
    public boolean saveMarkerInfo(final String markerInfo, final TextmarkerDocument doc)
    {
        // no document for the alias: nothing can be saved
        if(doc == null)
            return false;
        // A null marker string or the empty JSON array "[]" counts as removing all markings, which
        // takes the document out of docsWithMarks. Otherwise it is added.
        doBeforeSave(
                markerInfo == null || markerInfo.equals("[]"), 
                doc);
        // Modification listeners are notified only when storage reports success.
        boolean result = dataSupplyController.saveMarkerInfo(markerInfo, authController.getCurrentUser(), doc);
        if(result)
            onModification();
        return result;
    }
    
    
    @Override
    public boolean addMarkerInfo(final TextmarkerInfo markerInfo, final String alias)
    {
        // A null marking is rejected before any file or storage work happens.
        if (markerInfo == null)
            return false;
        
        TextmarkerDocument doc = documentInfoController.getTextmarkerDoc(alias);
        // Called with delete set to false, because adding a marking always leaves the document
        // with marks.
        doBeforeSave(false, doc);
        return dataSupplyController.addMarkerInfo(markerInfo, authController.getCurrentUser(), doc);
    }
    
    
    /**
     * @param delete true if the document no longer has markings
     * @param doc
     */
    private void doBeforeSave(final boolean delete, final TextmarkerDocument doc)
    {
        // Prepares a save for one document. It writes the current HTML copy to the user's home
        // directory, removes the previous-version markings recorded for this document and updates
        // docsWithMarks. doc must not be null, since its file name and id are read directly.
        init();
        
        //SAVE HTML TO DISK
        User user = authController.getCurrentUser();
        String homeDir = dataSupplyController.getHomeDirForUser(user);
        // Markings are reloaded before the HTML file is written.
        dataSupplyController.preloadAllMarkings(user);
        documentInfoController.saveHTMLFile(
                homeDir, 
                doc.getDocFileName(), 
                doc.getAlias());
                
        //DELETE CURRENT PREV-FILES
        dataSupplyController.preloadPrevMarkings(user);
        // The previous-version markings are reloaded, so that filtering works on the stored state
        // and not on a stale copy.
        List<TextmarkerInfo> prevMarkings = dataSupplyController.getPrevTextmarkerInfoObjectList(user);
        List<TextmarkerInfo> prevMarkingsToSave = new ArrayList<TextmarkerInfo>();
                
        //File Name correction for Aufhebungsfälle (replace aufhebungpart_nnn with part_nnn)
        String docFileNameToRemove = doc.getDocFileName();
        // A file name containing "aufhebungpart_" is also compared in its "part_" form, and the
        // HTML copy stored under that form is deleted. For example "docs/aufhebungpart_12.html"
        // also removes "docs/part_12.html".
        if(docFileNameToRemove.contains("aufhebungpart_"))
        {
            docFileNameToRemove = docFileNameToRemove.replace("aufhebungpart_", "part_");
            documentInfoController.deleteHTMLFile(homeDir, docFileNameToRemove);
        }
        
        // A previous marking is kept only if its file name matches none of four variants: the
        // document's name and the "part_" name, each with "docs/" and with "docs\" as separator.
        // So "docs\part_12.html" and "docs/part_12.html" are treated as the same file.
        for (int i = 0; i < prevMarkings.size(); i++) {
            //filter out equal files to delete the old
            if (!prevMarkings.get(i).getDocFileName().equals(
                            doc.getDocFileName().replace("docs\\", "docs/"))
                && !prevMarkings.get(i).getDocFileName().equals(
                            docFileNameToRemove.replace("docs\\", "docs/"))
                && !prevMarkings.get(i).getDocFileName().equals(
                            doc.getDocFileName().replace("docs/", "docs\\"))
                && !prevMarkings.get(i).getDocFileName().equals(
                            docFileNameToRemove.replace("docs/", "docs\\")))
            {
                prevMarkingsToSave.add(prevMarkings.get(i));
            }
        }

        // The filtered list replaces the stored previous markings, so this document's old snapshot
        // is gone after the save.
        dataSupplyController.savePrevTextmarkerInfoObjectList(prevMarkingsToSave, user);
        
        // handle docsWithMarks
        if(delete)
        {
            // List.remove(Object) removes the id if present and does nothing otherwise.
            docsWithMarks.remove(doc.getDocId());
        }
        else
        {
            if(!docsWithMarks.contains(doc.getDocId()))
            {
                docsWithMarks.add(doc.getDocId());
            }
        }
    }

    @Override
    public String loadMarkerInfo()
    {
        init();
        // The document id comes from the request parameter "docId".
        return loadMarkerInfo(getParam("docId"));
    }


    @Override
    public String loadMarkerInfo(final String docId)
    {
        // An empty id returns "" without running init or touching storage.
        if(StringUtil.isNullOrEmpty(docId, true))
            return "";
        
        init();
        TextmarkerDocument document = documentInfoController.getTextMarkerDocumentObject(docId);
        String markerInfo = dataSupplyController.loadMarkerInfo(authController.getCurrentUser(), document);
        // docsWithMarks is only updated when the id resolves to a document; the loaded string is
        // returned either way.
        if(document != null)
        {
            // null and "[]" both mean no markings and remove the id; any other string adds it
            // once.
            if((markerInfo == null) || (markerInfo != null && markerInfo.equals("[]")))
            {
                docsWithMarks.remove(document.getDocId());
            }
            else
            {
                if(!docsWithMarks.contains(document.getDocId()))
                {
                    docsWithMarks.add(document.getDocId());
                }
            }
        }
        return markerInfo;
    }
    


    @Override
    public String loadPrevMarkerInfo(final String docId)
    {
        if(StringUtil.isNullOrEmpty(docId, true))
            return "";
        
        init();
        
        User user = authController.getCurrentUser();
        dataSupplyController.preloadPrevMarkings(user);
        String homeDir = dataSupplyController.getHomeDirForUser(user);
        // Used when no previous HTML copy exists under the given id. For an "aufhebungpart_" id,
        // the "part_" id is tried. For example, for "docs/aufhebungpart_7.html" the markings of
        // "docs/part_7.html" are used if that copy exists, and if they are "[]" the markings
        // stored under the original id are loaded after all.
        if(!documentInfoController.docHasPrevHTMLFile(homeDir, docId))
        {
            // FIX Aufhebungsfälle: aufhebungpart_nnn löst part_nnn ab
            if (docId.contains("aufhebungpart_")) 
            {
                String normalDocId = docId.replace("aufhebungpart_", "part_");
                if(documentInfoController.docHasPrevHTMLFile(homeDir, normalDocId))
                {
                    String markerInfo = dataSupplyController.loadPrevMarkerInfo(user, normalDocId);
                    if("[]".equals(markerInfo)) // fall back to the aufhebungpart_nnn markings if the part_nnn markings are empty
                    {
                        markerInfo = dataSupplyController.loadPrevMarkerInfo(user, docId);
                    }
                    return markerInfo;
                }
            }
        }
        
        
        // In every other case the previous markings are loaded under the id as given.
        return dataSupplyController.loadPrevMarkerInfo(user, docId);
        
    }

    @Override
    public List<TextmarkerInfo> getTextmarkerInfoObjectList(final String docId)
    {
        init();
        return dataSupplyController.getTextmarkerInfoObjectListForDoc(authController.getCurrentUser(), docId);
    }

    

    /* (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.textmarker.ITextmarkerController#currentDocumentHasMarkingComments()
     */
    @Override
    public boolean currentDocumentHasMarkingComments()
    {
        // The docId parameter is compared exactly with each marking's docFileName. The loop
        // returns true at the first matching marking whose description is not empty.
        init();     
        String docId = getParam("docId");     
        List<TextmarkerInfo> marks = dataSupplyController.getTextmarkerInfoObjectList(authController.getCurrentUser());
        if(marks != null && marks.size() > 0)
        {
            for (TextmarkerInfo info : marks)
            {
                if(docId != null && docId.equals(info.getDocFileName()))
                {
                    if(!StringUtil.isNullOrEmpty(info.getDescription()))
                    {
                        return true;
                    }
                }
            }
        }
        
        
        return false;
    }

    @Override
    public boolean deleteMarkerInfo(final String docId, final String markerId)
    {
        // Deletes the marking with the given id for the current user and the document's HTML copy
        // in the user's home directory, then notifies listeners. The method returns true without
        // checking any result.
        User user = authController.getCurrentUser();
        dataSupplyController.deleteMarkings(markerId, user);
        documentInfoController.deleteHTMLFile(
                dataSupplyController.getHomeDirForUser(user), 
                docId);
        
        onModification();
        return true;
    }
    
    /**
     * Reached through onDocDelete. It removes every marking stored for the document, deletes its
     * HTML copy and notifies listeners; an empty id does nothing.
     */
    private void deleteMarkingsForDocument(final String docId)
    {
        if(StringUtil.isNullOrEmpty(docId))
            return;
        
        User user = authController.getCurrentUser();
        List<TextmarkerInfo> toDelete = dataSupplyController.getTextmarkerInfoObjectListForDoc(user, docId);
        dataSupplyController.deleteMarkings(toDelete, user);
        documentInfoController.deleteHTMLFile(
                dataSupplyController.getHomeDirForUser(user), 
                docId);
        onModification();
    }


    
    /**
     * @param listToCheck
     * @param force
     * @return
     */
    private List<TextmarkerInfo> checkAllMarkingsFromList(final List<TextmarkerInfo> listToCheck, final boolean force)
    {
        init();
        
        // A forced run clears the flag so that checkMarking saves a fresh previous-version
        // snapshot before its first change.
        if(force)
            textmarkerPrevSavedForCurrentUpdate = false;
        
        // The difference maps are recreated here, so the adjustments only carry between markings
        // of this run, in list order.
        markingPathCountDifference = new HashMap<String, Integer>();
        markingPathOffsetDifference = new HashMap<String, Integer>();
        TextmarkerInfo checkedMarking = null;
        
        for (int i = 0; i < listToCheck.size(); i++)
        {
            try
            {
                checkedMarking = checkMarking(listToCheck.get(i), force);
                if(checkedMarking != null)
                    listToCheck.set(i, checkedMarking);
            }
            catch (Exception e)
            {
                LOGGER.error("checkAllMarkings: Lost a marking because:" + e.getMessage());
            }
        }
        
        
        //MULTIMARKINGS && RestoreState
        TextmarkerInfo currentInfo;
        List<Integer> currentGroupIndices;
        
        // Markings with the same dataHighlightsID and docFileName form one group. If any marking
        // of a group ends in state 3 or 4, every member is set to 4, both in the object and in
        // slot 11 of its JSON. For example, with parts in states 1, 3 and 1, all three become 4.
        for (int i = 0; i < listToCheck.size(); i++)
        {
            currentInfo = listToCheck.get(i);
            currentGroupIndices = getMarkingsGroupIndices(
                            listToCheck,
                            currentInfo.getDataHighlightsID(),
                            currentInfo.getDocFileName());
            if(currentGroupIndices.size() > 1)
            {
                if(currentInfo.getMarkingRestoreState() == 3
                  || currentInfo.getMarkingRestoreState() == 4)
                {
                    JSONArray jsonArray;
                    for (int j = 0; j < currentGroupIndices.size(); j++)
                    {
                        listToCheck.get(currentGroupIndices.get(j)).setMarkingRestoreState(4);
                        jsonArray = JSONArray.fromObject(listToCheck.get(currentGroupIndices.get(j)).getMarkerInfo());
                        setRestoreState(jsonArray, 4);
                        listToCheck.get(currentGroupIndices.get(j)).setMarkerInfo(jsonArray.toString());
                    }
                }
            }
        }
        
        //MultimarkingsEnd - RestoreState end
        updateCheckDone = true;
        return listToCheck;
    }
    
    

    @Override
    public void checkAllMarkings(final boolean force)
    {
        // The full check runs at most once per instance and only when the user is authorized for
        // AuthAction.LOGOUT; afterwards the whole checked list is saved back.
        if(!isCanDoUpdateCheck())
            return;
        
        init();
        
        User user = authController.getCurrentUser();
        List<TextmarkerInfo> checkedList = checkAllMarkingsFromList(
                dataSupplyController.getTextmarkerInfoObjectList(user),
                force);
        dataSupplyController.saveTextmarkerInfoObjectList(checkedList, user);
    }

    @Override
    public void checkAllMarkingsForDocument(final String docId, final boolean force)
    {
        // Only the authorization check applies here; updateCheckDone does not stop a per-document
        // run. Only this document's markings are checked and saved.
        if(!authController.authorize(AuthAction.LOGOUT))
            return;
        
        User user = authController.getCurrentUser();
        List<TextmarkerInfo> checkedList = checkAllMarkingsFromList(
                    dataSupplyController.getTextmarkerInfoObjectListForDoc(
                            user, 
                            docId),
                    force);
                    
        dataSupplyController.saveTextmarkerInfoObjectListForDoc(checkedList, user, docId);
    }
    
    
    /**
     * Returns the indices, in list order, of all entries whose dataHighlightsID and docFileName
     * equal the given values. Every entry's dataHighlightsID must be non-null, because equals is
     * called on it.
     */
    public List<Integer> getMarkingsGroupIndices(
            final List<TextmarkerInfo> list,
            final String dataHighlightsId,
            final String docName)
    {
        init();
        List<Integer> resultList = new ArrayList<Integer>();
        
        TextmarkerInfo currentInfo;
        
        for (int i = 0; i < list.size(); i++) {
            currentInfo = list.get(i);
            if(currentInfo.getDataHighlightsID().equals(dataHighlightsId)
                    && currentInfo.getDocFileName().equals(docName))
                resultList.add(i);
        }
        
        return resultList;
    }
    
    

    @Override
    public TextmarkerInfo checkMarking(final TextmarkerInfo markerInfo, final boolean force)
    {
        init();
        
        String docFileName = markerInfo.getDocFileName();

        // The document is looked up by the marking's file name; null means it is no longer known
        // under that name.
        TextmarkerDocument document = documentInfoController.getTextMarkerDocumentObject(docFileName);
        
        // Slots of the marking's JSON array used below: 1 marked text, 2 node path, 3 offset, 4
        // length, 6 and 7 adjacent characters, 11 restore state, 12 and 13 extended adjacent
        // characters.
        final JSONArray jsonArray = JSONArray.fromObject(markerInfo.getMarkerInfo());
        
        String markingPathString;
        String[] markingPath;
        String markedText;
        String prevChars;
        String nextChars;
        
        // States as assigned below: 1 text and neighbours found at the stored place; 2 text moved
        // within the node or matched after normalising, with neighbours confirmed; 3 found but not
        // confirmed; 4 not restored. Other methods treat states above 2 as unrestored.
        int markingRestoreState = markerInfo.getMarkingRestoreState();
        //if the document has not changed, the cached MarkingInfo is returned unchanged
        if(document == null 
            || document.getDocVersion() != markerInfo.getDocVersion() 
            || force)
        {
            if(!textmarkerPrevSavedForCurrentUpdate)
            {
                // The first change in a run saves the user's current markings as the previous
                // version, so the pre-change state stays available for loadPrevMarkerInfo and the
                // parallel view.
                dataSupplyController.savePrevMarkerInfo(authController.getCurrentUser());
                textmarkerPrevSavedForCurrentUpdate = true;
            }
            if(document == null)
            {
                //do final MarkerInfo Update
                document = documentInfoController.getDocForRemovedDoc(docFileName);
                if(document == null)
                    return null;
                
                markerInfo.setAlias(document.getAlias());
                markerInfo.setDocFileName(document.getDocFileName());
                markerInfo.setDocVersion(document.getDocVersion());
                markerInfo.setMarkingRestoreState(4);
                setRestoreState(jsonArray, 4);
                markerInfo.setMarkerInfo(jsonArray.toString());            
                return markerInfo;
            }
            // The version is updated before restoring, so a marking that fails to restore is not
            // checked again until the document changes again or a check is forced.
            markerInfo.setDocVersion(document.getDocVersion());
             
            // Document has changed, marking has to be restored
            try
            {
                textNodePosition = -1;
                // The second argument of Jsoup.parse(String, String) is jsoup's base URI
                // parameter.
                Document doc = Jsoup.parse(document.getContent(), "UTF-8");
                
                markingPathString = jsonArray.getString(2);
    
                // Without an iframe, stored paths start below the document level, so "0:1:" is put
                // in front; for example "3:5" becomes "0:1:3:5". getMarkingPath removes these four
                // characters again.
                if(isNoIframe())
                {
                    markingPathString = "0:1:" + markingPathString;
                }
                
    
                markingPath = markingPathString.split(":");
                markedText = markerInfo.getMarkedText();
                prevChars = markerInfo.getPrevChars();
                nextChars = markerInfo.getNextChars();                      
                String prevCharsExtended = markerInfo.getPrevCharsExtended();
                String nextCharsExtended = markerInfo.getNextCharsExtended();
                
                // Normalisation removes ".", "," and "-", replaces each pair of spaces with one
                // and lowercases the text; for example "Art. 5, Abs-2" becomes "art 5 abs2". A
                // single pass turns four spaces into two.
                String normalizedMarkedText = markedText.replace(".", "").replace(",", "").replace("-", "").replace("  ", " ").toLowerCase();
                
                
                // Find and check starting node position (path[0])
                
                int nodeCountStart = 0;
                // The first path element chooses a top-level node, counting only non-empty nodes,
                // and 0 is treated as 1. With value 1, the loop stops after the second non-empty
                // child, so node is that child. If the children run out first, node is the last
                // child read.
                int markingPathStart =  StringUtil.toInt(markingPath[0], 0);
                
                if(markingPathStart == 0)
                    markingPathStart++;
                
                Node node = null;
                
                int childIndex = 0;
                while(nodeCountStart <= markingPathStart 
                        && childIndex < doc.childNodeSize())
                {
                    node = doc.childNode(childIndex++);
                    if(!isEmptyTextNode(node))
                        nodeCountStart++; //only count nodes that are not empty
                }
                
                //Go from node on predicted tree-path down
                boolean breakLoop = false;
                
                boolean nodeFound = false;
                // Each further path element is a child index, counted over non-empty nodes only.
                // The walk stops, with nodeFound false, as soon as a level cannot be resolved.
                for (int i = 1; i < markingPath.length && !breakLoop; i++)
                {
                    nodeFound = false;
                    int nodeCount = 0;
                    int pathCount = 0;
                                
                    int currentPathLength = StringUtil.toInt(markingPath[i], 0);
                    
                    //Check for markingpath-difference here!
                    String currentMarkedPath = "";
                                
                    // Builds the prefix of the path above level i; for example, for "0:1:3:5" at i
                    // = 3 it is "0:1:3". The count difference stored for that prefix in this run
                    // is subtracted from the stored index.
                    for (int j = 0; j < i; j++)
                    {
                        if(j > 0)
                            currentMarkedPath += ":";
                        currentMarkedPath += markingPath[j];
                    }
                                
                    if(markingPathCountDifference.containsKey(document.getDocFileName() + ";;;" + currentMarkedPath))
                        currentPathLength -= markingPathCountDifference.get(document.getDocFileName() + ";;;" + currentMarkedPath);
                                    
                                
                    //if there is a markingpathCountdifference,
                    //subtract 1 for more than 1 previous marking due to multiple parents for the textnode
                    if(i > 0
                            && i == markingPath.length-1
                            && currentPathLength > 0 
                            && !StringUtil.isNullOrEmpty(prevChars))
                    {
                        currentPathLength--;    
                    }
                    
                    // Holds the adjusted index of the current level; after the loop it is the
                    // position of the target at the deepest level.
                    textNodePosition = currentPathLength;
                                    
                    while (!nodeFound)
                    {
                        // pathCount counts non-empty children seen so far and nodeCount is the raw
                        // child index. On the last level, when all children have been counted
                        // without reaching the target, the last scanned child is taken instead.
                        if(i == markingPath.length-1 
                           && node.childNodes().size() == pathCount 
                           && nodeCount > 0)
                        {
                            node = node.childNode(nodeCount-1);
                            nodeFound = true;
                            break;
                        }
                        else if(node.childNodes().size() < pathCount 
                                || node.childNodes().size() <= nodeCount)
                        {
                            nodeFound = false;
                            breakLoop = true;
                            break;
                        }
                        else
                        {
                            Node tempNode = node.childNode(nodeCount);                                                                                                          
                            if(!isEmptyTextNode(tempNode))
                            {                                           
                                if(pathCount == currentPathLength)
                                {
                                    node = tempNode;
                                    nodeFound = true;
                                    break;
                                }
                                
                                // A child whose markup contains "document.write" counts as two
                                // positions, matching getMarkingPath. If the target falls on it,
                                // only the text between the first <h1> and </h1> is compared. The
                                // result is state 1 if that text contains the marked text and 4
                                // otherwise, and it is returned at once without updating the
                                // difference maps.
                                if (tempNode.toString().contains("document.write"))
                                {
                                    if (++pathCount == currentPathLength)
                                    {
                                        String sMaintitle = tempNode.toString();
                                            
                                        int iStart = sMaintitle.indexOf("<h1>");
                                        int iEnd = sMaintitle.indexOf("</h1>") + "</h1>".length();
                                        
                                        // The slice is used only when "<h1>" occurs after position
                                        // 0 and before the closing tag; otherwise the whole node
                                        // markup is parsed for its text.
                                        if (iStart > 0 && iEnd > 0 && iEnd > iStart)
                                        {
                                            sMaintitle = sMaintitle.substring(iStart, iEnd);
                                        }
                                        
                                        sMaintitle = Jsoup.parse(sMaintitle).text();
                                        if (sMaintitle.contains(markedText))
                                        {
                                            markingRestoreState = 1;
                                        }
                                        else
                                        {
                                            markingRestoreState = 4;
                                        }
                                        
                                        markerInfo.setMarkingRestoreState(markingRestoreState);
                                        setRestoreState(jsonArray, markingRestoreState);   
                                        markerInfo.setMarkerInfo(jsonArray.toString());
                                        
                                        return markerInfo;
                                    }
                                }
                 
                                pathCount++;
                            }
                            
                            
                            
                            // Going past the target index means the stored path no longer fits
                            // this level, so the walk gives up.
                            if(pathCount > currentPathLength)
                            {
                                nodeFound = false;
                                breakLoop = true;
                                break;
                            }
                            nodeCount++;
                        }   
                    }
                }
                
                
                boolean restoreComplete = false;
                //Node found, check text state
                if(nodeFound)
                {
                    // When the walk ends on an element, its previous sibling is used if one
                    // exists, and the position is decreased to match.
                    if(!(node instanceof TextNode))
                    {
                        if(node.previousSibling() != null)
                        {
                            node = node.previousSibling();
                            textNodePosition--;
                        }
                    }
                        
                    if(node instanceof TextNode) //Alternative possibility -> FULL TEXT COMPARISON
                    {
                        TextNode textNode = (TextNode) node;
                                    
                        String text = textNode.getWholeText();
                        String presumedMarkedText;
                        String presumedPrevChars;
                        String presumedNextChars;
                                    
                        int offset = StringUtil.toInt(jsonArray.getString(3), 0);
                        int markingLength = StringUtil.toInt(jsonArray.getString(4), 0);
                        
                        //Simple Test
                        if(text.length() >= offset + markingLength)
                        {
                            presumedMarkedText = text.substring(offset, offset+markingLength);
                            if(presumedMarkedText.equalsIgnoreCase(markedText))
                            {
                                presumedPrevChars = text.substring(offset-prevChars.length(), offset);
                                if(text.length() >= offset + markingLength + nextChars.length())
                                {
                                    presumedNextChars = text.substring(offset + markingLength, offset + markingLength + nextChars.length());
                                                
                                    //STANDARD SUCCESS
                                    if(presumedPrevChars.equalsIgnoreCase(prevChars)
                                            && presumedNextChars.equalsIgnoreCase(nextChars))
                                    {
                                        markingRestoreState = 1;
                                        restoreComplete = true;
                                    }
                                    else //TEXT IS IDENTICAL, ADJACENT CHARS AREN'T
                                    {   
                                        markingRestoreState = 3;
                                        restoreComplete = true;
                                    }
                                }
                            }
                        }
                                    
                        if(!restoreComplete)
                        {
                            // Second test: the first exact occurrence anywhere in the node.
                            // Neighbours of the stored lengths are compared ignoring case; if both
                            // match, only the offset changes and the state is 2.
                            if(text.contains(markedText))
                            {         
                                presumedPrevChars = "";
                                presumedNextChars = "";
                                               
                                //Testing adjacentCharTest
                                int newOffset = text.indexOf(markedText);
                                                
                                if(text.substring(0, newOffset).length() >= prevChars.length())
                                {
                                    presumedPrevChars = text.substring(newOffset-prevChars.length(), newOffset);
                                }
                                if(text.length() >= newOffset + markedText.length() + nextChars.length())
                                {
                                    presumedNextChars = text.substring(newOffset + markedText.length(), newOffset + markedText.length() + nextChars.length());
                                }
                                                    
                                if(presumedPrevChars.equalsIgnoreCase(prevChars) 
                                        && presumedNextChars.equalsIgnoreCase(nextChars))
                                {
                                    jsonArray.set(3, newOffset);
                                    markingRestoreState = 2;
                                    restoreComplete = true;
                                }
                                else  //Check Extended (!= 20 chars) Prev and NextChars
                                {
                                   
                                    // The extended neighbours are read around the new offset and
                                    // may reach into sibling and parent nodes.
                                    String presumedPrevCharsExtended = getPrevCharsExtendedFromNode(textNode, newOffset);
                                    String presumedNextCharsExtended = getNextCharsExtendedFromNode(textNode, newOffset, markingLength);
                                    
                                    // When no extended neighbours were stored, or they equal the
                                    // short ones, a case-sensitive match pairing one extended side
                                    // with one short side is accepted and slots 3, 6, 7, 12 and 13
                                    // are rewritten. Otherwise each side must match either its
                                    // stored extended or short form, ignoring case.
                                    if((StringUtil.isNullOrEmpty(prevCharsExtended) && StringUtil.isNullOrEmpty(nextCharsExtended))
                                       ||(prevChars.equalsIgnoreCase(prevCharsExtended) && nextChars.equalsIgnoreCase(nextCharsExtended)))
                                    {
                                        if((presumedPrevCharsExtended.equals(prevChars) && presumedNextCharsExtended.equals(nextCharsExtended))
                                           ||(presumedPrevCharsExtended.equals(prevCharsExtended) && presumedNextCharsExtended.equals(nextChars)))
                                        {
                                            jsonArray.set(3, newOffset);
                                            jsonArray.set(6, presumedPrevChars);
                                            jsonArray.set(7, presumedNextChars);
                                            jsonArray.set(12, presumedPrevCharsExtended);
                                            jsonArray.set(13, presumedNextCharsExtended);
                                                                
                                            markingRestoreState = 2;
                                            restoreComplete = true;
                                        }
                                    }
                                    else if((prevCharsExtended.equalsIgnoreCase(presumedPrevCharsExtended) 
                                                || prevChars.equalsIgnoreCase(presumedPrevCharsExtended))
                                            &&  (nextCharsExtended.equalsIgnoreCase(presumedNextCharsExtended) 
                                                    || nextChars.equalsIgnoreCase(presumedNextCharsExtended)))
                                    {
                                        jsonArray.set(3, newOffset);
                                        jsonArray.set(6, presumedPrevChars);
                                        jsonArray.set(7, presumedNextChars);
                                        markingRestoreState = 2;
                                        restoreComplete = true;
                                    }
                                    
                                    if(!restoreComplete)
                                    {
                                                    
                                        // If nothing confirmed the occurrence, it is used anyway.
                                        // The neighbours are recomputed with the adjacent length,
                                        // cut at the text bounds, and the state is 3. For example,
                                        // with length 20 and new offset 5, prevChars becomes the
                                        // first 5 characters.
                                        if(newOffset < getAdjacentCharLength())
                                            presumedPrevChars = text.substring(0, newOffset);
                                        else
                                            presumedPrevChars = text.substring(newOffset-getAdjacentCharLength(), newOffset);
                                        if(text.length() - (newOffset + markedText.length()) < getAdjacentCharLength())
                                            presumedNextChars = text.substring(newOffset + markedText.length(), text.length());
                                        else
                                            presumedNextChars = text.substring(newOffset + markedText.length(), newOffset + markedText.length() + getAdjacentCharLength());
                                                    
                                        jsonArray.set(3, newOffset);
                                        jsonArray.set(6, presumedPrevChars);
                                        jsonArray.set(7, presumedNextChars);
                                        jsonArray.set(12, presumedPrevCharsExtended);
                                        jsonArray.set(13, presumedNextCharsExtended);
                                        
                                        markingRestoreState = 3;
                                        restoreComplete = true;
                                    }
                                }               
                                            
                            }
                            else if(text.toLowerCase().contains(normalizedMarkedText))
                            {
                                presumedPrevChars = "";
                                presumedNextChars = "";
                                                
                                //Testing marker with normalized Text
                                int newOffset = text.toLowerCase().indexOf(normalizedMarkedText);
                                    
                                if(text.substring(0, newOffset).length() >= prevChars.length())
                                {
                                    presumedPrevChars = text.substring(newOffset-prevChars.length(), newOffset);
                                }
                                if(text.length() >= newOffset + normalizedMarkedText.length() + nextChars.length())
                                {
                                    presumedNextChars = text.substring(newOffset + normalizedMarkedText.length(), newOffset + normalizedMarkedText.length() + nextChars.length());
                                }
                                     
                                //Success
                                if(presumedPrevChars.equalsIgnoreCase(prevChars) 
                                   && presumedNextChars.equalsIgnoreCase(nextChars))
                                {
                                    jsonArray.set(1, markedText.replace(".", "").replace(",", "").replace("-", "").replace("  ", " "));
                                    jsonArray.set(3, newOffset);
                                    jsonArray.set(4, normalizedMarkedText.length());
                                    
                                    markingRestoreState = 2;
                                    restoreComplete = true;
                                }
                                else  //Check Extended Prev and NextChars
                                {
                    
                                    String presumedPrevCharsExtended = getPrevCharsExtendedFromNode(textNode, newOffset);
                                    String presumedNextCharsExtended = getNextCharsExtendedFromNode(textNode, newOffset, markingLength);
                                                    
                                    if(!(StringUtil.isNullOrEmpty(prevCharsExtended) 
                                            && StringUtil.isNullOrEmpty(nextCharsExtended))
                                        &&!(prevChars.equalsIgnoreCase(prevCharsExtended) 
                                            && nextChars.equalsIgnoreCase(nextCharsExtended)))
                                    {
                                        if((prevCharsExtended.equalsIgnoreCase(presumedPrevCharsExtended) 
                                                || prevChars.equalsIgnoreCase(presumedPrevCharsExtended))
                                            && (nextCharsExtended.equalsIgnoreCase(presumedNextCharsExtended) 
                                                || nextChars.equalsIgnoreCase(presumedNextCharsExtended)))
                                        {
                                            jsonArray.set(3, newOffset);
                                            jsonArray.set(6, presumedPrevChars);
                                            jsonArray.set(7, presumedNextChars);
                                                        
                                            markingRestoreState = 2;
                                            restoreComplete = true;
                                        }
                                    }
                                    
                                    
                                    //Set first found markingnode (simple adjacentCharTest)
                                    if(newOffset < getAdjacentCharLength())
                                        presumedPrevChars = text.substring(0, newOffset);
                                    else
                                        presumedPrevChars = text.substring(newOffset-getAdjacentCharLength(), newOffset);
                                    if(text.length() - (newOffset + normalizedMarkedText.length()) < getAdjacentCharLength())
                                        presumedNextChars = text.substring(newOffset + normalizedMarkedText.length(), text.length());
                                    else
                                        presumedNextChars = text.substring(newOffset + normalizedMarkedText.length(), newOffset + normalizedMarkedText.length() + getAdjacentCharLength());
                                                    
                                    jsonArray.set(1, markedText.replace(".", "").replace(",", "").replace("-", "").replace("  ", " "));
                                    jsonArray.set(3, newOffset);
                                    jsonArray.set(4, normalizedMarkedText.length());
                                    jsonArray.set(6, presumedPrevChars);
                                    jsonArray.set(7, presumedNextChars);
                                    
                                    jsonArray.set(12, presumedPrevCharsExtended);
                                    jsonArray.set(13, presumedNextCharsExtended);
                                                    
                                    markingRestoreState = 2;
                                    restoreComplete = true;
                                }       
                            }
                        }
                    } 
                }
                            
                //Node not found, full document check
                if(!restoreComplete)
                {
                    // jsoup's getElementsContainingText matches ignoring case and includes
                    // ancestors. Since textNodes() returns only an element's direct text children,
                    // each text node is collected through its own parent, and the contains check
                    // below is case-sensitive.
                    Elements elements = doc.getElementsContainingText(markedText);
                                
                    //Try #1    
                    if(!elements.isEmpty())
                    {
                        List<TextNode> nodesFound = new ArrayList<TextNode>();
                        List<TextNode> currentTextNodesList;
                                    
                        for (Element element : elements) {

                            // Text inside the title element is skipped, so a match there is not
                            // used as a marking position.
                            if(element.tagName().equalsIgnoreCase("title"))
                                continue; 
                            
                            currentTextNodesList = element.textNodes();
                            for (TextNode textnode : currentTextNodesList) {
                                if(isEmptyTextNode(textnode)) 
                                    continue;
                                
                                String nodeText = textnode.text();
                                if(!nodeText.contains(markedText)) 
                                    continue;
                                
                                nodesFound.add(textnode);
                            }
                        }
                                    
                                    
                        // Elements matched but none of their own text nodes contains the text, for
                        // example when the text spans child elements. restoreComplete is set
                        // together with state 4.
                        if(nodesFound.size() == 0)
                        {
                            markingRestoreState = 4;
                            restoreComplete = true;
                        }
                                    
                        // A single candidate node is taken as the new position. The path is
                        // recomputed with getMarkingPath, which also sets textNodePosition, the
                        // neighbours are rebuilt from the adjacent length, and the state is 3.
                        if(nodesFound.size() == 1)
                        {
                            String text = nodesFound.get(0).getWholeText();
                                    
                            int newOffset = text.indexOf(markedText);
                            String presumedPrevChars = "";
                            String presumedNextChars = "";
                            
                            if(newOffset < getAdjacentCharLength())
                                presumedPrevChars = text.substring(0, newOffset);
                            else
                                presumedPrevChars = text.substring(newOffset-getAdjacentCharLength(), newOffset);
                            if(text.length() - (newOffset + markedText.length()) < getAdjacentCharLength())
                                presumedNextChars = text.substring(newOffset + markedText.length(), text.length());
                            else
                                presumedNextChars = text.substring(newOffset + markedText.length(), newOffset + markedText.length() + getAdjacentCharLength());
                                    
                            String presumedPrevCharsExtended = getPrevCharsExtendedFromNode(nodesFound.get(0), newOffset);
                            String presumedNextCharsExtended = getNextCharsExtendedFromNode(nodesFound.get(0), newOffset, markedText.length());
                                    
                            jsonArray.set(2, getMarkingPath(nodesFound.get(0), document.getDocFileName()));
                            jsonArray.set(3, newOffset);
                            jsonArray.set(6, presumedPrevChars);
                            jsonArray.set(7, presumedNextChars);
                                    
                            jsonArray.set(12, presumedPrevCharsExtended);
                            jsonArray.set(13, presumedNextCharsExtended);
                            
                            markingRestoreState = 3;
                            restoreComplete = true;
                        }
                                    
                        if(!restoreComplete)
                        {
                            List<TextNode> completeNodesFound = new ArrayList<TextNode>();
                            String nodeText;
                                
                            // With several candidates, only nodes whose neighbours match are kept.
                            // A second match makes the choice ambiguous, so the search stops with
                            // restoreComplete set and state 4.
                            for (int i = 0; i < nodesFound.size(); i++) {
                                nodeText = nodesFound.get(i).text();
                                String presumedPrevChars = "";
                                String presumedNextChars = "";
                            
                                int newOffset = nodeText.indexOf(markedText);
                                // Each candidate is tested at the first occurrence of the marked
                                // text in its text(); its neighbours must match the stored ones,
                                // or pass the extended test when extended neighbours differ from
                                // the short ones.
                                if(nodeText.substring(0, newOffset).length() >= prevChars.length())
                                {   
                                    presumedPrevChars = nodeText.substring(newOffset-prevChars.length(), newOffset);
                                }
                                if(nodeText.length() >= newOffset + markedText.length() + nextChars.length())
                                {
                                    presumedNextChars = nodeText.substring(newOffset + markedText.length(), newOffset + markedText.length() + nextChars.length());
                                }
                                        
                                if(presumedPrevChars.equalsIgnoreCase(prevChars) 
                                   && presumedNextChars.equalsIgnoreCase(nextChars))
                                {
                                    completeNodesFound.add(nodesFound.get(i));
                                }
                                else
                                if(!(StringUtil.isNullOrEmpty(prevCharsExtended) 
                                        && StringUtil.isNullOrEmpty(nextCharsExtended))
                                &&!(prevChars.equalsIgnoreCase(prevCharsExtended) 
                                        && nextChars.equalsIgnoreCase(nextCharsExtended))) //Extended Text Test
                                {
                                                
                                    String presumedPrevCharsExtended = getPrevCharsExtendedFromNode(nodesFound.get(i), newOffset);
                                    String presumedNextCharsExtended = getNextCharsExtendedFromNode(nodesFound.get(i), newOffset, markedText.length());
                                    if((prevCharsExtended.equalsIgnoreCase(presumedPrevCharsExtended) 
                                            || prevChars.equalsIgnoreCase(presumedPrevCharsExtended))
                                       && (nextCharsExtended.equalsIgnoreCase(presumedNextCharsExtended) 
                                           || nextChars.equalsIgnoreCase(presumedNextCharsExtended)))
                                    {
                                        completeNodesFound.add(nodesFound.get(i));
                                    }
                                }
                                        
                                if(completeNodesFound.size() > 1)
                                {
                                    markingRestoreState = 4;
                                    restoreComplete = true;
                                    break;
                                }
                            }
                                    
                            // Exactly one confirmed candidate gets a new path and offset with
                            // state 3, while slots 6 and 7 keep their stored values. No confirmed
                            // candidate leaves restoreComplete false, which becomes state 4 below.
                            if(!restoreComplete)
                            {
                                if(completeNodesFound.size() > 0)
                                {
                                    String newMarkingPath = getMarkingPath(completeNodesFound.get(0), document.getDocFileName());
                                    jsonArray.set(2, newMarkingPath);
                                    jsonArray.set(3, completeNodesFound.get(0).text().indexOf(markedText));
                                            
                                    markingRestoreState = 3;
                                    restoreComplete = true;
                                }
                            }
                        }
                    }
                    else
                    {
                        //Try #2
                        if(document.getContent().toLowerCase().contains(normalizedMarkedText))
                        {
                                    
                            elements = doc.getElementsContainingText(normalizedMarkedText);
                            List<TextNode> nodesFound = new ArrayList<TextNode>();
                            List<TextNode> currentTextNodesList;
                            String nodeText;
                                    
                            for (int i = 0; i < elements.size(); i++) {
                                currentTextNodesList = elements.get(i).textNodes();
                                for (int j = 0; j < currentTextNodesList.size(); j++) {
                                    if(!isEmptyTextNode(currentTextNodesList.get(j)))
                                    {
                                        nodeText = currentTextNodesList.get(j).text();
                                        if(nodeText.toLowerCase().contains(normalizedMarkedText))
                                            nodesFound.add(currentTextNodesList.get(j));
                                    }
                                }
                            }
                                    
                            if(nodesFound.size() == 0)
                            {
                                markingRestoreState = 4;
                                restoreComplete = true;
                            }
                                    
                            if(nodesFound.size() == 1)
                            {
                                String text = nodesFound.get(0).getWholeText();
                                    
                                int newOffset = text.toLowerCase().indexOf(normalizedMarkedText);
                                String presumedPrevChars = "";
                                String presumedNextChars = "";
                                if(newOffset < getAdjacentCharLength())
                                    presumedPrevChars = text.substring(0, newOffset);
                                else
                                    presumedPrevChars = text.substring(newOffset-getAdjacentCharLength(), newOffset);
                                if(text.length() - (newOffset + normalizedMarkedText.length()) < getAdjacentCharLength())
                                    presumedNextChars = text.substring(newOffset + normalizedMarkedText.length(), text.length());
                                else
                                    presumedNextChars = text.substring(newOffset + normalizedMarkedText.length(), newOffset + normalizedMarkedText.length() + getAdjacentCharLength());
                                
                                String presumedPrevCharsExtended = getPrevCharsExtendedFromNode(nodesFound.get(0), newOffset);
                                String presumedNextCharsExtended = getNextCharsExtendedFromNode(nodesFound.get(0), newOffset, normalizedMarkedText.length());
                                
                                // As with the normalised node match, slot 1 gets the marked text
                                // without punctuation and slot 4 gets the normalised length,
                                // together with the new path, offset and neighbours.
                                jsonArray.set(1, markedText.replace(".", "").replace(",", "").replace("-", "").replace("  ", " "));
                                jsonArray.set(2, getMarkingPath(nodesFound.get(0), document.getDocFileName()));
                                jsonArray.set(3, newOffset);
                                jsonArray.set(4, normalizedMarkedText.length());
                                jsonArray.set(6, presumedPrevChars);
                                jsonArray.set(7, presumedNextChars);
                                
                                jsonArray.set(12, presumedPrevCharsExtended);
                                jsonArray.set(13, presumedNextCharsExtended);
                                
                                markingRestoreState = 3;
                                restoreComplete = true;
                            }
                            
                            if(!restoreComplete)
                            {
                                List<TextNode> completeNodesFound = new ArrayList<TextNode>();
                                
                                for (int i = 0; i < nodesFound.size(); i++) {
                                    nodeText = nodesFound.get(i).text();
                                    String presumedPrevChars = "";
                                    String presumedNextChars = "";
                                
                                    int newOffset = nodeText.toLowerCase().indexOf(normalizedMarkedText);
                                    if(nodeText.substring(0, newOffset).length() >= prevChars.length())
                                    {   
                                        presumedPrevChars = nodeText.substring(newOffset-prevChars.length(), newOffset);
                                    }
                                    if(nodeText.length() >= newOffset + normalizedMarkedText.length() + nextChars.length())
                                    {
                                        presumedNextChars = nodeText.substring(newOffset + normalizedMarkedText.length(), newOffset + normalizedMarkedText.length() + nextChars.length());
                                    }                           
                                            
                                    if(presumedPrevChars.equalsIgnoreCase(prevChars) 
                                       && presumedNextChars.equalsIgnoreCase(nextChars))
                                    {
                                        completeNodesFound.add(nodesFound.get(i));
                                    }
                                    else if(!(StringUtil.isNullOrEmpty(prevCharsExtended) && StringUtil.isNullOrEmpty(nextCharsExtended))
                                      &&!(prevChars.equalsIgnoreCase(prevCharsExtended) && nextChars.equalsIgnoreCase(nextCharsExtended)))//Extended Text Test
                                    {
         
                                        String presumedPrevCharsExtended = getPrevCharsExtendedFromNode(nodesFound.get(i), newOffset);
                                        String presumedNextCharsExtended = getNextCharsExtendedFromNode(nodesFound.get(i), newOffset, markedText.length());
                                        if((prevCharsExtended.equalsIgnoreCase(presumedPrevCharsExtended) || prevChars.equalsIgnoreCase(presumedPrevCharsExtended))
                                           &&  (nextCharsExtended.equalsIgnoreCase(presumedNextCharsExtended) 
                                           || nextChars.equalsIgnoreCase(presumedNextCharsExtended)))
                                        {
                                            completeNodesFound.add(nodesFound.get(i));
                                        }
                                    }
                                    
                                    if(completeNodesFound.size() > 1)
                                    {
                                        markingRestoreState = 4;
                                        restoreComplete = true;
                                        break;
                                    }
                                }
                                
                                // A single confirmed candidate is written back like a single match
                                // and gets state 3; ambiguity has already set 4 above, and no
                                // confirmed candidate falls through to 4.
                                if(!restoreComplete && completeNodesFound.size() > 0)
                                {
                                    String newMarkingPath = getMarkingPath(completeNodesFound.get(0), document.getDocFileName());
                                    
                                    String nodeText2 = completeNodesFound.get(0).text();
                                    String presumedPrevChars2 = "";
                                    String presumedNextChars2 = "";
                                    
                                    int newOffset = nodeText2.toLowerCase().indexOf(normalizedMarkedText);
                                    if(nodeText2.substring(0, newOffset).length() >= prevChars.length())
                                    {   
                                        presumedPrevChars2 = nodeText2.substring(newOffset-prevChars.length(), newOffset);
                                    }
                                    if(nodeText2.length() >= newOffset + normalizedMarkedText.length() + nextChars.length())
                                    {
                                        presumedNextChars2 = nodeText2.substring(newOffset + normalizedMarkedText.length(), newOffset + normalizedMarkedText.length() + nextChars.length());
                                    }               
                                    
                                    String presumedPrevCharsExtended = getPrevCharsExtendedFromNode(completeNodesFound.get(0), newOffset);
                                    String presumedNextCharsExtended = getNextCharsExtendedFromNode(completeNodesFound.get(0), newOffset, normalizedMarkedText.length());
                                    
                                    jsonArray.set(1, markedText.replace(".", "").replace(",", "").replace("-", "").replace("  ", " "));
                                    jsonArray.set(2, newMarkingPath);
                                    jsonArray.set(3, newOffset);
                                    jsonArray.set(4, normalizedMarkedText.length());
                                    jsonArray.set(6, presumedPrevChars2);
                                    jsonArray.set(7, presumedNextChars2);
                                    
                                    jsonArray.set(12, presumedPrevCharsExtended);
                                    jsonArray.set(13, presumedNextCharsExtended);
                                    
                                    markingRestoreState = 3;
                                    restoreComplete = true;
                                }
                            }   
                        }
                    }
                }
                                
                if(!restoreComplete)
                    markingRestoreState = 4;
                                
                
                //offset difference modificator check
                String topMarkedPath = jsonArray.getString(2)
                            .substring(0, jsonArray.getString(2)
                            .lastIndexOf(":"));
                
                String offsetKey = document.getDocFileName() + ";;;" 
                                + topMarkedPath
                                + ":"
                                + textNodePosition;
                
                // Offsets left by earlier markings in the same text node are subtracted for every
                // state except 1; for example, offset 42 with 30 recorded becomes 12.
                if(markingRestoreState != 1 
                   && markingPathOffsetDifference.containsKey(offsetKey))
                {
                    jsonArray.set(3, StringUtil.toInt(jsonArray.getString(3), 0) - markingPathOffsetDifference.get(offsetKey));
                }
                
                //Save information to dataObject - write the extracted checked values back to dataobject
                markerInfo.setMarkedText(jsonArray.getString(1));
                markerInfo.setPrevChars(jsonArray.getString(6));
                markerInfo.setNextChars(jsonArray.getString(7));
                markerInfo.setPrevCharsExtended(jsonArray.getString(12));
                markerInfo.setNextCharsExtended(jsonArray.getString(13));
                    
                // Only markings in states 1 to 3 feed the maps. The count difference for the
                // parent path grows by 1 when exactly one neighbour string is non-empty, by 2 when
                // both are, and by 0 when neither is.
                if(markingRestoreState < 4)
                {
                    int markingPathCountToAdd = 0;
                                
                        if(!StringUtil.isNullOrEmpty(markerInfo.getPrevChars()) 
                                && StringUtil.isNullOrEmpty(markerInfo.getNextChars())
                              || !StringUtil.isNullOrEmpty(markerInfo.getNextChars()) 
                                && StringUtil.isNullOrEmpty(markerInfo.getPrevChars()))
                            markingPathCountToAdd = 1;
                        else if(!StringUtil.isNullOrEmpty(markerInfo.getPrevChars()) 
                                && !StringUtil.isNullOrEmpty(markerInfo.getNextChars()))
                            markingPathCountToAdd = 2;
                                
                                
                    
                    //Check If Difference for markingPathCount has already been set
                    if(markingPathCountDifference.containsKey(
                            document.getDocFileName() + ";;;" + topMarkedPath))
                    {
                        markingPathCountDifference.put(
                                document.getDocFileName() + ";;;" + topMarkedPath, 
                                markingPathCountDifference.get(
                                        document.getDocFileName() 
                                        + ";;;" 
                                        + topMarkedPath) + markingPathCountToAdd);
                    }
                    else
                    {
                        markingPathCountDifference.put(
                                document.getDocFileName() + ";;;" + topMarkedPath, 
                                markingPathCountToAdd);
                    }
                    
                    
                    //Offset difference check
                    //if offset is more(object before in the html structure has been added
                    Integer newOffset = StringUtil.toInt(jsonArray.getString(3), 0)
                                    + jsonArray.getString(1).length();
                
                
                    if(markingPathOffsetDifference.containsKey(offsetKey))
                    {
                        markingPathOffsetDifference.put(offsetKey, 
                                markingPathOffsetDifference.get(offsetKey) + newOffset);
                    }
                    else
                    {
                        markingPathOffsetDifference.put(offsetKey, newOffset);
                    }
                }    
                
                // The state goes into slot 11 before the array is turned back into the stored
                // string.
                setRestoreState(jsonArray, markingRestoreState);
                    
                markerInfo.setMarkerInfo(jsonArray.toString());
                markerInfo.setMarkingRestoreState(markingRestoreState);
                
                return markerInfo;
            }
            catch (Exception e)
            {
                LOGGER.error("checkMarking::" 
                        + "error while determining new marking position, restore state will be set to 'ERROR', "
                        + "error was:\n" + e.getMessage());
                // On any error the state is set to 4 on the object, but the stored JSON string is
                // not rewritten, and the version set earlier stays updated.
                markingRestoreState = 4;
                markerInfo.setMarkingRestoreState(markingRestoreState);
                return markerInfo;
            }
        }
        else
        {
            return markerInfo;
        }
    
    }
    
    /**
     * A text node counts as empty when nothing remains after removing every \p{C} character, such
     * as newline, tab and format characters, so "\n\t" is empty. Elements and other node types
     * never count as empty.
     */
    private boolean isEmptyTextNode(final Node node)
    {
        if (node instanceof TextNode)
        {
            final TextNode text = (TextNode) node;
            final String cleanedUpContent = text.getWholeText().replaceAll("\\p{C}", "");
            if (StringUtil.isNullOrEmpty(cleanedUpContent))
                return true;
        }
        return false;
    }

    
    /**
     * Returns up to getAdjacentCharLength() characters ending at offset. If the node's own text is
     * shorter, it walks back through previous siblings and, when none are left, up to the parent
     * and then to the parent's previous siblings, putting their text in front until the length is
     * reached or the root is passed.
     */
    private String getPrevCharsExtendedFromNode(final TextNode node,
            final int offset)
    {
        init();
        String presumedPrevCharsExtended = "";
        String text = node.getWholeText();
        if(text.substring(0, offset).length() >= getAdjacentCharLength())
        {
            presumedPrevCharsExtended = text.substring(offset-getAdjacentCharLength(), offset);
        }
        else
        {
            presumedPrevCharsExtended = text.substring(0, offset);
        }
                    
        //Keep node inside the parameter (goes up in tree between textnodes - and so can't be parameterized.)
        //e.g. parameter node could accidently be father of a second textnode variable inside its class.
        Node currentNode = node;
        
        if(presumedPrevCharsExtended.length() < getAdjacentCharLength())
        {
            String currentNodeText = "";
            while(presumedPrevCharsExtended.length() < getAdjacentCharLength())
            {                                                      
                if(currentNode.previousSibling() != null)
                {
                    currentNode = currentNode.previousSibling();
                    currentNodeText = "";
                    if(currentNode instanceof TextNode)
                    {
                        if(!isEmptyTextNode(currentNode))
                        {
                            TextNode currentTextNode = (TextNode) currentNode;
                            currentNodeText = currentTextNode.getWholeText();
                        }
                    }
                    else if(currentNode instanceof Element )
                    {
                        Element currentElement = (Element) currentNode;
                        currentNodeText = currentElement.text();
                    }
                    // Text that fits is put in front whole; otherwise only its tail is taken. For
                    // example, with 12 characters still needed, "Section heading text" contributes
                    // "heading text".
                    if(currentNodeText.length() < getAdjacentCharLength() - presumedPrevCharsExtended.length())
                    {
                        presumedPrevCharsExtended = currentNodeText + presumedPrevCharsExtended;                 
                    }
                    else
                    {
                        presumedPrevCharsExtended = currentNodeText.substring(
                                currentNodeText.length() 
                                - (getAdjacentCharLength() - presumedPrevCharsExtended.length()))
                                        + presumedPrevCharsExtended;
                    }
                }
                else if(currentNode.parent() == null)
                    break;
                else
                {
                    currentNode = currentNode.parent();
                }
            }
        }
        return presumedPrevCharsExtended;
    }

    
    
    /**
     * Mirror of getPrevCharsExtendedFromNode: up to getAdjacentCharLength() characters starting at
     * offset plus markingLength, filled up from following siblings and then from the parents'
     * following siblings. offset plus markingLength must not exceed the node's text length.
     */
    private String getNextCharsExtendedFromNode(final TextNode node,
            final int offset,
            final int markingLength)
    {
        init();
        String presumedNextCharsExtended = "";
        String text = node.getWholeText();
        if(text.substring(offset + markingLength, text.length()).length() >= getAdjacentCharLength())
            presumedNextCharsExtended = text.substring(offset + markingLength, offset + markingLength + getAdjacentCharLength());
        else
            presumedNextCharsExtended = text.substring(offset + markingLength, text.length());
            
        //Keep node inside the parameter (goes up in tree between textnodes - and so can't be parameterized.)
        //e.g. parameter node could accidently be father of a second textnode variable inside its class.
        Node currentNode = node;
        
        if(presumedNextCharsExtended.length() < getAdjacentCharLength())
        {
            String currentNodeText;
            while(presumedNextCharsExtended.length() < getAdjacentCharLength())
            {                                                      
                if(currentNode.nextSibling() != null)
                {
                    currentNode = currentNode.nextSibling();
                    currentNodeText = "";
                    if(currentNode instanceof TextNode)
                    {
                        if(!isEmptyTextNode(currentNode))
                        {
                            TextNode currentTextNode = (TextNode) currentNode;
                            currentNodeText = currentTextNode.getWholeText();
                        }
                    }
                    else if(currentNode instanceof Element )
                    {
                        Element currentElement = (Element) currentNode;
                        currentNodeText = currentElement.text();
                    }
                    if(currentNodeText.length() < getAdjacentCharLength() - presumedNextCharsExtended.length())
                    {
                        presumedNextCharsExtended = presumedNextCharsExtended + currentNodeText;                    
                    }
                    else
                    {
                        // Only the head of a longer sibling text is appended, just enough to reach
                        // the adjacent length.
                        presumedNextCharsExtended = presumedNextCharsExtended + currentNodeText.substring(0, getAdjacentCharLength() - presumedNextCharsExtended.length());
                    }
                }
                else if(currentNode.parent() == null)
                    break;
                else
                {
                    currentNode = currentNode.parent();
                }
            }
        }
        
        return presumedNextCharsExtended;
    }
    
    

    
    /**
     * Builds the colon-separated path checkMarking follows. At each level it counts the non-empty
     * previous siblings, counting a node containing "document.write" twice, and then climbs to the
     * parent. The count at the document level itself is not recorded.
     */
    private String getMarkingPath(final Node node, final String docFileName)
    {
        init();
        boolean countingComplete = false;
        Node currentNode = node;
        int currentNodeCount = 0;
        int currentHierarchyCount = 0;
        List<Integer> backwardsCountList = new ArrayList<Integer>();
        
        while(!countingComplete)
        {
            if(currentNode.previousSibling() != null)
            {
                currentNode = currentNode.previousSibling();
                if(!isEmptyTextNode(currentNode))
                {
                    currentNodeCount++;
                    if(currentNode.toString().contains("document.write"))
                    {
                        currentNodeCount++;
                    }
                }
            }
            else if(currentNode.parent() == null)
                countingComplete = true;
            else //currentNode.previousSibling == null and parent != null -> accesible parent
            {
                // For example, a text node with 2 previous siblings, in a p with 3, in body with
                // 1, in html with 1 records [2, 3, 1, 1], which is reversed to "1:1:3:2".
                backwardsCountList.add(currentNodeCount);
                // On the first level textNodePosition receives the count of preceding siblings.
                if(currentHierarchyCount == 0)
                    textNodePosition = currentNodeCount;
                currentNodeCount = 0;
                currentHierarchyCount++;
                currentNode = currentNode.parent(); //Go to parent
            }
        }
        
        String markingPath = "";
        for (int i = backwardsCountList.size()-1; i >= 0; i--) {
            markingPath += backwardsCountList.get(i).toString();
            if(i > 0)
                markingPath += ":"; 
        }
        // The map key is the file name and the path without its last index, as checkMarking
        // stores it, e.g. "3:0:12" gives "3:0".
        String topMarkedPath = docFileName + ";;;" + markingPath.substring(0, markingPath.lastIndexOf(":"));
        
        // The lookup uses the full path before any prefix is removed. If earlier markings in this
        // run added a count difference for the parent path, it is added to the last index; for
        // example, with 2 recorded, "1:1:3:2" becomes "1:1:3:4".
        if(markingPathCountDifference.containsKey(topMarkedPath))
        {
            markingPath = "";
            for (int i = backwardsCountList.size()-1; i >= 0; i--) {
                if(i == 0)
                {
                    markingPath += Integer.toString(backwardsCountList.get(i) 
                            + markingPathCountDifference.get(topMarkedPath));
                }
                else
                {
                    markingPath += backwardsCountList.get(i).toString();
                }
                if(i > 0)
                    markingPath += ":"; 
            }
        }
        
        // Without an iframe, the first four characters, the "0:1:" level prefix that checkMarking
        // puts in front, are removed, so "0:1:3:2" becomes "3:2".
        if(isNoIframe())
            markingPath = markingPath.substring(4);
        
        return markingPath;
    }

    

    public boolean markingsExist()
    {
       User user = authController.getCurrentUser();
       // The storage layer must return a non-null list here, since size() is called directly.
       List<TextmarkerInfo> list = dataSupplyController.getTextmarkerInfoObjectList(user);
       if (list.size() > 0)
               return true;

       return false;
    }

    @Override
    public boolean documentsWithUnrestoredMarkingsExist()
    { 
       init();

       // True when at least one marking of the user has restore state 3 or 4.
       List<String> docNameList = getDocsWithUnrestoredMarkingsFileNameList();
       if (docNameList.isEmpty())
           return false;

       return true;
    }

    @Override
    public List<TextmarkerDocument> getDocumentsWithUnrestoredMarkings()
    {

        init();
        // File names of documents with unrestored markings are turned into documents. Unknown
        // names are skipped, each kept document gets its optimal title, and the result is ordered
        // by the document-info controller's item counter.
        List<String> docNameList = getDocsWithUnrestoredMarkingsFileNameList();
        TextmarkerDocument doc;
        List<TextmarkerDocument> docsList = new ArrayList<TextmarkerDocument>();

        for (int i = 0; i < docNameList.size(); i++)
        {
            doc = documentInfoController.getTextMarkerDocumentObject(docNameList.get(i));
            if(doc == null)
                continue;
            doc.setDocTitle(documentInfoController.getOptimalDocTitle(doc, true));
            docsList.add(doc);
        }
                
        docsList = documentInfoController.sortDocsAfterItemcounter(docsList);
        return docsList;
    }
        
    @Override
    public List<TextmarkerInfo> getAllMarkingsWithComments()
    {
        init();
        User user = authController.getCurrentUser();
        List<String> uniqueMarkers = new ArrayList<String>();
    
        List<TextmarkerInfo> full = dataSupplyController.getTextmarkerInfoObjectList(user);
        List<TextmarkerInfo> reduced = new ArrayList<TextmarkerInfo>();
        // Only markings with a description are kept, and only one per file name and
        // dataHighlightsID, so a marking made of several parts is listed once. Each kept marking
        // gets its document's title before sorting.
        for (TextmarkerInfo info : full)
        {
            if (StringUtil.isNullOrEmpty(info.getDescription()))
                continue;
            
            String sUniqueTag = info.getDocFileName() + info.getDataHighlightsID();
            if (uniqueMarkers.contains(sUniqueTag))
                continue;
            
            uniqueMarkers.add(sUniqueTag);
            TextmarkerDocument tDoc = documentInfoController.getTextMarkerDocumentObject(info.getDocFileName());
            info.setDocTitle(documentInfoController.getOptimalDocTitle(tDoc, false));
            reduced.add(info);
        }
        
        reduced = documentInfoController.sortInfoAfterItemcounter(reduced);
        return reduced;
    }
    
    
    @Override
    public boolean isCanDoUpdateCheck()
    {
        // Both conditions must hold: no check has run on this instance yet, and the user is
        // authorized for AuthAction.LOGOUT.
        return !updateCheckDone 
        && authController.authorize(AuthAction.LOGOUT);
    }
    
    
    @Override
    public boolean isCanShowTextmarkerOnDoc()
    {
        return documentInfoController.isCanShowTextmarkerOnDoc();
    }

    @Override
    public boolean isCanShowTextmarkerExport()
    {
        // Export is offered only when the document-info controller allows it and at least one
        // marked document can still be resolved.
        return documentInfoController.isCanShowTextmarkerExportImport() && getDocsWithMarkings().size() > 0;
    }
    
    @Override
    public boolean isCanShowTextmarkerImport()
    {
        return documentInfoController.isCanShowTextmarkerExportImport();
    }

    /**
     * 
     * @return List<String>
     */
    private List<String> getDocsWithUnrestoredMarkingsFileNameList()
    {
        // Collects, in first-seen order and without duplicates, the file names of the user's
        // markings whose restore state is above 2.
        init();
        List<String> docNameList = new ArrayList<String>();
        User user = authController.getCurrentUser();
        List<TextmarkerInfo> list = dataSupplyController.getTextmarkerInfoObjectList(user);
        TextmarkerInfo currentInfo;

        for (int i = 0; i < list.size(); i++)
        {
            currentInfo = list.get(i);
            if (currentInfo.getMarkingRestoreState() > 2)
            {
                String docName = currentInfo.getDocFileName();
                if (!docNameList.contains(docName))
                {
                    docNameList.add(docName);

                }
            }
        }
        return docNameList;
    }

    @Override
    public boolean docHasUnrestoredMarkings(final String docId)
    {
        // True as soon as one marking of the document has state 3 or 4; otherwise false, including
        // for an empty list.
        init();
        List<TextmarkerInfo> list = dataSupplyController.getTextmarkerInfoObjectListForDoc(
                authController.getCurrentUser(), 
                docId);
        TextmarkerInfo currentInfo;

        for (int i = 0; i < list.size(); i++) {
            currentInfo = list.get(i);
            if(currentInfo.getMarkingRestoreState() > 2)
            {
                LOGGER.debug("doc has changed");
                return true;
            }
        }
        
        return false;
    }
    
    
    
    /**
     * 
     * @return boolean
     */
    @Override
    public boolean isCanShowParallelView()
    {

        // The parallel view needs a current document that may show markings and has unrestored
        // markings, plus a previous HTML copy in the user's home directory, found under the file
        // name or its "part_" form for an "aufhebungpart_" name.
        TextmarkerDocument currentDoc = documentInfoController.getCurrentTextmarkerDoc();
        if(currentDoc == null)
            return false;
            
        String docId = currentDoc.getDocFileName();
            
        if (documentInfoController.isCanShowTextmarkerOnDoc()
           && docHasUnrestoredMarkings(docId))
        {
            String homeDir = dataSupplyController.getHomeDirForUser(authController.getCurrentUser());
            String filename = documentInfoController.getCurrentTextmarkerDoc().getDocFileName();
            if(documentInfoController.docHasPrevHTMLFile(homeDir, filename))
                return true;
            else if(filename.contains("aufhebungpart_"))
                if(documentInfoController.docHasPrevHTMLFile(homeDir, filename.replace("aufhebungpart_", "part_")))
                    return true;
        }
        return false;
    }

    /**
     * Provides the iframe's URL for display.
     * 
     * @return the source the iframe should point to
     */
    @Override
    public String getParallelIframeSrc()
    {
        init();
        documentInfoController.refresh();
        String filename = documentInfoController.getCurrentTextmarkerDoc().getDocFileName();
        // The "docs/" or "docs\" prefix is removed, because previous copies are stored directly in
        // the home directory.
        if (filename.contains("docs/") || filename.contains("docs\\"))
        {
            filename = filename.replace("docs/", "").replace("docs\\", "");
        }
                
        String homeDir = dataSupplyController.getHomeDirForUser(authController.getCurrentUser());
        // If the file is missing, an "aufhebungpart" name falls back to its "part_" form and
        // returns "" when that is missing too; other names keep the original file name.
        if (!FileUtil.exists(homeDir + File.separator + filename))
        {
            if (filename.contains("aufhebungpart"))
            {
                filename = filename.replace("aufhebungpart_", "part_");
                if (!FileUtil.exists(homeDir + File.separator + filename))
                    return "";
            }
        }
        // The home directory's %MYFILES% root is removed to get a relative URL. For example, home
        // "/data/files/u1" with root "/data/files" gives "/u1/part_3.html"; if the root is not in
        // the path, only "/" and the file name remain.
        String myFilesPath = getConfiguration().doReplacements(
                null, 
                "%MYFILES%");
        String userPath = "";

        if (homeDir.contains(myFilesPath))
            userPath = homeDir.replace(myFilesPath, "");

        return userPath + "/" + filename;
    }

    
    
    private List<TextmarkerDocument> getDocsWithMarkings()
    {
        init();
        
        User user = authController.getCurrentUser();
        List<TextmarkerInfo> markerInfo = dataSupplyController.getTextmarkerInfoObjectList(user);
        
        return getDocsWithMarkings(markerInfo);
    }
        
        
        
        
    /**
     * 
     * @return List<TextmarkerDocument>
     */
    private List<TextmarkerDocument> getDocsWithMarkings(final List<TextmarkerInfo> markerInfo)
    {
        init();

        List<String> docNameList = new ArrayList<String>();
        List<TextmarkerDocument> docsWithMarkings = new ArrayList<TextmarkerDocument>();
        if (markerInfo == null)
            return docsWithMarkings;
        
        for (int i = 0; i < markerInfo.size(); i++)
        {
            String docName = markerInfo.get(i).getDocFileName();
            if (!docNameList.contains(docName))
                docNameList.add(docName);
        }

        List<TextmarkerDocument> docsList = new ArrayList<TextmarkerDocument>();
        TextmarkerDocument doc;

        for (int i = 0; i < docNameList.size(); i++)
        {
            doc = documentInfoController.getTextMarkerDocumentObject(docNameList.get(i));
            if(doc == null)
                continue;
            doc.setDocTitle(documentInfoController.getOptimalDocTitle(doc, true));
            docsList.add(doc);
        }

        docsList = documentInfoController.sortDocsAfterItemcounter(docsList);
        return docsList;
    }

    
    
    /**
     * @param jsonArray
     * @param markingRestoreState
     */
    @SuppressWarnings("unchecked")
    private void setRestoreState(final JSONArray jsonArray, final int markingRestoreState)
    {
        //SET THE NEW RESTORESTATE
        if (jsonArray.size() < 14) //REQUIRED FOR RESTORESTATE AND XML
            jsonArray.add(11, Integer.valueOf(markingRestoreState));
        else
            jsonArray.set(11, markingRestoreState);
    }
    

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.seldetia.solrbrowser.control.textmarker.ITextmarkerController#setAuthController
     * (com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController)
     */
    @Override
    public void setAuthController(final IAuthController authController)
    {
        this.authController = authController;
    }

    @Override
    public InputStream getInputStream()
    {
        return inputStream;
    }

    @Override
    public void setInputStream(final InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    /**
     * @return
     */
    public int getAdjacentCharLength()
    {
        // init() runs first, then the length is read from configuration once, under the prefix
        // plus ".adjacent.chars" with default 20. A value set through the setter is used as it is
        // unless it is -1.
        init();
        
        if (adjacentCharLength == -1)
            adjacentCharLength = getConfiguration().getInt(
                    getPropertyPrefix() + PROPERTY_ADJACENT_CHARS, 
                    ADJACENT_CHAR_LENGTH_DEFAULT);
        return adjacentCharLength;
    }

    /**
     * @param adjacentCharLength
     */
    public void setAdjacentCharLength(final int adjacentCharLength)
    {
        this.adjacentCharLength = adjacentCharLength;
    }

    @Override
    public boolean getIsActivated()
    {
        // Read from configuration on every call, under the prefix plus ".activated", default
        // false.
        return getConfiguration().getBoolean(getPropertyPrefix() + PROPERTY_ACTIVATED, false);
    }
    
     
    @Override
    public boolean hasUser()
    {
        return authController.isUser();
    }
    

    /* (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.textmarker.ITextmarkerController#getIsDocumentChanged()
     */
    @Override
    public boolean getIsDocumentChanged()
    {
        // Uses the request parameter "docId". An empty id logs a warning and returns false;
        // otherwise the result is whether the document has markings in state 3 or 4.
        String docId = getParam("docId");
        if(StringUtil.isNullOrEmpty(docId, true))
        {
            LOGGER.warn("docid is empty for checking if document changed!");
            return false;
        }
        return docHasUnrestoredMarkings(docId);
    }

    /* (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.textmarker.ITextmarkerController#getMarkingsChangedMessage()
     */
    @Override
    public String getMarkingsChangedMessage()
    {
        // Reads the propertyPrefix field as stored, without the class-name fallback that
        // getPropertyPrefix applies.
        return getConfiguration().getString(propertyPrefix + PROPERTY_CHANGED_MESSAGE);
    }

    
    /**
     * @return
     */
    @Override
    public boolean getCanShowTextmarker()
    {

        // Needs the request parameter "alias". When the alias resolves to a tree node, the node's
        // data decides: an EDIT_TYPE node, or any type other than favorite or folder, qualifies if
        // its doc id ends in ".html".
        String docId = getParam("docId");
        String alias = getParam("alias");
        
        if(StringUtil.isNullOrEmpty(alias, true))
            return false;
        
        IStatefulTreeNode node = getTreeController().getNode(alias, true);
        
        if(node != null)
        {
            ITreeNodeData data = node.getData();
            if (null != data)
            {
                if ((data.getType() == TreeDefaults.EDIT_TYPE)
                 && !StringUtil.isNullOrEmpty(data.getDocID(), true)
                 && data.getDocID().endsWith(".html"))
                {
                    return true;
                }
                
                List<String> types = Arrays.asList(TreeDefaults.EDIT_FAVORITE_TYPE, TreeDefaults.EDIT_FOLDER_TYPE);
                if (!types.contains(data.getType()) && !StringUtil.isNullOrEmpty(data.getDocID(), true) && data.getDocID().endsWith(".html"))
                {
                    return true;
                }
            }
        }
        
        else if (!StringUtil.isNullOrEmpty(docId, true))
        {
            return docId.endsWith(".html");
        }
        
        return false;
        
    }

    /**
     * @return
     */
    @Override
    public boolean hasCurrentDocMarks()
    {
        String docId = getParam("docId");
        return hasDocMarks(docId);
    }
    
    @Override
    public boolean hasDocMarks(final String docId)
    {
        // True when the data-supply controller returns at least one marking for the document; an
        // empty id or a null list gives false.
        if(StringUtil.isNullOrEmpty(docId))
            return false;
        List<TextmarkerInfo> marks = dataSupplyController.getTextmarkerInfoObjectListForDoc(authController.getCurrentUser(), docId);
        if(marks != null && marks.size() > 0)
        {
            return true;
        }
        return false;
    }

    
    
    @Override
    public boolean isNoIframe()
    {
        // Reads the same NO_IFRAME key as ResourceController3, so path prefixes here follow that
        // controller's setting.
        return getConfiguration().getBoolean(
                "com.seldetia.solrbrowser.control.resource.ResourceController3.NO_IFRAME", 
                false);
    }

    /* (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.edit.IDocUpdateListener#onDocUpdate()
     */
    @Override
    public void onDocUpdate(final String docId)
    {
        String id = docId;
        // Ids not starting with "docs" get "docs/" in front, so "a.html" becomes "docs/a.html";
        // the check is then not forced, so markings whose version still matches stay as they are.
        if(!id.startsWith("docs"))
            id = "docs/" + id;
        
        checkAllMarkingsForDocument(id, false);
    }
    
    @Override
    public void onDocDelete(final String docId)
    {
        String id = docId;
        // Applies the same "docs/" normalisation as onDocUpdate before all markings and the HTML
        // copy of the document are deleted.
        if(!docId.startsWith("docs"))
            id = "docs/" + id;
        
        deleteMarkingsForDocument(id);
    }

    @Override
    public String getExportFile()
    {
        // Passes the export folder set by init() and the user's previous HTML files to the
        // data-supply controller, which builds the export file.
        return dataSupplyController.getExportFile(
                exportFolder,
                documentInfoController.getPrevHTMLFiles(
                        dataSupplyController.getHomeDirForUser(authController.getCurrentUser())),
                authController.getCurrentUser());
    }

    @Override
    public boolean doImportUpload()
    {
        init();
        // The uploaded stream set through setInputStream is unpacked into the import folder. The
        // select list is rebuilt with one entry per imported document that can be resolved, with
        // its file name as value and its title as label; true means at least one such entry.
        List<TextmarkerInfo> importMarkings = dataSupplyController.doImportUpload(
                                        importFolder,
                                        inputStream,
                                        authController.getCurrentUser());
        importDocumentsAsSelectItems.clear();
                
        List<TextmarkerDocument> docsList = getDocsWithMarkings(importMarkings);
        if(docsList != null && !docsList.isEmpty())
        {
            for (int i = 0; i < docsList.size(); i++)
            {
                importDocumentsAsSelectItems.add(new SelectItem(docsList.get(i).getDocFileName(), docsList.get(i).getDocTitle()));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean doImportMerge(final List<String> importSelectedDocuments)
    {
        // The documents chosen from the import list are merged into the user's markings from the
        // import folder by the data-supply controller.
        return dataSupplyController.doImportMerge(
                importFolder,
                importSelectedDocuments,
                authController.getCurrentUser());
    }

    @Override
    public void resetImport()
    {
        init();
        // Clears the select list and the uploaded stream here, and the import state held by the
        // data-supply controller.
        importDocumentsAsSelectItems.clear();
        this.inputStream = null;
        dataSupplyController.resetImport();
    }

    @Override
    public String getImportErrorMessage()
    {
        return dataSupplyController.getImportErrorMessage();
    }

    @Override
    public List<SelectItem> getImportDocumentsAsSelectItems()
    {
        return importDocumentsAsSelectItems;
    }
    
    
    public void onModification()
    {
        // Calls onModification on each registered listener; an exception from a listener reaches
        // the caller and skips the listeners that have not been called yet.
        modificationListeners.stream().forEach(IModificationListener::onModification);
    }

    public List<IModificationListener> getModificationListeners()
    {
        return modificationListeners;
    }

    public void setModificationListeners(final List<IModificationListener> modificationListeners)
    {
        this.modificationListeners = modificationListeners;
    }
}
