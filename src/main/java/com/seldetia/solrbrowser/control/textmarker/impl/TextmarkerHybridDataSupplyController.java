/*
 * Keeps a user's text markings in two stores: the inherited allMarkings array, which is written to
 * a per-user XML file, and a search index reached through notesAccess as Solr input documents.
 * Each save or delete first changes the index, then rebuilds allMarkings, then rewrites the XML
 * file. Indexing first deletes the user's existing index entries for the affected document ids and
 * then saves fresh documents, and every index change clears the user cache. Solr field names are
 * read from configuration on first index use, guarded by solrFieldsInitialized. Pluggable enhancer
 * lists adjust marking ids, delete queries and the built Solr documents.
 */
package com.seldetia.solrbrowser.control.textmarker.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.textmarker.IMarkingIdEnhancer;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerDataSupplyController;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerDeleteQueryEnhancer;
import com.seldetia.solrbrowser.control.textmarker.enhancer.ITextmarkerSolrDocEnhancer;
import com.seldetia.solrbrowser.dataaccess.INotes;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerDocument;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrInputDocument;

public class TextmarkerHybridDataSupplyController extends TextmarkerXMLDataSupplyController implements ITextmarkerDataSupplyController {
	
	public static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextmarkerHybridDataSupplyController.class);
	private String propertyPrefix;
	private INotes notesAccess;
	
	/**
	 * Solr field names read by initSolrFields; they stay null until the first index operation, so
	 * anything building queries or documents must run after that lazy setup.
	 */
	private String ID_FIELD;
	private String DOCID_FIELD;
	private String ALIAS_FIELD;
	private String CATEGORY_FIELD;
	private String INSERTED_DATE_FIELD;
	private String MODIFY_DATE_FIELD;
	private String MARKED_TEXT_FIELD;
	private String NOTE_FIELD;
	private String USERNAME_FIELD;
	private String TITLE_FIELD;
	/**
	 * Set once the field names are loaded; each index method checks it before using the field
	 * names.
	 */
	private boolean solrFieldsInitialized = false;
	
	/**
	 * Applied in list order, each enhancer receiving the previous one's output, both for container
	 * ids and for index ids.
	 */
	private List<IMarkingIdEnhancer> markingIdEnhancers = new ArrayList<>();
	private List<ITextmarkerDeleteQueryEnhancer> deleteQueryEnhancers = new ArrayList<>();
	private ITextmarkerSolrDocEnhancer solrDocEnhancer;
	

	@Override
	protected void saveMarkerInfos(List<TextmarkerInfo> markerInfos, User user, TextmarkerDocument document) {

		List<TextmarkerInfo> newAllMarkings = new ArrayList<TextmarkerInfo>();
		
		String containerId = "";
		
		// With an empty list, a marking holding only the document file name yields the container
		// id, so all stored markings for that document are dropped.
		if (!markerInfos.isEmpty()) {
			
			containerId = getContainerId(markerInfos.get(0));
		} else {
			
			TextmarkerInfo dummyMarking = new TextmarkerInfo();
			
			dummyMarking.setDocFileName(document.getDocFileName());
			containerId = getContainerId(dummyMarking);
		}
		
		// Markings from other containers are kept, and the incoming ones are appended after them.
		for (int i=0; i<allMarkings.length; i++) {
			
			if (!containerId.equals(getContainerId(allMarkings[i])))
				newAllMarkings.add(allMarkings[i]);
		}
		
		for (TextmarkerInfo info : markerInfos) {
			
			boolean insertedDateFound = false;
			
			// keep the original insert date; file names may differ in path separator or part prefix
			for (int i=0; i<allMarkings.length; i++) {
				
				// Example: a stored name using "docs\" matches an incoming name using "docs/",
				// because each of the four variants is compared. The first match wins.
				if (info.getDocFileName().equals(allMarkings[i].getDocFileName().replace("docs\\", "docs/")) || 
						info.getDocFileName().equals(allMarkings[i].getDocFileName().replace("aufhebungpart_", "part").replace("docs\\", "docs/")) ||
						info.getDocFileName().equals(allMarkings[i].getDocFileName().replace("docs/", "docs\\")) || 
						info.getDocFileName().equals(allMarkings[i].getDocFileName().replace("aufhebungpart_", "part").replace("docs/", "docs\\")) ) {
					
					info.setInsertedDate(allMarkings[i].getInsertedDate());
					insertedDateFound = true;
					break;
				}
			}
			
			if (!insertedDateFound)
				info.setInsertedDate(new Date());
			
			// The modify date is always reset, while the inserted date survives a resave.
			info.setModifyDate(new Date());
			newAllMarkings.add(info);
		}
		
		allMarkings = new TextmarkerInfo[newAllMarkings.size()];
		
		for (int i=0; i<allMarkings.length; i++)
			allMarkings[i] = newAllMarkings.get(i);
		
		// An empty list means the document's markings were all removed, so its index entries are
		// deleted by document id. Otherwise indexMarkings replaces them.
		if (markerInfos == null || markerInfos.isEmpty())
			deleteMarkingsFromIndexByDocId(user.getUserId(), Arrays.asList(document.getDocFileName()));
		else
			indexMarkings(markerInfos);
		
		saveMarkerInfoToXML(allMarkings, getXMLFile(user), user);
	}
	
	
	private String getContainerId(TextmarkerInfo marking) {
		
		String result = marking.getDocFileName();
		
		for (IMarkingIdEnhancer enhancer : markingIdEnhancers)
			result = enhancer.enhance(result, marking);
		
		return result;
	}
	
	
	/**
	 * Gives every run of consecutive markings with the same highlight id the space-joined text of
	 * that run, so the index stores the whole highlight. Only adjacent entries are grouped: ids
	 * A,B,A form three runs.
	 */
	private List<TextmarkerInfo> setCompleteMarkedTexts(List<TextmarkerInfo> markerInfos) {
		
		if (markerInfos == null || markerInfos.isEmpty())
			return markerInfos;
		
		int curStart = 0;
		int curEnd = 0;
		String curMarkedText = ""; 
		String prevId = markerInfos.get(0).getDataHighlightsID();
		String curId;
		
		for (int i=0; i<markerInfos.size(); i++) {
			
			curId = markerInfos.get(i).getDataHighlightsID();
			
			// A new id closes the previous run. For ids A,A,B, reaching index 2 writes the joined
			// text into entries 0 and 1 and starts a new run with B's text.
			if (!curId.equals(prevId)) {
			
				for (int j=curStart; j<=curEnd; j++) {
					
					markerInfos.get(j).setCompleteMarkedText(curMarkedText);
				}
				
				curStart = i;
				curEnd = i;
				curMarkedText = markerInfos.get(i).getMarkedText();
				prevId = curId;
				
				// The last element must flush its run here, because no later id change will do it.
				if (i == markerInfos.size()-1) {
					
					for (int j=curStart; j<=curEnd; j++) {
						
						markerInfos.get(j).setCompleteMarkedText(curMarkedText);
					}
				}
			} else {
				
				curEnd = i;
				curMarkedText += (" " + markerInfos.get(i).getMarkedText());
				
				if (i == markerInfos.size()-1) {
					
					for (int j=curStart; j<=curEnd; j++) {
						
						markerInfos.get(j).setCompleteMarkedText(curMarkedText);
					}
				}
				
				prevId = curId;
			}
		}
		
		return markerInfos;
	}
	
	
	@Override
	public void saveTextmarkerInfoObjectList(List<TextmarkerInfo> list, User user) {
		
		// Overwrites the whole XML file with exactly this list, and allMarkings with it (an import merge comes here).
		File xmlFile = getXMLFile(user);
		TextmarkerInfo[] markings = new TextmarkerInfo[list.size()];
		
		for (int i=0; i<list.size(); i++) {
			
			markings[i] = list.get(i);
		}
		
		indexMarkings(list);
		
		allMarkings = markings;
		
		saveMarkerInfoToXML(markings, xmlFile, user);
	}
	
	
	@Override
	public void saveTextmarkerInfoObjectListForDoc(List<TextmarkerInfo> list, User user, String docId) {
		
		File xmlFile = getXMLFile(user);
		
		preloadAllMarkings(user);
		// The list is indexed before other documents' markings are appended, so only this document
		// is reindexed.
		indexMarkings(list);
		
		for (int i=0; i<allMarkings.length; i++) {
			
			// Keeps stored markings whose file name matches none of the four spelling variants of
			// docId, adding them to the caller's list, which therefore has to be modifiable.
			if (!allMarkings[i].getDocFileName().equals(docId.replace("docs\\", "docs/")) && 
					!allMarkings[i].getDocFileName().equals(docId.replace("aufhebungpart_", "part").replace("docs\\", "docs/")) &&
					!allMarkings[i].getDocFileName().equals(docId.replace("docs/", "docs\\")) && 
					!allMarkings[i].getDocFileName().equals(docId.replace("aufhebungpart_", "part").replace("docs/", "docs\\")) )
				
				list.add(allMarkings[i]);
		}
		
		allMarkings = new TextmarkerInfo[list.size()];
		
		for (int i=0; i<allMarkings.length; i++)
			allMarkings[i] = list.get(i);
		
		saveMarkerInfoToXML(allMarkings, xmlFile, user);
	}
	
	
	@Override
	public void deleteMarkings(List<TextmarkerInfo> toDelete, User user) {
		
		File xmlFile = getXMLFile(user);
		
		// Called before allMarkings is read, so the filter below works on this user's markings.
		preloadAllMarkings(user);
		
		List<TextmarkerInfo> toSave = new ArrayList<TextmarkerInfo>();
		
		// Index entries are removed by user, file name and highlight id. The XML filter below,
		// however, drops every stored marking whose document matches any entry to delete.
		deleteMarkingsFromIndex(user.getUserId(), toDelete);
		
		for (int i=0; i<allMarkings.length; i++) {
			
			boolean save = true;
			
			for (int j=0; j<toDelete.size(); j++) {
				
				if (allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("docs\\", "docs/")) || 
						allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("aufhebungpart_", "part").replace("docs\\", "docs/")) ||
						allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("docs/", "docs\\")) || 
						allMarkings[i].getDocFileName().equals(toDelete.get(j).getDocFileName().replace("aufhebungpart_", "part").replace("docs/", "docs\\")) ) {
					
					save = false;
					break;
				}
			}
			
			if (save)
				toSave.add(allMarkings[i]);
		}
		
		allMarkings = new TextmarkerInfo[toSave.size()];
		
		for (int i=0; i<allMarkings.length; i++)
			allMarkings[i] = toSave.get(i);
		
		saveMarkerInfoToXML(allMarkings, xmlFile, user);
	}
	
	
	@Override
	public void deleteMarkings(String markerId, User user) {
		
		deleteMarkingsFromIndex(user.getUserId(), markerId);
	}
	

	public void setNotesAccess(INotes notesAccess) {
		
		this.notesAccess = notesAccess;
	}
	
	
	/**
	 * Each name is looked up under propertyPrefix in the configuration.
	 */
	private void initSolrFields() {
		
		ID_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_ID_FIELD);
		DOCID_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_DOCID_FIELD);
		ALIAS_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_ALIAS_FIELD);
		CATEGORY_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_CATEGORY_FIELD);
		INSERTED_DATE_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_INSERTED_DATE_FIELD);
		MARKED_TEXT_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_MARKED_TEXT_FIELD);
		MODIFY_DATE_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_MODIFY_DATE_FIELD);
		NOTE_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_NOTE_FIELD);
		USERNAME_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_USERNAME_FIELD);
		TITLE_FIELD = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TEXTMARKER_TITLE_FIELD);
	}
	
	
	private void indexMarkings(List<TextmarkerInfo> markings) {
		
		if (markings == null || markings.isEmpty())
			return;
		
		// Runs before deduplication, so every marking of a highlight carries its joined text.
		markings = setCompleteMarkedTexts(markings);
		
		if (!solrFieldsInitialized) {
			
			initSolrFields();
			solrFieldsInitialized = true;
		}
		
		Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		List<String> docIds = new ArrayList<String>();
		TextmarkerInfo marking;
		String id;
		String username = "";
		List<String> usedIDs = new ArrayList<String>();
		
		for (int i=0; i<markings.size(); i++) {
			
			marking = markings.get(i);
			// Example: user "u", file "a.xml", highlight "h1" give "u|a.xml|h1" before the
			// enhancers run.
			id = getMarkingId(marking);
			
			// Duplicate ids are indexed once. The loop position i still becomes the document's
			// index suffix, so suffixes can skip numbers.
			if (!usedIDs.contains(id)) {
				
				usedIDs.add(id);

				docs.add(createSolrDocumentFromTextmarkerInfo(id, i, marking));
				
				if (!docIds.contains(marking.getDocFileName()))
					docIds.add(marking.getDocFileName());
				
				// The first element is always new, so the username for the delete query comes from
				// the first marking.
				if (i == 0)
					username = marking.getUserName();
			}
		}
		
		// Clearing the documents' existing entries before the save means markings no longer in the
		// list vanish from the index.
		deleteMarkingsFromIndexByDocId(username, docIds);
		
		notesAccess.save(docs);
		SHICacheManager.clearUserCache();
	}
	
	
	/**
	 * The id is built from user, file and highlight id, then passed through every enhancer.
	 */
	private String getMarkingId(TextmarkerInfo marking) {
		
		String id = marking.getUserName() + "|" + marking.getDocFileName() + "|" + marking.getDataHighlightsID();
		
		for (IMarkingIdEnhancer enhancer : markingIdEnhancers)
			id = enhancer.enhance(id, marking);
		
		return id;
	}
	
	
	protected SolrInputDocument createSolrDocumentFromTextmarkerInfo(String id, int index, TextmarkerInfo marking) {
		
		SolrInputDocument doc = new SolrInputDocument();
		
		// The position suffix keeps the parts of one highlight distinct, for example
		// "u|a.xml|h1|0" and "u|a.xml|h1|1".
		doc.addField(ID_FIELD, id + "|" + index);
		doc.addField(DOCID_FIELD, marking.getDocFileName());
		doc.addField(ALIAS_FIELD, marking.getAlias());
		doc.addField(CATEGORY_FIELD, "Notiz");
		doc.addField(INSERTED_DATE_FIELD, marking.getInsertedDate());
		doc.addField(MODIFY_DATE_FIELD, marking.getModifyDate());
		doc.addField(MARKED_TEXT_FIELD, marking.getCompleteMarkedText());
		doc.addField(NOTE_FIELD, marking.getDescription());
		doc.addField(USERNAME_FIELD, marking.getUserName());
		doc.addField(TITLE_FIELD, marking.getDocTitle());
		
		// solrDocEnhancer has to be set before any indexing, since it is called for every document
		// without a null check.
		solrDocEnhancer.enhance(doc, index);

		return doc;
	}
	
	
	/**
	 * Deletes by id prefix: each distinct unenhanced base is escaped and suffixed with a wildcard,
	 * which matches whatever follows the base, such as the position suffix. The username parameter
	 * does not enter the query.
	 */
	private void deleteMarkingsFromIndex(String username, List<TextmarkerInfo> markings) {
		
		if (markings == null || markings.isEmpty())
			return;
		
		if (!solrFieldsInitialized) {
			
			initSolrFields();
			solrFieldsInitialized = true;
		}
		
		List<String> baseIdsToDelete = new ArrayList<String>();
		String idBase;
		
		for (int i=0; i<markings.size(); i++) {
			
			idBase = markings.get(i).getUserName() + "|" + markings.get(i).getDocFileName() + "|" + 
					markings.get(i).getDataHighlightsID();
			
			if (!baseIdsToDelete.contains(idBase))
				baseIdsToDelete.add(idBase);
		}
		
		String deleteQuery = ID_FIELD + ":(";
		
		// Two bases give ID_FIELD:(base1* OR base2*), with " OR " only between terms.
		for (int i=0; i<baseIdsToDelete.size(); i++) {
			
			deleteQuery += (ClientUtils.escapeQueryChars(baseIdsToDelete.get(i)) + "*");
			
			if (i < (baseIdsToDelete.size() - 1))
				deleteQuery += " OR ";
		}
		
		deleteQuery += ")";

		notesAccess.deleteByQuery(deleteQuery);
		SHICacheManager.clearUserCache();
	}
	
	
	private void deleteMarkingsFromIndex(String username, String markerId) {
		
		if (markerId == null || markerId.isEmpty())
			return;
		
		if (!solrFieldsInitialized) {
			
			initSolrFields();
			solrFieldsInitialized = true;
		}
		
		String deleteQuery = ID_FIELD + ":(";
				
		deleteQuery += (ClientUtils.escapeQueryChars(markerId) + "*");
		
		deleteQuery += ")";

		notesAccess.deleteByQuery(deleteQuery);
		SHICacheManager.clearUserCache();
	}
	
	
	private void deleteMarkingsFromIndexByDocId(String username, List<String> docIds) {
		
		if (docIds == null || docIds.isEmpty())
			return;
		
		if (!solrFieldsInitialized) {
			
			initSolrFields();
			solrFieldsInitialized = true;
		}
		
		// String.valueOf turns a null username or id into the text null instead of throwing. The
		// query has the form USERNAME_FIELD:u AND DOCID_FIELD:(d1 OR d2).
		String deleteQuery = USERNAME_FIELD + ":" + ClientUtils.escapeQueryChars(String.valueOf(username)) + " AND " + DOCID_FIELD + ":(";
		
		for (int i=0; i<docIds.size(); i++) {
			
			deleteQuery += ClientUtils.escapeQueryChars(String.valueOf(docIds.get(i)));
			
			if (i < (docIds.size() - 1))
				deleteQuery += " OR ";
		}
		
		deleteQuery += ")";
		
		// Enhancers run in list order on the finished query, each receiving the previous result.
		for (ITextmarkerDeleteQueryEnhancer enhancer : deleteQueryEnhancers)
			deleteQuery = enhancer.enhance(deleteQuery);

		notesAccess.deleteByQuery(deleteQuery);
		SHICacheManager.clearUserCache();
	}


	/**
	 * Exposes markingIdEnhancers under the note name. The returned list is the live field.
	 */
	public List<IMarkingIdEnhancer> getNoteIdEnhancers() {
		return markingIdEnhancers;
	}


	/**
	 * The list replaces markingIdEnhancers. It has to be non-null, because the id builders iterate
	 * it unchecked.
	 */
	public void setNoteIdEnhancers(List<IMarkingIdEnhancer> noteIdEnhancers) {
		this.markingIdEnhancers = noteIdEnhancers;
	}


	public List<ITextmarkerDeleteQueryEnhancer> getDeleteQueryEnhancers() {
		return deleteQueryEnhancers;
	}


	/**
	 * This replaces the list used to rewrite delete-by-document queries, and it has to be
	 * non-null.
	 */
	public void setDeleteQueryEnhancers(List<ITextmarkerDeleteQueryEnhancer> deleteQueryEnhancers) {
		this.deleteQueryEnhancers = deleteQueryEnhancers;
	}


	public ITextmarkerSolrDocEnhancer getSolrDocEnhancer() {
		return solrDocEnhancer;
	}


	/**
	 * The document enhancer is required before indexing, because every created document passes
	 * through it.
	 */
	public void setSolrDocEnhancer(ITextmarkerSolrDocEnhancer solrDocEnhancer) {
		this.solrDocEnhancer = solrDocEnhancer;
	}
}
