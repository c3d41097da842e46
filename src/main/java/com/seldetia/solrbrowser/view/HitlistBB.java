package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.IHitlistController;
import com.seldetia.solrbrowser.control.breadcrumbformatter.IBreadcrumbFormatter;
import com.seldetia.solrbrowser.control.impl.HitlistController;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.impl.ExtraHitlist;
import com.seldetia.solrbrowser.model.impl.Page;
import com.seldetia.solrbrowser.model.impl.PagingButtons;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Backing bean of the hit list view.
 * 
 */
public class HitlistBB implements IPage
{
	/**
	 * hitlist controller - is needed by subsequent beans to store the state of this instance
	 */
	protected IHitlistController hitlistController;
	/**
     * key for a tab URL
     */
    private static final String TAB_URL_KEY = "TabURL";
    /**
     * key for an IsExtern information
     */
    private static final String IS_EXTERN_KEY = "IsExtern";
    /**
     * name of the page doc belongs to
     */
    private String linkedPage; 
    
    /**
     * stores the last search query hash
     */
    private String lastHitlistHash = null;
    
    /**
     * Additional information from control needed to build breadcrumb
     */
    private IBreadcrumbFormatter formatter = null;
    /**
     * list containing the hitlist information required for the hit list view
     */
    private List<Map<String,List<String>>> hitlist;

    /** extra hitlists */
    public List<ExtraHitlist> getExtraHitlists()
    {
    	return hitlistController.getExtraHitlists();
    }
    
	/** extra hitlists details (one page from extra hitlist) that where chosen */
    public List<Map<String,List<String>>> getExtraHitlistResults(ExtraHitlist extralist)
    {
    	return prepareResults(extralist.getResults(), "");
    }
    
    public void setBreadcrumbFormatter(IBreadcrumbFormatter formatter){
    	this.formatter = formatter;
    }
    

	/** per document flag whether the hit environment is shown,
	 *  see {@link #showHitEnvironment(String,boolean)} */
	private Map<String,Boolean> hitEnvironment = new HashMap<String,Boolean>();
	
	/**
	 * Methode prüft, ob kategorie vorliegt
	 * @param category kategorie
	 * @param hitCategory id
	 * @return prüfung, ob kategorie vorliegt
	 * */
	public boolean isHitFromCategory(String category, String hitCategory)
	{
		return hitlistController.isHitFromCategory(category, hitCategory);
	}

	/**
	 * identifies if a hit is from no category
	 * @param hitCategory id of hit category
	 * @return no category
	 */
	public boolean isHitCategoryNotDefined(String hitCategory)
	{
		return hitlistController.isHitCategoryNotDefined(hitCategory);
	}
	
	/**
     * defines from where a hit should be displayed
     * @return map of document id to display flag
     */
	public Map<String,Boolean> getHitEnvironment()
	{
		return hitEnvironment;
	}
	/**
	 * shows the hit excerpt from the current position in the text
	 * @param src the unique id of the document
	 * @param flag either true or false
	 */
	public void showHitEnvironment(String src, boolean flag)
	{
		hitEnvironment.put(src, flag);
	}

    /**
     * returns the number of hits (found documents)
     * @return num found
     */
    public long getHitCount(){
        return hitlistController.getNumFound();
    }
    
    /**
     * returns the number of rows on one page
     * @return rows count
     */
    public int getRowsCount(){
        return hitlistController.getRowsCount();
    }
    
    /**
     * returns the index of current Page
     * @return first page is 1
     */
    public int getPageNumber(){
        return hitlistController.getPageNumber();
    }
    
