/*
 * Decides which documents should still show a feedback form to the current user. A configuration
 * file maps document names, rewritten by search-replace rules and lowercased, to feedback URLs. A
 * per-user INI file lists URLs already completed, and an in-memory list holds URLs handled in this
 * session; a URL is offered only when it is in neither. processFeedbackUrl records a successful
 * submission in the INI file. loggedIn takes the user name from the auth controller and reloads
 * the done set when that name changed.
 */
package com.seldetia.solrbrowser.control.feedback.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.feedback.IFeedbackController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIINIFile;
import com.seldetia.solrbrowser.util.impl.SearchReplaceFromConfig;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.exception.FileChangedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackController extends Controller implements IFeedbackController
{
  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FeedbackController.class);
  
  private static final String PROPERTY_PREFIX = FeedbackController.class.getName() + ".";
  
  private static final String PROPERTY_PREFIX_FILENAME_REPLACER = PROPERTY_PREFIX + "FILENAMES";
  
  private static final String PROPERTY_FEEDBACK_FILE = PROPERTY_PREFIX + "FEEDBACK.FILE";
  
  private static final String PROPERTY_FEEDBACKS_DONE_FILE = PROPERTY_PREFIX + "FEEDBACKS_DONE_FILE";
  
  private static final String PARAM_SUCCESS = "feedback_success";
  
  private static final String PARAM_URL = "feedback_url";
  
  private static final String PARAM_USER = "feedback_user";
  
  /**
   * Matches a whole "name = url" line with the whitespace around both parts trimmed; the lazy
   * first group splits at the first '=', so "a=b=c" gives name "a" and URL "b=c", and lines
   * without '=' are skipped.
   */
  private static final Pattern FEEDBACK_CONFIG_PATTERN = Pattern.compile("^\\s*(.*?)\\s*=\\s*(.*?)\\s*$");
  
  private IAuthController authController = null;
  
  private SearchReplaceFromConfig spfc;
  
  private String currentUsername = null;
  
  private HashMap<String, String> feedbackUrlMap = null;
  
  /**
   * URLs submitted during this session, which hide their forms even before the done file is
   * reread.
   */
  private ArrayList<String> handledFeedbackUrlList = null;
  
  private Set<String> doneFeedbackUrlSet = null;
  
  public FeedbackController()
  {
    resetHandledFeedbackUrlList();
    this.doneFeedbackUrlSet = new HashSet();
  }
  
  public HashMap<String, String> getFeedbackUrlMap()
  {
    if (this.feedbackUrlMap == null) {
      refreshFeedbackUrlMap();
    }
    return this.feedbackUrlMap;
  }
  
  public void refreshFeedbackUrlMap()
  {
    // The map is replaced before the checks, so with no configuration or file it stays empty and
    // getFeedbackUrlMap will not try again.
    this.feedbackUrlMap = new HashMap();
    if (getConfiguration() == null) {
      return;
    }
    // The replacer is built once and reused on later refreshes.
    if (this.spfc == null) {
      this.spfc = new SearchReplaceFromConfig(getConfiguration(), PROPERTY_PREFIX_FILENAME_REPLACER);
    }
    String feedbackFile = getConfiguration().getString(PROPERTY_FEEDBACK_FILE);
    if (StringUtil.isNullOrEmpty(feedbackFile))
    {
      LOGGER.error("no feedback file configured by property '" + PROPERTY_FEEDBACK_FILE + "'");
      return;
    }
    String content = FileUtil.getFileContent(feedbackFile);
    String[] lines = content.split("\\r?\\n");
    for (String line : lines)
    {
    	Matcher mat = FEEDBACK_CONFIG_PATTERN.matcher(line);
      if (mat.matches())
      {
        String url = mat.group(2);
        // Only the document name is rewritten and lowercased; the URL is stored unchanged.
        this.feedbackUrlMap.put(this.spfc.replaceOnString(mat.group(1)).toLowerCase(), url);
      }
    }
  }
  
  /**
   * Returns true when the URL should still be offered; it checks both the URL as given and its
   * lowercase form against the done set and then the handled list.
   */
  private Boolean appendFeedbackUrl(String url)
  {
    Boolean result = Boolean.valueOf(true);
    String lower = url.toLowerCase();
    if (this.doneFeedbackUrlSet == null) {
      refreshDoneFeedbackUrlSet();
    }
    Boolean contains = Boolean.valueOf(false);
    if ((isDocNameFeedbackDone(url)) || (isDocNameFeedbackDone(lower))) {
      contains = Boolean.valueOf(true);
    }
    if (!contains.booleanValue()) {
      if ((isDocNameHandled(url)) || (isDocNameHandled(lower))) {
        contains = Boolean.valueOf(true);
      }
    }
    if (contains.booleanValue()) {
      result = Boolean.valueOf(false);
    }
    return result;
  }
  
  public void refreshDoneFeedbackUrlSet()
  {
    if (getConfiguration() == null) {
      return;
    }
    String feedbacksDoneFile = getConfiguration().getString(PROPERTY_FEEDBACKS_DONE_FILE);
    if (StringUtil.isNullOrEmpty(feedbacksDoneFile))
    {
      LOGGER.warn("property " + PROPERTY_FEEDBACKS_DONE_FILE + " is empty!");
      return;
    }
    // Property names in the user's section are the URLs that user has completed; a null result
    // leaves an empty set.
    String[] propertyNames = new SHIINIFile(feedbacksDoneFile).getPropertyNames(getCurrentUsername());
    if (propertyNames == null) {
      this.doneFeedbackUrlSet = new HashSet();
      return;
    }
    this.doneFeedbackUrlSet = new HashSet(Arrays.asList(propertyNames));
  }
  
  public String getCurrentUsername()
  {
    // Resolved lazily through loggedIn; stays null when no auth controller or user is available.
    if (StringUtil.isNullOrEmpty(this.currentUsername)) {
      loggedIn();
    }
    return this.currentUsername;
  }
  
  public void setAuthController(IAuthController authController)
  {
    this.authController = authController;
  }
  
  public IAuthController getAuthController()
  {
    return this.authController;
  }
  
  public boolean processFeedbackUrl()
  {
    Boolean result = Boolean.valueOf(false);
    String url = getParam("feedback_url");
    String success = getParam("feedback_success");
    String user = getParam("feedback_user");
    
    // The user parameter only gates the call; the name actually written is the authenticated
    // user's.
    if ((url != null) && ("true".equals(success)) && (user != null))
    {
      // Recorded as handled before saving, so the form is hidden for this session even if the save
      // fails.
      this.handledFeedbackUrlList.add(url);
      user = getCurrentUsername();

      
      String feedbacksDoneFile = getConfiguration().getString(PROPERTY_FEEDBACKS_DONE_FILE);
      if (StringUtil.isNullOrEmpty(feedbacksDoneFile))
      {
        LOGGER.warn("property " + PROPERTY_FEEDBACKS_DONE_FILE + " is null or empty!");
      }
      else if (!StringUtil.isNullOrEmpty(user) && !"defaultuser".equals(user))
      {
        try
        {
          SHIINIFile iniFile = new SHIINIFile(feedbacksDoneFile);
          // The URL is stored as a true-valued key in the user's section, which
          // refreshDoneFeedbackUrlSet later reads back as a property name.
          iniFile.setBooleanProperty(user, url, true, null);
          result = Boolean.valueOf(iniFile.save());
          if (result.booleanValue())
          {
            refreshFeedbackUrlMap();
          }
        }
        catch (FileChangedException e)
        {
          // the file was modified concurrently, so retry
          processFeedbackUrl();
        }
      }
      
    }
    
    return result.booleanValue();
  }
  
  public Boolean getDocumentHasFeedbackForm(String docName)
  {
    // The map keys are lowercased, so a mixed-case name finds no entry.
    return (isFeedbackUrlMapContains(docName).booleanValue()) && (appendFeedbackUrl(getFeedbackUrlMap().get(docName)).booleanValue()) ? Boolean.valueOf(true) : Boolean.valueOf(false);
  }
  
  public Boolean refreshCurrentUsername()
  {
    Boolean result = Boolean.valueOf(false);
    if (getAuthController() != null)
    {
      User user = getAuthController().getCurrentUser();
      if (user != null)
      {
        String currentUsername = user.getUserId();
        if (!StringUtil.isNullOrEmpty(currentUsername))
        {
          // Reports true only on the first name or a change of user, which loggedIn uses to decide
          // whether to reload the done set.
          if ((StringUtil.isNullOrEmpty(this.currentUsername)) || (!this.currentUsername.equals(currentUsername))) {
            result = Boolean.valueOf(true);
          }
          this.currentUsername = currentUsername;
        }
      }
    }
    return result;
  }
  
  public Boolean isDocNameHandled(String docName)
  {
    return (!StringUtil.isNullOrEmpty(docName, true)) && (this.handledFeedbackUrlList != null) && (this.handledFeedbackUrlList.contains(docName)) ? Boolean.valueOf(true) : Boolean.valueOf(false);
  }
  
  public Boolean isDocNameFeedbackDone(String docName)
  {
    return (!StringUtil.isNullOrEmpty(docName)) && (this.doneFeedbackUrlSet != null) && (this.doneFeedbackUrlSet.contains(docName)) ? Boolean.valueOf(true) : Boolean.valueOf(false);
  }
  
  public void resetHandledFeedbackUrlList()
  {
    // Forgets the URLs handled in this session.
    this.handledFeedbackUrlList = new ArrayList();
  }
  
  public HashMap<String, String> getFeedbackMapFiltered()
  {
	    // Runs loggedIn first so the done set belongs to the current user before filtering.
	    loggedIn();
	    HashMap<String, String> result = new HashMap();
	    Iterator<Map.Entry<String, String>> it = getFeedbackUrlMap().entrySet().iterator();
	    while (it.hasNext())
	    {
	      Map.Entry<String, String> pair = it.next();
	      // Entries are filtered by URL, and kept entries keep their original document-name keys.
	      if (appendFeedbackUrl(pair.getValue()).booleanValue()) {
	        result.put(pair.getKey(), pair.getValue());
	      }
	    }
	    
	    return result;
   
  }
  
  public void loggedIn()
  {
    if (refreshCurrentUsername().booleanValue()) {
      refreshDoneFeedbackUrlSet();
    }
  }
  
  private Boolean isFeedbackUrlMapContains(String docName)
  {
    return Boolean.valueOf(getFeedbackUrlMap().containsKey(docName));
  }
}
