package com.seldetia.solrbrowser.control.notes.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.notes.INoteIdEnhancer;
import com.seldetia.solrbrowser.control.notes.INotesController;
import com.seldetia.solrbrowser.control.search.impl.NotesSearchController;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.impl.NotesAccessImpl;
import com.seldetia.solrbrowser.model.impl.Page;
import com.seldetia.solrbrowser.model.impl.PagingButtons;
import com.seldetia.solrbrowser.model.notes.NotesContainer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrInputDocument;

/**
 * Keeps the notes of the current user in the Solr notes core. A note is one document of the type
 * {@link #NOTE_TYPE}, keyed by its note id (the core's unique key src and the field
 * NOTES_FIELD_ID), and holds the document id, alias, anchor, title, content, author, save date
 * and, where given, the product ident. Field names come from the NOTES_FIELD_* settings. Writes
 * go through {@link NotesAccessImpl}, searches through {@link NotesSearchController}.
 * <p>
 * Holds per-user state (the last result list, paging, the saved and import flags), so it is meant
 * to live in the session.
 */
public class NotesController extends Controller implements INotesController {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(NotesController.class);

	/** Value of the type field that marks a note among the other entries of the notes core. */
	public static final String NOTE_TYPE = "note";

	/** Format of the save date; sortable as a string (NotesQueryEnhancer sorts on it). */
	public static final String SAVE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Header of the export, the same header importNewNotes reads. */
	public static final String EXPORT_HEADER = "vertr_nr\tdate\ttitle\ttext";

	/** The unique key of the notes core. */
	private static final String UNIQUE_KEY_FIELD = "src";

	/** Parameter naming the current document. */
	private static final String PARAM_DOCID = "docId";

	/** Parameter holding the paging start. */
	private static final String PARAM_START = "start";

	private NotesAccessImpl notesAccess;

	private NotesSearchController notesSearchController;

	private IAuthController authController;

	private List<INoteIdEnhancer> noteIdEnhancers = new ArrayList<INoteIdEnhancer>();

	private List<NotesContainer> notesResults = new ArrayList<NotesContainer>();

	/** save date by note id of the last results, for the export */
	private Map<String, String> resultDates = new HashMap<String, String>();

	private long noteCount = 0;

	private long start = 0;

	private int rows = 0;

	private boolean saved = false;

	private boolean imported = false;

	private boolean importTried = false;

	/** all notes of the current user, loaded once for the tree and dropped on every change */
	private List<SHIHitItem> allNotes;

	/* ********************** find ******************** */

	@Override
	public Map<String, List<Object>> getNote(String psDocId) {
		// Null when no doc id is given or the current user has no note on the document.
		SHIHitItem note = findDocNote(psDocId);
		return note == null ? null : note.getFieldValuesListMap();
	}

	@Override
	public SHIHitItem getCurrentDocNote() {
		// The document comes from the request parameter "docId", not from any saved state.
		return findDocNote(getParam(PARAM_DOCID));
	}

	@Override
	public boolean isNotePossible() {
		return !StringUtil.isNullOrEmpty(getParam(PARAM_DOCID), true);
	}

	/**
	 * Finds the notes of the current user on the document.
	 */
	@Override
	public void findNotes(String psDocId) {
		SHIFilterQueryContainer fqc = userFilter(null);
		if (!StringUtil.isNullOrEmpty(psDocId, true)) {
			// The doc id is escaped because it is used as a query value. Solr special characters
			// in it would otherwise change the filter.
			fqc.addFilterQueryEntry(new SHIFilterQuery(field(PropertieEntry.NOTES_FIELD_DOCID), escape(psDocId)));
		}
		runSearch(null, fqc);
	}

	/**
	 * Finds the notes of the author (the current user when empty) whose title or content match the
	 * search text (all when empty). The page starts at the request parameter "start".
	 */
	@Override
	public void findNotes(String psSearchText, String psAuthor) {
		String q = null;
		if (!StringUtil.isNullOrEmpty(psSearchText, true)) {
			// The text is wrapped in parentheses so that every term applies to each field. A note
			// matches on its title or its content.
			q = field(PropertieEntry.NOTES_FIELD_TITLE) + ":(" + psSearchText + ") OR "
					+ field(PropertieEntry.NOTES_FIELD_CONTENT) + ":(" + psSearchText + ")";
		}
		runSearch(q, userFilter(psAuthor));
	}

