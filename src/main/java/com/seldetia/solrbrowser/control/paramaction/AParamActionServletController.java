package com.seldetia.solrbrowser.control.paramaction;

import com.seldetia.solrbrowser.control.Controller;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

/**
 * Defines the structure of a controller that handles a request by its action-parameter.
 * Based on this parameter, one of the controller's {@link IParamActionUnit} action-units
 * gets called. The output is written by the configured {@link IServletResponseWriter}.
 */
public abstract class AParamActionServletController extends Controller implements IParamActionServletController {
	
	private List<IParamActionUnit> actionUnits;
	private IServletResponseWriter responseWriter;
	
	@Override
	public synchronized void handleRequest(Map<String, String[]> paramMap, HttpServletResponse resp) {
		// init must run first because it creates the fresh JSON object that handleAction fills and
		// writeOutput sends; the writer is shared, so each request starts from an empty object.
		responseWriter.init(resp);
		handleAction(paramMap);
		// Output is always written, even when a sanity check stopped the action or the action was
		// unknown or missing.
		writeOutput(paramMap, resp);
	}
	
	/**
	 * Deals with the action-parameter. This method fetches the corresponding
	 * action-unit that has been configured for this controller.
	 * Automatically calls the {@link IServletResponseWriter} if the parameter is missing
	 * or if the action is not supported.
	 * 
	 * @param paramMap
	 */
	protected void handleAction(Map<String, String[]> paramMap) {
		if (paramMap.containsKey("action")) {
			// Only the first value counts; a repeated action parameter is ignored after index 0.
			// An empty array here would throw.
			String actionParam = paramMap.get("action")[0]; // use first found value
			
			// if sanity checks fail, we're done here
			if (!doSanityChecks(paramMap, actionParam)) {
				// No writer call happens on this path, so an overriding check must put its own
				// status into the writer before returning false.
				return;
			}
			
			// Matching is exact and case-sensitive; if two units report the same action, the first
			// one in the list wins.
			Optional<IParamActionUnit> actionHandler = actionUnits.stream().filter(unit -> unit.getAction().equals(actionParam)).findFirst();
			if (actionHandler.isPresent()) {
				actionHandler.get().handleAction(paramMap, responseWriter);
			} 
			else {
				responseWriter.handleUnknownOperation(actionParam);
			}
		}
		else {
			responseWriter.handleMissingParam("action");
		}	
	}

	private void writeOutput(Map<String, String[]> paramMap, HttpServletResponse resp) {
		responseWriter.writeToReponse(paramMap);
	}
	
	/**
	 * Default implementation. Might be useful as a hook-method to determine some controller-specific
	 * checks before the action. For the default case, we don't do any additional sanity-checks.
	 * 
	 * @param paramMap
	 * @param action
	 * @return
	 */
	protected boolean doSanityChecks(Map<String, String[]> paramMap, String action) {
		// Returning false skips the action, but the response is still written afterwards.
		return true;
	}
	

	public List<IParamActionUnit> getActionUnits() {
		return actionUnits;
	}

	public void setActionUnits(List<IParamActionUnit> actionUnits) {
		this.actionUnits = actionUnits;
	}

	public IServletResponseWriter getResponseWriter() {
		return responseWriter;
	}

	protected void setResponseWriter(IServletResponseWriter responseWriter) {
		this.responseWriter = responseWriter;
	}
}
