package com.seldetia.solrbrowser.view.notes;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.notes.INotesController;
import com.seldetia.solrbrowser.control.search.impl.SolrEscapeSyntaxChars;
import com.seldetia.solrbrowser.model.impl.Page;
import com.seldetia.solrbrowser.model.impl.PagingButtons;
import com.seldetia.solrbrowser.model.notes.NotesContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.IPage;
import com.seldetia.solrbrowser.view.favorite.FavoriteBB;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.faces.component.UISelectItem;
import javax.faces.component.html.HtmlSelectOneRadio;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Backing bean for the notes pages. It delegates to INotesController and holds the current note
 * container, the mode flags and the printed note.
 */
public class NotesBB implements IPage {
    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(NotesBB.class);

    /**
     * Linked page.
     */
    private String linkedPage;

    /** Controller for notes. */
    private INotesController notesController;

    /**
     * Parameter of the jsf-page.
     */
    private Map<String, String> notesParams = new HashMap<String, String>();

    /** Current notes as ahw object map. */
    private Map<String, List<Object>> currentNote;

    /** The file which contains notes to import. */
    private Part importFile;

    /** The notes. */
    private List<NotesContainer> notes;

    /** Flag for creating a new note. */
    private boolean createNewNote = false;

    /** Flag for show is current note exists. */
    private boolean showCurrentNote = false;

    /** Flag for edit current note. */
    private boolean editCurrentNote = false;

    /**
     * Set to true after saves and cleared on the next getNotes call. Nothing else in this class
     * reads it.
     */
    private boolean update = false;

    /**
     * After each link save or reset this is a fresh, empty container rather than null.
     */
    private NotesContainer currentNoteContainer = new NotesContainer();

    /** Text for the notes print. */
    private String printedNote;
    
    private static final String FAVORITEBBNAME = "favoriteBB"; 
    
    private FavoriteBB favorite;

    /**
     * getter / setter for notesController.
     * @return notesController
     */
    public INotesController getNotesController() {
        return notesController;
    }

    /**
     * getter / setter for notesController.
     * @param notesController
     *            der NotesController.
     */
    public void setNotesController(INotesController notesController) {
        this.notesController = notesController;
    }
    
    /**
     * Saves a favorite only when the request parameter notesPdfCreateFavorite is exactly "create".
     * The controller must be a Controller, or the cast fails.
     */
    protected void checkFavorite() {
        Controller ctrl = (Controller) notesController;
        
        String sSaveFavorite = ctrl.getParam("notesPdfCreateFavorite");
        
         if (!StringUtil.isNullOrEmpty(sSaveFavorite, true) && "create".equals(sSaveFavorite)) {
            checkFavoriteBB();
            if (favorite != null) {
                favorite.saveItem();
            }
         }
    }
    
    /**
     * The bean is looked up lazily and cached once found. A failed lookup is logged and retried on
     * the next call.
     */
    private void checkFavoriteBB() {
        if (favorite == null) {
            favorite =  (FavoriteBB) JSFUtil.findBean(FAVORITEBBNAME, 
                    FacesContext.getCurrentInstance());

            if (favorite == null) {
                LOGGER.warn(
                        "favoriteBB couldn't fetch by facescontext (favoriteBB)");
            }
        }
    }
    
    /**
     * False when no favorite bean can be found or when it already contains an alias.
     */
    public boolean getCanCreateFavorite() {
        checkFavoriteBB();
        if (favorite != null) {  
            return !favorite.getIsContainsAlias();
        } else {
            return false;
        }
    }

