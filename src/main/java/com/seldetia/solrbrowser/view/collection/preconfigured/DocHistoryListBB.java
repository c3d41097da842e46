/*
 * Builds, on first use, an SHIListController whose items are documents, unless the superclass
 * already supplies a controller. The controller reads and writes through a
 * SessionSHIListAccessImpl that is handed a DefaultSHIListDataAccessImpl as its persistence. New
 * items come from a DocumentItemFactoryAccess. The model facade, the auth and meta controllers and
 * the property prefix are read only when the lazy builder runs, so the setters must be called
 * before the first getController call.
 */
package com.seldetia.solrbrowser.view.collection.preconfigured;

import com.google.common.base.Optional;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;
import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.dataaccess.collection.impl.DefaultSHIListDataAccessImpl;
import com.seldetia.solrbrowser.dataaccess.collection.impl.DocumentItemFactoryAccess;
import com.seldetia.solrbrowser.dataaccess.collection.impl.SessionSHIListAccessImpl;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.util.impl.LazyValue;
import com.seldetia.solrbrowser.view.collection.EditableSHIListBB;
import com.seldetia.solrbrowser.view.collection.PreConfiguredList;

/**
 * An {@link EditableSHIListBB} that gets configured to carry Documents as List Items.<br> 
 * It further is set up in a way that it only represents a in-memory history of ListItems, and has therefore
 * two major key aspects:
 * <ul>
 * <li> it uses a {@link SessionSHIListAccessImpl} in front of a {@link DefaultSHIListDataAccessImpl}</li>
 * <li> it uses the {@link DocumentItemFactoryAccess} as factory</li>
 * </ul>
 */
@PreConfiguredList(description="A ListBB that contains basic configuration for use as a in-memory history.")
public class DocHistoryListBB extends EditableSHIListBB
{
    /*
     * configurables
     */
    private ModelFacade modelFacade;
    private IAuthController authController;
    private IMetaController metaController;
    
    /**
     * The same prefix reaches both the list config and the item factory, so one setPropertyPrefix
     * call before the controller is built keeps them in step.
     */
    private String propertyPrefix = "documentHistory";
    
    /*
     * services
     */
    private LazyValue<SHIListController> listController = new LazyValue<>( () ->
    {
        // Runs only when the LazyValue is first asked for its value, and never while the
        // superclass returns a controller.
        SHIListController list = new SHIListController();
        // A null modelFacade fails here, because listConfig calls modelFacade.getConfiguration().
        SHIListConfig listConfig = listConfig( modelFacade, ListItemType.DOCUMENT );
        ISHIListDataAccess dataAccess = defaultAccess();
        // The controller gets this session layer, not the default access; the default access is
        // reached only as the session layer's persistence.
        ISHIListDataAccess cacheAccess = sessionAccess( listConfig, dataAccess );
        DocumentItemFactoryAccess itemFactory = new DocumentItemFactoryAccess();
        // The factory is given the same prefix and controllers as the list config, so items it
        // creates match this list's type and configuration.
        itemFactory.setPropertyPrefix( getPropertyPrefix() );
        itemFactory.setModelFacade( modelFacade );
        itemFactory.setAuthController( authController );
        itemFactory.setMetaController( metaController );
        
        // All four parts are set on the controller before it is returned, so a caller never sees a
        // partly wired controller.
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
        // The supplier form of Guava's or() builds the lazy controller only when the superclass
        // returns none.
        return Optional.fromNullable( super.getController() ).or( () -> listController.get() );
    }
    
    
    /*
     * inner logic
     */
    private ISHIListDataAccess defaultAccess()
    {
        return new DefaultSHIListDataAccessImpl();
    }
    
    /**
     * Wraps the given access as persistence and shares the list config with it.
     */
    private SessionSHIListAccessImpl sessionAccess( SHIListConfig listConfig, ISHIListDataAccess dataAccess )
    {
        SessionSHIListAccessImpl sessionAccess = new SessionSHIListAccessImpl();
        sessionAccess.setListConfig( listConfig );
        sessionAccess.setPersistence( dataAccess );
        return sessionAccess;
    }
    
    /**
     * Sets configuration, type and prefix before init(), so init sees all three values.
     */
    private SHIListConfig listConfig( ModelFacade modelFacade, ListItemType type )
    {
        SHIListConfig listConfig = new SHIListConfig();
        listConfig.setConf( modelFacade.getConfiguration() );
        listConfig.setType( type );
        listConfig.setPropertyPrefix( getPropertyPrefix() );
        listConfig.init();
        return listConfig;
    }
    
    
    /*
     * getters and setters
     */
    public ModelFacade getModelFacade()
    {
        return modelFacade;
    }
    
    /**
     * Must be set before getController first builds the lazy controller; listConfig dereferences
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

    public IMetaController getMetaController()
    {
        return metaController;
    }

    public void setMetaController( IMetaController metaController )
    {
        this.metaController = metaController;
    }

    
}
