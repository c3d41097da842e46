/*
 * Keeps a stack of visited page URLs for in-app back navigation. On first use, pushLocationStack
 * seeds the stack with the configured default page and lazily loads the configured exclude
 * patterns. It then pushes a URL unless it is blank, contains an excluded pattern, or equals the
 * top entry. getPreviousLocationStackUrl reads the top without popping and returns it tagged with
 * browserBack=true, and onHistoryBack pops. Through LocationHistoryBB, the filter pushes ordinary
 * requests and pops on requests that carry that flag.
 */
package com.seldetia.solrbrowser.view.locationhistory;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

public class LocationHistoryController extends Controller implements ILocationHistoryController 
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LocationHistoryController.class);
	private Stack<String> pageStack;
	private List<String> excludeHistoryPages;
	
	public LocationHistoryController() 
	{
		this.pageStack = new Stack<String>();
		// An empty list means "not loaded yet"; if configuration returns an empty list, the lookup
		// repeats on every push.
		this.excludeHistoryPages = Collections.EMPTY_LIST;
	}
	
	@Override
	public void pushLocationStack(String locationUrl)
	{
		if(this.pageStack.isEmpty())
		{
			//push default location to the stack
			this.pageStack.push(this.getConfiguration().getStringEntry(this.getPropertyPrefix(), PropertieEntry.LOCATION_HISTORY_DEFAULT_PAGE));
		}
		
		boolean excludePage = false;
		
		if(this.excludeHistoryPages.isEmpty())
		{
			this.excludeHistoryPages = this.getConfiguration().getListEntry(this.getPropertyPrefix(), PropertieEntry.LOCATION_HISTORY_EXCLUDES);
		}
		
		for (String excludePageItem : this.excludeHistoryPages)
		{
			// Matching is by substring, so an exclude entry "login" skips every URL that contains
			// it.
			if(locationUrl.contains(excludePageItem))
			{
				excludePage = true;
				break;
			}
		}
		
		if (StringUtils.isNotBlank(locationUrl) && !excludePage)
		{			
			// A URL equal to the top entry is treated as a refresh and is not pushed again.
			boolean isPageRefresh = locationUrl.equals(this.pageStack.peek());
			
			if (!isPageRefresh)
			{
				this.pageStack.push(locationUrl);
			}
		}
		
		LOGGER.debug("current pageStack = " + this.pageStack.toString());
	}
	
	@Override
	public String getPreviousLocationStackUrl() 
	{
		String previousLocation = "";
		if(!this.pageStack.isEmpty())
		{
			previousLocation = this.pageStack.peek();
		}
		// A navigation-event URL is cut to its path plus "?event=navigation*", dropping its other
		// parameters; "/app/list?event=navigation&x=1" becomes "/app/list?event=navigation*".
		if(previousLocation.contains("event=navigation"))
		{
			previousLocation = previousLocation.substring(0, previousLocation.indexOf("?")) + "?event=navigation*";
		}		
		if(!previousLocation.contains("?"))
		{
			// For a URL with no query, its last path segment is looked up in the configured
			// page-event map; with home mapped to start, "/app/home" becomes
			// "/app/home?event=start".
			Map<String, String> pageEvents = this.getConfiguration().getStringMapEntry(this.getPropertyPrefix(), PropertieEntry.LOCATION_HISTORY_PAGE_EVENTS);
			String siteId = previousLocation.substring(previousLocation.lastIndexOf("/")+1);

			if(pageEvents.containsKey(siteId))
			{
				String pageEvent = pageEvents.get(siteId);
				if(pageEvent != null)
				{
					previousLocation += "?event=" + pageEvent;
				}				
			}
		}

		// Appends browserBack=true with "&" or "?" as needed, so the filter recognises the return
		// visit and pops instead of pushing.
		if(previousLocation.contains("?"))
		{
			previousLocation += MessageFormat.format("&{0}=true", BROWSERBACK_PARAMKEY);
		}
		else{
			previousLocation += MessageFormat.format("?{0}=true", BROWSERBACK_PARAMKEY);
		}		
		return previousLocation;
	}

	@Override
	public void onHistoryBack()
	{
		if(!this.pageStack.isEmpty())
		{
			// The guard makes repeated back events on an empty stack do nothing.
			this.pageStack.pop();
		}
	}
}