	private void runSearch(String q, SHIFilterQueryContainer fqc) {
		SHIQuery query = createQuery(q, fqc);
		// parseStart reads the request parameter "start"; a missing, negative or non-numeric value
		// becomes 0.
		query.setStart((int) parseStart());
		query.setRows(getProperty(PropertieEntry.HITLIST_ROWS));

		List<NotesContainer> results = new ArrayList<NotesContainer>();
		Map<String, String> dates = new HashMap<String, String>();
		SHIQueryResults response = getNotesSearchController().searchWithoutSave(query);
		SHIHitItemList hits = response == null ? null : response.getHits();
		if (hits != null) {
			for (SHIHitItem hit : hits) {
				NotesContainer note = createNoteContainer(hit);
				results.add(note);
				// convertToNote does not copy the save date, so the date is kept here by note id
				// for the export.
				dates.put(note.getId(), firstValue(hit.getFieldValuesMap(), field(PropertieEntry.NOTES_FIELD_DATE)));
			}
			// Without hits, the count and start go back to 0 so the paging reads as a single empty
			// page.
			this.noteCount = hits.getNumFound();
			this.start = hits.getStart();
		} else {
			this.noteCount = 0;
			this.start = 0;
		}
		// Enhancers of the search controller may have changed the rows.
		this.rows = query.getRows();
		// Both maps are replaced together, so the export dates always belong to the current result
		// list.
		this.notesResults = results;
		this.resultDates = dates;
	}

	private SHIHitItem findDocNote(String psDocId) {
		if (StringUtil.isNullOrEmpty(psDocId, true)) {
			return null;
		}
		SHIFilterQueryContainer fqc = userFilter(null);
		fqc.addFilterQueryEntry(new SHIFilterQuery(field(PropertieEntry.NOTES_FIELD_DOCID), escape(psDocId)));
		SHIQuery query = createQuery(null, fqc);
		// The sort is by save date descending, so the one row fetched is the newest note on the
		// document.
		query.setStart(0);
		query.setRows(1);
		SHIQueryResults response = getNotesSearchController().searchWithoutSave(query);
		if (response == null || response.getHits() == null || response.getHits().isEmpty()) {
			return null;
		}
		return response.getHits().get(0);
	}

	private SHIQuery createQuery(String q, SHIFilterQueryContainer fqc) {
		SHIQuery query = q == null ? new SHIQuery() : new SHIQuery(q);
		query.addFq(fqc);
		// The save date is a "yyyy-MM-dd HH:mm:ss" string, so sorting it as text follows time
		// order.
		query.setSort(new SHISortClause(field(PropertieEntry.NOTES_FIELD_DATE), SHIQueryType.SortOrder.desc));
		return query;
	}

	/**
	 * Filter on the note type and the author; an empty author means the current user, and no
	 * author filter is set when there is none.
	 */
	private SHIFilterQueryContainer userFilter(String psAuthor) {
		SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
		fqc.addFilterQueryEntry(new SHIFilterQuery(field(PropertieEntry.NOTES_FIELD_TYPE), NOTE_TYPE));
		// If there is no auth controller or no current user, no author filter is added and notes
		// of every author match.
		String author = StringUtil.isNullOrEmpty(psAuthor, true) ? getCurrentUserId() : psAuthor;
		if (!StringUtil.isNullOrEmpty(author, true)) {
			fqc.addFilterQueryEntry(new SHIFilterQuery(getUserField(), escape(author)));
		}
		return fqc;
	}

	/* ********************** save / delete ******************** */

	@Override
	public void saveNote(String psDocId, String psText, String psNoteTitle, String psAuthor, String alias, String psAnchor,
			Date parseDate) {
		saveNote(psDocId, psText, psNoteTitle, psAuthor, alias, psAnchor, parseDate, null);
	}

