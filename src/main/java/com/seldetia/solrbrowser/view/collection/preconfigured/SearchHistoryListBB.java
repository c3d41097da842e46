/*
 * Builds, on first use, an SHIListController whose items are saved searches, unless the superclass
 * already supplies one. The controller uses a SessionSHIListAccessImpl with a
 * DefaultSHIListDataAccessImpl as its persistence. It also uses a SearchItemFactoryAccess that
 * runs a current-date enhancer and then a serialized-search-parameter enhancer. Two helpers read
 * an item's "search" attribute as a JSON object that maps each parameter name to an array of
 * values, and use only the first value of each array. The model facade, auth controller and prefix
 * must be set before the first getController call, because the lazy builder reads them only then.
 */
package com.seldetia.solrbrowser.view.collection.preconfigured;

import com.google.common.base.Optional;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.dataaccess.collection.enhancer.CurrentDateEnhancer;
import com.seldetia.solrbrowser.dataaccess.collection.enhancer.SerializedSearchParamEnhancer;
import com.seldetia.solrbrowser.dataaccess.collection.impl.DefaultSHIListDataAccessImpl;
import com.seldetia.solrbrowser.dataaccess.collection.impl.SearchItemFactoryAccess;
import com.seldetia.solrbrowser.dataaccess.collection.impl.SessionSHIListAccessImpl;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.util.impl.LazyValue;
import com.seldetia.solrbrowser.view.collection.EditableSHIListBB;
import com.seldetia.solrbrowser.view.collection.PreConfiguredList;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * An {@link EditableSHIListBB} that gets configured to carry search parameters as
 * list items.<br>
 * It further is set up in a way that it only represents a in-memory history of ListItems, and has therefore
 * two major key aspects:
 * <ul>
 * <li> it uses a {@link SessionSHIListAccessImpl} in front of a {@link DefaultSHIListDataAccessImpl}</li>
 * <li> it uses the {@link SearchItemFactoryAccess} as factory, enhanced with the current date and the
 * serialized search parameters</li>
 * </ul>
 */
@PreConfiguredList(description="A ListBB that contains basic configuration for use as a in-memory search-history.")
public class SearchHistoryListBB extends EditableSHIListBB
{
    /*
     * configurables
     */
    private ModelFacade modelFacade;
    private IAuthController authController;
    
    /**
     * Default prefix, shared by the list config, the item factory and the serialized-parameter
     * enhancer.
     */
    private String propertyPrefix = "searchHistory";
    /*
     * services
     */
    private LazyValue<SHIListController> listController = new LazyValue<>( () ->
    {
        // Evaluated only on first access to the LazyValue, and only when super.getController()
        // returned null.
        SHIListController list = new SHIListController();
        // Needs a non-null modelFacade, which listConfig dereferences to get the configuration.
        SHIListConfig listConfig = listConfig( modelFacade, ListItemType.SEARCH );
        ISHIListDataAccess dataAccess = defaultAccess();
        // The controller is given this session layer; the default access sits behind it as its
        // persistence.
        ISHIListDataAccess cacheAccess = sessionAccess( listConfig, dataAccess );
        SearchItemFactoryAccess itemFactory = new SearchItemFactoryAccess();
        itemFactory.setPropertyPrefix( getPropertyPrefix() );
        itemFactory.setModelFacade( modelFacade );
        itemFactory.setAuthController( authController );
        // List.of keeps the order date enhancer, then parameter enhancer; it is immutable and
        // rejects null elements.
        itemFactory.setEnhancers( List.of( searchDateEnhancer(), serializedSearchParamEnhancer( modelFacade ) ) );
        
        list.setDataAccess( cacheAccess );
        list.setModelFacade( modelFacade );
        list.setListConfig( listConfig );
        list.setFactoryAccess( itemFactory );
        return list;
    });
    
    
    /*
     * overridden methods
     */
    @Override
    public SHIListController getController()
    {
        // The supplier form of or() builds the lazy controller only when the superclass supplies none.
        return Optional.fromNullable( super.getController() ).or( () -> listController.get() );
    }
    
    
    /*
     * helper methods
     */
    public String getSearchParamValue( SHIListItem item, String paramName )
    {
        // Expects a JSON object such as {"q":["solr"],"rows":["10"]}; each value must be an array.
        String serializedSearch = item.getAttributeValue( "search" );
        
        // A null or empty attribute skips parsing and yields null.
        if( StringUtils.isNotEmpty( serializedSearch ) )
        {
            JSONObject serializedSearchParams = new JSONObject( serializedSearch );
            
            // A missing key yields null. For the example, paramName "rows" returns "10", the first
            // array element. An empty array or a non-array value makes org.json throw
            // JSONException.
            if( serializedSearchParams.has( paramName ) )
            {
                return serializedSearchParams.getJSONArray( paramName ).getString( 0 );
            }
        }
        
        return null;
    }
    
