/*
 * Full-text search controller. search enhances the query, runs it through the FTS data access
 * object and saves the response when asked. It then copies highlight snippets into a configurable
 * dummy field on each hit and reports the query to an optional statistic logger.
 * setHighlightToDocs matches highlights to hits through the hit's configured unique-id field and
 * uses the first configured highlighted field that has snippets. Long snippets are cut at a word
 * boundary after the last markup tag, and hits without a highlight get a truncated copy of the
 * text field.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.statlog.IStatisticLogger;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.impl.FTSSolrAccessImpl;
import com.seldetia.solrbrowser.model.query.SHIHighlight;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FTSSearchController extends ASearchController {

    @Override
    protected SHIQueryResults search(SHIQuery query, boolean shouldSave, final Map<String, Object> config) {
    	
        super.enhance(query, config);

        // The data access object is created lazily from the factory unless one was injected.
        SHIQueryResults result = getFtsDataAccessImpl().search(query);
        if (shouldSave) {
            super.setCurrentResponse(query, result);
        }

        // A null result skips highlighting, but the statistic logger below still records the
        // query.
        if (result != null) {
            setHighlightToDocs(result);
        }
        
        if(getStatLogger() != null){
        	getStatLogger().logHitlist(query);
        }

        return result;
    }

    /**
     * Sets the highlight array for every hit item of the result.
     * @param result hit list result
     */
    private void setHighlightToDocs(SHIQueryResults result){

        // Without highlights in the response no hit is touched, not even by the text-field
        // fallback.
        if(result.getHighlights() == null || result.getHighlights().isEmpty()){
            return;
        }

        String highlightPrefix = getConfiguration().getStringEntry(this.getPropertyPrefix(), PropertieEntry.HIGHLIGHT_PREFIX);
        // A non-empty prefix gets a trailing space and a non-empty postfix a leading one. With
        // prefix "[" and postfix "]", snippet "abc" becomes "[ abc ]"; empty settings add nothing.
        if(!highlightPrefix.isEmpty()){highlightPrefix = highlightPrefix + " ";}

        String highlightPostfix = getConfiguration().getStringEntry(this.getPropertyPrefix(), PropertieEntry.HIGHLIGHT_POSTFIX);
        if(!highlightPostfix.isEmpty()){highlightPostfix = " " + highlightPostfix;}

        String highlightDummyField = getConfiguration().getStringEntry(this.getPropertyPrefix(), PropertieEntry.HIGHLIGHT_DUMMY_FIELD);

        List<String> highlightFields = getConfiguration().getListEntry(this.getPropertyPrefix(), PropertieEntry.HIGHLIGHTED_FIELDS);
        Iterator<String> hlFieldsIterator = highlightFields.iterator();
        // Needs at least one configured highlighted field, because next() on an empty list throws
        // NoSuchElementException.
        String highlightField = hlFieldsIterator.next();

        // An empty dummy-field setting turns off both highlight copying and the fallback.
        if(!highlightDummyField.isEmpty()){
            for(SHIHitItem hit : result.getHits()){
                for(SHIHighlight highlight : result.getHighlights()){

                    // Every highlight is compared with every hit, so a hit matched by several
                    // highlights keeps the array from the last match.
                    if(highlight.getName().equals(hit.getFieldValue(getConfiguration().getStringEntry(this.getPropertyPrefix(),
                            PropertieEntry.FTS_UID_FIELD)))){
                        String[] highlights = null;

                        // take the first configured field that has highlights
                        hlFieldsIterator = highlightFields.iterator();
                        // The iterator restarts for each match, so the search for a field with
                        // snippets always begins at the first configured field.
                        highlightField = hlFieldsIterator.next();
                        List<String> valueList = highlight.getHighlightFields().get(highlightField);
                        if(valueList == null){
                            while(hlFieldsIterator.hasNext() && valueList == null){
                                highlightField = hlFieldsIterator.next();
                                valueList = highlight.getHighlightFields().get(highlightField);
                            }
                        }

                        if(valueList == null){
                            // None of the configured fields had snippets, so a single empty string
                            // is stored.
                            highlights = new String[]{""};
                        }else{
                            //If we need multiple array values for display
                            highlights = new String[valueList.size()];
                            int maxHLLength = getConfiguration().getIntEntry(this.getPropertyPrefix(), PropertieEntry.MAX_HIGHLIGHT_LENGTH);
                            //go through the value list to create the arrays
                            for(int i = 0; i <valueList.size(); i++){
                                String hlContent = valueList.get(i);
                                //shorten string if too long. check what is shorter - the html tag or the max length
                                if(hlContent.length() > maxHLLength){
                                    // Example with maxHLLength 50 and a 120-character snippet
                                    // whose last '>' is at index 60: splitPosition = max(50, 61) =
                                    // 61. If the next space is at index 65, the snippet is cut to
                                    // its first 65 characters; with no space after 61 the whole
                                    // snippet is kept. Cutting after the last '>' keeps the final
                                    // tag whole.
                                    int lastHighlight = hlContent.lastIndexOf(">");
                                    int splitPosition = maxHLLength > lastHighlight+1 ? maxHLLength : lastHighlight+1;
                                    int nextSpace = hlContent.indexOf(" ", splitPosition);
                                    if(nextSpace == -1){
                                        splitPosition = hlContent.length();
                                    }else{
                                        splitPosition = nextSpace;
                                    }
                                    hlContent = hlContent.substring(0, splitPosition);
                                }
                                highlights[i] = highlightPrefix + hlContent + highlightPostfix;
                            }
                        }

                        hit.setField(highlightDummyField, highlights);
                    }
                }

                // Fallback for a hit without a stored highlight: the configured text field is cut
                // to the fallback length. For example, 350 characters with a threshold of 200 give
                // the first 200 plus "...". A null text field leaves the dummy field unset.
                if(StringUtil.isNullOrEmpty((String)hit.getFieldValue(highlightDummyField))){
                    // shorten content for fallback string
                    int contentThreshold = getConfiguration().getIntEntry(this.getPropertyPrefix(), PropertieEntry.HITENV_FALLBACK_LENGTH);
                    String content = (String) hit.getFieldValue(getConfiguration().getStringEntry(this.getPropertyPrefix(),
                            PropertieEntry.FTS_TEXT_FIELD));
                    StringBuilder contentSnippet = new StringBuilder();
                    if(content != null){
                        boolean longerThanThreshold = content.length() > contentThreshold;
                        if(longerThanThreshold){
                            contentSnippet.append(content.substring(0, contentThreshold));
                            contentSnippet.append("...");
                        }else{
                            contentSnippet.append(content);
                        }
                        String[] contentSnippetArr = {contentSnippet.toString()};
                        hit.setField(highlightDummyField, contentSnippetArr);
                    }
                }
            }
        }

    }

    /**
     * Injected fts data access instance.
     */
    private FTSSolrAccessImpl ftsDataAccessImpl = null;

    /**
     * Fetched lazily from the factory with the FTS type; a value set through setFtsDataAccessImpl
     * is used instead.
     */
    public FTSSolrAccessImpl getFtsDataAccessImpl() {
    	if(ftsDataAccessImpl == null){
    		ftsDataAccessImpl = (FTSSolrAccessImpl)DataAccessFactory.getDataAccessObject(DataAccessTypes.FTS);
    	}
        return ftsDataAccessImpl;
    }

    public void setFtsDataAccessImpl(FTSSolrAccessImpl ftsDataAccessImpl) {
        this.ftsDataAccessImpl = ftsDataAccessImpl;
    }


    /**
     * Optional; when it is null, search skips the hit-list statistics.
     */
    private IStatisticLogger statLogger = null;
	public IStatisticLogger getStatLogger() {
		return statLogger;
	}

	public void setStatLogger(IStatisticLogger statLogger) {
		this.statLogger = statLogger;
	}

}