	/**
	 * Saves a new note. Without a date the note gets the current time as save date; without an
	 * author it belongs to the current user.
	 */
	@Override
	public void saveNote(String psDocId, String psText, String psNoteTitle, String psAuthor, String alias, String psAnchor,
			Date parseDate, String psProductIdent) {
		SolrInputDocument doc = createNoteDocument(psDocId, psText, psNoteTitle, psAuthor, alias, psAnchor, parseDate,
				psProductIdent);
		this.saved = getNotesAccess().save(doc);
		// Drops the cached tree list so the next valuesOfAllNotes call loads the new note.
		this.allNotes = null;
		if (!this.saved) {
			LOGGER.error("note for document " + psDocId + " couldn't be saved");
		}
	}

	private SolrInputDocument createNoteDocument(String psDocId, String psText, String psNoteTitle, String psAuthor,
			String alias, String psAnchor, Date parseDate, String psProductIdent) {
		String author = StringUtil.isNullOrEmpty(psAuthor, true) ? getCurrentUserId() : psAuthor;
		// The date also goes into the note id, so an import that passes its own dates controls the
		// ids.
		Date date = parseDate == null ? new Date() : parseDate;
		String noteId = createNoteId(author, psDocId, date);

		SolrInputDocument doc = new SolrInputDocument();
		// The id is stored twice: once under the core's unique key and once under the configured
		// id field that searches and convertToNote read.
		doc.addField(UNIQUE_KEY_FIELD, noteId);
		doc.addField(field(PropertieEntry.NOTES_FIELD_ID), noteId);
		doc.addField(field(PropertieEntry.NOTES_FIELD_TYPE), NOTE_TYPE);
		addIfSet(doc, field(PropertieEntry.NOTES_FIELD_DOCID), psDocId);
		addIfSet(doc, field(PropertieEntry.NOTES_FIELD_TITLE), psNoteTitle);
		addIfSet(doc, field(PropertieEntry.NOTES_FIELD_CONTENT), psText);
		addIfSet(doc, getUserField(), author);
		addIfSet(doc, field(PropertieEntry.NOTES_FIELD_ALIAS), alias);
		addIfSet(doc, field(PropertieEntry.NOTES_FIELD_ANCHOR), psAnchor);
		addIfSet(doc, field(PropertieEntry.NOTES_FIELD_PRODUCTIDENT), psProductIdent);
		// Formatted in the JVM's default time zone, in the same format that importNewNotes parses.
		doc.addField(field(PropertieEntry.NOTES_FIELD_DATE), new SimpleDateFormat(SAVE_DATE_FORMAT).format(date));
		// The modify date is always the current time, even for imported notes with older save
		// dates.
		doc.addField(field(PropertieEntry.NOTES_FIELD_MODIFY_DATE), new Date());
		return doc;
	}

	/**
	 * The note id is author|docId|time in milliseconds, run through every note id enhancer in
	 * order.
	 */
	private String createNoteId(String author, String psDocId, Date date) {
		// Example: author "u1", doc "D7" and time 1000 give "u1|D7|1000" before the enhancers run.
		// The same author saving on the same document in the same millisecond produces the same
		// id, and Solr then replaces the earlier note.
		String id = StringUtil.getStringInstance(author) + "|" + StringUtil.getStringInstance(psDocId) + "|" + date.getTime();
		for (INoteIdEnhancer enhancer : noteIdEnhancers) {
			id = enhancer.enhance(id);
		}
		return id;
	}

	private static void addIfSet(SolrInputDocument doc, String field, String value) {
		if (!StringUtil.isNullOrEmpty(value)) {
			doc.addField(field, value);
		}
	}

	@Override
	public void deleteNote(String psNoteId) {
		// Removes only the first matching entry of the current page, without searching again. The
		// count drops by one only when the note is on that page.
		getNotesAccess().deleteById(psNoteId);
		this.allNotes = null;
		for (int i = 0; i < notesResults.size(); i++) {
			if (StringUtil.getStringInstance(psNoteId).equals(notesResults.get(i).getId())) {
				notesResults.remove(i);
				noteCount--;
				break;
			}
		}
	}

	/* ********************** conversion ******************** */

