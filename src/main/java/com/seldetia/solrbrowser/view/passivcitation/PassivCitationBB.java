/*
 * Backing bean that exposes the citation entries held by its injected PassivCitationController to
 * the view, with a pair of complementary flags for whether any entries exist.
 */
package com.seldetia.solrbrowser.view.passivcitation;

import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.control.passivcitation.PassivCitationController;
import com.seldetia.solrbrowser.model.passivcitation.PassivCitationEntry;

import java.util.List;

public class PassivCitationBB extends SHIBase {


	private PassivCitationController controller;
	
	public PassivCitationBB() {
		
	}
	
	public List<PassivCitationEntry> getCitation(){

		return getController().getPassivCitation().getPassivCitationList();
	}

	public PassivCitationController getController() {
		return controller;
	}

	public void setController(PassivCitationController controller) {
		this.controller = controller;
	}
	
	/**
	 * True when the list has at least one entry; each call goes through the controller, which must
	 * be set first.
	 */
	public boolean isCitation(){
		
		int listSize = getController().getPassivCitation().getPassivCitationList().size();
		if(listSize>0){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isNoCitation(){
		return !isCitation();
	}
}
