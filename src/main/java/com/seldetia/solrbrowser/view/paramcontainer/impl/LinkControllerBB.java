/*
 * Builds parameter maps for links from the parameters a controller has saved for an event, and
 * always adds the event name itself under the key "event". The lookup methods narrow that map to
 * one parameter's values or to its first value.
 */
package com.seldetia.solrbrowser.view.paramcontainer.impl;

import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;
import com.seldetia.solrbrowser.view.ABaseBB;

import java.util.HashMap;
import java.util.Map;

public class LinkControllerBB extends ABaseBB {

	private IParamContainerController pramContController;
	
	public Map<String, String[]> getParamMap(String event){
		Map<String, String[]> paramList = pramContController.getSavedParams(event);
		//add event as param

		if(paramList == null ){
			// When nothing is saved for the event, a new map still gets the event entry, so the
			// result is never null.
			paramList = new HashMap<>();
		}
		
		String[] eventValue = new String[1];
		eventValue[0] = event;
		paramList.put("event", eventValue);
		return paramList;
	}
	
	public String[] getParamValue(String event, String paramName){
		Map<String, String[]> paramMap = getParamMap(event);
		if(paramMap == null){
			return null;
		}
		return paramMap.get(paramName);
	}
	
	public String getFirstParamValue(String event, String paramName){
		String[] paramValue = getParamValue(event, paramName);
		// A parameter stored as an empty array yields null, the same as a missing one.
		if(paramValue == null ||paramValue.length < 1 ){
			return null;
		}
		return paramValue[0];
	}

	public void setParamContainerController(IParamContainerController pramContController) {
		this.pramContController = pramContController;
	}
}