    /**
     * Builds a query string from every key. For {"q":["solr"],"rows":["10"]} it gives
     * "?q=solr&rows=10", or the same pairs in another order, since pairs follow the key-set order.
     */
    public String getSearchParamString( SHIListItem item )
    {
        String serializedSearch = item.getAttributeValue( "search" );
        
        if( StringUtils.isNotEmpty( serializedSearch ) )
        {
            JSONObject serializedSearchParams = new JSONObject( serializedSearch );
            
            // Only the first value of each array is used, and values are not URL-encoded. An empty
            // JSON object still gets the "?" prefix from joining, so it yields "?".
            return serializedSearchParams.keySet().stream()
                    .map( key -> key + "=" + serializedSearchParams.getJSONArray( key ).getString( 0 ) )
                    .collect( Collectors.joining( "&", "?", "" ) );
        }
        
        // Items without a serialized search give an empty string rather than "?".
        return "";
    }
    
    
    /*
     * inner logic
     */
    private ISHIListDataAccess defaultAccess()
    {
        return new DefaultSHIListDataAccessImpl();
    }
    
    private SessionSHIListAccessImpl sessionAccess( SHIListConfig listConfig, ISHIListDataAccess dataAccess )
    {
        SessionSHIListAccessImpl sessionAccess = new SessionSHIListAccessImpl();
        sessionAccess.setListConfig( listConfig );
        sessionAccess.setPersistence( dataAccess );
        return sessionAccess;
    }
    
    private SHIListConfig listConfig( ModelFacade modelFacade, ListItemType type )
    {
        SHIListConfig listConfig = new SHIListConfig();
        listConfig.setConf( modelFacade.getConfiguration() );
        listConfig.setType( type );
        listConfig.setPropertyPrefix( getPropertyPrefix() );
        listConfig.init();
        return listConfig;
    }
    
    private IListItemEnhancer searchDateEnhancer()
    {
        return new CurrentDateEnhancer();
    }
    
    /**
     * The enhancer gets the same model facade and prefix as the list config and the item factory.
     */
    private SerializedSearchParamEnhancer serializedSearchParamEnhancer(ModelFacade modelFacade)
    {
        SerializedSearchParamEnhancer enhancer = new SerializedSearchParamEnhancer();
        enhancer.setModelFacade( modelFacade );
        enhancer.setPropertyPrefix( getPropertyPrefix() );
        return enhancer;
    }
    
    
    /*
     * getters and setters
     */
    public ModelFacade getModelFacade()
    {
        return modelFacade;
    }
    
    /**
     * Must be set before the first getController call; the lazy builder and listConfig dereference
     * it.
     */
    public void setModelFacade( ModelFacade modelFacade )
    {
        this.modelFacade = modelFacade;
    }

    public IAuthController getAuthController()
    {
        return authController;
    }

    public void setAuthController( IAuthController authController )
    {
        this.authController = authController;
    }

    public String getPropertyPrefix()
    {
        return propertyPrefix;
    }

    public void setPropertyPrefix( String propertyPrefix )
    {
        this.propertyPrefix = propertyPrefix;
    }
    
    
}
