package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter.HighlighterFactory;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter.IHighlighter;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.IMatchValidator;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.ISearchTermPreprocessor;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.SearchTermPreprocessorFactory;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl.HighlightMatcherWrapper;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.HighlightingInstructions;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the highlighting of found search terms
 * <p>
 * 
 * This resource manipulator will manipulate the content provided in the pipedInputStream and will
 * write all changes to the pipedOutputStream in order to give the highlighter processed content to
 * the next manipulator.
 * 
 * Thereto the manipulation will be implemented as a stream processing with sending search results to the
 * appropriate handlers which than will write the result to the pipedOutputStream.
 * 
 * </p>
 * 
 */
public class HighlightingManipulator implements IResourceManipulator {
	
	// ~ Static Variables/Initializer
	// //////////////////////////////////////////////////////////

    private static final String SPECIAL_QUOTATION_CHARS = "[„“]";
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(HighlightingManipulator.class);
	
	// ~ Member Variables
	// /////////////////////////////////////////////////////////////
	
	/** The instructions that drive the matching and the highlighting **/
	private HighlightingInstructions instructions;
	/** The Resource Controller Data **/
	protected ResourceControllerData data;
	/** The Stream where the tags can be read from **/
    private PipedInputStream inputStream;
    /** A Stream in order to write the replaced tags-content **/
    private PipedOutputStream outputStream = new PipedOutputStream();
    /** A List with search term validators in order to validate a match against a set of strategies */
    private List<IMatchValidator> matchValidators = new ArrayList<>();
    /** The property prefix */
    private String propertyPrefix = HighlightingManipulator.class.getCanonicalName();
    /** The model facade used to retrieve the configuration and the search term preprocessors. */
	private IModelFacadeRead modelFacade;
    
    // ~ Methods
    // ///////////////////////////////////////////////////////////////////

    /**
     * Default constructor.
     */
    public HighlightingManipulator() {
        instructions = new HighlightingInstructions();
    }

    // ~ Methods
    // ///////////////////////////////////////////////////////////////////

