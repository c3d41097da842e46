/*
 * Builds the breadcrumb trail shown on a page from the raw breadcrumb string the injected
 * controller returns. init must run after the controller is set; it may swap the default separator
 * pattern and key/label marker for configured ones. Each getBreadCrumbText call splits the raw
 * string into entries, keeps the label after the marker in each entry, and joins the labels with "
 * > ".
 */
package com.seldetia.solrbrowser.view.breadcrumb;

import com.seldetia.solrbrowser.control.breadcrumb.IBreadCrumbController;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;

/**
 * faces bean ...getting breadcrum by current request ...gains default breadcrumb regex from config or uses hard coded
 * default regexp
 * 
 * split breadcrumb entries by regex and extracts content of entry by given split value
 */

public class BreadCrumBB
{
    private String breadCrumbText = "";
    /**
     * A regex, not plain text: it matches the literal three characters "[#]" between entries.
     */
    private String breadCrumbRegexp="\\[#\\]";
    /**
     * Passed to String.split, so it is read as a regex; "@" needs no escaping.
     */
    private String breadCrumbSplitValue="@";
    private IBreadCrumbController breadCrumbController;
    private static final String REGEXP_KEY="com.seldetia.solrbrowser.breadcrumb.regexp";
    private static final String SPLIT_VALUE_KEY="com.seldetia.solrbrowser.breadcrumb.split_value";
   
    
    /**
     * Reads the configuration through the controller, so the controller must already be injected
     * when this runs.
     */
    @PostConstruct
    public void init()
    {
	/**
	 * inserts predefined breadcrumb settings if available in config
	 */
	String propertiesRegexp=getBreadCrumbController().getConfiguration().getString(REGEXP_KEY);
        String propertiesSplitValue=getBreadCrumbController().getConfiguration().getString(SPLIT_VALUE_KEY);
	// Only non-empty configured values replace the defaults; a missing or empty key keeps the
	// hard-coded value.
	if(!StringUtils.isEmpty(propertiesRegexp)) {this.breadCrumbRegexp=propertiesRegexp;}
	if(!StringUtils.isEmpty(propertiesSplitValue)) {this.breadCrumbSplitValue=propertiesSplitValue;}
    }
    public IBreadCrumbController getBreadCrumbController()
    {
        return breadCrumbController;
    }

    public void setBreadCrumbController(IBreadCrumbController breadCrumbController)
    {
        this.breadCrumbController = breadCrumbController;
    }

    public String getBreadCrumbText()
    {
	String breadCrumbText=breadCrumbController.getBreadCrumb();
        String modBreadCrumbText="";
	if(breadCrumbText!=null && StringUtils.isNotEmpty(breadCrumbText)){
	    // For example "[#]a@Home[#]b@Search" splits into "", "a@Home" and "b@Search". The blank
	    // piece is skipped, the others give "Home" and "Search", and the result is "Home >
	    // Search".
	    String[] breadCrumbSplit = breadCrumbText.split(breadCrumbRegexp);
	    for (String split : breadCrumbSplit) {
		if (StringUtils.isNotBlank(split) && split.contains(breadCrumbSplitValue)) {
		    // Only the second piece is kept, so "a@b@c" gives "b".
		    String text = split.split(breadCrumbSplitValue)[1];
		    modBreadCrumbText = StringUtils.isEmpty(modBreadCrumbText) ? modBreadCrumbText + text
			    : modBreadCrumbText + " > " + text;
		}
	    }
	}
	// Each read rebuilds the text and overwrites the field, so a value passed to the setter lasts
	// only until the next get.
	this.breadCrumbText = modBreadCrumbText;
	return this.breadCrumbText;
    }

  

    public void setBreadCrumbText(String breadCrumbText)
    {
        this.breadCrumbText=breadCrumbText;
    }
}
