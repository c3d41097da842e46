package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.ISortProvider;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Hängt eine Solr-Sort-Angabe an die Anfrage.<br>
 * Dazu werden aus der Konfiguration die Mappings von Tree-Alias nach Solr-Sort-Angaben gelesen, getrennt in
 * Sort-Angaben für eine Suche und solche ohne Suche.<br>
 * Zuerst wird die Alias-Kette bestimmt, entweder über den Knoten zum Parameter "alias", über den aktuell
 * selektierten Knoten oder direkt aus dem Parameter "alias". Ist nichts davon vorhanden, wird keine Sort-Angabe
 * an die Anfrage gehängt.
 * Sind die Sort-Angaben gefunden, wird der Parameter "sort" ausgelesen und mit den konfigurierten Sort-Angaben
 * (z.B. "feld desc") verglichen.<br>
 * <br>
 * <b>Mögliche Enhancer-relevante Parameter:</b><br>
 * <ul>
 * <li>{@code "sort"} solr sort parameter  
 * <li>{@code "alias"} tree alias, the node found for it or the selected node will be used
 * </ul>
 * 
 * @see ISHIQueryEnhancer
 * @see Controller
 **********************************************************************************************************************/
public class SortQueryEnhancer extends Controller implements ISHIQueryEnhancer,ISortProvider {
	
    /** Prefix for properties */
	private final static String PROPERTY_PREFIX = SortQueryEnhancer.class.getName();
	/** Initialize with prefix */
	private String    propertyPrefix;
	/** The name of this provider itself */
	private String    name = PROPERTY_PREFIX;
	/** The Logger */
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(SortQueryEnhancer.class);
    /** Current tree controller */
	private ITreeDataController treeDataController;
	
	/**
	 * The current controller.
	 * 
	 * @return current treeDataController
	 **********************************************************************************************************************/
	public ITreeDataController getTreeDataController() {return treeDataController;
    }
    
	/**
	 * The new treeDataController.
	 * 
	 * @param treeDataController new treeDataController
	 **********************************************************************************************************************/
    public void setTreeDataController(ITreeDataController treeDataController) {
        this.treeDataController = treeDataController;
    }

    /**
     * Getter for {@code propertyPrefix} with a default fall-back if it is not set.<br>
     * 
     * @return {@code propertyPrefix} fall back to constant prefix if not established
     **********************************************************************************************************************/
    @Override
    public String getPropertyPrefix() {
        // The fallback is stored, so later calls return the class-name prefix until
        // setPropertyPrefix is called.
        if (StringUtil.isNullOrEmpty(this.propertyPrefix)){
            this.propertyPrefix = PROPERTY_PREFIX; 
        }
        return this.propertyPrefix;
    }
    