    public void manipulate() {

    	init();
    	
    	// With no search term the input is copied through byte for byte, so the next manipulator
    	// in the pipe still receives the full content and an end of stream.
    	if (StringUtil.isNullOrEmpty(data.getSearchTerm())) {
            skipManipulation();
            return;
        }
        
        IHighlighter highlighter = initHighlighter();
        
        // Must run after init so the matching strategy and preprocessors are set, and before the
        // matching tree is built from the search terms.
        prepareSearchTerm();
        
        MatchingTree matchingTree = MatchingTree.generateMatchingTree(getInstructions().getDefaultMatchingStrategy(), getSearchTerms());
        
        matchingTree.printTree(LOGGER);
        
        HighlightMatcherWrapper matchingWrapper = initMatchingWrapper(matchingTree);
        
        // Each call streams the content up to the next match into the output, so the whole input
        // is consumed when no further match is found.
        MatchingResult matchResult = matchingWrapper.streamUntilNextMatch(matchingTree);
    	
        while (matchResult.isMatchFound()) {        	
        	
        	boolean validMatch = true;
        	// A match is highlighted only if every validator accepts it. With no validators every
        	// match is highlighted.
        	for(IMatchValidator validator : this.matchValidators) {
        		if(!validator.isValidMatch(matchResult)) {
        			validMatch = false;
        			break;
        		}
        	}
        	
        	if(validMatch) {
        		highlighter.outputWithHighlighting(matchResult);
        	} else {
        		highlighter.outputWithOutHighlighting(matchResult);
        	}

        	matchResult = matchingWrapper.streamUntilNextMatch(matchingTree);
        }

        try {
			// Closing signals end of stream to the reader of the piped output. Without it the next
			// manipulator blocks waiting for more data.
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    private void skipManipulation() {
        try {
            int readByte;
            while ((readByte = inputStream.read()) != -1) {
                outputStream.write(readByte);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            LOGGER.error("Error when copy and close the Stream in the Manipulators ", e);
        }

    }

    private void init() {
    	
    	// Without a model facade, the instructions keep whatever values the constructor gave them.
    	if(this.modelFacade != null) {
	    	IConfigurationServiceProvider config = this.modelFacade.getConfiguration();
		    	
	    	this.instructions.setDefaultMatchingStrategy(
	    			config.getTypedProperty(PropertieEntry.HIGHLIGHT_DEFAULT_MATCHING_STRATEGY, this.getPropertyPrefix()));
	    	this.instructions.setHighlightStrategy(
	    			config.getTypedProperty(PropertieEntry.HIGHLIGHT_HIGHLIGHT_STRATEGY, this.getPropertyPrefix()));

	    	this.instructions.setHighlightTags(
	    			config.getStringEntry(this.getPropertyPrefix(), PropertieEntry.DOC_HIGHLIGHTING_OPENTAG),
	    			config.getStringEntry(this.getPropertyPrefix(), PropertieEntry.DOC_HIGHLIGHTING_CLOSETAG),
	    			config.getStringEntry(this.getPropertyPrefix(), PropertieEntry.DOC_HIGHLIGHTING_PREVITEM),
	    			config.getStringEntry(this.getPropertyPrefix(), PropertieEntry.DOC_HIGHLIGHTING_NEXTITEM));
	
	    	this.instructions.setSearchTermPreprocessors(
	    			config.getTypedProperty(PropertieEntry.HIGHLIGHT_SEARCHTERM_PREPROCESSORS, this.getPropertyPrefix()));
    	}
    }

    /**
     * Prepares the search term based on the following rules:
     * 
     * <ul>
     * <li>if the MatchingStrategy is set to PHRASE the complete search term will be inserted into the searchTerms.
     * 
     * <li>otherwise a search pattern will be constructed using simple and advanced regex expressions. the folowing
     * searchTermStructure will be taken in to account in that proccess.
     * 
     * <li>first search for text in quotes and add the complete text as one token to the searchTerms
     * <li>then search for single words separated by whitespace and add this word to the searchTerms.
     * 
     * </ul>
     * Afterwards the configured search term preprocessors are applied to the search terms.
     * 
     */
    private void prepareSearchTerm() {
    	
    	// Typographic quotation marks are normalised to ASCII quotes so that quoted phrases are
    	// recognised by the term pattern below.
    	String searchTerm = data.getSearchTerm().replaceAll(SPECIAL_QUOTATION_CHARS, "\"");
    	getSearchTerms().clear();
    	matchValidators.clear();
    	if (MatchingStrategy.PHRASE.equals(this.instructions.getDefaultMatchingStrategy())) {
        	
            getSearchTerms().add(searchTerm);
    	} else {	
    		
            // A quoted run is taken as one term, otherwise single whitespace-separated words. Each
            // quoted phrase ends at its own closing quote, e.g. "\"a b\" c \"d\"" gives the terms
            // "\"a b\"", "c" and "\"d\"".
            Pattern termsToHighlightPattern = Pattern.compile("(\"[^\"]+\")|(\\S+)");
            
            Matcher termMatcher = termsToHighlightPattern.matcher(searchTerm);
            while (termMatcher.find()) {
                getSearchTerms().add(termMatcher.group());

            }
        }
    	
    	// Preprocessors run in configured order and change the shared term set in place. Unknown
    	// names that yield no processor are skipped.
    	for(String processorName : instructions.getSearchTermPreprocessors()) {
    		ISearchTermPreprocessor processor = SearchTermPreprocessorFactory.getProcessor(processorName, this.modelFacade);
    		
    		if(processor != null) {
	    		processor.processSearchTerms(getSearchTerms());
	    		// A preprocessor can also act as a validator; it is then consulted for every match
	    		// in manipulate.
	    		if(processor instanceof IMatchValidator) {
	    			matchValidators.add((IMatchValidator)processor);
	    		}
    		}
    	}
    }

    private HighlightMatcherWrapper initMatchingWrapper(MatchingTree matchingTree) {
		HighlightMatcherWrapper matchingWrapper = new HighlightMatcherWrapper(matchingTree);
		// The wrapper reads the input pipe and writes unmatched content to the same output the
		// highlighter writes to, so their writes interleave in stream order.
		matchingWrapper.init(inputStream, outputStream);
		return matchingWrapper;
	}

    private IHighlighter initHighlighter() {
        return HighlighterFactory.getHighlighter(instructions, this.outputStream);
    }

	private Set<String> getSearchTerms() {
		return this.instructions.getSearchTerms();
	}
    
    public HighlightingInstructions getInstructions() {
		return instructions;
	}
    
    public void setResourceData(ResourceControllerData data) {
        this.data = data;

    }

    public ResourceControllerData getResourceData() {
        return this.data;
    }

    /**
     * A PipedOutputStream can only be connected and closed once, so a new one is needed before
     * this manipulator is piped again.
     */
    public void reinitOutputStream() {
        this.outputStream = new PipedOutputStream();
    }
    
    // ~ Methods of IResourceManipulator
    // /////////////////////////////////////////

    @Override
    public void run() {
        manipulate();
    }

    @Override
    public PipedOutputStream getPipedOutputStream() {
        return outputStream;
    }

    @Override
    public void setPipedInputStream(PipedInputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void setData(ResourceControllerData data) {
        this.data = data;

    }

	public String getPropertyPrefix() {
		return this.propertyPrefix;
	}

	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	public void setModelFacade(IModelFacadeRead modelFacade) {
		this.modelFacade = modelFacade;
	}
}
