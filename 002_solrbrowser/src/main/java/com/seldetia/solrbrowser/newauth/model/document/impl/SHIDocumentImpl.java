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
	 * Equal when the ids are equal, with both ids possibly null. hashCode is not overridden, so
	 * equal instances may land in different hash buckets.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if(obj instanceof SHIDocumentImpl) {
			return Objects.equals(this.getDocId(), ((SHIDocumentImpl)obj).getDocId());
		}
		return false;
	}
}
