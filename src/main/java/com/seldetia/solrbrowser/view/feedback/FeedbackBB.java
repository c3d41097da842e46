package com.seldetia.solrbrowser.view.feedback;

import com.seldetia.solrbrowser.control.feedback.IFeedbackController;

import net.sf.json.JSONArray;

public class FeedbackBB
{
	private IFeedbackController feedbackController = null;
	private String jsonFeedbackUrlMapString = null;
	
	public IFeedbackController getFeedbackController()
	{
		return this.feedbackController;
	}
	
	public void setFeedbackController(IFeedbackController feedbackController)
	{
		this.feedbackController = feedbackController;
	}
	
	/**
	 * converts the filtered feedback map into a JSON String.
	 * @return
	 * the filtered feedback map as a JSON array String.
	 */
	public String getJsonFeedbackUrlMapString()
	{
		// Rebuilt on every read so the string reflects the controller's current filtered map.
		this.parseJsonToString();
		return this.jsonFeedbackUrlMapString;
	}
	
	/**
	 * converts a map of feedback into JSON String, which was previous created.
	 */
	private void parseJsonToString()
	{
		// only when a controller is set
		if (this.getFeedbackController() instanceof IFeedbackController)
		{
			JSONArray array = JSONArray
					.fromObject(this.getFeedbackController().getFeedbackMapFiltered());
			this.jsonFeedbackUrlMapString = array.toString();
		}
	}
	
	/**
	 * gets current username of the istance of feedback.
	 * @return
	 * a String with the username.
	 */
	public String getUsername()
	{
		return this.getFeedbackController().getCurrentUsername();
	}
	
	/**
	 * returns whether will display feedback link.
	 * @param docName
	 * given docname, integer or string, that is send through parse argument.
	 * @return
	 * a boolean object that will be a flag used to display or not feedback links.
	 */
	public Boolean getIsToFeedback(String docName)
	{
		// Maps the primitive result to a Boolean so the view receives an object.
		return (this.getFeedbackController().getDocumentHasFeedbackForm(docName)) ? Boolean.TRUE
				: Boolean.FALSE;
	}
	
	/**
	 * gets whether a feedback is handled in data recovered from current logged-in user.
	 * @param docName
	 * a String representing the document code.
	 * @return
	 * a Boolean object.
	 */
	public Boolean isHandled(String docName)
	{
		return this.getFeedbackController().isDocNameHandled(docName);
	}
	
	/**
	 * event that triggers after PreRenderView phase of the page that this bean is initialized..
	 */
	public void onPreRenderView()
	{
		this.getFeedbackController().processFeedbackUrl();
	}
}
