package com.seldetia.solrbrowser.view.clipboardmanipulator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Servlet callback
 * 
 * Will post citation resultset by given list of document ids
 * 
 * returns JSON Document
 * 
 * e.g.:
 * 
 * <code>
* { 
* "Doe, J.. ""Sample Study Guide 2e, LU"", (Sample Press), 2015. 2, 
* Semester, http://docs.example/sample-guide": {
* 	"docxIds": [
*		"6ff955ed-698a-446f-81d0-129a6c04c2f8",
* 		"a6efbb1b-2916-44b8-bace-b8e0793ac3e3"
* 	],
* 	"metas": {
* 		"iteration": [
* 			"2",
* 			"2"
* 		],
* 		"docLocation": [
* 			"student",
* 			"public"
* 		],
* 		"language": "english"
* 		}
* 	}
*}
* </code>
param docList a List of Doc Ids to get reference of
 *
*/
public class CitationServlet extends HttpServlet
{
    private static final ISHILogger LOGGER=ShiLoggerFactory.getLogger(CitationServlet.class);
    private static final long serialVersionUID=1L;
    /**
     * Body shape description only; the request is parsed into a map, not into this class.
     */
    public class DocList{
	public String[] docList;
        
        
        public String[] getDocList() {
            return docList;
        }
        
        public void setDocList(String[] docList) {
            this.docList = docList;
        }
    }
    
    
   
    @Override
    protected void doPost(HttpServletRequest req,HttpServletResponse resp)throws ServletException,IOException
    {
	// The session bean is looked up through faces so the servlet shares the user's citation state.
	CitationBB bean=(CitationBB)JSFUtil.findBean("citationBB",req,resp,true);
	// Set before getWriter so the JSON is written as UTF-8.
	resp.setCharacterEncoding(StandardCharsets.UTF_8.toString());
	if(bean!=null){
	       try {
		//read body  eg {"docList":["id1","id2"..]}
		Map<String,List<String>> list=(Map<String,List<String>>)JSFUtil.parseRequestBody(req);
		Map<String,HashMap<String,String[]>> citationResults= new HashMap<>();
		if(list.get("docList")!=null){
		    //if empty get current referencelist from document reader
		    JSONObject obj;
		    // An empty list means "use the document currently open in the reader".
		    if(list.get("docList").isEmpty()){
			//get current
			citationResults=bean.getCurrentUniqueCitationAndMetas();
			obj=new JSONObject(citationResults);
		    }else{
			
			citationResults=bean.getUniqueCitationAndMetas(list.get("docList"));
			obj=new JSONObject(citationResults);
		    }
		    
		    resp.getWriter().write(obj.toString());
		}else{
		    //no docList no result
		    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		    resp.getWriter().write("NO RESULT FOUND");
		}
		
	    } catch (Exception e) {
		LOGGER.error(e.getMessage(),e);
		resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		resp.getWriter().write("ERROR");
	}
	    
	    
	   
	}else{
	    // No citation bean available: 400 with an empty body.
	    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}
    }
    
}
