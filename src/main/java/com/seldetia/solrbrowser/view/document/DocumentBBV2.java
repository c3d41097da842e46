/*
 * Document view bean that passes document state such as iframe, scaffold, source, inline content
 * and metadata through to a V2 document controller set with setDocControllerV2. It finds the RL
 * document for a source by stripping a configured prefix, mapping the rest through DocumentUtil
 * and fetching its content. It also records whether that content came back. getStyles and
 * clearStyles cast the controller to DocumentControllerV2, while getDocumentFieldValue checks its
 * type first.
 */
package com.seldetia.solrbrowser.view.document;

import com.seldetia.solrbrowser.control.document.IDocumentControllerV2;
import com.seldetia.solrbrowser.control.document.IInlineDocument;
import com.seldetia.solrbrowser.control.document.impl.DocumentControllerV2;
import com.seldetia.solrbrowser.model.document.MetaField;
import com.seldetia.solrbrowser.util.impl.DocumentUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.DocumentBB;

import java.util.LinkedList;
import java.util.List;

public class DocumentBBV2 extends DocumentBB {
		
	private IDocumentControllerV2 docController;
		
    public void setDocControllerV2(IDocumentControllerV2 docController) {
		this.docController = docController;
	}
	
	/**
	 * Reflect on if there is an iframe on the doc.
	 * 
	 * @return True - if there is an iframe in the document, false otherwise
	 */
	public boolean getIsWithIframe(){
		return this.docController.getIsWithIframe();
	}
	
	/**
	 * Reflect on if the doc is a scaffold.
	 * 
	 * @return True - if the document is a scaffold, false otherwise
	 */
	public boolean getIsScaffold(){
		return this.docController.getIsScaffold();
	}
	
	public String getCurrentDocSrc(){
		return this.docController.getCurrentDocSrc();
	}
		
	public IInlineDocument getInlineDocument(){
		return this.docController.getInlineDocument();
	}
	
	public List<MetaField> getMetas(){
		return this.docController.getMetas();
	}
	
	@Override
	public String getRlDocument(String keywords){
		// String.replace removes every occurrence of the configured prefix, not only a leading
		// one, before the RL source is derived.
		String srcWithoutMapping = keywords.replace(docController.getConfiguration().getString("com.seldetia.solrbrowser.document.DOCSRC.PREFIX"),"");
        String rlSrc 			 = DocumentUtil.getRLSrc(srcWithoutMapping);  
		String rlDoc             = this.docController.getContent(rlSrc);
        // The inherited flag is set as a side effect, so getHasRlDocument reflects only the most
        // recent getRlDocument call; null or empty content counts as no RL document.
        hasRlDocument = !StringUtil.isNullOrEmpty(rlDoc); 
        return rlDoc;
	}

	@Override
	public boolean getHasRlDocument(){
		return hasRlDocument;
	}
	
	public LinkedList<String> getStyles(){
		return ((DocumentControllerV2)docController).getStyles();
	} 
	
	/**
	 * Clear down the collected styles.
	 */
	public void clearStyles(){
		((DocumentControllerV2)this.docController).clearStyles();
	}
	
    /**
     * True only for a non-empty source that is neither the not-found page nor that page behind
     * "../"; with the default path, both "./static/noDocFound.htm" and
     * ".././static/noDocFound.htm" count as not found.
     */
    public boolean isCurrentDocFound()
    {
    	String docSrc               = getCurrentDocSrc();
        String noDocFoundSrc        = this.docController.getConfiguration().getString("com.seldetia.solrbrowser.noDocFound", "./static/noDocFound.htm");
        String noDocFoundSrcTmp     = "../" + noDocFoundSrc;
        if(docSrc != null && !"".equals(docSrc) && !noDocFoundSrc.equals(docSrc) && !noDocFoundSrcTmp.equals(docSrc))
        {		
            return true;
        }
        
        return false;
    }
    
    public Object getDocumentFieldValue(String field) {
    	// Any other controller type yields null rather than a field value.
    	if (docController instanceof DocumentControllerV2) {
      	  return ((DocumentControllerV2) this.docController).getCurrentDoc().getFieldValue(field);
      	}
       return null;
    }
}
