/*
 * Reads a tree of nodes from a Solr index and answers navigation requests on it: children,
 * parents, subtrees, nodes by type and lookup by alias, document id, anchor or type. Each query is
 * built as Solr filter strings, run through the inherited getQueryResults, and the hits are turned
 * into tree node objects. Field names and behaviour flags start with built-in defaults and are
 * overwritten by init, which setModelFacadeRead runs, so that call must come before any query that
 * depends on configuration. Whether a node has children is read from an index field when that is
 * enabled. Otherwise it is left to a HasChildrenResolver that runs its own query only when asked.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.tree.HasChildrenNodeDataProvider;
import com.seldetia.solrbrowser.dataaccess.tree.ITreeNodeDataProvider;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.IBooleanValueResolver;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

/**
 * Serializable, so node objects can carry a HasChildrenResolver. That resolver is an inner class
 * and holds a reference to this object.
 */
public class TreeAccessImpl
    extends ASolrTreeAccessBase
    implements ITree, Serializable
{
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger( TreeAccessImpl.class );

    private static final long serialVersionUID = -7232378575128112072L;

    /**
     * Solr field names used in every query and mapping below. These literals only apply until init
     * replaces each one with its configured value.
     */
    protected String fldTitle = "title";
    protected String fldAlias = "alias";
    protected String fldAliasChain = "aliasChain";
    protected String fldAliasChainString = "aliasChainString";
    protected String fldParentAliasChain = "parentAliasChain";
    protected String fldSrc = "src";
    protected String fldAnchor = "anchor";
    protected String fldCode = "code";
    protected String fldItemCounter = "itemCounter";
    protected String fldType = "type";
    protected String fldLevelX = "level";
    protected String fldDemo = "demo";
    protected String fldSeourl = "seourl";
    protected String fldImgo = "imgo";
    protected String fldImgc = "imgc";
    protected String fldHasChildren = "hasChildren";
    protected String fldCargo = "cargo";

    /**
     * Built once by getDefaultFields and then reused. It keeps whatever field names were current
     * at its first call.
     */
    private String[] defaultFields;

    /** if a node has no children and is empty (no docId), skip it. */
    protected boolean skipEmptyNodes = false;

    /**
     * if a node is deeper inside the docId branch (subentries of a docId) and a has no children, skip it.
     * 
     * a.
     * b.
     * b.1A  -> as long as this node has children it won't be shown
     * b.1B  -> this node has an own docId and it will be shown
     * b.1.2 -> that one is a structural node, e.g. with a title (maybe without a title but with href), but has own children (either Structure or abstasS). it does not share the docId of parent.
     * b.1.2.1 -> this one shares the docId of B.1 and has no children -> skip this
     * c.
     * 
     */
    protected boolean skipSubEntriesOnDocLevel = false;

    /**
     * When true, solrDocToTreeNodeData takes the child flag from fldHasChildren instead of
     * installing a lazy resolver. It also turns off the child-resolving branch in
     * getNodeWithParentsAndChildren.
     */
    protected boolean useHasChildrenField = false;

    /**
     * Enables the branch in getNodeWithParentsAndChildren that sets child flags from list position
     * and hands the trailing nodes to nodeDataProvider.
     */
    protected boolean useFacetForChildrenRevoling = false;
    
    /**
     * When true, every converted node costs one extra count query through getTotalChildCount.
     */
    protected boolean useTotalChildCount = false;

    /**
     * when using skipEmptyNodes etc, instead of skipping this special aliasses (e.g. <br/>
     * those which has no docId (not used as root node) <br/>
     * or those which are subnodes of a docId-node, but have no children) <br/>
     * no matter which setting, these aliasses will not be skipped and thus will <br/>
     * be visible on the tree in the frontend.
     * 
     */
    private List<String> aliasesToPreserve;

    /**
     * Created in init. getChildrenOf and getNodeWithParentsAndChildren use it, so init must have
     * run before they are called.
     */
    protected ITreeNodeDataProvider nodeDataProvider;

    /**
     * Leaves every field name and flag at its default until setModelFacadeRead triggers init.
     */
    public TreeAccessImpl()
    {
    }

    /**
     * Sets the root node up front, which getAllSubDocuments and getNodesByTypeList compare aliases
     * against.
     */
    public TreeAccessImpl( final ITreeNodeData node )
    {
        this();
        setRootNode( node );
    }

    /**
     * Maps one Solr document onto a TreeNodeData. A null document gives null. The casts require
     * these fields to hold strings in the index.
     */
    @Override
    protected ITreeNodeData solrDocToTreeNodeData( final SolrDocument solrDoc )
    {
        if ( solrDoc == null )
        {
            return null;
        }

        // A document without a doc counter is treated as the first document of its item, index 0.
        Integer docIndex = (Integer) solrDoc.getFirstValue( fldDocCounter );
        if ( docIndex == null )
        {
            docIndex = 0;
        }

        // The item counter may be stored as a number or as text, and the node constructor takes
        // text. For example, Integer 7 becomes "7".
        Object itemCounter = solrDoc.getFirstValue( fldItemCounter );
        if ( itemCounter instanceof Integer )
        {
            itemCounter = String.valueOf( itemCounter );
        }

        // Demo is parsed from its text value and falls back to false when the value is missing or
        // unreadable.
        final TreeNodeData node = new TreeNodeData( (String) solrDoc.getFirstValue( fldAliasChain ), (String) solrDoc.getFirstValue( fldTitle ),
            (String) solrDoc.getFirstValue( fldSrc ), (String) solrDoc.getFirstValue( fldAnchor ), (String) solrDoc.getFirstValue( fldType ),
            (String) solrDoc.getFirstValue( fldCode ), (String) solrDoc.getFirstValue( fldSeourl ), (String) solrDoc.getFirstValue( fldImgo ),
            (String) solrDoc.getFirstValue( fldImgc ), null, StringUtil.getBoolean( (String) solrDoc.getFirstValue( fldDemo ), false ),
            (String) itemCounter, docIndex );

        node.setCargo( (String) solrDoc.getFirstValue( fldCargo ) );

        // now set additional fields from config
        final List<String> additionalFields = getConfiguration().getListEntry( getPropertyPrefix(), PropertieEntry.CDP_ADDITIONAL_FIELDS );
        final String dateFormat = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREE_DATE_FORMAT );
        // Copies each configured extra field into the node's data map. Date values are rendered
        // with the configured tree date format, and other values with String.valueOf. An absent
        // field is still put in the map, with a null value.
        for ( final String field : additionalFields )
        {
            final Object value = solrDoc.getFirstValue( field );
            if ( value instanceof Date )
            {
                node.getData().put( field, DateFormatUtils.format( (Date) value, dateFormat ) );
            }
            else
            {
                node.getData().put( field, value == null ? null : String.valueOf( value ) );
            }
        }

        // Stays null unless the hasChildren field is enabled and holds a String or Boolean. Null
        // means the flag is left to the resolver below.
        Boolean hasChildren = null;
        if ( this.useHasChildrenField )
        {
            Object oHasChildren = solrDoc.getFirstValue( this.fldHasChildren );
            if ( oHasChildren instanceof String )
            {
                hasChildren = StringUtil.getBoolean( (String) oHasChildren );
            }
            else if ( oHasChildren instanceof Boolean )
            {
                hasChildren = (Boolean) oHasChildren;
            }
        }
        if ( hasChildren != null )
        {
            node.setHasChildren( hasChildren );
        }
        else
        {
            // The resolver captures alias and level now and runs its query only when the node's
            // child flag is first asked for.
            node.setHasChildrenResolver( new HasChildrenResolver( node.getAlias(), node.getLevel() ) );
        }
        
        // One count query per converted node, so this multiplies the query load of list results.
        if(this.useTotalChildCount){
            node.setTotalChildCount( this.getTotalChildCount( node.getAlias() ) );
        }
        
        return node;
    }

    /**
     * Loads the nodes for one exact alias, or the configured root filter's nodes when alias is
     * empty. It returns null on no hits. A root lookup also stores the first hit as the root node,
     * as a side effect.
     */
    @Override
    protected List<ITreeNodeData> getNodes( final String alias, final boolean onlyFirst )
    {
        boolean isRootNode = false;

        final String fq;
        if ( StringUtil.isNullOrEmpty( alias ) )
        {
            isRootNode = true;

            fq = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.ROOT_NODE_FQ );
        }
        else
        {
            // The alias is quoted as a phrase, so special query characters in it are matched
            // literally.
            fq = this.fldAlias + ":\"" + alias + "\"";
        }

        int maxRows = 1;
        if ( !onlyFirst )
        {
            maxRows = MAX_ROWS;
        }
        // Sorting by doc counter ascending puts an item's first document first. With onlyFirst,
        // one row is fetched, so that document is the one returned.
        final SolrDocumentList itemList = getQueryResults( "*:*", new String[] { fq }, null, null, null, maxRows, 0, new SolrQuery.SortClause[] { new SortClause(
            this.fldDocCounter, ORDER.asc ) } );

        if ( itemList == null || itemList.size() < 1 )
        {
            return null;
        }
        else
        {
            final List<ITreeNodeData> nodesToReturn = solrDocumentsToTreeNodeDatas( itemList );

            if ( isRootNode )
            {
                setRootNode( nodesToReturn.get( 0 ) );
            }

            return nodesToReturn;
        }

    }

    /**
     * Same flow as getNodes, but the alias is not quoted, so wildcards in it apply; for example
     * "ab*" matches every alias starting with ab. It is public, and its root lookup does not use
     * the configured filter.
     */
    public List<ITreeNodeData> getNodesWithWildcard( final String alias, final boolean onlyFirst )
    {
        boolean isRootNode = false;

        final String fq;
        if ( StringUtil.isNullOrEmpty( alias ) )
        {
            isRootNode = true;
            // Root nodes are taken as documents whose parentAliasChain is empty or missing
            // entirely.
            fq = "(" + this.fldParentAliasChain + ":\"\") OR (-" + this.fldParentAliasChain + ":*)";
        }
        else
        {
            fq = this.fldAlias + ":" + alias;
        }

        int maxRows = 1;
        if ( !onlyFirst )
        {
            maxRows = MAX_ROWS;
        }
        final SolrDocumentList itemList = getQueryResults( "*:*", new String[] { fq }, null, null, null, maxRows, 0, new SolrQuery.SortClause[] { new SortClause(
            this.fldDocCounter, ORDER.asc ) } );

        if ( itemList == null || itemList.size() < 1 )
        {
            return null;
        }
        else
        {
            final List<ITreeNodeData> nodesToReturn = solrDocumentsToTreeNodeDatas( itemList );

            if ( isRootNode )
            {
                setRootNode( nodesToReturn.get( 0 ) );
            }

            return nodesToReturn;
        }

    }
    
    /**
     * this method tries to resolve all ITreeNodeDatas' 
     * having a parentAliasChain containing the given alias
     * to count them.
     */
    @Override
    public int getTotalChildCount( final String alias )
    {
        StringBuilder fq = new StringBuilder();
        fq.append( this.fldParentAliasChain).append( ":*/" ).append(alias).append( "/* OR " );
        fq.append( this.fldParentAliasChain).append( ":*/" ).append(alias);
        String[] fqs = {fq.toString()};
        // Zero rows and no fields are requested, because only Solr's numFound is used. The long
        // count is narrowed to int.
        return (int)this.getQueryResults( "*:*", fqs ,
            new String[0], null, null, 0 ).getNumFound();
    }

    @Override
    public List<ITreeNodeData> getChildrenOf( final String alias, final int level )
    {
        // Start time for the performance log in the finally block, which runs on normal return,
        // early return and exceptions alike.
        final long start = System.currentTimeMillis();
        try
        {
            String[] fqs = null;
            StringBuilder childFq = new StringBuilder();
            // Selects direct children only: the parent chain ends in "/alias" or is exactly the
            // alias, the second case covering a top-level parent. For alias b, "a/b" and "b"
            // match, but "a/b/c" does not.
            childFq.append( "(" ).append( this.fldParentAliasChain ).append( ":*/" ).append( alias );
            childFq.append( " OR " ).append( this.fldParentAliasChain ).append( ":\"" ).append( alias ).append( "\"" ).append( ")" );
            // With several documents per item, only counter 0 is kept, so each child appears once.
            if ( this.multiDocsPerItem )
            {
                fqs = new String[] { childFq.toString(), this.fldDocCounter + ":0" };
            }
            else
            {
                fqs = new String[] { childFq.toString() };
            }
            // A null result returns before the parent lookup and the data provider, so neither
            // runs on an empty child set.
            final List<ITreeNodeData> nodes = solrDocumentsToTreeNodeDatas( getQueryResults( "*:*", fqs, getDefaultFields(), null, null ) );

            if ( nodes == null )
            {
                return null;
            }

            String parentDocId = null;
            // The parent's docId is passed to the data provider and is also the key of the
            // skipSubEntriesOnDocLevel rule below.
            final ITreeNodeData parentNode = getNode( alias );
            if ( parentNode != null )
            {
                parentDocId = parentNode.getDocID();
            }

            /*
             * for every node in nodes, add the children data
             */
            this.nodeDataProvider.addDataToNodes( nodes, level, alias, parentDocId );

            /*
             * conditionally skip nodes, which are not of interest due to config scenario.
             */

            if ( this.skipEmptyNodes || this.skipSubEntriesOnDocLevel )
            {
                // Removal goes through the iterator so the list can shrink while it is traversed.
                // The preserve list is read from configuration on the first filtered call and
                // cached in the field.
                Iterator<ITreeNodeData> it = nodes.iterator();
                if(aliasesToPreserve == null){
                    aliasesToPreserve = getConfiguration().getListEntry( getPropertyPrefix(), PropertieEntry.TREE_ACCESS_ALIASES_TO_PRESERVE );
                }
                
                while ( it.hasNext() )
                {
                    ITreeNodeData node = it.next();
                    // Preserved aliases bypass both skip rules, whatever the configuration.
                    if(this.aliasesToPreserve.contains( node.getAlias() )){
                        continue;
                    }

                    if ( this.skipEmptyNodes )
                    {
                        /*
                         * if a node has no children and is empty (no docId), skip it.
                         */
                        if ( !node.hasChildren()
                                        && StringUtil.isNullOrEmpty( node.getDocID() ) )
                        {
                            // Calling hasChildren above may run the node's resolver query, so
                            // filtering can cost one query per child.
                            it.remove();
                        }
                    }

                    if ( this.skipSubEntriesOnDocLevel )
                    {
                        /*
                         * if a node is deeper inside the docId branch (subentries of a docId) and a has no children, skip it.
                         */
                        if ( !StringUtil.isNullOrEmpty( parentDocId ) 
                            && !node.hasChildren()
                            && parentDocId.equals( node.getDocID() ) )
                        {
                            // A node is never removed twice. The first rule removes only nodes
                            // with an empty docId, while this one needs a docId equal to a
                            // non-empty parentDocId.
                            it.remove();
                        }
                    }
                }

            }

            return nodes;
        }
        finally
        {
            // Logged under the performance marker with the alias, to tie slow calls to a node.
            LOGGER.debug( ShiLoggerFactory.PERFORMANCE_MARKER, "getChildrenOf: time: " + ( System.currentTimeMillis() - start ) + "; alias: " + alias );
        }
    }

    @Override
    public List<ITreeNodeData> getParents( final String childAlias )
    {
        // Finds the node itself. Without it, or without its alias chain, there is nothing to
        // resolve and null is returned.
        final ITreeNodeData node = getNode( childAlias );
        if ( node == null )
        {
            return null;
        }

        final String aliasChain = node.getAliasChain();
        if ( StringUtil.isNullOrEmpty( aliasChain ) )
        {
            return null;
        }

        // The chain lists the node's own alias as well, so the result includes the node. For
        // "a/b/c", the filter is alias:"a" OR alias:"b" OR alias:"c".
        final String[] aliasses = aliasChain.split( "\\/" );
        final StringBuilder fq = new StringBuilder();
        for ( int i = 0; i < aliasses.length; i++ )
        {
            if ( i > 0 )
            {
                fq.append( " OR " );
            }

            fq.append( this.fldAlias + ":\"" + aliasses[i] + "\"" );
        }

        String[] fqs = null;
        // Keeps only the first document of each item, so every ancestor appears once.
        if ( this.multiDocsPerItem )
        {
            fqs = new String[] { fq.toString(), this.fldDocCounter + ":0" };
        }
        else
        {
            fqs = new String[] { fq.toString() };
        }

        return solrDocumentsToTreeNodeDatas( getQueryResults( "*:*", fqs, null, null, null ) );
    }

    /**
     * Finds one node from any mix of alias, docId, anchor and docType. Alias or docId must be
     * present, otherwise it returns null. It builds a widening query and then picks a best match
     * among the hits.
     */
    @Override
    public ITreeNodeData getNodeByAliasDocIdAnchorDocType( final String alias, final String docId, final String anchor, final String docType )
    {
        if ( StringUtil.isNullOrEmpty( alias ) && StringUtil.isNullOrEmpty( docId ) )
        {
            return null;
        }

        final StringBuilder query = new StringBuilder( "" );
        int posAfterPlainAliasQuery = -1;

        if ( !StringUtil.isNullOrEmpty( alias ) )
        {
            // The alias is left unquoted here, unlike in getNodes. pos marks where this clause
            // ends, for the doc counter insertion further down.
            query.append( this.fldAlias ).append( ":" ).append( alias );
            posAfterPlainAliasQuery = query.length();
        }

        if ( !StringUtil.isNullOrEmpty( docId ) )
        {
            if ( query.length() < 1 )
            {
                query.append( this.fldSrc ).append( ":\"" ).append( docId ).append( "\"" );
            }
            else
            {
                // Appending the builder to itself doubles the query, and inserting at half the
                // length splits exactly between the two copies. This yields "Q OR (Q AND
                // src:"d")". For alias x and docId d, that is alias:x OR (alias:x AND src:"d").
                query.append( query ).insert( query.length() / 2, " OR (" ).append( " AND " ).append( this.fldSrc ).append( ":\"" ).append( docId )
                    .append( "\"" ).append( ")" );
            }

        }

        if ( !StringUtil.isNullOrEmpty( docType ) )
        {
            // Same doubling trick: "Q OR ((Q) AND type:t)". Each step keeps the earlier query as
            // an alternative, so later criteria mostly affect which hit the loop below picks.
            query.append( query ).insert( query.length() / 2, " OR ((" )
                .append( ") AND " ).append( this.fldType ).append( ":" ).append( docType ).append( ")" );
        }

        if ( !StringUtil.isNullOrEmpty( anchor ) )
        {
            query.append( query ).insert( query.length() / 2, " OR ((" )
                .append( ") AND " ).append( this.fldAnchor ).append( ":" ).append( anchor ).append( ")" );
        }

        // Only the first alias copy is wrapped with the counter. For example, "alias:x OR (alias:x
        // AND src:"d")" becomes "(alias:x AND docCounter:0) OR (alias:x AND src:"d")".
        if ( this.multiDocsPerItem && posAfterPlainAliasQuery > -1 )
        {
            final StringBuilder builder = query.insert( 0, "(" );
            ++posAfterPlainAliasQuery;
            builder.insert( posAfterPlainAliasQuery, " AND " + this.fldDocCounter + ":0)" );
        }

        final SolrDocumentList itemList = getQueryResults( query.toString(), null, null, null, null, MAX_ROWS, 0, new SolrQuery.SortClause[] { new SortClause(
            this.fldItemCounter, ORDER.asc ) } );

        if ( itemList == null || itemList.isEmpty() )
        {
            return null;
        }
        else
        {
            // A single hit is returned without checking anchor, type or docId against it.
            if ( itemList.size() == 1 )
            {
                return solrDocToTreeNodeData( itemList.get( 0 ) );
            }
            else
            {

                // A flag starts true when its criterion was not given. docId also counts as
                // matched when no alias was given, since the query then selected only documents
                // with that src.
                boolean anchorMatched = StringUtil.isNullOrEmpty( anchor );
                boolean docTypeMatched = StringUtil.isNullOrEmpty( docType );
                boolean docIdMatched = StringUtil.isNullOrEmpty( docId );
                if ( StringUtil.isNullOrEmpty( alias ) )
                {
                    docIdMatched = true;
                }

                SolrDocument bestMatch = null;

                // Hits are read in item-counter order. The first document meeting a still-open
                // criterion becomes the best match. Once a criterion is met, later documents must
                // also meet it to be considered. Example with anchor an and docId d: doc1 has
                // anchor an and src e, and becomes best; doc2 has anchor an and src d, and
                // replaces it; a doc3 with anchor zz and src d would be skipped.
                for ( final SolrDocument doc : itemList )
                {
                    if ( bestMatch != null && anchorMatched )
                    {
                        if ( StringUtil.isNullOrEmpty( anchor ) )
                        {
                            // anchor check not needed
                        }
                        else
                        {
                            if ( !anchor.equals( doc.getFirstValue( this.fldAnchor ) ) )
                            {
                                // wrong, look for next
                                continue;
                            }
                        }
                    }

                    if ( !anchorMatched )
                    {
                        if ( StringUtil.isNullOrEmpty( anchor ) )
                        {
                            // do not care
                        }
                        else
                        {
                            if ( anchor.equals( doc.getFirstValue( this.fldAnchor ) ) )
                            {
                                anchorMatched = true;
                                bestMatch = doc;
                            }
                        }
                    }

                    if ( bestMatch != null && docTypeMatched )
                    {
                        if ( StringUtil.isNullOrEmpty( docType ) )
                        {
                            // doc type check not needed
                        }
                        else
                        {
                            if ( !docType.equals( doc.getFirstValue( this.fldType ) ) )
                            {
                                // wrong, look for next
                                continue;
                            }
                        }
                    }

                    if ( !docTypeMatched )
                    {
                        if ( StringUtil.isNullOrEmpty( docType ) )
                        {
                            // do not care
                        }
                        else
                        {
                            if ( docType.equals( doc.getFirstValue( this.fldType ) ) )
                            {
                                docTypeMatched = true;
                                bestMatch = doc;
                            }
                        }
                    }

                    if ( bestMatch != null && docIdMatched )
                    {
                        if ( StringUtil.isNullOrEmpty( docId ) )
                        {
                            // docId check not needed
                        }
                        else
                        {
                            if ( !docId.equals( doc.getFirstValue( this.fldSrc ) ) )
                            {
                                // wrong, look for next
                                continue;
                            }
                        }
                    }

                    if ( !docIdMatched )
                    {
                        if ( StringUtil.isNullOrEmpty( docId ) )
                        {
                            // do not care
                        }
                        else
                        {
                            if ( !docId.equals( doc.getFirstValue( this.fldSrc ) ) )
                            {
                                // well, not this one
                                continue;
                            }
                            else
                            {
                                docIdMatched = true;
                                bestMatch = doc;
                            }
                        }
                    }
                }

                // When every flag started true, no document sets bestMatch, and the hit with the
                // lowest item counter is returned.
                if ( bestMatch == null )
                {
                    LOGGER.error( "no best match, this should not be!" );
                    bestMatch = itemList.get( 0 );
                }

                return solrDocToTreeNodeData( bestMatch );
            }
        }
    }

    /**
     * Replaces every field name and flag with the configured value under this instance's property
     * prefix. setModelFacadeRead calls it, after the facade is stored.
     */
    @Override
    protected void init()
    {
        this.fldTitle = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_TITLE );
        this.fldAlias = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_ALIAS );
        this.fldAliasChain = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_ALIASCHAIN );
        this.fldAliasChainString = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_ALIASCHAINSTRING );
        this.fldParentAliasChain = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_PARENTALIASCHAIN );
        this.fldSrc = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_SRC );
        this.fldAnchor = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_ANCHOR );
        this.fldCode = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_CODE );
        this.fldDocCounter = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_DOCCOUNTER );
        this.fldItemCounter = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_ITEMCOUNTER );
        this.fldLevelX = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_LEVELX );
        this.fldDemo = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_DEMO );
        this.fldSeourl = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_SEOURL );
        this.fldImgo = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_IMGO );
        this.fldImgc = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_IMGC );

        this.multiDocsPerItem = getConfiguration().getBooleanEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_MULTIDOCSPERITEM );
        this.skipEmptyNodes = getConfiguration().getBooleanEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SKIPEMPTYNODES );
        this.skipSubEntriesOnDocLevel = getConfiguration().getBooleanEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SKIPSUBENTRIESONDOCLEVEL );

        this.fldType = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_TYPE );
        this.fldCargo = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_CARGO );
        this.fldHasChildren = getConfiguration().getStringEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_HASCHILDREN );
        this.useHasChildrenField = getConfiguration().getBooleanEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_USE_HASCHILDREN );
        this.useTotalChildCount = getConfiguration().getBooleanEntry( getPropertyPrefix(), PropertieEntry.TREEACCESS_USE_TOTAL_CHILD_COUNT );
        this.useFacetForChildrenRevoling = getConfiguration().getBooleanEntry( getPropertyPrefix(),
            PropertieEntry.TREEACCESS_USE_FACET_FOR_CHILDRENRESOLVING );

        // The provider gets this instance, so it can call back into these queries when enriching
        // child nodes.
        this.nodeDataProvider = new HasChildrenNodeDataProvider( getModelFacadeRead(), this );

    }

    /**
     * Returns every node with a document source at or below parentAlias, matching on the alias
     * chain. It returns null when there are no hits.
     */
    @Override
    public List<ITreeNodeData> getAllSubDocuments( final String parentAlias )
    {
        List<ITreeNodeData> subDocList = null;
        final ITreeNodeData rootNode = getRootNode();
        if ( null != rootNode && rootNode.getAlias().equals( parentAlias ) )
        {
            String[] fqs;
            if ( this.multiDocsPerItem )
            {
                fqs = new String[] { this.fldDocCounter + ":0",
                    this.fldAliasChain + ":" + rootNode.getAliasChain() + "/* OR " + this.fldAliasChain + ":" + rootNode.getAliasChain(), "src:*" };
            }
            else
            {
                fqs = new String[] { this.fldAliasChain + ":" + rootNode.getAliasChain() + "/* OR " + this.fldAliasChain + ":" + rootNode.getAliasChain(),
                    "src:*" };
            }
            subDocList = solrDocumentsToTreeNodeDatas( getQueryResults( "*:*", fqs, null, null, null ) );
        }
        else
        {
            String[] fqs;
            if ( this.multiDocsPerItem )
            {
                // For a non-root parent b, "x/b" and "x/b/c" match, at any depth.
                fqs = new String[] { this.fldDocCounter + ":0", this.fldAliasChain + ":*/" + parentAlias + "/* OR " + this.fldAliasChain + ":*/"
                    + parentAlias, "src:*" };
            }
            else
            {
                fqs = new String[] {
                    this.fldAliasChain + ":*/" + parentAlias + "/* OR " + this.fldAliasChain + ":*/" + parentAlias, "src:*" };
            }
            subDocList = solrDocumentsToTreeNodeDatas( getQueryResults( "*:*", fqs, null, null, null ) );
        }

        return subDocList;
    }

    /**
     * Like the single-argument version, except that with several documents per item it also admits
     * every document whose src equals currentSrc, not just the counter-0 ones.
     */
    @Override
    public List<ITreeNodeData> getAllSubDocuments( final String parentAlias, final String currentSrc )
    {
        List<ITreeNodeData> subDocList = null;
        final ITreeNodeData rootNode = getRootNode();
        if ( null != rootNode && rootNode.getAlias().equals( parentAlias ) )
        {
            String[] fqs;
            if ( this.multiDocsPerItem )
            {
                fqs = new String[] { "(" + this.fldDocCounter + ":0 OR " + this.fldSrc + ":" + currentSrc + ")",
                    this.fldAliasChain + ":" + rootNode.getAliasChain() + "/* OR " + this.fldAliasChain + ":" + rootNode.getAliasChain(), "src:*" };
            }
            else
            {
                fqs = new String[] { this.fldAliasChain + ":" + rootNode.getAliasChain() + "/* OR " + this.fldAliasChain + ":" + rootNode.getAliasChain(),
                    "src:*" };
            }
            subDocList = solrDocumentsToTreeNodeDatas( getQueryResults( "*:*", fqs, null, null, null ) );
        }
        else
        {
            String[] fqs;
            if ( this.multiDocsPerItem )
            {
                fqs = new String[] { "(" + this.fldDocCounter + ":0 OR " + this.fldSrc + ":" + currentSrc + ")",
                    this.fldAliasChain + ":*/" + parentAlias + "/* OR " + this.fldAliasChain + ":*/" + parentAlias, "src:*" };
            }
            else
            {
                fqs = new String[] {
                    this.fldAliasChain + ":*/" + parentAlias + "/* OR " + this.fldAliasChain + ":*/" + parentAlias, "src:*" };
            }
            subDocList = solrDocumentsToTreeNodeDatas( getQueryResults( "*:*", fqs, null, null, null ) );
        }

        return subDocList;
    }

    /**
     * Combines up to three filters: the parent's subtree, the user's filter and the list of types.
     * A null parent or user drops that filter. An empty type list drops the type filter. The types
     * list itself must not be null.
     */
    @Override
    public List<ITreeNodeData> getNodesByTypeList( final List<String> types, final User user, final String parentAlias )
    {
        List<ITreeNodeData> nodes = null;
        final List<String> fqList = new ArrayList<String>();

        final ITreeNodeData rootNode = getRootNode();

        if ( parentAlias != null )
        {
            if ( rootNode != null && rootNode.getAlias().equals( parentAlias ) )
            {
                // For the root, the alias itself is used as the chain prefix, so chains "r" and
                // "r/..." match root alias r.
                fqList.add( "(" + this.fldAliasChain + ":" + parentAlias + "/* OR " + this.fldAliasChain + ":" + parentAlias + ")" );
            }
            else
            {
                fqList.add( "(" + this.fldAliasChain + ":*/" + parentAlias + "/* OR " + this.fldAliasChain + ":*/" + parentAlias + ")" );
            }
        }

        if ( user != null )
        {
            fqList.add( user.getUserFilterQuery() );
        }

        if ( types.size() > 0 )
        {
            // Builds an OR group, with the counter preventing a trailing OR. For [t1, t2], the
            // result is "(type:t1 OR type:t2)", unquoted.
            String fqTypes = "(";
            int counter = 1;
            for ( final String type : types )
            {
                fqTypes = fqTypes + this.fldType + ":" + type;
                if ( counter < types.size() )
                {
                    fqTypes = fqTypes + " OR ";
                }
                ++counter;
            }
            fqTypes = fqTypes + ")";
            fqList.add( fqTypes );
        }

        final String[] fqsToUse = new String[fqList.size()];

        // The array is sized to the list, so toArray fills it in place.
        nodes = solrDocumentsToTreeNodeDatas( getQueryResults( "*:*", fqList.toArray( fqsToUse ), getDefaultFields(), null, null ) );

        return nodes;
    }

    /**
     * Picks the first document, by doc counter, of an exact alias that carries a src, or returns
     * null.
     */
    @Override
    public ITreeNodeData getSingleDocument( final String alias )
    {
        final SolrDocumentList docList = getQueryResults( "*:*", new String[] { this.fldAlias + ":\"" + alias + "\"", "src:*" }, null, null, null, 1, 0, new SolrQuery.SortClause[] { new SortClause(
            this.fldDocCounter, ORDER.asc ) } );
        if ( docList != null && docList.size() >= 1 )
        {
            return solrDocToTreeNodeData( docList.get( 0 ) );
        }
        return null;
    }

    /**
     * Returns the node with the lowest item counter whose src equals docId, or null for a null
     * docId or no hit.
     */
    @Override
    public ITreeNodeData getFirstNodeWithDoc( final String docId )
    {
        if ( docId == null )
        {
            return null;
        }

        final SolrDocumentList docList = getQueryResults( "*:*", new String[] { this.fldSrc + ":\"" + docId + "\"" }, null, null, null, 1, 0, new SolrQuery.SortClause[] { new SortClause(
            this.fldItemCounter, ORDER.asc ) } );
        if ( docList != null && docList.size() >= 1 )
        {
            return solrDocToTreeNodeData( docList.get( 0 ) );
        }
        return null;
    }

    @Override
    public List<String> getParentAliasses( final String alias )
    {
        // Only alias and parent chain are fetched, and one row at most.
        final SolrDocumentList hits = getQueryResults( "*:*", new String[] { this.fldAlias + ":\"" + alias + "\"" }, new String[] { this.fldAlias,
            this.fldParentAliasChain }, null, null, 1 );
        if ( hits != null && hits.size() >= 1 )
        {
            final String parentAliasChain = (String) hits.get( 0 ).getFirstValue( this.fldParentAliasChain );
            if ( StringUtil.isNullOrEmpty( parentAliasChain ) )
            {
                // will happen on root nodes (level 1, which have no parents.)
                return null;
            }

            // Children are matched by chains ending in their parent's alias, so the last entry is
            // the direct parent. Reversing puts it first: "a/b" gives [b, a]. The list from
            // Arrays.asList is fixed-size.
            final List<String> parents = Arrays.asList( parentAliasChain.split( "\\/" ) );
            Collections.reverse( parents );
            return parents;
        }
        else
        {
            LOGGER.warn( "alias not found: " + alias );
        }
        return null;
    }

    /**
     * this returns the aliasses of children
     * on the direct next level.
     */
    @Override
    public List<String> getDirectChildAliasses( final String alias )
    {

        if(this.skipSubEntriesOnDocLevel){
            //first get the childrensData...
            ITreeNodeData node = this.getNode( alias );
            if(node != null){
                int level = node.getLevel(); 
                List<ITreeNodeData> children = this.getChildrenOf( alias, level );
                if ( children == null )
                {
                    return null;
                }
                List<String> aliasses = new ArrayList<String>( children.size() );
                for(ITreeNodeData child:children){
                    aliasses.add( child.getAlias() );
                }
                
                return aliasses;
            }
        }
        
        String[] fqs = null;
        StringBuilder childFq = new StringBuilder();
        childFq.append( "(" ).append( this.fldParentAliasChain ).append( ":*/" ).append( alias );
        // Same child pattern as in getChildrenOf, but the exact-alias case is not quoted here.
        childFq.append( " OR " ).append( this.fldParentAliasChain ).append( ":" ).append( alias ).append( ")" );
        if ( this.multiDocsPerItem )
        {
            fqs = new String[] { childFq.toString(), this.fldDocCounter + ":0" };
        }
        else
        {
            fqs = new String[] { childFq.toString() };
        }
        
        // Only the alias field is fetched, since nothing else is read from these hits.
        final SolrDocumentList hits = getQueryResults( "*:*", fqs, new String[] { this.fldAlias }, null, null );
        
        return this.getAliassesFromHits( hits );
    }

    /**
     * Collects non-empty aliases and logs a warning for each empty one. It returns null, not an
     * empty list, when there are no hits.
     */
    protected List<String> getAliassesFromHits( final SolrDocumentList hits )
    {
        if ( hits != null && hits.size() >= 1 )
        {
            final List<String> aliasses = new ArrayList<String>( hits.size() );
            for ( final SolrDocument item : hits )
            {
                final String alias = (String) item.getFirstValue( this.fldAlias );
                if ( StringUtil.isNullOrEmpty( alias ) )
                {
                    LOGGER.warn( "empty alias field" );
                }
                else
                {
                    aliasses.add( alias );
                }
            }
            return aliasses;
        }
        else
        {
            LOGGER.error( "no hits" );
        }
        return null;
    }


    /**
     * A globally configured field list takes precedence. Otherwise the built-in fields plus the
     * configured extra fields are used. The list has no cargo field, so cargo stays null on these
     * queries unless it is configured as an extra field.
     */
    @Override
    protected String[] getDefaultFields()
    {
        if ( this.defaultFields == null )
        {
            final List<String> fieldnames = getConfiguration().getList( "com.seldetia.solrbrowser.dataaccess.impl.treeaccess.default.fields" );
            if ( fieldnames != null && !fieldnames.isEmpty() )
            {
                final String[] conversionArray = new String[fieldnames.size()];
                this.defaultFields = fieldnames.toArray( conversionArray );
            }
            else
            {
                this.defaultFields = new String[] { this.fldAliasChainString,
                    this.fldAliasChain, this.fldSrc, this.fldAnchor, this.fldAlias, this.fldTitle, this.fldCode, this.fldDemo, this.fldSeourl, this.fldImgo,
                    this.fldImgc, this.fldType, this.fldItemCounter, this.fldDocCounter, this.fldHasChildren };

                final List<String> additionalFieldnames = getConfiguration().getListEntry( getPropertyPrefix(), PropertieEntry.CDP_ADDITIONAL_FIELDS );

                this.defaultFields = (String[]) ArrayUtils.addAll( this.defaultFields, additionalFieldnames.toArray() );
            }
        }

        return this.defaultFields;
    }

    /**
     * A fresh instance with default names and flags; nothing from this instance is carried over.
     */
    @Override
    protected ASolrTreeAccessBase getNewInstance()
    {
        return new TreeAccessImpl();
    }

    /**
     * Item counter first, then doc counter, so an item's documents stay together in item order.
     */
    @Override
    protected SortClause[] getDefaultSortClauses()
    {
        return new SolrQuery.SortClause[] { new SortClause( this.fldItemCounter, ORDER.asc ), new SortClause( this.fldDocCounter, ORDER.asc ) };
    }

    /**
     * Decides lazily whether a node has children, with one query per getValue call and no caching.
     * As an inner class it reads the enclosing instance's flags and field names.
     */
    protected class HasChildrenResolver
        implements IBooleanValueResolver, Serializable
    {
        private static final long serialVersionUID = -729139573306869803L;
        /**
         * Alias and level captured when the node was converted. Level selects which level field is
         * queried.
         */
        String alias = null;
        int level = -1;

        public HasChildrenResolver(final String alias, final int level)
        {
            this.alias = alias;
            this.level = level;
        }

        @Override
        public boolean getValue()
        {
            LOGGER.debug( "resolve hasChildren for alias " + this.alias );
            List<?> children = null;
            // With empty nodes hidden, it asks for one row of any document filed under this alias
            // at its level that also has a level+1 value and a src. For level 2, alias b and field
            // level, the filters are level2:b, level3:* and src:*.
            if ( TreeAccessImpl.this.skipEmptyNodes )
            {
                final List<String> addQueries = new ArrayList<String>();
                if ( TreeAccessImpl.this.skipSubEntriesOnDocLevel )
                {
                    // Documents sharing this node's docId are excluded, so sub-entries of the same
                    // document do not count as children.
                    String docId = getNode( this.alias ).getDocID();
                    if ( !StringUtil.isNullOrEmpty( docId ) )
                    {
                        addQueries.add( "-" + TreeAccessImpl.this.fldSrc + ":\"" + docId + "\"" );
                    }
                }
                if ( TreeAccessImpl.this.multiDocsPerItem )
                {
                    addQueries.add( TreeAccessImpl.this.fldDocCounter + ":0" );
                }
                addQueries.add( TreeAccessImpl.this.fldLevelX + this.level + ":" + this.alias );
                addQueries.add( TreeAccessImpl.this.fldLevelX + ( this.level + 1 ) + ":*" );
                addQueries.add( "src:*" );
                children = getQueryResults( "*:*", addQueries.toArray( new String[0] ), new String[] { TreeAccessImpl.this.fldAlias }, null, null, 1 );
            }
            else
            {
                // Otherwise uses the direct-child query. With skipSubEntriesOnDocLevel, that goes
                // through getChildrenOf, which may ask each child's own resolver in turn.
                children = getDirectChildAliasses( this.alias );
            }

            // A null result and an empty result both mean no children.
            return ( children != null && children.size() > 0 );
        }

    }

    @Override
    public void setModelFacadeRead( final IModelFacadeRead mr )
    {
        // The facade must be stored before init, because init reads configuration and creates the
        // data provider from it.
        super.setModelFacadeRead( mr );
        init();
    }

    public String getFldCargo()
    {
        return this.fldCargo;
    }

    /**
     * A name set here before setModelFacadeRead is replaced by init's configured value.
     */
    public void setFldCargo( final String fldCargo )
    {
        this.fldCargo = fldCargo;
    }

    @Override
    public List<ITreeNodeData> getNodesByType( final String type )
    {
        // The type is not quoted, and the default field list limits what is fetched.
        final SolrDocumentList list = getQueryResults( "*:*", new String[] { this.fldType + ":" + type }, getDefaultFields(), null, null );
        return solrDocumentsToTreeNodeDatas( list );
    }

    @Override
    public List<ITreeNodeData> getNodesByType( final String type, final User user )
    {
        // Adds the user's filter query, so the user must not be null.
        final SolrDocumentList list = getQueryResults( "*:*", new String[] { this.fldType + ":" + type, user.getUserFilterQuery() }, getDefaultFields(),
            null, null );
        return solrDocumentsToTreeNodeDatas( list );
    }

    /**
     * method will first get from parents the children (aka aliasses, which did match the split-string),
     * then query for children
     */
    @Override
    public List<ITreeNodeData> getNodeWithParentsAndChildren( final String aliasChain )
    {
        // Loads every node named in the chain plus the direct children of its last alias, for the
        // user's visible documents. An empty chain returns null.
        if ( StringUtil.isNullOrEmpty( aliasChain ) )
        {
            LOGGER.error( "empty aliasChain" );
            return null;
        }
        final String[] aliasses = aliasChain.split( "\\/" );
        final StringBuilder filterQuery = new StringBuilder();

        for ( int i = 0; i < aliasses.length; i++ )
        {
            if ( i > 0 )
            {
                filterQuery.append( " OR " );
            }
            filterQuery.append( "(" + this.fldAlias + ":\"" + aliasses[i] + "\")" );
        }

        // Children are documents whose parent chain equals the whole chain. For "a/b", the filter
        // is (alias:"a") OR (alias:"b") OR (parentAliasChain:"a/b").
        filterQuery.append( " OR (" + this.fldParentAliasChain + ":\"" + aliasChain + "\")" );

        String[] fqs;

        if ( this.multiDocsPerItem )
        {
            fqs = new String[] { filterQuery.toString(), this.fldDocCounter + ":0", getUserFilterQuery() };
        }
        else
        {
            fqs = new String[] { filterQuery.toString(), getUserFilterQuery() };
        }

        final List<ITreeNodeData> treeNodes = solrDocumentsToTreeNodeDatas( getQueryResults( "*:*", fqs, getDefaultFields(), null, null ) );
        if ( treeNodes == null )
        {
            return null;
        }

        /*
         * try to resolve children...
         */
        if ( this.useFacetForChildrenRevoling && !this.useHasChildrenField )
        {
            // Everything after the last chain alias in the result list is treated as its children,
            // so chain nodes are expected to come first. For [a, b, c1, c2] with chain "a/b": a
            // and b are flagged true, the loop stops at b (i = 1), and c1 and c2 go to the
            // provider.
            ITreeNodeData parentNode = null;
            int i = 0;
            for ( ; i < treeNodes.size(); i++ )
            {
                ITreeNodeData currentNode = treeNodes.get( i );
                // Only TreeNodeData instances get the positional flag. A node counts as having
                // children when any node follows it in the list.
                if ( currentNode instanceof TreeNodeData )
                {
                    ( (TreeNodeData) currentNode ).setHasChildren( i < ( treeNodes.size() - 1 ) );
                }

                if ( aliasses[aliasses.length - 1].equals( currentNode.getAlias() ) )
                {
                    parentNode = currentNode;
                    break;
                }
            }

            // If the last alias is missing from the hits, flags already set stay, and the nodes
            // are returned without provider data.
            if ( parentNode == null )
            {
                LOGGER.error( "could not get parentNode to resolve children" );
                return treeNodes;
            }

            this.nodeDataProvider.addDataToNodes( treeNodes.subList( i + 1, treeNodes.size() ), parentNode.getLevel(), parentNode.getAlias(),
                parentNode.getDocID() );
            return treeNodes;
        }

        return treeNodes;
    }

    @Override
    public List<ITreeNodeData> getNodesByType( final String type, final User user, final String shards )
    {
        // The shards string is passed on with the query, which is capped at MAX_ROWS and sorted by
        // item counter.
        final SolrDocumentList list = getQueryResults( "*:*", new String[] { this.fldType + ":" + type, user.getUserFilterQuery() }, getDefaultFields(),
            null, null, MAX_ROWS, 0, new SortClause[] { new SortClause( this.fldItemCounter, ORDER.asc ) }, shards );

        return solrDocumentsToTreeNodeDatas( list );
    }

}
