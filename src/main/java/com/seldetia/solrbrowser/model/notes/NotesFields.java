/*
 * String constants for the field names of notes records: id, document id, note type, user id, date
 * and product ident.
 */
package com.seldetia.solrbrowser.model.notes;

public class NotesFields {
	public static final String ID = "id";
	public static final String DOC_ID = "docId";
	public static final String TYPE= "notesType";
	public static final String USERID= "userid";
	public static final String DATE= "date";
	public static final String PRODUCTIDENT= "productIdent";
}
