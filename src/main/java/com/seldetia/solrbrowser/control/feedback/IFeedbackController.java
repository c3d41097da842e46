/*
 * Contract for a controller that tells which documents still offer a feedback form to the current
 * user, records submitted feedback and tracks the logged-in user name.
 */
package com.seldetia.solrbrowser.control.feedback;

import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.util.HashMap;

public abstract interface IFeedbackController
{
  public HashMap<String, String> getFeedbackUrlMap();

  public void refreshFeedbackUrlMap();

  public boolean processFeedbackUrl();

  public void setAuthController(IAuthController authController);

  public IAuthController getAuthController();

  public String getCurrentUsername();

  /**
   * True when the document has a configured feedback URL that is neither done nor handled.
   */
  public Boolean getDocumentHasFeedbackForm(String docName);

  public Boolean refreshCurrentUsername();

  public Boolean isDocNameHandled(String docName);

  public void resetHandledFeedbackUrlList();

  public void refreshDoneFeedbackUrlSet();

  public HashMap<String, String> getFeedbackMapFiltered();

  public Boolean isDocNameFeedbackDone(String docName);

  public void loggedIn();
}