	@Override
	public NotesContainer convertToNote(Map<String, ? extends Collection<Object>> paSingleDocResult) {
		NotesContainer note = new NotesContainer();
		// A null map gives a container whose fields are all unset.
		if (paSingleDocResult == null) {
			return note;
		}
		note.setId(firstValue(paSingleDocResult, field(PropertieEntry.NOTES_FIELD_ID)));
		note.setDocId(firstValue(paSingleDocResult, field(PropertieEntry.NOTES_FIELD_DOCID)));
		note.setTitle(firstValue(paSingleDocResult, field(PropertieEntry.NOTES_FIELD_TITLE)));
		note.setContent(firstValue(paSingleDocResult, field(PropertieEntry.NOTES_FIELD_CONTENT)));
		return note;
	}

	@Override
	public NotesContainer createNoteContainer(SHIHitItem theDoc) {
		// theDoc must not be null; its field map is read directly.
		return convertToNote(theDoc.getFieldValuesMap());
	}

	private static String firstValue(Map<String, ? extends Collection<Object>> fields, String field) {
		// fields must not be null. Only the first value of a field with several values is
		// returned.
		Collection<Object> values = fields.get(field);
		if (values == null || values.isEmpty()) {
			return null;
		}
		Object value = values.iterator().next();
		return value == null ? null : String.valueOf(value);
	}

	/* ********************** export / import ******************** */

	/**
	 * Text export of the notes, tab separated with the header {@link #EXPORT_HEADER}: document
	 * id, save date, title and content. Tabs in values become spaces and line breaks "\n", so
	 * importNewNotes reads the export back.
	 */
	@Override
	public String getExportFromNotesContainer(List<NotesContainer> paNotesContainerList) {
		StringBuilder export = new StringBuilder(EXPORT_HEADER).append('\n');
		if (paNotesContainerList != null) {
			for (NotesContainer note : paNotesContainerList) {
				// Dates come from the last search, so a note that was not in it is exported
				// without a date.
				appendExportLine(export, note.getDocId(), resultDates.get(note.getId()), note.getTitle(), note.getContent());
			}
		}
		return export.toString();
	}

	/**
	 * Text export like {@link #getExportFromNotesContainer(List)} of notes given as field maps.
	 */
	@Override
	public String getExportData(List<Map<String, List<String>>> paData) {
		StringBuilder export = new StringBuilder(EXPORT_HEADER).append('\n');
		if (paData != null) {
			for (Map<String, List<String>> note : paData) {
				// Keys of the maps are the configured field names, looked up through field().
				appendExportLine(export, first(note, PropertieEntry.NOTES_FIELD_DOCID), first(note, PropertieEntry.NOTES_FIELD_DATE),
						first(note, PropertieEntry.NOTES_FIELD_TITLE), first(note, PropertieEntry.NOTES_FIELD_CONTENT));
			}
		}
		return export.toString();
	}