    /**
     * The propertyPrefix defines where a property can be found.
     * 
     * @param propertyPrefix The property prefix for the concrete implementation to find properties
     **********************************************************************************************************************/
    @Override
    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    /**
     * {@inheritDoc}
     *
     **********************************************************************************************************************/
    @Override
    public void enhance (final SHIQuery query) {
    	// Without configuration or a tree controller, no sort is added.
    	if (getConfiguration() == null || getTreeDataController() == null){
    		return;
    	}
    	boolean isSearch = false;
    	// A query counts as a search only when q is set and is not the match-all "*:*". This
    	// selects the search or no-search sort map.
    	if (!StringUtil.isNullOrEmpty(query.getQ(), true) && !query.getQ().contentEquals("*:*")) {
    		isSearch = true;
    	}
    	LOGGER.trace("enhance::isSearch? ->"+Boolean.toString(isSearch));
        String aliasChain = null;
        /*
         * Zunächst den Knoten zum übergebenen Alias bestimmen. Wurde dort keine
         * Alias-Kette gefunden, den momentan selektierten Knoten nehmen, und
         * ohne selektierten Knoten den übergebenen Alias selbst. Ist danach
         * immer noch keine Alias-Kette bekannt, wird nichts an die Anfrage gehängt.
         */
        IStatefulTreeNode node = getTreeDataController().getNode( getParam( "alias" ), true );
        if( node != null ) { aliasChain = node.getData().getAliasChain();
        }
        if( StringUtil.isNullOrEmpty( aliasChain ) ) {
            node = getTreeDataController().getCurrentNode(true);
            // Without a current node, the raw "alias" parameter itself is used as the chain.
            aliasChain = ( node == null ) ? getParam( "alias" ) : node.getData().getAliasChain();
        }
        if( StringUtil.isNullOrEmpty( aliasChain ) ) {
        	LOGGER.info("enhance::no current tree node or alias set");
            return;
        }
        // Walks the chain from its last element back to the first, so the deepest alias with a
        // configured sort wins. Example: "root/sub/leaf" tries leaf, then sub, then root.
        String [] aliases = aliasChain.split("/");
        for( int i = aliases.length-1; -1<i; i--) { 
            String sortString = getSortString( aliases[i], isSearch );
            // null means either no sorts are configured for this alias or the "sort" parameter
            // matched none. In both cases the next alias up the chain is tried.
            if( sortString != null ) {
                // Any non-empty value enables multi-sort. Only emptiness is checked.
                String useMultiSort = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.SEARCH_SORT_USE_MULTI_SORT, aliases[i] );
	            if( StringUtil.isNullOrEmpty( useMultiSort ) ) {
	                LOGGER.trace("enhance::found sorts for "+aliases[i]+ " -> "+sortString);
	                // The entry must be "field direction" separated by one space. The direction,
	                // lowercased, must name a SortOrder constant; "date DESC" gives field date
	                // with order desc. Otherwise valueOf or the array index throws.
	                String fieldDirection[] = sortString.split(" ");
					query.addSortClause(new SHISortClause(fieldDirection[0], SHIQueryType.SortOrder.valueOf(fieldDirection[1].toLowerCase())));
	                return;
	            }
	            else {
					LOGGER.trace("enhance multiple sorts for "+aliases[i]);
	                // Multi-sort takes every configured sort for the alias and ignores the "sort"
	                // parameter. The list is not null here, because sortString was non-null.
	                List <String> sorts = getAllSorts( aliases[i], isSearch );
	                SHIQueryUtil.setMultiCriteriaSort(query, sorts);
	                return;
	            }
            }
        }
    }
    /**
     * {@inheritDoc}
     *
     **********************************************************************************************************************/
    @Override public String getName() {return this.name;}
    
	/**
	 * New name.
	 * 
	 * @param name new name
	 **********************************************************************************************************************/
    @Override public void setName(String name) {this.name = name;}
    /**
     * Returns the sorts Available by querying the configuration.
     * 
     * @param alias The tree alias to get the sort string for
     * @return The available sorts by the alias as a comma separated string
     **********************************************************************************************************************/
    @Override public String getAvailableSorts(String alias) {
        Map <String,String> forAlias = getConfiguration().getStringMapEntry( getPropertyPrefix(), PropertieEntry.SEARCH_SORT_SEARCH_MAP );
        if( forAlias != null && forAlias.containsKey( alias ) ) { return forAlias.get( alias ); }
        else return null;
    }
    /**
     * Returns the sorts configured for the case without a search.<br>
     * 
     * @param alias The tree alias to get the sort string for 
     * @return The string containing all available sorts, if no such string is 
     *      available {@code null} is returned 
     **********************************************************************************************************************/
    @Override public String getSortsString(String alias) {
        // Defaults to the no-search map, whereas getSortString(alias) defaults to the search map.
        return getSortsString(alias,false);
    }
    /**
     * Depending on whether a search is triggered or not, different mappings are available.<br>
     * So the different mappings are read from the configuration and the correct
     * mapping is selected.<br>
     * 
     * @param alias The tree alias to get the sort string for
     * @param isSearch true for a search, false otherwise
     * @return The string containing all available sorts, if no such string is
     *      available {@code null} is returned
     **********************************************************************************************************************/
    @Override 
    public String getSortsString(String alias, boolean isSearch) {
        // Blank configured strings are normalised to null.
        String toParse = ( isSearch ) ? getAvailableSorts(alias) : getNoSearchSorts(alias);;
        return (StringUtil.isNullOrEmpty(toParse, true) ? null : toParse);
    }

    /**
     * Own method for obtaining no search mappings.<br>
     * 
     * @param alias The tree alias to get the sort string for 
     * @return The available "no search" sorts by the alias as a comma separated string
     **********************************************************************************************************************/
    @Override 
    public String getNoSearchSorts(String alias) {
        Map <String,String> forAlias = getConfiguration().getStringMapEntry( getPropertyPrefix(), PropertieEntry.SEARCH_SORT_NOSEARCH_MAP );
        if( forAlias != null && forAlias.containsKey( alias ) ) {
            return forAlias.get( alias );
        } else return null;
    }
    /**
     * Determines the sort for a search, see {@link #getSortString(String, boolean)}.
     * 
     * @param alias The tree alias to get the sort string for
     * @return The first available or the available specified by "sort"-param as String-tuple
     **********************************************************************************************************************/
    @Override public String getSortString(String alias) {
        return getSortString(alias,true);
    }
    /**
     * Reads only the search map. Example: "date desc, title asc" gives [date, title]; an entry
     * without a space is taken whole. Returns null when no search sorts exist.
     */
    @Override public List<String> getAvailableSortsFields(String alias){
        String sorts = getAvailableSorts(alias);
        if( sorts == null ){ return null;
        }
        String sortings [] = sorts.split(",");
        List <String> fields = new ArrayList <String>();
        for(String sort : sortings){
        	String trimmed = sort.trim();
        	int space = trimmed.indexOf(" ");
        	fields.add(space < 0 ? trimmed : trimmed.substring(0, space));
        }
        return fields;
    }
    
    /**
     * If a param "sort" is given and contained in the corresponding available sort string, the sort
     * matching it exactly is returned, or null if none matches; otherwise the first of the available
     * sorts is returned. The full tuple like "date desc" is returned.<br>
     * 
     * @param alias The tree alias to get the sort string for
     * @param isSearch true for a search, false otherwise
     * @return The first available or the available specified by "sort"-param as String-tuple, e.g. "procdef desc"
     **********************************************************************************************************************/
    @Override
    public String getSortString(String alias, boolean isSearch) {
        String sorts = getSortsString(alias,isSearch);
        if( StringUtil.isNullOrEmpty(sorts, true) ) { return null;
        }
        String param = getParam( "sort" );
        String orders [] = sorts.split(",");
        // With a blank "sort" parameter or only one configured sort, the first entry is taken and
        // the parameter is ignored.
        boolean takeDefault = StringUtil.isNullOrEmpty(param, true) || (orders.length == 1 ) ? true : false;
        // indexOf is only a substring pre-check; an exact match after trimming is required.
        // Example: param "date" passes the check against "date desc" but matches no entry, so null
        // is returned.
        if( !takeDefault && -1 < sorts.indexOf( param )  ) {
            for(int i=0; i<orders.length; i++) {
                String order = orders[i].trim();
                if( order.contentEquals(  param ) ) { return order;
                }
            }
            // if a given param is not matched, then there is no sort
            return null;
        }
        // Returned as configured, without trimming.
        return orders[0];
    }
    // private helper method which gets all sorts
    private List<String> getAllSorts(String alias, boolean isSearch) {
        String sorts = getSortsString(alias,isSearch);
        if( StringUtil.isNullOrEmpty(sorts, true) ) { return null;
        }
        // Entries keep any whitespace that follows each comma.
        String orders [] = sorts.split(",");
        return Arrays.asList(orders);
    }
}
