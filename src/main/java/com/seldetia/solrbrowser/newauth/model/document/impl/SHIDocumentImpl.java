package com.seldetia.solrbrowser.newauth.model.document.impl;

import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

import java.util.Objects;

public class SHIDocumentImpl implements SHIDocument {

	private String docId;
	
	public SHIDocumentImpl(String docId) {
		this.docId = docId;
	}
	
	@Override
	public String getDocId() {
		return docId;
	}
	
	/**
	 * Equal when the ids are equal, with both ids possibly null. hashCode is derived from the id,
	 * so equal instances share a hash code.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if(obj instanceof SHIDocumentImpl) {
			return Objects.equals(this.getDocId(), ((SHIDocumentImpl)obj).getDocId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.getDocId());
	}
}
