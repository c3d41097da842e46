/*
 * Holds the left and right version titles chosen for comparing document versions and otherwise
 * hands every call to an injected version controller. init picks the first and second titles as
 * defaults, or "none" when there are too few. The left getter reruns init when no left selection
 * exists yet. The controller must be set before init runs, because init reads the title list from
 * it.
 */
package com.seldetia.solrbrowser.view.documentversion;

import com.seldetia.solrbrowser.control.document.IDocumentVersionController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;

import java.util.List;

import javax.annotation.PostConstruct;

public class DocumentVersionBB {
	private IDocumentVersionController documentVersionController;
	private String versionCompareLeftSelected;
	private String versionCompareRightSelected;
	private String versionCounter; 
	
	/**
	 * With titles [a, b, c] left becomes a and right b; with [a] right becomes "none"; with an
	 * empty list both become "none".
	 */
	@PostConstruct
	public void init(){
		List<String> versionList = getAllDocVersionTitles();
		if(versionList.size() > 0){
			versionCompareLeftSelected = versionList.get(0);
		}else{
			versionCompareLeftSelected = "none";
		}
		
		if(versionList.size() > 1){
			versionCompareRightSelected = versionList.get(1);
		}else{
			versionCompareRightSelected = "none";
		}
	}
	
	public void setDocumentVersionController(IDocumentVersionController documentVersionController){
		this.documentVersionController = documentVersionController;
	}
	
	public IDocumentVersionController getDocumentVersionController(){
		return this.documentVersionController;
	}
	
	public String getVersionCompareLeftSelected() {
		// Initialises only when no selection has been made yet, so a value set through the
		// setter is kept.
		if (versionCompareLeftSelected == null) {
			// A lazy run also resets the right selection to its default, replacing any value set
			// through its setter.
			init();
		}
		return versionCompareLeftSelected;
	}

	public void setVersionCompareLeftSelected(String versionCompareLeftSelected) {
		this.versionCompareLeftSelected = versionCompareLeftSelected;
	}

	public String getVersionCompareRightSelected() {
		return versionCompareRightSelected;
	}

	public void setVersionCompareRightSelected(String versionCompareRightSelected) {
		this.versionCompareRightSelected = versionCompareRightSelected;
	}
	
	public boolean isRendered(){
		return documentVersionController.isRendered();
	}
	
	public List<String> showVersions(){
		return documentVersionController.showVersions();
	}
	
	public List<SHIHitItem> getAllDocVersionsByAlias(String alias){
		return documentVersionController.getAllDocVersionsByAlias(alias);
	}
	
	public String getDocVersionBody(String alias, String versionTitle){
		return documentVersionController.getDocVersionBody(alias, versionTitle);
	}
	
	public List<String> getAllDocVersionTitles(){
		return documentVersionController.getAllDocVersionTitles();
	}
	
	public List<VersionObject> getAllDocVersionObjects(){
		return documentVersionController.getAllDocVersionObjects();
	}

	public boolean hasVersions() {
		return documentVersionController.hasVersions();
	}

}
