package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.ILinkController;
import com.seldetia.solrbrowser.control.IParamController;
import com.seldetia.solrbrowser.model.impl.ParamModel;
import com.seldetia.solrbrowser.model.link.impl.BasicLinkItem;
import com.seldetia.solrbrowser.util.impl.SHIAESUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * class to manage the searchterm and filterquerys.
 * 
 */
public class ParamController extends Controller implements IParamController {

  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ParamController.class);

  private ParamModel params = new ParamModel();

  private ParamModel savedParams = new ParamModel();

  /** to get linked documents */
  private ILinkController linkController = null;

  private String filterDelete;
  private String filterNew;
  private List<String> prefix = new ArrayList<String>();

  public void setLinkController(final ILinkController linkController) {
    this.linkController = linkController;
  }

  @Override
  public Map<String, String> getParams() {
    return params.getHashMap();
  }

  /**
   * Sets the ParamModel and uses a copy of it as saved params.
   *
   * @param params
   */
  public void setParamModel(final ParamModel params) {
    this.params = params;
    savedParams = params.clone();
  }

  @Override
  public Map<String, String> getSavedParams() {
    return savedParams.getHashMap();
  }

  /**
   * Sets the saved ParamModel.
   *
   * @param savedParams
   */
  public void setSavedParamModel(final ParamModel savedParams) {
    this.savedParams = savedParams;
  }

  @Override
  public void deleteAll() {
    params.deleteAll();

    filterDelete = "";
    filterNew = "";
  }

  /**
   * Sets a parameter. New and deleted filter queries are merged into the
   * (prefixed) "fqs" parameter, a password is decoded and a changed docId is
   * flagged.
   */
  @Override
  public void setParam(final String key, String value) {
    if (value == null) {
      value = "";
    }
    try {
      value = StringUtil.urlDecode(value, "UTF-8", false);
    } catch (final IllegalArgumentException e) {
       // value is kept undecoded
    }

    String fqDelete = null;
    String fqNew = null;
    String fqs = "fqs";
    String prefix = "";



    // A key with an underscore before "newfq", "deletefq", "fq" or "fqs" gets its own prefixed
    // set, e.g. "cdp_newfq" works on "cdp_fqs"; every such match appends to the prefix list, so
    // names can repeat there.
    if (key.matches(".+_(new|delete|)fq[s]?")) {
      prefix = key.split("_")[0] + "_";
      fqDelete = prefix + "deletefq";
      fqNew = prefix + "newfq";
      fqs = prefix + "fqs";
      this.prefix.add(fqs);
    } else {
      fqDelete = "deletefq";
      fqNew = "newfq";
    }



    // A delete both records the pending delete and clears a pending new fq; only one of the two is
    // held at a time.
    if (key.contentEquals(fqDelete)) {
      filterDelete = prefix + value;
      filterNew = "";

      if (!StringUtil.isNullOrEmpty(params.getParam(fqs))) {
        String filterQuerys = params.getParam(fqs);

        filterQuerys = processDeleteQuery(value, filterQuerys, prefix);

        // update user filterquerys
        params.setParameter(fqs, filterQuerys);

      }

    }
    else if (key.contentEquals(fqs) && !StringUtil.isNullOrEmpty(filterDelete)
        && filterDelete.contains(prefix)) {
      value = processDeleteQuery(filterDelete.replace(prefix, ""), value, prefix);
    }

    // Without stored fqs the new value becomes the whole fqs string.
    if (key.contentEquals(fqNew)) {
      filterNew = prefix + value;
      filterDelete = "";

      if (!StringUtil.isNullOrEmpty(params.getParam(fqs))) {
        // user filterquery set

        String filterQuerys = params.getParam(fqs);

        filterQuerys = processNewQuery(value, filterQuerys, prefix);


        // update user filterquerys
        params.setParameter(fqs, filterQuerys);

      } else {
        // no user filterquery set
        // write user filterquerys
        params.setParameter(fqs, value);

      }

    }
    else if (key.contentEquals(fqs) && !StringUtil.isNullOrEmpty(filterNew)
        && filterNew.contains(prefix)) {
      value = processNewQuery(filterNew.replace(prefix, ""), value, prefix);
    }

    if (key.contentEquals("currentTab")) {
      // "nextsite" is set only when the configured tab entry for this value equals the value
      // itself.
      if ((value == null) || (value.contentEquals(getConfiguration().getString(
          "com.seldetia.solrbrowser.control.paramcontroller.tab." + value, "")))) {

        params.setParameter(
            "nextsite",
            super.getConfiguration().getString(
                "com.seldetia.solrbrowser.control.paramcontroller.nextsite." + value));
      }
    }
    if (key.contentEquals("password") && !StringUtil.isNullOrEmpty(value)) {
      // The decoded password replaces the value only when decoding yields a non-empty string;
      // otherwise the value is stored as received.
      final String password = SHIAESUtil.decode(value);
      if (!password.isEmpty()) {
        value = password;
      }
    }
    if (key.contentEquals("docId")) {
      // "docChange" is "t" when the docId differs from the saved one or no docId was saved yet,
      // else "f"; it is compared before the saved params are overwritten below.
      if (((value != null) && (savedParams.getParam("docId") != null) && (!value
          .contentEquals(savedParams.getParam("docId"))))
          || ((value != null) && (savedParams.getParam("docId") == null))) {
        params.setParameter("docChange", "t");
      } else {
        params.setParameter("docChange", "f");
      }
    }

    // Both models get every value, so the saved params always mirror the last set.
    params.setParameter(key, value);
    savedParams.setParameter(key, value);
  }

  /**
   * Returns the runtime simple class name and the given method name, used to build configuration
   * keys.
   */
  private String[] getMethodAndClassName(final String methodName) {
    String[] arr = new String[2];
    Class<?> clazz = getClass();
    String className =clazz.getSimpleName();
    arr[0]=className;
    arr[1]=methodName;
    return arr;
  }

  /*
   * Appends each new fq (separated by "@@") to the filterqueries unless it is
   * already present; a matching negative fq is removed first.
   */
  private String processNewQuery(final String fqNew, String filterQuerys, final String prefix) {
    try {
      String[] methodAndClassName = getMethodAndClassName("processNewQuery");
      String className = methodAndClassName[0];
      String methodName = methodAndClassName[1];
      // The prefix ends in "_", which is cut off for the configuration key; an empty prefix
      // stays empty.
      String realPrefix = "";
      if (StringUtils.isNotBlank(prefix)) {
        realPrefix = prefix.substring(0, prefix.length() - 1);
      }

      String[] newFqArray = fqNew.split("@@");
      for (String newFq : newFqArray) {

        // Selecting an fq again drops its negated form "-fq" before it is added.
        if (filterQuerys.contains("@@-" + newFq)) {
          filterQuerys = processNegativeQuery(newFq, filterQuerys);
        }
        Boolean eliminateChildrenParam = getConfiguration().getBoolean(
            realPrefix + "." + className + "." + methodName + ".eliminateChildrenParam", false);
        filterQuerys = eliminateChildren(newFq, filterQuerys, eliminateChildrenParam);

        // check if the appended fq is identical to an already inserted fq
        final Pattern pattern = Pattern.compile("(@@|^)("+ Pattern.quote(newFq) +")(@@|$)");

        final Matcher matcher = pattern.matcher(filterQuerys);

        if (!matcher.find()) {
          filterQuerys = filterQuerys + "@@" + newFq;
          filterQuerys = removeLeadTailSeperator(filterQuerys);
        }
      }

    }

    catch (Exception e) {
      LOGGER.error("couldn't process new query");
    }
    return filterQuerys;
  }

  /*
   * Checks if the removed tag is a parent tag of an already selected tag this
   * step is necessary in order to determine that this a negative Querie.
   */
  private boolean isNegativeQuery(final String deleteFq, final String filterQueries,
      final String realPrefix) {
    // Stays false if the lookup or invocation fails.
    Boolean result = false;
    try {
      String[] methodAndClassName = getMethodAndClassName("isNegativeQuery");
      String className = methodAndClassName[0];
      String methodName = methodAndClassName[1];
      // The checking method is chosen by name from configuration and called reflectively; it must
      // be declared on the runtime class and take two Strings.
      String methodNameToInvoke = getConfiguration().getString(
          realPrefix + "." + className + "." + methodName + ".methodNameToInvoke",
          "isParentQueryPresentForCDPTree");

      Class[] parameterTypes = new Class[] { String.class, String.class };
      Method method = getClass().getDeclaredMethod(methodNameToInvoke, parameterTypes);
      result = (Boolean) method.invoke(this, deleteFq, filterQueries);

    }

    catch (SecurityException e) {
      LOGGER.error("couldn't check negative query");
    } catch (NoSuchMethodException e) {
      LOGGER.error("couldn't check negative query");
    } catch (IllegalArgumentException e) {
      LOGGER.error("couldn't check negative query");
    } catch (IllegalAccessException e) {
      LOGGER.error("couldn't check negative query");
    } catch (InvocationTargetException e) {
      LOGGER.error("couldn't check negative query");
    } catch (Exception e) {
      LOGGER.error("couldn't check negative query");
    }
    return result;
  }

  private boolean isParentQueryPresentForCDPTree(String fqDelete, String filterQuerys) {
    String[] fqsSplit = filterQuerys.split("@@");
    for (String fq : fqsSplit) {

      // True when the deleted fq has an "n/m" path and the part before its last "/" contains some
      // selected fq, e.g. "x:1/2" with "x:1" selected.
      if (fqDelete.matches(".*[0-9]+/[0-9]+.*")
          && fqDelete.substring(0, fqDelete.lastIndexOf("/")).contains(fq)) {
        return true;
      }
    }
    return false;
  }

  private boolean isParentQueryPresentForFacetTree(String fqDelete, String filterQuerys) {
    fqDelete = splitFacetTreeFq(fqDelete);
    String[] fqsSplit = filterQuerys.split("@@");
    for (String fq : fqsSplit) {
      // Each fq must contain ":", otherwise index 1 throws.
      String parent = fq.split(":")[1].split("__")[0];

      // Compares the parent id part, e.g. "1/2" has parent "1".
      if (fqDelete.matches("[0-9]+/[0-9]+")
          && parent.equals(fqDelete.substring(0, fqDelete.lastIndexOf("/")))) {
        return true;
      }
    }
    return false;
  }

  private String processDeleteQuery(final String fqDelete, String filterQuerys,
      final String prefix) {
    try {
      String[] methodAndClassName = getMethodAndClassName("processDeleteQuery");
      String className = methodAndClassName[0];
      String methodName = methodAndClassName[1];
      String realPrefix = "";
      if (StringUtils.isNotBlank(prefix)) {
        realPrefix = prefix.substring(0, prefix.length() - 1);
      }

      String[] deleteFqArray = fqDelete.split("@@");
      for (String deleteFq : deleteFqArray) {

        Boolean eliminateChildrenParam = getConfiguration().getBoolean(
            realPrefix + "." + className + "." + methodName + ".eliminateChildrenParam", false);
        filterQuerys = eliminateChildren(deleteFq, filterQuerys, eliminateChildrenParam);

        String modified = modifyFilterQuery(deleteFq, filterQuerys);
        // "false" is the sentinel from modifyFilterQuery meaning nothing was removed; then, if the
        // parent is still selected, the fq is kept out by adding its negated form.
        if (modified.equals("false") && StringUtils.isNotBlank(filterQuerys)) {

          boolean is_negativeQuery = false;
          is_negativeQuery = isNegativeQuery(deleteFq, filterQuerys, realPrefix);

          if (is_negativeQuery) {
            System.out.println("is negative: " + is_negativeQuery);
            filterQuerys = filterQuerys + "@@-" + deleteFq;
          }
        }

        else if (!modified.equals("false")) {
          filterQuerys = modified;
        }
      }

    }

    catch (Exception e) {
      LOGGER.error("couldn't process new query");
    }
    return filterQuerys;

  }

  private String processNegativeQuery(final String fqNew, String filterQuerys) {
    // Only an exact "-fq" entry triggers removal of "@@-fq"; a negation at the very start is left
    // because it has no leading "@@".
    String[] nagativeArray = filterQuerys.split("@@");
    for (String negative : nagativeArray) {
      if (negative.equals("-" + fqNew)) {
        filterQuerys = filterQuerys.replaceAll("@@-" + Pattern.quote(fqNew) + "(?=@@|$)", "");
      }

    }
    return filterQuerys;
  }

  /*
   * We use a GUI in which the filterquery is represented
   * by tags. The needed parameter is a string that
   * represents
   * all these selected tags.This particular function is used if we have to
   * drop/delete a selected tag, thus create the list of filterqueries without
   * the dropped one.
   */
  private String modifyFilterQuery(final String fqDelete, String filterQuerys) {
    String fqBevore = filterQuerys;
    // Removes the entry when it follows "@@", keeping the next separator, e.g. "a@@b@@c" minus "b"
    // gives "a@@c".
    filterQuerys = filterQuerys.replaceAll("@@" + Pattern.quote(fqDelete) + "(@@|$)", "$1");
    // The match at the start doesn't work if there is no preceding @@
    // This is needed in case we delete a selected Tag that is first in the List
    filterQuerys = filterQuerys.replaceAll("(@@|^)" + Pattern.quote(fqDelete) + "@@", "");

    // A string of the same length as the fq at this point is treated as the fq alone and emptied.
    if (filterQuerys.length() == fqDelete.length()) {
      filterQuerys = filterQuerys.replace(fqDelete, "");
    }
    // Collapses "--" left from negations to one "-".
    filterQuerys = filterQuerys.replaceAll("--", "-");
    if (fqBevore.equals(filterQuerys)) {
      return "false";
    }
    return filterQuerys;

  }

  /**
   * Rebuilds the "@@" separated filterqueries; all fqs are kept.
   */
  private String eliminateChildren(String parentFq, final String filterQuerys, final boolean isFacet) {

    if (isFacet) {
      // fqs are in the following structure [tree field name]:[id]__[label]
      parentFq = splitFacetTreeFq(parentFq);

    }

    // Each entry is re-appended, so the result equals the input with leading and trailing "@@"
    // stripped.
    String[] fqsSplit = filterQuerys.split("@@");
    String modifiedFqs = "";
    for (String fq : fqsSplit) {
      String child = fq;
      if (isFacet) {
        child = splitFacetTreeFq(fq);
      }
      modifiedFqs = modifiedFqs + "@@" + fq;
    }
    return removeLeadTailSeperator(modifiedFqs);
  }

  private String splitFacetTreeFq(final String facetFq) {
    // "field:7__Label" gives "7"; anything without both ":" and "__" comes back as is.
    String[] facetArray = facetFq.split(":");
    if (facetArray.length > 1) // fq has a field part
    {
      facetArray = facetArray[1].split("__");
      if (facetArray.length > 1) // value is in the form [id]__[label]
      {

        return facetArray[0];
      }

      return facetFq;

    }

    return facetFq;
  }

  private String removeLeadTailSeperator(final String query) {
    // Strips one "@@" at the start and one at the end only.
    return query.replaceAll("^@@|@@$", "");
  }

  @Override
  public String getParam(final String key) {
    return params.getParam(key);
  }

  public JSONObject getParamList() {
    HashMap<String, String> prefixFQS = new HashMap<String, String>();
    // Maps each prefixed fqs name to its current value; a name with no value maps to null.
    for (String prefix : this.prefix) {
      prefixFQS.put(prefix, getParam(prefix));
    }

    return new JSONObject(prefixFQS);
  }

  public List<String> getPrefix() {
    return prefix;
  }

  public void setPrefix(final List<String> prefix) {
    this.prefix = prefix;
  }

  /**
   * Check if selected entries exists; correct the fields alias, docId and
   * docType if possible. The anchor is only filled in if it is empty.
   */
  @Override
  public void updateDone() {

    if (linkController == null) {
      LOGGER.info("no doc controller set. no param correction is done.");
      return;
    }

    final String alias = getParam("alias");
    String docId = getParam("docId");
    final String anchor = getParam("anchor");
    if (StringUtil.isNullOrEmpty(alias) && StringUtil.isNullOrEmpty(docId)
        && StringUtil.isNullOrEmpty(anchor)) {
      // nothing to correct.
      return;
    }
    final String docType = getParam("docType");

    final BasicLinkItem linkItem = new BasicLinkItem(alias, docId, docType, anchor, null);
    // Nothing is changed unless the link controller could complete the item.
    if (!linkController.completeLinkItem(linkItem)) {
      return;
    }
    setParamIfDifferentValues("alias", alias, linkItem.getAlias());
    setParamIfDifferentValues("docId", docId, linkItem.getDocId());
    setParamIfDifferentValues("docType", docType, linkItem.getDocType());
    // The anchor is only filled in when empty, never replaced.
    if (StringUtil.isNullOrEmpty(anchor)) {
      setParamIfDifferentValues("anchor", anchor, linkItem.getAnchor());
    }

  }

  private void setParamIfDifferentValues(final String paramName, String oldValue, String newValue) {
    // Null becomes an empty string via getStringInstance, so null and "" count as equal; values
    // are compared trimmed.
    oldValue = StringUtil.getStringInstance(oldValue).trim();
    newValue = StringUtil.getStringInstance(newValue).trim();
    if (oldValue.equals(newValue)) {
      // identical: nothing to do
      return;
    }
    // Goes through setParam, so a docId change also updates "docChange".
    setParam(paramName, newValue);
  }
  
  /**
   * Removes the parameter from the Parameterlists.
   * 
   * @param key
   */
  public void removeParam(String key)  {
    params.removeParam(key);
    savedParams.removeParam(key);
  }
}
