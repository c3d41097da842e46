package com.seldetia.solrbrowser.control.didyoumean;

import java.util.List;

/**
 * a controller that retrieves a list of did you mean suggestions from a
 * response or intelligent search object. Since this controller has a very
 * specific output it is highly recommended to overwrite extractSpellCheckSuggestions to
 * transform your specific format into the expected List<String> (one string per
 * suggestion). Additionally overwriting shouldAbortExecutionFor might be very
 * helpful as well
 * 
 * 
 */
public interface IDidYouMeanController {

	/**
	 * method to retrieve the DYMs
	 * 
	 * @return DYMs
	 */
	public List<String> getDidYouMean();

}