    /**
     * returns the number of currently available pages
     * @return
     */
    public int getMaxPageNumber(){       
        return hitlistController.getMaxPageNumber();        
    }
    public int getPageStart(){
        // One-based index of the first hit on the page, e.g. page 3 with 10 rows gives 21.
        return ((hitlistController.getPageNumber()-1) * getRowsCount())+1;
    }
    public int getPageEnd(){
        // Capped at the total hit count, so a last page with 25 hits and 10 rows ends at 25.
        return (int)Math.min(hitlistController.getPageNumber() * getRowsCount(), hitlistController.getNumFound());
    }
    /**
     * returns the higlighted keywords in section highlighting
     * @return Map<src,Map<fieldname,List<propertyValues>>>
     */
    public Map<String,Map<String,List<String>>> getHighlighting(){
        return hitlistController.getHighlightResults();
    }
    /**
     * returns the highlighted keywords in section highlighting of specific document
     * @param id
     * @return Map<src,Map<fieldname,List<propertyValues>>>
     */
    public Map<String,Map<String,List<String>>> getHighlighting(String id){
    	if (StringUtils.isBlank(id))
    		return hitlistController.getHighlightResults();
    	else 
    		return hitlistController.getHighlightResults(id);
    }
    
    /**
     * returns the property values of documents src
     * @return List<Map<propertyName,List<propertyValues>>>
     */
    public synchronized List<Map<String,List<String>>> getResults(){
    	_checkHitlist();
        return hitlist;
    }
    
    /**
     * Keeps the hitlist up to date, when there is a new search request, the last searched value is compared
     * with a reference hash (hash value) saved during the creation of the hit list represented by this bean.
     * When they are unequal, then the method {@link #prepareResults} is called to (re)build the representation
     * of the hitlist. 
     */
    private void _checkHitlist() {
    	// The hitlist is rebuilt on first use, or when the controller is a HitlistController whose
    	// current hash differs from the stored one; any other controller type keeps the first
    	// built list for the life of this bean.
    	if(lastHitlistHash == null // bean initialisation
    			 || 
    			// hash in the controller and hash stored earlier by this bean are not equal
    			(getHitlistController() instanceof HitlistController && 
    				!lastHitlistHash.contentEquals(((HitlistController)getHitlistController()).getCurrentHash())))
    	{
    		// The extended text query wins over the plain search parameter; the chosen text is
    		// attached to every document as "pdfQuery".
    		String sQuery = hitlistController.getParamExtText();
    		if (sQuery == null || sQuery.isEmpty()) 
    			sQuery = hitlistController.getParamSearch();

    		List<Map<String,Collection<Object>>> list = hitlistController.getResults();
    		hitlist = prepareResults(list, sQuery);
    		// the hash is only available from a HitlistController
            if (getHitlistController() instanceof HitlistController)
            	lastHitlistHash = ((HitlistController)getHitlistController()).getCurrentHash();
    		
    	}
    }

