/*
 * Pairs a version title with a document id; the no-argument constructor sets both to empty strings
 * rather than null.
 */
package com.seldetia.solrbrowser.view.documentversion;

public class VersionObject{
	private String versionTitle;
	private String docId;
	
	public VersionObject(){
		this.versionTitle="";
		this.docId="";
	}
	
	public VersionObject(String title, String docId){
		this.versionTitle = title;
		this.docId = docId;
	}
	
	public String getVersionTitle() {
		return versionTitle;
	}
	public void setVersionTitle(String versionTitle) {
		this.versionTitle = versionTitle;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
}
