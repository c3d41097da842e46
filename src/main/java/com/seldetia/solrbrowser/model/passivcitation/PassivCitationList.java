/*
 * Wraps a list of PassivCitationEntry objects that starts empty and grows through addEntry.
 */
package com.seldetia.solrbrowser.model.passivcitation;

import java.util.ArrayList;
import java.util.List;

public class PassivCitationList {
	
	private List<PassivCitationEntry> passivCitationList = new ArrayList<PassivCitationEntry>();
	
	public List<PassivCitationEntry> getPassivCitationList() {
		// After the list is set to null, each call returns a new empty list that is not stored, so
		// additions made to it are not kept.
		if(passivCitationList == null){
			return new ArrayList<PassivCitationEntry>();
		}
		return passivCitationList;
	}

	public void setPassivCitationList(List<PassivCitationEntry> passivCitationList) {
		this.passivCitationList = passivCitationList;
	}
	
	public void addEntry(PassivCitationEntry entry){
		this.passivCitationList.add(entry);
	}

}
