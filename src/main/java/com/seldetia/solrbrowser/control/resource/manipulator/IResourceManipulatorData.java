/*
 * Declares getter and setter pairs for a search term, an only-body flag, head tags, and head and
 * body attribute maps.
 */
package com.seldetia.solrbrowser.control.resource.manipulator;

import java.util.List;
import java.util.Map;

public interface IResourceManipulatorData
{
	public abstract String getSearchTerm();

	public abstract void setSearchTerm(String searchTerm);

	public abstract boolean getOnlyBody();

	public abstract void setOnlyBody(boolean onlyBody);

	/**
	 * Each key holds a list of string maps, so one key can carry several entries.
	 */
	public abstract Map<String, List<Map<String, String>>> getHeadTags();

	public abstract void setHeadTags(
			Map<String, List<Map<String, String>>> headTags);

	public abstract Map<String, String> getHeadAttributes();

	public abstract void setHeadAttributes(Map<String, String> headAttributes);

	public abstract Map<String, String> getBodyAttributes();

	public abstract void setBodyAttributes(Map<String, String> bodyAttributes);
	
	
}
