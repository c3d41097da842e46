/*
 * Runs a notes search: the query first goes through the inherited enhance step, then the notes
 * data access object searches it while the query's monitor is held, and the result is stored as
 * the current response only when saving is requested.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.impl.NotesAccessImpl;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.Map;

public class NotesSearchController extends ASearchController {
	
	/* (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.search.impl.ASearchController#search(com.seldetia.solrbrowser.model.query.SHIQuery, boolean, java.util.Map)
	 */
	@Override
	protected SHIQueryResults search(final SHIQuery query,
			final boolean shouldSave, final Map<String, Object> config) {

		super.enhance(query, config);
		
		SHIQueryResults result = null;

		// do not parallelize this synchronized block
		synchronized (query) {
			// Holding the query's lock keeps the search and the stored response paired when other
			// threads use the same query instance.
			result = getNotesDataAccessImpl().search(query);

			if (shouldSave) {
				super.setCurrentResponse(query, result);
			}
		}
		
		return result;
	}
	
	
	// lazily fetched from the DataAccessFactory unless set explicitly
	private NotesAccessImpl notesDataAccessImpl = null;

	public NotesAccessImpl getNotesDataAccessImpl() {
		
		// Looked up once and then cached; the cast throws ClassCastException if the factory
		// returns another type for NOTES.
		if ( this.notesDataAccessImpl==null ) {
			this.notesDataAccessImpl = (NotesAccessImpl) DataAccessFactory.getDataAccessObject(DataAccessTypes.NOTES);
		}		
		
		return this.notesDataAccessImpl;
	}

	public void setNotesDataAccessImpl(NotesAccessImpl notesDataAccessImpl) {
		this.notesDataAccessImpl = notesDataAccessImpl;
	}



}
