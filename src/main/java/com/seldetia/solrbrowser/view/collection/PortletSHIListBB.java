package com.seldetia.solrbrowser.view.collection;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.portlet.IPortletMiscProvider;

/**
 * This bean is used to display a paginated, collapsible sublist of items.
 * The count shows the real items amount, or at most the display size unless configured otherwise.
 *
 */
public class PortletSHIListBB extends EditableSHIListBB implements IPortletMiscProvider {
    
    private static final String MISC_DEFAULT = "%TOGGLE%<span class=\"portlet-count\">%COUNT%</span>";
    private static final String EXPANDED = "<span onclick=\"toggleCollapse(this)\" class=\"glyphicon glyphicon-triangle-bottom align-self-center\"></span>";
    private static final String COLLAPSED = "<span onclick=\"toggleCollapse(this)\" class=\"glyphicon glyphicon-triangle-right align-self-center\"></span>";
    
    /**
     * replaceAll treats the replacement as a pattern; a "$" or "\\" in it would be interpreted.
     */
    public String getPortletMisc(){
	return MISC_DEFAULT
		.replaceAll("%COUNT%", String.valueOf(calculateSize()))
		.replaceAll("%TOGGLE%", isCollapse() ? COLLAPSED : EXPANDED);
    }
    
    public int calculateSize(){
	int realSize = getSize();
	int displaySize = getDisplayItemSize();
	// Unless the real-size option is set, the count is capped at the display slice size.
	if(
		!getController().getListConfig().getConf().getBooleanEntry("", PropertieEntry.PORTLET_MISC_SHOW_REAL_SIZE)
		&&
		realSize > displaySize
	){
	    return displaySize;
	}
	return realSize;
    }

    @Override
    public int getPerPage() {
	// Paging follows the collapse size, at least one item; max and start read it here as well.
	return (int) Math.max(getCollapseSize(), 1);
    }
}
