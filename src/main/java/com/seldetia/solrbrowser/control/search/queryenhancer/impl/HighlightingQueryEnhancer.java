/*
 * Turns on highlighting for the query and fills its highlight settings from configuration under
 * this enhancer's own property prefix. The opening tag is configured, and the closing tag is
 * derived from it. Fragment size, highlighted fields and snippet count follow. The
 * hl.maxAnalyzedChars, hl.alternateField and hl.maxAlternateFieldLength parameters are added only
 * when they are configured.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

public class HighlightingQueryEnhancer extends Controller implements ISHIQueryEnhancer {
    
    private String name = "HighlightingQueryEnhancer";
    
    private static final String HIGHLIGHTED_FIELDS = "highlighted_fields";
    private static final String HIGHLIGHT_OPEN_TAG = "highlighting_open_tag";
    private static final String HIGHLIGHT_CLOSE_TAG = "highlighting_close_tag";
    private static final String HIGHLIGHTING_SNIPPETS = "highlighting_snippets";
    private static final String HIGHLIGHTING_MAX_ANALYZED_CHARS = "highlighting_max_analyzed_chars";
    private static final String HIGHLIGHTING_ALTERNATE_FIELD = "highlighting_alternate_field";
    private static final String HIGHLIGHTING_MAX_ALTERNATE_FIELD_LENGTH = "highlighting_max_alternate_field_length";

    /**
     * Hides the propertyPrefix field inherited from Controller; the overridden getter and setter
     * below read and write this field.
     */
    private String propertyPrefix = "com.seldetia.solrbrowser.control.enhancer.";
    
    public HighlightingQueryEnhancer() {

    }
    
    public HighlightingQueryEnhancer(String name) {
        super();
        this.name = name;
    }
    
    @Override
    public void enhance(SHIQuery in) {
       in.setHighlight(true);
      String htmlTag= getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.HIGHLIGHTING_HTML_TAG);
      in.setHighlightPre(htmlTag);
      // Example: "<span class=hl>" is cut at its first space to "<span", closed to "<span>", and
      // then becomes "</span>"; "<em>" has no space and becomes "</em>".
      String closeTag=htmlTag;
      if (htmlTag.contains(" ")){
          String []closeTagParts=htmlTag.split(" ");
          closeTag=closeTagParts[0].trim();
          closeTag+=">";
      }
      // replace changes every "<" in the string, not just the first one.
      in.setHighlightPost(closeTag.replace("<","</"));
      in.setFragSize( getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.HIGHLIGHTING_FRAG_SIZE));
      List<String>  highlightedFields=getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.HIGHLIGHTED_FIELDS);
      // Fields are set only for a non-empty list; otherwise the query's highlight fields stay as
      // they were.
      if(!highlightedFields.isEmpty()){
	  in.setHighlightFields(highlightedFields);
      }
      
      

      
      // The snippet count falls back to 1 when the key is absent.
      in.setHighlightSnippets(getConfiguration().getInt(getPropertyPrefix()+HIGHLIGHTING_SNIPPETS,1));
      String maxAnalyzedChars=getConfiguration().getString(getPropertyPrefix()+HIGHLIGHTING_MAX_ANALYZED_CHARS);
      // Each of the three raw parameters is optional, and a null lookup adds nothing to the query.
      if (maxAnalyzedChars!=null){
  	in.addParam("hl.maxAnalyzedChars", maxAnalyzedChars);
      }
           
      String alternateField=getConfiguration().getString(getPropertyPrefix()+HIGHLIGHTING_ALTERNATE_FIELD);
      if (alternateField!=null){
    	in.addParam("hl.alternateField", alternateField);
          }
      String maxAlternateFieldLength=getConfiguration().getString(getPropertyPrefix()+HIGHLIGHTING_MAX_ALTERNATE_FIELD_LENGTH);
      if (maxAlternateFieldLength!=null){
    	in.addParam("hl.maxAlternateFieldLength", maxAlternateFieldLength);
          }
                
     
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    /**
     * Null or empty input restores the default, and a missing trailing dot is added. So "my.hl" is
     * stored as "my.hl.", and keys append directly, e.g. "my.hl.highlighting_snippets".
     */
    @Override
    public void setPropertyPrefix(String propertyPrefix) {
        if (StringUtil.isNullOrEmpty(propertyPrefix)) {
            propertyPrefix = "com.seldetia.solrbrowser.control.enhancer.";
        }
        if (! propertyPrefix.endsWith(".")) {
            propertyPrefix += ".";
        }
        this.propertyPrefix = propertyPrefix;
    }
}