	/**
	 * Converts each document's field values to strings and adds derived keys (TabURL, IsExtern,
	 * alias, breadcrumb, pdfQuery, the snippet field). An empty input list gives an empty result;
	 * a blank sQuery adds no "pdfQuery".
	 */
	private List<Map<String,List<String>>> prepareResults(List<Map<String,Collection<Object>>> listCollectionObj, String sQuery) {
		List<Map<String,List<String>>> results = new ArrayList<Map<String,List<String>>>();
		// convert list into list with Strings instead of objects
		for(Map<String,Collection<Object>> map : listCollectionObj)
		{
			
			
        	Map<String,List<String>> doc = new HashMap<String,List<String>>();
        	Iterator<String> mapsIterator = map.keySet().iterator();
        	while(mapsIterator.hasNext())
			{
				List<String> values = new ArrayList<String>();
				String key = mapsIterator.next();						
				for(Object object : map.get(key))
				{
					String objectValue ="";
					// Fields listed as date fields must hold java.util.Date values, otherwise the
					// cast throws ClassCastException; the pattern comes from the per-field date
					// format entry.
					if (shouldHandleAsDateField(key)) {
						SimpleDateFormat sdf;
						Date dateVal = (Date)object;
						String dateFormat = getFormatForField(key); 
						sdf = new SimpleDateFormat(dateFormat);
						objectValue = sdf.format(dateVal);
					} else {
						objectValue = object.toString();
					}
					if(key.equals(getHitlistController().getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.HITLIST_EXTRAHITS_DATE_FIELD)))
        			{
        				// Reorders an eight-character value such as 20240315 into 15.03.2024.
        				if(objectValue.length()==8) // yyyyMMdd
        				{
        					String result = objectValue.substring(6, 8)+".";    					
        					result +=objectValue.substring(4, 6)+".";
        					result +=objectValue.substring(0, 4);    					
        					objectValue = result;					
        				}
        				else if(objectValue.length()>=27) // Date.toString() format (Wed Jan 01 00:00:00 MST 1908)
        				{      			
        					// Tokens 2, 1 and 5 of a Date.toString() value are day, month and
        					// year, so "Wed Jan 01 00:00:00 MST 1908" is parsed from "01-Jan-1908"
        					// and printed as 01.01.1908.
        					String[] arrDate = objectValue.split(" ");
        					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
        					Date varDate = null;
        					try {
								varDate = sdf.parse(arrDate[2]+"-"+arrDate[1]+"-"+arrDate[5]);
								sdf = new SimpleDateFormat("dd.MM.yyyy");
							} catch (Exception e) {
								e.printStackTrace();
							}
        					
        					// If parsing failed, varDate is still null and sdf is still the
        					// English pattern, so this format call fails.
        					objectValue = sdf.format(varDate);
        				}
        			}
					
					values.add(objectValue);
					// The "Bereich" value selects the tab outcome URL; only the value equal to the
					// configured "vorschriften" display name is looked up lowercased and marked
					// external.
					if(key.equals("Bereich"))
					{
						List<String> extlValue = new ArrayList<String>();
						List<String> urlValue = new ArrayList<String>();
						if (objectValue.equals(hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.displayName.vorschriften"))) 
						{
							urlValue.add(hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.outcome."+objectValue.toLowerCase()));
							extlValue.add("true");
						} else {
							urlValue.add(hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.outcome."+objectValue));
							extlValue.add("false");
						}
						doc.put(TAB_URL_KEY, urlValue);
						doc.put(IS_EXTERN_KEY, extlValue);
					}
				}
				doc.put(key,values);
				
				// Runs after every field, so alias and breadcrumb are recomputed each time and
				// reflect the alias chain's first value; the alias is the text after the last
				// slash, or the whole chain if there is none.
				String aliasChainFieldName = hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.view.hitlist.aliasChainField","aliasChain");
				if (doc.containsKey(aliasChainFieldName) && !"".equals(doc.get(aliasChainFieldName))) 
				{
				    final String aliasChain = doc.get(aliasChainFieldName).get(0);
				    ArrayList<String> aliasEntry = new ArrayList<String>();
				    aliasEntry.add(aliasChain.substring(aliasChain.lastIndexOf("/") + 1));
				    doc.put("alias", aliasEntry);
				    // The breadcrumb needs both the alias chain and "titlechain", and a formatter
				    // set through setBreadcrumbFormatter, else the format call fails on null.
				    if (aliasChain != null&&doc.containsKey("titlechain")) {
				    	List<String> breadcrumb = new ArrayList<String>();
				        breadcrumb.add(formatter.format(aliasChain, doc.get("titlechain").get(0)));
				        doc.put("breadcrumb", breadcrumb);
				    }
				}
			}
        	if((sQuery!=null)&&(!sQuery.isEmpty()))
        	{
        		List queryList = new ArrayList<String>();
        		queryList.add(sQuery);
        		doc.put("pdfQuery", queryList);
        	}
        	/** making snippet text **/
        	List<String> snippetList = new ArrayList<String>();
        	int snippetLength = hitlistController.getConfiguration().getInt("com.seldetia.solrbrowser.view.hitlist.snippetLength",50);
        	// A category-specific snippet source field overrides the global one, e.g. key
        	// "...hitlist.<category>.snippetFieldSolr".
        	String categorySpecific = doc.containsKey("category")?doc.get("category").get(0):"";
        	String snippetFieldSolr = hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.view.hitlist."+ categorySpecific +".snippetFieldSolr",null);
        	if (StringUtil.isNullOrEmpty(snippetFieldSolr)) {
        		snippetFieldSolr = hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.view.hitlist.snippetFieldSolr",null);
        	}
        	String snippetFieldObject = hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.view.hitlist.snippetFieldObject",null);
        	boolean useSnippets = hitlistController.getConfiguration().getBoolean("com.seldetia.solrbrowser.view.hitlist.useSnippets", false);
        	String snippetPostfix = hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.view.hitlist.snippetPostfix", "");
        	if (useSnippets) {
				if(snippetFieldSolr!=null && snippetFieldObject!=null && doc.get(snippetFieldSolr)!=null && doc.get(snippetFieldSolr).get(0)!=null) {
					String snippet = doc.get(snippetFieldSolr).get(0);
					// With the default length 50, a 70-character value becomes its first 50
					// characters plus the postfix.
					if (snippet.length() > snippetLength) {
						snippetList.add(doc.get(snippetFieldSolr).get(0).substring(0,snippetLength) + snippetPostfix);	
					} else {
						snippetList.add(doc.get(snippetFieldSolr).get(0));
					}
				} 
				// With snippets on, the target field is always written, as an empty list when no
				// source value exists.
				doc.put(snippetFieldObject, snippetList);
				
			}
        	results.add(doc);
        }
		return results;
	}
	
	/**
	 * get the format specified in the property file for the given key
	 * 
	 * @param key whose format is wanted
	 * @return format for the given key
	 */
	private String getFormatForField(String key) {
		return getHitlistController().getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.HITLIST_DATE_FORMAT, key);
	}
	
	/**
	 * indicates if the given value shall be handled as date und formatted acc. to the property file
	 * 
	 * @param key
	 * @return should handle as date field
	 */
	private boolean shouldHandleAsDateField(final String key) {
		return getHitlistController().getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.HITLIST_HANDLE_AS_DATE).contains(key);
	}

	/**
	 * Returns the hitlist controller, currently in use
	 * @return hitlist controller
	 */
    public IHitlistController getHitlistController()
    {
		return hitlistController;
	}

    /**
     * Sets the hitlist controller for the hitlist view
     * @param hitlistController the controller
     */
	public void setHitlistController(IHitlistController hitlistController)
	{
		this.hitlistController = hitlistController;
	}
	
	/**
	 * identifies if any hits were found
	 * @return
	 */
	public boolean isNoHits()
	{
		return hitlistController.isNoHits();
	}

	/** returns the sort image path for the date sort field */
	public String getSortImagePathDate()
	{
		return hitlistController.getSortImagePath(
				hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.date"));
	}

	/** returns the sort image path for the court sort field */
	public String getSortImagePathCourt()
	{
		return hitlistController.getSortImagePath(
				hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.court"));
	}

	/** returns the sort image path for the file ref sort field */
	public String getSortImagePathFileRef()
	{
		return hitlistController.getSortImagePath(
				hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.fileRef"));
	}

	/** returns the sort image path for the head note sort field */
	public String getSortImagePathHeadNote()
	{
		return hitlistController.getSortImagePath(
				hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.headNote"));
	}

	/** returns the sort image path for the type sort field */
	public String getSortImagePathType()
	{
		return hitlistController.getSortImagePath(
				hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.control.hitlistcontroller.sort.fields.type"));
	}

	/** return round link paging list */
	public List<Page> getPages()
	{
		return hitlistController.getPages();
	}
	
	/**
	 * return information is paging necessary
	 * @return paging necessesary
	 */
	public String getIsPagingNecessary()
	{
		return hitlistController.isPagingNecessary() ? "true" : "false";
	}
	
	/**
	 * return start page representation
	 * @return start
	 */
	public long getStartPagingBack()
	{
		return hitlistController.getStartForPaging(PagingButtons.BACK);
	}

	/**
	 * return next page representation
	 * @return start
	 */
	public long getStartPagingForward()
	{
		return hitlistController.getStartForPaging(PagingButtons.FORWARD);
	}

	/**
	 * return last page representation
	 * @return start
	 */
	public long getStartPagingEnd()
	{
		return hitlistController.getStartForPaging(PagingButtons.END);
	}

	/**
	 * returns information is last page displayed
	 * @return is last page - "true" when yes, "false" when no
	 */
	public String getIsLastPage()
	{
		return hitlistController.isLastPage() ? "true" : "false";
	}

	/** return the number of paging links (page numbers in round brackets), that
	 * should be displayed */
	public int getNumberOfPagingLinks()
	{
		// The configuration value must be an integer string; a missing or non-numeric entry makes
		// parseInt throw.
		return Integer.parseInt(hitlistController.getConfiguration()
					.getString("com.seldetia.solrbrowser.control.hitlistcontroller.paging.number.of.page.links"));
	}
	
	/** returns whether the first paging link should be displayed */
	public boolean getShowFirstPagingLink()
	{
		int iNumberOfPages = getMaxPageNumber();
		// if all pages fit into the paging links, no such link will be displayed
		int iNumberOfPagingLinks = getNumberOfPagingLinks();
		if ((iNumberOfPages <= iNumberOfPagingLinks))
			return false;
		
		int iStartPosition = getPagingFirstLastStepSize();
		return (getPageNumber() > iStartPosition);
		
	}
	
	/** returns whether the last paging link should be displayed */
	public boolean getShowLastPagingLink()
	{
		int iNumberOfPages = getMaxPageNumber();
		// if all pages fit into the paging links, no such link will be displayed
		if ((iNumberOfPages <= getNumberOfPagingLinks()))
			return false;
		
		int iStartPosition = getPagingFirstLastStepSize();
		// it doesn't make sense to display links anymore...
		if ((iNumberOfPages - iStartPosition) <= 0)
				return false;
		
		// similar to beginning except of we here start at the end 
		return (getPageNumber() <= (iNumberOfPages - iStartPosition));	
	}

	/**
	 * the step size used, when skipping from one page to the next to display
	 * the last or first page
	 * @return step size
	 */
	private int getPagingFirstLastStepSize()
	{
		// For 5 links the step is 3, for 6 links it is 4; first/last links appear only when the
		// current page is that far from either end.
		int iNumberOfPagingLinks = getNumberOfPagingLinks();
		// odd number of links: half rounded up, even number of links: half plus one
		if ((iNumberOfPagingLinks % 2) != 0)
			return ((iNumberOfPagingLinks + 1)/2);
		else
			return ((iNumberOfPagingLinks / 2) + 1);
	}
	

	
	public String getCurrentHit(boolean firstHit, String docId) {
		String result = null;
		if (firstHit) {
			List<Map<String,List<String>>> temp = getResults();
			// Throws on an empty result list, since get(0) is called before the null check.
			if (temp.get(0)!=null && temp.get(0).get("src")!=null)
				result = temp.get(0).get("src").get(0);
		} else if (docId!=null &&!"".equals(docId)) {
			result = docId;
		}
		return result;
	}
	
	/**
	 * Gibt zurück, ob eine Suche stattgefunden hat
	 */
	public boolean isSearch()
	{
		return hitlistController.performedSearch();
	}
    
	/**
     * gives you the page, where documents can be opened via linkprovider
     * @return
     */
    @Override
    public String getLinkedPage() {
        String tempPage=""; 
        if(StringUtil.isNullOrEmpty(linkedPage, true))
        {
        	// Fails with ClassCastException if the controller is not a Controller; the looked-up
        	// page is cached once non-empty.
        	tempPage=((Controller)getHitlistController()).getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.HITLIST_LINKEDPAGE);
            this.linkedPage=tempPage ;
        }
        return this.linkedPage;
    }

	/**
	 * field isn't correctly populated with data?
	 * @param fieldValue
	 * @return is empty
	 */
	public boolean isFieldEmpty(List<String> fieldValue) 
	{
    	return ((fieldValue == null) || (fieldValue.isEmpty()));
	}
    
    /**
     * start position plus 1 (because solr counts documents beginning with 0)
     * @return
     */
    public long getFrom() {
        return (getPageNumber()-1)* getRowsCount()+1;
    }
    
    /**
     * end position of the current page; the hit count on the last page
     * @return
     */
    public long getUntil() {
        // On the last page the end is the total hit count; otherwise a full page of rows is
        // assumed, or fewer when all hits fit into one page.
        if (getHitlistController().isLastPage()) {
            return getHitCount();
        } else {
            long base = (getPageNumber()-1) * getRowsCount();
            long add = getHitCount() < getRowsCount() ? getHitCount() : getRowsCount();
            return base+add;
        }
    }
    
    /**
     * simple method to compare category to given string.
     * @param name - e.g. bereich
     * @param expected standardized value
     * @return name like expected
     */
    public boolean isCategory(String name, String expected) {
        return StringUtils.equalsIgnoreCase(name, expected);
    }
    
    /**
     * returns the single page if only one is given, otherwise
     * the range from the first to the last page (e.g. 1-2)
     * @param pages
     * @return
     */
    public String getPagesOfDoc(List<String> pages) {
    	// A null list gives "", an empty list throws, and a list of several pages gives
    	// "first-last", e.g. "3-7".
    	if (pages==null) return "";
        if (pages.size() == 1) {
            return ""+pages.get(0);
        } else {
            return pages.get(0)+"-"+pages.get(pages.size()-1);
        }
    }

    /**
     * 
     * @return prefix for property key definitions
     */
    public String getPropertyPrefix(){
    	// Class.toString() yields "class " plus the full name, so keys begin with "class
    	// com.seldetia...HitlistBB." and differ per subclass.
    	return this.getClass() + ".";
    }
    
    /**
     * converts a generic list item to a SHIHitItem
     * @param listItem
     * @return
     */
    public SHIHitItem listItemToHitItem(SHIListItem listItem) {
    	SHIHitItem hitItem = new SHIHitItem();
        for (Map.Entry<String, String[]> attr : listItem.getAttributes().entrySet()) {
        	hitItem.setField(attr.getKey(), attr.getValue());
        }
        return hitItem;
    	
    }
    public List<String> getAlias (Map<String,List<String>> doc) {
    	
    	
		String aliasChainFieldName = hitlistController.getConfiguration().getString("com.seldetia.solrbrowser.view.hitlist.aliasChainField","aliasChain");
		// Returns a one-element list holding "" when the alias chain field is absent.
		if (doc.containsKey(aliasChainFieldName) && !"".equals(doc.get(aliasChainFieldName))) 
		{
		    final String aliasChain = doc.get(aliasChainFieldName).get(0);
		    ArrayList<String> aliasEntry = new ArrayList<String>();
		    aliasEntry.add(aliasChain.substring(aliasChain.lastIndexOf("/") + 1));
		    return aliasEntry;
		} else {
			return Arrays.asList("");
		}
	}
    
	public boolean isPageGreaterThan(int number) {
		return getPageNumber()>number;
	}
	
	public boolean isPageSmallerThan(int number) {
		return getPageNumber()<number;
	}
	
	
	public boolean isPageSmallerThanNextToLast() {
		return (getPageNumber()<getMaxPageNumber()-1);	
	}
	
	/**
	 * True while more than showInterval pages lie beyond the current one.
	 */
	public boolean isUseBackPlaceholder(int showInterval) {
		return (getPageNumber()<getMaxPageNumber()-showInterval);	
	}
	
	public boolean isUseFrontPlaceholder(int showInterval) {
		return getPageNumber()>showInterval;	
	}
	
	/**
	 * returns the template key for the doc
	 * @param doc
	 * @return
	 */
	public String getHitTemplateKey(Map<String, List<String>> doc) {
		return hitlistController.getTemplateKey(doc);
	}
	

}