	private String first(Map<String, List<String>> note, StringConfigEntry entry) {
		List<String> values = note.get(field(entry));
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static void appendExportLine(StringBuilder export, String... values) {
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				export.append('\t');
			}
			// "\r\n" is replaced first so that a Windows line break becomes a single "\n" escape.
			// Example: "a<TAB>b<CR><LF>c" becomes "a b\nc", which keeps the row on one line with
			// the columns intact.
			export.append(StringUtil.getStringInstance(values[i]).replace("\t", " ").replace("\r\n", "\\n").replace("\r", "\\n")
					.replace("\n", "\\n"));
		}
		export.append('\n');
	}

	/**
	 * Imports notes of the old export, whose header row names the columns (docname, text and the
	 * date parts year, month, day, hour, minute; title where present). Rows are tab-separated
	 * columns, the first row is the header.
	 */
	@Override
	public void importOldNotes(List<String[]> paOldNotes) {
		Map<String, Integer> columns = new HashMap<String, Integer>();
		// paOldNotes must hold at least the header row; an empty list throws.
		String[] header = paOldNotes.get(0);
		for (int i = 0; i < header.length; i++) {
			// Header names are trimmed and lower-cased to match the lookups below. For a repeated
			// name, the later column wins.
			columns.put(header[i].trim().toLowerCase(), i);
		}
		List<Object[]> notes = new ArrayList<Object[]>();
		for (int i = 1; i < paOldNotes.size(); i++) {
			String[] line = paOldNotes.get(i);
			String docId = column(line, columns, "docname");
			String text = column(line, columns, "text");
			// Rows without a document name or text are skipped.
			if (StringUtil.isNullOrEmpty(docId, true) || StringUtil.isNullOrEmpty(text, true)) {
				continue;
			}
			String title = column(line, columns, "title");
			Date date = parseDate(column(line, columns, "year"), column(line, columns, "month"), column(line, columns, "day"),
					column(line, columns, "hour"), column(line, columns, "minute"));
			// The document name serves as the title when there is none.
			notes.add(new Object[] { docId, unescape(text), StringUtil.isNullOrEmpty(title, true) ? docId : title, date });
		}
		importNotesToSolr(notes);
	}

	private static String column(String[] line, Map<String, Integer> columns, String name) {
		Integer index = columns.get(name);
		if (index == null || index >= line.length) {
			return null;
		}
		return line[index].trim();
	}

	private static Date parseDate(String year, String month, String day, String hour, String minute) {
		if (StringUtil.isNullOrEmpty(year, true)) {
			return null;
		}
		try {
			// Missing month and day default to 1, missing hour and minute to 0. A row with only a
			// year therefore gets January 1st, 00:00. The pattern accepts one- or two-digit parts.
			return new SimpleDateFormat("yyyy-M-d H:m").parse(year + "-" + orDefault(month, "1") + "-" + orDefault(day, "1") + " "
					+ orDefault(hour, "0") + ":" + orDefault(minute, "0"));
		} catch (ParseException e) {
			LOGGER.warn("couldn't read the date of an imported note: " + e.getMessage());
			return null;
		}
	}

	private static String orDefault(String value, String def) {
		return StringUtil.isNullOrEmpty(value, true) ? def : value;
	}

	/**
	 * Imports notes of the export format {@link #EXPORT_HEADER}; the first row is the header, the
	 * text runs to the end of the row.
	 */
	@Override
	public void importNewNotes(List<String[]> paNewNotes) {
		List<Object[]> notes = new ArrayList<Object[]>();
		for (int i = 1; i < paNewNotes.size(); i++) {
			String[] line = paNewNotes.get(i);
			// Index 0, the header, is always skipped. Rows with fewer than four columns or without
			// a doc id are dropped.
			if (line.length < 4 || StringUtil.isNullOrEmpty(line[0], true)) {
				continue;
			}
			// Any columns after the fourth are text that contained tabs, so they are joined back
			// with tabs.
			StringBuilder text = new StringBuilder(line[3]);
			for (int j = 4; j < line.length; j++) {
				text.append('\t').append(line[j]);
			}
			Date date = null;
			if (!StringUtil.isNullOrEmpty(line[1], true)) {
				try {
					date = new SimpleDateFormat(SAVE_DATE_FORMAT).parse(line[1].trim());
				} catch (ParseException e) {
					LOGGER.warn("couldn't read the date of an imported note: " + line[1]);
				}
			}
			// A single trailing carriage return from CRLF input is removed before the "\n" escapes
			// become line breaks.
			notes.add(new Object[] { line[0].trim(), unescape(text.toString().replaceAll("\r$", "")), line[2], date });
		}
		importNotesToSolr(notes);
	}

	private static String unescape(String text) {
		return text.replace("\\n", "\n");
	}

	/**
	 * Saves imported notes of the current user in one batch; each row holds document id, text,
	 * title and save date (a {@link Date} or null). Sets the import flags.
	 */
	@Override
	public void importNotesToSolr(List<Object[]> paSolrNotes) {
		// Set before anything else, so it is true even when the list is empty or the save fails.
		this.importTried = true;
		List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		int index = 0;
		for (Object[] note : paSolrNotes) {
			Date date = note.length > 3 && note[3] instanceof Date ? (Date) note[3] : new Date();
			// Notes imported in the same millisecond would get the same id otherwise.
			date = new Date(date.getTime() + index++);
			// A null author makes createNoteDocument use the current user. Imported notes carry no
			// alias, anchor or product ident.
			docs.add(createNoteDocument((String) note[0], (String) note[1], (String) note[2], null, null, null, date, null));
		}
		// An empty list reports false without calling save.
		this.imported = !docs.isEmpty() && getNotesAccess().save(docs);
		this.allNotes = null;
	}

	/* ********************** tree ******************** */

	@Override
	public List<String> getAliasesWithNotes() {
		return valuesOfAllNotes(field(PropertieEntry.NOTES_FIELD_ALIAS));
	}

	@Override
	public List<String> getDocIDsWithNotes() {
		return valuesOfAllNotes(field(PropertieEntry.NOTES_FIELD_DOCID));
	}

	@Override
	public List<String> getNoteIds() {
		return valuesOfAllNotes(field(PropertieEntry.NOTES_FIELD_ID));
	}

	private List<String> valuesOfAllNotes(String field) {
		// Loaded once per change and reused by all three tree getters. Only the first MAX_ROWS
		// notes, newest first, are seen.
		if (allNotes == null) {
			SHIQuery query = createQuery(null, userFilter(null));
			query.setStart(0);
			query.setRows(getProperty(PropertieEntry.MAX_ROWS));
			SHIQueryResults response = getNotesSearchController().searchWithoutSave(query);
			if (response == null || response.getHits() == null) {
				return new ArrayList<String>();
			}
			allNotes = new ArrayList<SHIHitItem>(response.getHits());
		}
		// Keeps the newest-first order of the query and drops repeated values.
		LinkedHashSet<String> values = new LinkedHashSet<String>();
		for (SHIHitItem note : allNotes) {
			Object value = note.getFirstValue(field);
			if (value != null) {
				values.add(String.valueOf(value));
			}
		}
		return new ArrayList<String>(values);
	}

	/* ********************** paging ******************** */

	private long parseStart() {
		String param = getParam(PARAM_START);
		if (StringUtil.isNullOrEmpty(param, true)) {
			return 0;
		}
		try {
			return Math.max(0, Long.parseLong(param.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int getRows() {
		// Before the first search rows is 0, so the configured hit list size is used.
		return rows > 0 ? rows : getProperty(PropertieEntry.HITLIST_ROWS);
	}

	/**
	 * 1-based number of the current page.
	 */
	@Override
	public int getPageNumber() {
		// Example: start 40 with 20 rows is page 3.
		return (int) (start / getRows()) + 1;
	}

	private int getMaxPageNumber() {
		// Ceiling division: 41 notes at 20 rows give 3 pages, and 0 notes give 0 pages.
		return (int) ((noteCount + getRows() - 1) / getRows());
	}

	@Override
	public boolean isPagingNecessary() {
		return getMaxPageNumber() > 1;
	}

	@Override
	public boolean isLastPage() {
		// With no notes the maximum page is 0, so page 1 already counts as the last page.
		return getPageNumber() >= getMaxPageNumber();
	}

	/**
	 * Page links around the current page, as many as PAGING_NUMBER_OF_PAGE_LINKS.
	 */
	@Override
	public List<Page> getPages() {
		List<Page> pages = new ArrayList<Page>();
		int numberOfPages = getProperty(PropertieEntry.PAGING_NUMBER_OF_PAGE_LINKS);
		int maxPages = getMaxPageNumber();
		int pageNumber = getPageNumber();
		// The window is centred on the current page and clamped to both ends. Example: 5 links,
		// page 7 of 8 gives min(5, 4) = 4, so the links run from page 4 to page 8.
		int first = Math.max(1, Math.min(pageNumber - (numberOfPages - 1) / 2, maxPages - numberOfPages + 1));
		for (int i = first; i < first + numberOfPages && i <= maxPages; i++) {
			Page page = new Page();
			page.setPageNumber(i);
			page.setIsCurrentPage(i == pageNumber);
			// The page number is cast to long before multiplying, so large page numbers do not
			// overflow int.
			page.setStart((long) (i - 1) * getRows());
			pages.add(page);
		}
		return pages;
	}

	/**
	 * Start of the page the button leads to; the first page for any other button.
	 */
	@Override
	public long getStartForPaging(String thePagedEntry) {
		// Start of the last page: 41 notes at 20 rows give 40. With no notes the value is clamped
		// to 0.
		long lastStart = Math.max(0, (long) (getMaxPageNumber() - 1) * getRows());
		if (PagingButtons.BACK.equals(thePagedEntry)) {
			// On the first page, BACK stays at 0. FORWARD never goes past the start of the last
			// page.
			return Math.max(0, start - getRows());
		} else if (PagingButtons.FORWARD.equals(thePagedEntry)) {
			return Math.min(start + getRows(), lastStart);
		} else if (PagingButtons.END.equals(thePagedEntry)) {
			return lastStart;
		}
		return 0;
	}

	/* ********************** helpers ******************** */

	private String field(StringConfigEntry entry) {
		// Field names are read from the configuration under this controller's property prefix on
		// every call.
		return getConfiguration().getStringEntry(getPropertyPrefix(), entry);
	}

	/**
	 * The field holding the note's user: the user id field when NOTES_USE_USER_ID is set, else the
	 * author field.
	 */
	private String getUserField() {
		// The same field is used to filter and to save. Switching the setting hides notes that
		// were stored under the other field.
		if (getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.NOTES_USING_USER_ID)) {
			return field(PropertieEntry.NOTES_FIELD_USERID);
		}
		return field(PropertieEntry.NOTES_FIELD_AUTHOR);
	}

	private String getCurrentUserId() {
		if (authController == null) {
			return null;
		}
		User user = authController.getCurrentUser();
		return user == null ? null : user.getUserId();
	}

	private static String escape(String value) {
		// Backslash-escapes Solr query syntax characters and whitespace.
		return ClientUtils.escapeQueryChars(value);
	}

	/* ********************** getter / setter ******************** */

	@Override
	public List<NotesContainer> getNotesResults() {
		// The live list is returned; deleteNote removes entries from it.
		return notesResults;
	}

	@Override
	public long getNoteCount() {
		return noteCount;
	}

	@Override
	public boolean isSaved() {
		return saved;
	}

	@Override
	public void setSaved(boolean pbSaved) {
		this.saved = pbSaved;
	}

	@Override
	public boolean isImported() {
		return imported;
	}

	@Override
	public void setImported(boolean psImported) {
		this.imported = psImported;
	}

	@Override
	public boolean isImportTried() {
		return importTried;
	}

	@Override
	public void setImportTried(boolean pbImportTried) {
		this.importTried = pbImportTried;
	}

	/**
	 * Fetched from the DataAccessFactory unless set.
	 */
	public NotesAccessImpl getNotesAccess() {
		if (notesAccess == null) {
			// The factory must return a NotesAccessImpl for NOTES, otherwise the cast throws.
			notesAccess = (NotesAccessImpl) DataAccessFactory.getDataAccessObject(DataAccessTypes.NOTES);
		}
		return notesAccess;
	}

	public void setNotesAccess(NotesAccessImpl notesAccess) {
		this.notesAccess = notesAccess;
	}

	/**
	 * Created on the notes access and model facade of this controller unless set.
	 */
	public NotesSearchController getNotesSearchController() {
		if (notesSearchController == null) {
			// Takes the model facade and notes access in place at first use; later changes to them
			// are not passed on.
			NotesSearchController controller = new NotesSearchController();
			controller.setModelFacade(getModelFacade());
			controller.setNotesDataAccessImpl(getNotesAccess());
			notesSearchController = controller;
		}
		return notesSearchController;
	}

	public void setNotesSearchController(NotesSearchController notesSearchController) {
		this.notesSearchController = notesSearchController;
	}

	public IAuthController getAuthController() {
		return authController;
	}

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	public List<INoteIdEnhancer> getNoteIdEnhancers() {
		return noteIdEnhancers;
	}

	public void setNoteIdEnhancers(List<INoteIdEnhancer> noteIdEnhancers) {
		// Enhancers run in list order, each on the output of the previous one. The list must not
		// be null.
		this.noteIdEnhancers = noteIdEnhancers;
	}
}
