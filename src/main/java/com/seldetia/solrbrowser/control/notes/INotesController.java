/*
 * Declares the operations of the notes component: finding, saving and deleting notes tied to
 * document IDs, converting search hits to note containers, exporting and importing notes, and
 * paging through results. The findNotes methods return void, and the found notes are exposed
 * separately by getNotesResults. Boolean flags record whether a save or an import happened or was
 * tried.
 */
package com.seldetia.solrbrowser.control.notes;

import com.seldetia.solrbrowser.model.impl.Page;
import com.seldetia.solrbrowser.model.notes.NotesContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface INotesController 
{ 
  
  public Map<String, List<Object>> getNote( String psDocId );
  
  public void findNotes( String psDocId );
  
  public void findNotes( String psSearchText, String psAuthor );

		public void saveNote( String psDocId, String psText, String psNoteTitle, String psAuthor, String alias, String psAnchor, Date parseDate );
		
		/**
		 * Same as the seven-argument saveNote, with an extra product identifier.
		 */
		public void saveNote( String psDocId, String psText, String psNoteTitle, String psAuthor, String alias, String psAnchor, Date parseDate, String psProductIdent );

		public void deleteNote( String psNoteId );
		
		public List<NotesContainer> getNotesResults() ;

		public SHIHitItem getCurrentDocNote() ;

		public boolean isSaved() ;

		public void setSaved( boolean pbSaved ) ;

		public boolean isImported() ;

		public void setImported( boolean psImported ) ;

		public boolean isImportTried() ;

		public void setImportTried( boolean pbImportTried ) ;

		public NotesContainer convertToNote( Map<String, ? extends Collection<Object>> paSingleDocResult );
		
		public String getExportFromNotesContainer( List<NotesContainer> paNotesContainerList );

		public String getExportData( List<Map<String, List<String>>> paData );

		/**
		 * Old and new imports take rows as string arrays, while importNotesToSolr takes object
		 * arrays.
		 */
		public void importOldNotes( List<String[]> paOldNotes );
		
		public void importNewNotes( List<String[]> paNewNotes );
		
		public void importNotesToSolr( List<Object[]> paSolrNotes );
		
		public List<String> getAliasesWithNotes();
		
		public List<String> getDocIDsWithNotes();
		
		public List<String> getNoteIds();
		
		public List<Page> getPages();

  public NotesContainer createNoteContainer( SHIHitItem theDoc );

		public boolean isNotePossible();

		public long getNoteCount();

  public boolean isPagingNecessary();

		public int getPageNumber();

  /**
   * Turns a paged entry string into a start offset as a long.
   */
  public long getStartForPaging(String thePagedEntry);

  public boolean isLastPage();

}
