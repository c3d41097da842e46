package com.seldetia.solrbrowser.view.clipboardmanipulator;

import com.seldetia.solrbrowser.control.clipboardmanipulator.CitationController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

/**
 * faces bean to get citation data and containing formatted individual citation and joined citations
 * controller injected via faces, must be set
 *
 */

@ManagedBean
@SessionScoped
public class CitationBB
{

    
    
    /**
     * Returns an empty string so it can be called from a page expression without output.
     */
    public String init()
    {
        
        return "";
    }
    /**
     * gets citation of current document
     * @return citation Map
     */
    public Map<String,String> getCurrentDocumentCitation(){
	// All accessors delegate to the injected controller; calling any before setController throws.
	return controller.getCurrentDocumentCitation();
    }
    /**
     * gets unique citation of current document
     * @return citation Set
     */
    public HashSet<String> getCurrentUniqueDocumentCitation(){
	return controller.getCurrentUniqueDocumentCitation();
    }
    // getting of document references not unique
    /**
     * request citation of single document
     * @param req id to get citation for
     * @return citations
     */
    public Map<String,String> getCitation(String req){
	return controller.getCitation(req);
    }
    /**
     * request unique citations for single document
     * multipage pdf have a citation id , such pdf citations will be formatted as one citation depending their meta data
     * @param req id to get citation for
     * @return citations
     */
    public HashSet<String> getUniqueCitation(String req){
	return controller.getUniqueCitation(req);
    }
    /**
     * request citation of multiple document
     * @param req ids to get citation for
     * @return citations
     */
    public Map<String,String> getCitations(List<String> req)
    {
        return controller.getCitations(req);
    }
    /**
     * request unique citations of multiple document
     * multipage pdf have a citation id , such pdf citations will be formatted as one citation depending their meta data
     * @param req ids to get citation for
     * @return citations
     */
    public HashSet<String> getUniqueCitations(List<String> req)
    {
        return controller.getUniqueCitations(req);
    }
    /**
     * gets referenced document metas and citation for the given documents
     * @param req List of ids to get citation and meta data for
     * @return citation data as map of id, metadata and formatted citations
     */
    public Map<String,HashMap<String, String[]>> getUniqueCitationAndMetas(List<String> req){
	return controller.getUniqueCitationAndMetas(req);
    }
    /**
     * gets referenced current document metas and citation
     * @return citation data as map of id, metadata and formatted citations
     */
    public Map<String,HashMap<String, String[]>> getCurrentUniqueCitationAndMetas(){
	return controller.getCurrentUniqueDocumentCitationAndMetas();
    }
    /*
     * controller injected via faces, must be set
     */
    public CitationController getController(){
        return controller;
    }
    /**
    * @param controller injected via faces, must be set
    */
    public void setController(CitationController controller){
        this.controller=controller;
    }
    /**
     * Injected via faces; declared last but required by every method above.
     */
    private CitationController controller;
}
