/*
 * Supplies NotesAccessImpl objects for the NOTES access type, each given a new
 * LazySolrServerProvider built from the base class's model facade and access type.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.solrbrowser.dataaccess.helper.accessprovider.ASolrAccessProvider;
import com.seldetia.solrbrowser.dataaccess.impl.NotesAccessImpl;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

public class NotesSolrAccessProvider extends ASolrAccessProvider<NotesAccessImpl>
{

    public NotesSolrAccessProvider() {
        super(DataAccessTypes.NOTES, null);
    }

    public NotesSolrAccessProvider(ModelFacade modelFacade)
    {
        super(DataAccessTypes.NOTES, modelFacade);
    }

    @Override
    protected NotesAccessImpl getSolrAccess()
    {
        NotesAccessImpl dataAccess = new NotesAccessImpl();
        // Each call creates a fresh access object, so no server provider is shared between them.
        dataAccess.setSolrServerProvider(new LazySolrServerProvider(getModelFacade(), dataAccessType));

        return dataAccess;
    }

}