    /**
     * Will be called of jsf. Save a Note with scope anchor, from a paragraph
     * with the store-button.
     */
    public void saveNote() {
        checkFavorite();
        update = true;
        Map<String, String> parameter = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap();
        if (parameter != null) {
            String noteContent = parameter.get("note_content");
            // An empty note_content ends the call without saving. checkFavorite and the update
            // flag have already run by then.
            if (StringUtil.isNullOrEmpty(noteContent)) {
                return;
            }
        }
        // Request parameters are merged into notesParams, which lives as long as this bean. Keys
        // from earlier requests stay unless the current request overwrites them.
        for (String key : parameter.keySet()) {
            notesParams.put(key, parameter.get(key));
        }
        notesController.saveNote(notesParams.get("docId"),
                notesParams.get("note_content"),
                notesParams.get("note_title"),
                notesParams.get("note_author"), notesParams.get("note_alias"),
                notesParams.get("anchor"), null);

        if (FacesContext.getCurrentInstance().isPostback()) {
            String isNotesView = notesParams.get("isNotesView");
            // A postback from the notes view clears the controller's saved flag.
            if (!StringUtil.isNullOrEmpty(isNotesView)
                    && Boolean.parseBoolean(isNotesView)) {
                notesController.setSaved(false);
            }
            return;
        }
    }

    /**
     * Deletes a note with the given id. Will be called by jsf.
     */
    public String deleteNote() {
        Map<String, String> parameter = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap();
        notesController.deleteNote(parameter.get("noteId"));
        String q = parameter.get("noteSearch__text");
        // Redirects to the same view and keeps the search text; a null text becomes empty.
        return FacesContext.getCurrentInstance().getViewRoot().getViewId()
                + "?faces-redirect=true&noteSearch__text="
                + (q != null && !q.isEmpty() ? q : "");
    }
    
    /**
     * Deletes a note with the given id. Will be called by jsf.
     */
    public String deleteNote(String noteId) {
        Map<String, String> parameter = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap();
        notesController.deleteNote(noteId);
        String q = parameter.get("noteSearch__text");
        return FacesContext.getCurrentInstance().getViewRoot().getViewId()
                + "?faces-redirect=true&noteSearch__text="
                + (q != null && !q.isEmpty() ? q : "");
    }

    /**
     * Updated the list of all notes with filter by search text. Will be called
     * by jsf on submit an input.
     */
    public void search() {
        // An empty author is passed on.
        search("");
    }
    
