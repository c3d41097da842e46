/*
 * Adds page-by-page navigation over the list bean's items. The page index is kept in a field;
 * next, prev, first and last change it, but getPage overrides it whenever a numeric "page" request
 * parameter is present. The page count comes from the controller's total item count. The items
 * themselves come from getList, which is capped at the chunk size. getItems and getSlice both cut
 * their window through getSublist.
 */
package com.seldetia.solrbrowser.view.collection;

import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;

public class PageSHIListBB extends SHIListBB
{
    /**
     * Zero-based page index.
     */
    private int page = 0;//current page ( based on perPage )
    private int perPage = 10;//getPerPage

    @PostConstruct
    public void init()
    {
	SHIListConfig conf = getController().getListConfig();
	// Items per page come from the list config's slice size once the bean is constructed.
	perPage = conf.getSliceSize();
    }

    public int getPage()
    {
	// A numeric request parameter wins over the stored page and is written back into the field, so
	// navigation methods start from it.
	if(!StringUtils.isEmpty(getController().getParam("page")))
	{
	    String pageParam = getController().getParam("page");
	    if(StringUtils.isNumeric(pageParam))
	    {
		page = Integer.parseInt(pageParam);
	    }
	}
	return page;
    }

    public void setPage(int page)
    {
	this.page = page;
    }

    public List<Integer> getPagingOptions()
    {
	int pages = this.max();
	List<Integer> pagingOptions = new ArrayList<Integer>();
	// Shows up to five page numbers centred on the current one. For page 5 of 20 that is 3 to 7;
	// for page 0 it is 0 to 2. The window is cut at the last page.
	for(int i = Math.max(getPage() - 2, 0); i < Math.min(getPage() + 3, pages); i++)
	{
	    pagingOptions.add(i);
	}
	return pagingOptions;
    }

    public void next()
    {
	if(page + 1 < max())
	{
	    page++;
	} else
	{
	    // At the end this stays on the last index, like last().
	    page = Math.max(max() - 1, 0);
	}
    }

    public void prev()
    {
	if(page > 0)
	{
	    page--;
	} else
	{
	    page = 0;
	}
    }

    public void first()
    {
	this.page = 0;
    }

    public void last()
    {
	// With no items max() is 0, so this sets the page to -1.
	this.page = max() - 1;
    }

    public int max()
    {
	// Ceiling division: 25 items at 10 per page gives 2, and the remainder 5 raises it to 3.
	int pages = (int) this.getTotalItemCount() / getPerPage();
	if(this.getTotalItemCount() % getPerPage() > 0)
	    pages++;

	return pages;
    }

    public int getPerPage()
    {
	return perPage;
    }

    public void setPerPage(int perPage)
    {
	this.perPage = perPage;
    }

    public int getCurrentStart()
    {
	return page * getPerPage();
    }

    @Override
    public List<SHIListItem> getItems()
    {
	List<SHIListItem> items = super.getList();
	if(items.isEmpty())
	    return items;
	int start = getPage() * getPerPage();
	// A start beyond the list falls back to the first page; a start exactly at the size gives an
	// empty page.
	if(start > items.size())
	{
	    start = 0;
	}
	int end = start + getPerPage();
	if(end > items.size())
	{
	    end = items.size();
	}
	return getSublist(start, end);
    }

    public List<SHIListItem> getSlice()
    {
	String sublistStart = getController().getParam("sublistStart");
	String sublistSize = getController().getParam("sublistSize");
	// The start offset is taken modulo the chunk size, so it always lands inside the current
	// chunk; a missing or non-numeric value gives 0.
	int start = (StringUtil.isNumber(sublistStart) ? Integer.parseInt(sublistStart) : 0)
		% getController().getListConfig().getChunkSize();
	int end = start + (StringUtil.isNumber(sublistSize) ? Integer.parseInt(sublistSize)
		: getController().getListConfig().getSliceSize());
	return getSublist(start, end);
    }

    public List<SHIListItem> getSublist(int start, int end)
    {
	List<SHIListItem> chunk = super.getList();
	// End is clamped to the size and start to the end, so a start past the end gives an empty list.
	int stop = chunk.size() > end ? end : chunk.size();
	return chunk.subList(Math.min(start, stop), stop);
    }

    public List<SHIListItem> getTotalItems()
    {
	return super.getList();
    }

    public boolean isFirst()
    {
	return page == 0;
    }

    public boolean isLast()
    {
	// False when there are no items, since max() is 0.
	return page + 1 == max();
    }

    public boolean isCurrent(int page)
    {
	return this.page == page;
    }

    public ListLoadingStrategy getLoadingStrategy(String name)
    {
	// Enum valueOf throws IllegalArgumentException for a name that is not an exact constant name.
	return ListLoadingStrategy.valueOf(name);
    }
}
