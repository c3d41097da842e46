/*
 * Turns the selection entries held by the SelectionBB into one AND-joined filter-query container
 * on a query. getSelectionQuery first renders the configured parameters as "field:value" pieces
 * joined by " AND ", mapping extended parameter names through the helper and the three tree
 * parameter names through getTreeFieldName. enhance then splits that string apart again, parses
 * each piece into a key and value, and wraps them as SHIFilterQuery entries. Both setters must be
 * called before enhance, because getSelectionQuery dereferences selectionBB and
 * extSearchParamHelper directly.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.impl.SelectionController;
import com.seldetia.solrbrowser.control.search.querybuilder.impl.ExtendedSearchParameterHelper;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.view.SelectionBB;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SelectionQueryEnhancer extends Controller implements ISHIQueryEnhancer {
    private       String                     name;
    private       SelectionBB                selectionBB;
    private       ExtendedSearchParameterHelper extSearchParamHelper;

    public SelectionQueryEnhancer(){
        name = SelectionQueryEnhancer.class.getSimpleName();
    }

    public SelectionQueryEnhancer(String name){
        this.name = name;
    }

    public void setSelectionBB(SelectionBB selectionBB) {
        this.selectionBB = selectionBB;
    }
    public void setExtSearchParamHelper(ExtendedSearchParameterHelper extSearchParamHelper){
        this.extSearchParamHelper = extSearchParamHelper;
    }
    @Override
    public void enhance(SHIQuery query) {
        String fqString = getSelectionQuery();
        if(fqString != null && ! "".equals(fqString)) {
            SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
            fqc.setOperator(SHIQueryType.QueryOperator.AND);
            String fqs[] = fqString.split("AND");
            for(String actFq : fqs) {
                // Parentheses are stripped and the piece is trimmed, so " (title:foo) " from the
                // split becomes "title:foo" before parsing.
                actFq = actFq.replace("(", "");
                actFq = actFq.replace(")", "");
                actFq = actFq.trim();
                String key = null;
                String value = null;
                //  More than one colon: the second segment is the key, the quoted tail the value
                if( actFq.indexOf( ":" , ( actFq.indexOf( ":" ) + 1 ) ) > -1 ) {
                    key = actFq.split( ":" )[ 1 ];
                    // The greedy regex keeps only the text between the last colon-quote and the
                    // closing quote. For a:b:"c d" the key is b and the value is "c d", quoted
                    // again below. If the piece does not end in a quote the regex does not match,
                    // and the whole piece is quoted.
                    value = actFq.replaceAll( ".*:\"(.*)\"$" , "$1" );
                    value = "\"" + value + "\"";
                } else if( actFq.split( ":" ).length == 2 ) {
                    key = actFq.split(":")[0];
                    value = actFq.split(":")[1];
                } else {
                    key = null;
                    value = null;
                }
                if( key != null && value != null ) {
                    SHIFilterQuery fq = new SHIFilterQuery( key , value );
                    fqc.addFilterQueryEntry( fq );
                }
            }
            // An empty filter list is replaced by this container; otherwise the container is
            // appended next to the existing filters.
            if( query.getFq().isEmpty() ) {
                query.setFq( fqc );
            } else {
                query.addFq( fqc );
            }
        }
    }

    @Override
    public String getName() { return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    private String getSelectionQuery() {
        String result = "";
        List<SelectionController.SelectionParam> paramList = selectionBB.getConfiguredList();
        if( paramList == null || paramList.size() < 1 ) {
            return "";
        }        
        Iterator<SelectionController.SelectionParam> it = paramList.iterator();
        while(it.hasNext() ){
            SelectionController.SelectionParam param = it.next();
            String fieldName = null;
            List<String> treeParams = Arrays.asList( new String[]{"pdfq", "akfq", "aufq"} );
            if( this.extSearchParamHelper.isExtendedParameter( param.getParamName() ) ){
                fieldName = this.extSearchParamHelper.extractFieldName( param.getParamName() );
            } else if( treeParams.contains( param.getParamName() ) ) {
               fieldName = getTreeFieldName( param.getParamName() );
            } else {
                fieldName = param.getParamName();
            }
            // An empty field name still gets the " AND " joiner below. That leaves a blank piece,
            // which enhance skips because it has no colon.
            if( fieldName != null && ! "".equals( fieldName ) ) {
                result = result + fieldName + ":" + param.getParamValue();
            }
            // The joiner goes only between entries, so a single entry yields "field:value" with no
            // trailing AND.
            if( it.hasNext() ){
                result = result + " AND ";
            }
        }
        return result;
    }

    /**
     * Maps each of the three tree parameter names to its field. Any other name gives null, which
     * getSelectionQuery treats as having no field.
     */
    private String getTreeFieldName(String param){
        if( "pdfq".equals( param ) ){
            return "procdef";
        }
        else if( "akfq".equals( param ) ){
            return "aktuelles";
        }
        else if( "aufq".equals( param ) ){
            return "aussenhandelskontrolle";
        }
        return null;
    }
    
}