    /**
     * Updated the list of all notes with filter by search text and author of notes. 
     * Will be called by jsf on submit an input.
     */
    public void search(String author) {
        Map<String, String> parameter = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap();
        String q = parameter.get("noteSearch__text");
        try {
            if (q != null && !"".equals(q)) {
                // Solr syntax characters are escaped while the text is still URL-encoded, and
                // decoding runs afterwards. If decoding throws, q keeps the escaped but undecoded
                // value, and that value is still searched.
                q = new SolrEscapeSyntaxChars().escapeSyntaxChars(q);
                q = URLDecoder.decode(q, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("[notes] couldn't decode notes-text");
        } catch (IllegalArgumentException e) {
            LOGGER.error(
                    "[notes] couldn't decode notes-text because of special characters");
        }
        // A null or empty search text is passed on unchanged.
        notesController.findNotes(q, author);
    }

    /**
     * Save search text for notes. Will be called by jsf on submit an input.
     */
    public String onSearch() {
        Map<String, String> parameter = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap();
        // Like the other redirects, this keeps the search text in the URL.
        return FacesContext.getCurrentInstance().getViewRoot().getViewId()
                + "?faces-redirect=true&noteSearch__text="
                + StringUtil.getStringInstance(
                        parameter.get("noteSearch__text"));
    }

    /**
     * Return the note.
     *
     * @return the note
     */
    public Map<String, List<Object>> getNote() {
        return currentNote;
    }

    /**
     * Loads a NoteObject as a map of a string-list of objects.
     *
     * @param docId
     *            is the current document-id
     */
    public void loadNote(String docId) {
        currentNote = notesController.getNote(docId);
        if (currentNote != null) {
            currentNoteContainer = notesController.convertToNote(currentNote);
        } else {
            currentNoteContainer = new NotesContainer();
        }
    }

    /**
     * Set the current note when the docId changed and set the title of the note with the given description
     *
     * @param event the changed docId
     */
    public void loadNoteOnChange(ValueChangeEvent event) {
        // The container is reset first, so nothing from the previous document carries over.
        currentNoteContainer = new NotesContainer();
        String newDocId = String.valueOf(event.getNewValue());
        // getNote runs again inside loadNote when a stored note exists.
        if (notesController.getNote(newDocId) != null) {
            loadNote(newDocId);
        } else {
            currentNoteContainer.setDocId(String.valueOf(event.getNewValue()));
            if (event.getComponent() instanceof HtmlSelectOneRadio) {
                List<UISelectItem> selectItems = ((HtmlSelectOneRadio) event.getComponent()).getChildren().stream()
                        .filter(child -> child instanceof UISelectItem)
                        .map(child -> (UISelectItem) child).collect(Collectors.toList());
                // Only a String item value equal to the new docId matches. Its label becomes the
                // title of the new note.
                Optional<UISelectItem> selected = selectItems.stream().filter(item -> newDocId.equals(item.getItemValue())).findFirst();
                if (selected.isPresent()) {
                    currentNoteContainer.setTitle(selected.get().getItemLabel());
                }
            }
        }
    }


    /**
     * Is Note is saved.
     *
     * @return point is true, when the point is saved.
     */
    public boolean getIsSaved() {
        return notesController.isSaved();
    }

    /**
     * Is note is imported.
     *
     * @return point is true, when the file to import is correctly.
     */
    public boolean getIsImported() {
        return notesController.isImported();
    }

    /**
     * Did tried to import notes.
     *
     * @return point is true, when have tried to import.
     */
    public boolean getIsImportTried() {
        return notesController.isImportTried();
    }

    /**
     * Import notes from file.
     */
    public String loadImportFile() {
        Map<String, String> parameter = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap();
        String q = parameter.get("noteSearch__text");
        // Only file names ending in ".txt" are read. Without a file or with another extension the
        // import counts as tried and failed.
        if (importFile != null && importFile.getSubmittedFileName().endsWith(".txt")) {
            InputStream stream = null;
            try {
                stream = importFile.getInputStream();
                StringWriter writer = new StringWriter();
                // This IOUtils.copy overload decodes the bytes with the platform default charset.
                IOUtils.copy(stream, writer);
                String importedNotes = writer.toString();
                // Lines are split only on "\n", so with Windows line endings every last field
                // keeps a trailing "\r". That is why the last header column is checked with
                // startsWith("text") rather than an exact match.
                String[] impNotes = importedNotes.split("\n");
                List<String[]> noteLines = new ArrayList<String[]>();
                for (int i = 0; i < impNotes.length; i++) {
                    noteLines.add(i, impNotes[i].split("\t"));
                }
                // More than four header columns selects the older layout, checked at columns 1, 5
                // and 16; otherwise the four-column layout is expected. Any other header clears
                // the imported flag, marks the import as tried and redirects.
                if (noteLines.get(0).length > 4) {
                    if (noteLines.get(0)[1].equalsIgnoreCase("docname")
                            && noteLines.get(0)[5]
                                    .equalsIgnoreCase("text")
                            && noteLines.get(0)[16].equalsIgnoreCase("year")) {
                        notesController.importOldNotes(noteLines);
                    } else {
                        notesController.setImported(false);
                        notesController.setImportTried(true);
                        return FacesContext.getCurrentInstance().getViewRoot()
                                .getViewId()
                                + "?faces-redirect=true&noteSearch__text="
                                + (q != null && !q.isEmpty() ? q : "");
                    }
                } else {
                    if (noteLines.get(0)[0].equalsIgnoreCase("vertr_nr")
                            && noteLines.get(0)[1].equalsIgnoreCase("date")
                            && noteLines.get(0)[2].equalsIgnoreCase("title")
                            && noteLines.get(0)[3].startsWith("text")) {
                        notesController.importNewNotes(noteLines);
                    } else {
                        notesController.setImported(false);
                        notesController.setImportTried(true);
                        return FacesContext.getCurrentInstance().getViewRoot()
                                .getViewId()
                                + "?faces-redirect=true&noteSearch__text="
                                + (q != null && !q.isEmpty() ? q : "");
                    }
                }
            } catch (IOException e) {
                // Only the imported flag is cleared here; importTried keeps its earlier value.
                LOGGER.error("cant get input stream from import file", e);
                notesController.setImported(false);
                return FacesContext.getCurrentInstance().getViewRoot()
                        .getViewId()
                        + "?faces-redirect=true&noteSearch__text="
                        + (q != null && !q.isEmpty() ? q : "");
            }
        } else {
            notesController.setImported(false);
            notesController.setImportTried(true);
            return FacesContext.getCurrentInstance().getViewRoot().getViewId()
                    + "?faces-redirect=true&noteSearch__text="
                    + (q != null && !q.isEmpty() ? q : "");
        }
        // Every branch redirects back to the same view with the current search text, so the
        // filtered list survives the redirect. A null search text becomes an empty value.
        return FacesContext.getCurrentInstance().getViewRoot().getViewId()
                + "?faces-redirect=true&noteSearch__text="
                + (q != null && !q.isEmpty() ? q : "");
    }

    /**
     * Return the file to import.
     *
     * @return the file
     */
    public Part getImportFile() {
        return importFile;
    }

    /**
     * Set the file to import.
     *
     * @param importFile
     *            is the file which contains notes to import
     */
    public void setImportFile(final Part importFile) {
        this.importFile = importFile;
    }

    /**
     * Set the states false.
     */
    public void setStateFalse() {
        // Resets all three controller flags, so no import or save message stays visible.
        notesController.setImported(false);
        notesController.setImportTried(false);
        notesController.setSaved(false);
    }

    /**
     * Return all selected notes as result. Will be called by jsf.
     *
     * @return the selected notes
     */
    public List<NotesContainer> getResults() {
        return notesController.getNotesResults();
    }

    /**
     * Return all selected notes. Will be called by jsf.
     *
     * @return the notes
     */
    public List<NotesContainer> getNotes() {
        // The update flag is cleared, but the list is always fetched again from the controller.
        if (update) {
            update = false;
        }
        notes = notesController.getNotesResults();
        return notes;
    }

    /**
     * Return the count of all notes. Will be called by jsf.
     *
     * @return the count
     */
    public String getNoteCount() {
        return String
                .valueOf(notesController.getNoteCount());
    }

    /**
     * Print a note. Will be called by jsf.
     */
    public void printNote() {
        Map<String, String> parameter = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap();
        String title = parameter.get("note_title");
        String content = parameter.get("note_content");
        // Empty request values fall back to the title and content of the current note container.
        if (StringUtil.isNullOrEmpty(title)) {
            title = currentNoteContainer.getTitle();
        }

        if (StringUtil.isNullOrEmpty(content)) {
            content = currentNoteContainer.getContent();
        }

        StringBuilder print = new StringBuilder();
        // escapeHtml4 leaves the apostrophe as it is, so single quotes are still present for the
        // replacements below.
        title = StringEscapeUtils.escapeHtml4(title);
        content = StringEscapeUtils.escapeHtml4(content);
        // Backslashes must be doubled before quotes get their backslash. Otherwise the added
        // backslash would be doubled too: "it's" becomes "it\'s" in this order but "it\\'s" in the
        // reverse order.
        title = title.replace("\\", "\\\\");
        title = title.replace("'", "\\'");
        content = content.replace("\\", "\\\\");
        content = content.replace("'", "\\'");
        print.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"/>");
        print.append("<html>");
        print.append("<head> <style type=\"text/css\"> .printDiv{font-size: 20px; display: inline-block;} .titlePrint{width:80px; vertical-align: top;}  .contentPrint{width: clac(100% - 20px);}</style>");
        print.append("<body>");
        print.append("<div><div  class=\"printDiv titlePrint\"> Titel:  </div><div class=\"printDiv contentPrint\">").append(title);
        print.append("</div></div><br /><br />");
        print.append("<div><div class=\"printDiv titlePrint\"> Notiz:  </div><div class=\"printDiv contentPrint\">").append(content);
        print.append("</div></div></body>");
        print.append("</html>");
        printedNote = print.toString();
    }

    /**
     * Is notes possible for document. Will be call by jsf.
     *
     * @return true when it possible
     */
    public boolean isNotePossible() {
        return notesController.isNotePossible();
    }

    /**
     * Check if the notesManager has a note for the current document.
     * @return true if current dac has note otherwise false
     */
    public boolean getHasCurrentDocNote() {
        SHIHitItem currentNote = notesController.getCurrentDocNote();
        if (currentNote == null) {
            return false;
        }
        // This getter has side effects: it replaces the container and sets showCurrentNote, which
        // is never set back to false in this class.
        currentNoteContainer = notesController.createNoteContainer(currentNote);
        showCurrentNote = true;
        return true;
    }
    /**
     * Returns the current notice container
     * @return the container
     */
    public NotesContainer getCurrentNoteContainer() {
        // Each read rebuilds the container from the stored note of the current document whenever
        // one exists. Edits held in the container are replaced while such a note exists.
        getHasCurrentDocNote();
        return currentNoteContainer;
    }

    /**
     * Saves the current note over a link in the note-manager bar
     * @param documentTitle title of the document
     * @param currentUser number of the user
     * @param currentDocId number of the current doc
     * @param alias alias of the current doc
     * @param anchor id of the hidden anchor
     */
    public void clickLinkSaveNote(String documentTitle, String currentUser, String currentDocId, String alias, String anchor) {
        // Title and docId are filled in from the arguments only where the container has none yet.
        if (StringUtil.isNullOrEmpty(currentNoteContainer.getTitle())) {
            currentNoteContainer.setTitle(documentTitle);
        }
        if (StringUtil.isNullOrEmpty(currentNoteContainer.getDocId())) {
            currentNoteContainer.setDocId(currentDocId);
        }
        // Without content nothing is stored, but the container and the mode flags are still reset
        // below.
        if (!StringUtil.isNullOrEmpty(currentNoteContainer.getContent())) {
            // A note that already has an id is deleted first and then saved again, so an edit
            // replaces the stored note instead of adding a second one.
            if (!StringUtils.isBlank(currentNoteContainer.getId())) {
                notesController.deleteNote(currentNoteContainer.getId());
            }
            notesController.saveNote(currentNoteContainer.getDocId(),
                    currentNoteContainer.getContent(),
                    currentNoteContainer.getTitle(), currentUser, alias, anchor, null);
        }
        currentNoteContainer = new NotesContainer();
        createNewNote = false;
        editCurrentNote = false;
        update = true;
    }
    /**
     * Saves the current note over a link in the note-manager bar
     * @param documentTitle title of the document
     * @param currentUser number of the user
     * @param currentDocId number of the current doc
     * @param alias alias of the current doc
     * @param anchor id of the hidden anchor
     * @param productIdent product identification, may null
     */
    public void clickLinkSaveNote(String documentTitle, String currentUser, String currentDocId, String alias, String anchor, String productIdent) {
        if (StringUtil.isNullOrEmpty(currentNoteContainer.getTitle())) {
            currentNoteContainer.setTitle(documentTitle);
        }
        if (StringUtil.isNullOrEmpty(currentNoteContainer.getDocId())) {
            currentNoteContainer.setDocId(currentDocId);
        }
        if (!StringUtil.isNullOrEmpty(currentNoteContainer.getContent())) {
            if (!StringUtils.isBlank(currentNoteContainer.getId())) {
                notesController.deleteNote(currentNoteContainer.getId());
            }
            // Same as the five-argument variant, except that productIdent is handed on to the
            // controller.
            notesController.saveNote(currentNoteContainer.getDocId(),
                    currentNoteContainer.getContent(),
                    currentNoteContainer.getTitle(), currentUser, alias, anchor, null, productIdent);
        }
        currentNoteContainer = new NotesContainer();
        createNewNote = false;
        editCurrentNote = false;
        update = true;
    }
    /**
     * Cancel create new/edit current node
     */
    public void clickLinkCancelSaveNote() {
        createNewNote = false;
        editCurrentNote = false;
    }
    /**
     * Create an new empty container for a new note and show it in note-manager bar
     */
    public void clickLinkCreateNewNote() {
        // Creating a new note also turns on edit mode. Editing an existing note below leaves
        // create mode off.
        createNewNote = true;
        editCurrentNote = true;
    }

    public void clickLinkEditCurrentNote() {
        createNewNote = false;
        editCurrentNote = true;
    }

    /**
     * Reset the current note container if needed as a conversion funktion
     */
    public void resetCurrentContainer() {
        currentNoteContainer = new NotesContainer();
    }

    /**
     * Converts a Map from a HitItem to a new Note
     * @param hitItem a document which is a note
     * @return the new converted note
     */
    public NotesContainer convertToNote(Map<String, Collection<Object>> hitItem) {
        return notesController.convertToNote(hitItem);
    }

    /**
     * Is createNotice - flag/mode set.
     * @return true if is possible to create a new notice for a document
     * otherwise false
     */
    public boolean isCreateNewNote() {
        return createNewNote;
    }
    /**
     * Report if a note for the current document exists
     * @return true if a note exists otherwise false
     */
    public boolean isShowCurrentNote() {
        return showCurrentNote;
    }
    /**
     * Report if the current note in edit mode or not
     * @return true if in edit mode otherwise false
     */
    public boolean isCurrentNoteEdit() {
        return editCurrentNote;
    }
    
    /**
     * Returns the printed notes
     */
    public String getPrintedNote() {
        if (printedNote != null) {
            // Line breaks become "<br />" only when the text is read. "\r\n" is tried first, so
            // "a\r\nb" gives one break: "a<br />b".
            return printedNote.replaceAll("\\r\\n|\\r|\\n", "<br />");
        } else {
            return null;
        }
    }

    public void setPrintedNote(String printedNote) {
        this.printedNote = printedNote;
    }

    /**
     * The link to the jsf-page.
     *
     * @return Link as String
     */
    @Override
    public String getLinkedPage() {
        // Read once from the configuration key default.notemanagerpage, falling back to
        // "notemanager.jsf". It is looked up again only while the cached value is empty.
        if (StringUtil.isNullOrEmpty(linkedPage, true)) {
            linkedPage = ((Controller) getNotesController())
                    .getConfiguration().getString("default.notemanagerpage",
                            "notemanager.jsf");
        }
        return linkedPage;
    }
    
    /**
     * True if will be search a page with more notes as configured
     * @return true when paging is activated
     */
    public boolean getIsPagingNecessary() {
        return notesController.isPagingNecessary();
    }
    
    /**
     * Returns the count of pages.
     *
     * @return the count of pages.
     */
    public int getPageNumber() {
        return notesController.getPageNumber();
    }

    /**
     * Return the paging as list.
     * @return the paging pages as a list
     */
    public List<Page> getPages() {
        return notesController.getPages();
    }

    /**
     * Start-value for back-button to back page in paging
     * 
     * @return the start-value
     */
    public long getStartPagingBack() {
        return notesController.getStartForPaging(PagingButtons.BACK);
    }

    /**
     * Start-value for forward-button to forward page in paging
     * 
     * @return the start-value
     */
    public long getStartPagingForward() {
        return notesController.getStartForPaging(PagingButtons.FORWARD);
    }

    /**
     * Start-value for end-button to end page in paging
     * 
     * @return the start-value
     */
    public long getStartPagingEnd() {
        return notesController.getStartForPaging(PagingButtons.END);
    }
    /**
     * Checks if is last page
     * 
     * @return true: if it last page else false.
     */
    public boolean getIsLastPage() {
        return notesController.isLastPage();
    }
}
