package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.search.querybuilder.IExtendedSearchParameterHelper;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.iterators.ArrayIterator;
import org.apache.commons.lang.StringUtils;

/**
 * contains parameter map for the requested search<br>
 * the map contains selected selection parameters and paging parameters<br>
 * 
 */
public class SearchParamBB extends ABaseBB {

	private static final String specialSearchParameter = "special";
	private static final String showLicensedSingleDocsParameter = "isabosingledocsquery";
	private static final String disableNonLicensedSearch = "disnl";
	/**
	 * MessageFormat fills {0} with the view id, for example
	 * "/xhtml/hitlist.xhtml?faces-redirect=true&includeViewParams=true".
	 */
	private static final String redirectFormat = "{0}?faces-redirect=true&includeViewParams=true";
	private static final String defaultOutcome = "/xhtml/hitlist.xhtml";

	private IExtendedSearchParameterHelper parameterHelper;

	/*
	 * =================================================================== fields
	 * ===================================================================
	 */
	private Map<String, String> searchParams = new HashMap<String, String>();

	/**
	 * Never null or empty; setHitlistOutcome puts back the default in that case.
	 */
	private String hitlistOutcome = defaultOutcome;
	private Map<String, String> savedParams = new HashMap<String, String>();
	private IModelFacadeRead modelFacade;

	/**
	 * @return the modelFacade / die ModelFacade
	 */
	public IModelFacadeRead getModelFacade() {

		return modelFacade;
	}

	/**
	 * @param modelFacade
	 *            the modelFacade to set / das zu setzende ModelFacade
	 */
	public void setModelFacade(IModelFacadeRead modelFacade) {

		this.modelFacade = modelFacade;
	}

	public IExtendedSearchParameterHelper getParameterHelper() {
		return parameterHelper;
	}

	public void setParameterHelper(IExtendedSearchParameterHelper parameterHelper) {
		this.parameterHelper = parameterHelper;
	}

	/**
	 * @return the hitlistOutcome / das Ergebnis der Hitlist
	 */
	public String getHitlistOutcome() {

		return hitlistOutcome;
	}

	/**
	 * @param hitlistOutcome
	 *            the hitlistOutcome to set / das zu setzende Ergebnis der
	 *            Hitlist
	 */
	public void setHitlistOutcome(String hitlistOutcome) {

		if (hitlistOutcome == null || hitlistOutcome.isEmpty())
			this.hitlistOutcome = defaultOutcome;
		else
			this.hitlistOutcome = hitlistOutcome;
	}

	/**
	 * @return the params / die Parameter
	 */
	public Map<String, String> getParam() {

		return searchParams;
	}

	/**
	 * @return the savedParams / die gespeicherten Parameter
	 */
	public Map<String, String> getSavedParam() {

		return savedParams;
	}

	/**
	 * tries to execute another search and parses the new parameter map from the
	 * request
	 * 
	 * @return view: hitlist
	 */
	public String search() {

		updateParams();
		FacesContext.getCurrentInstance().getExternalContext()
				.setResponseCharacterEncoding("UTF-8");
		return MessageFormat.format(redirectFormat, hitlistOutcome);
	}

	/**
	 * on a non-postback request with the special parameter the cacheable
	 * request parameters replace the search parameters; fqs is always taken
	 * from the param model
	 */
	public void updateFilters() {

		if (FacesContext.getCurrentInstance().isPostback())
			return;

		Map<String, String> parameter = FacesContext.getCurrentInstance()
				.getExternalContext().getRequestParameterMap();
		// Only a non-empty special parameter replaces the map; otherwise the existing entries stay
		// and only fqs is overwritten.
		if (parameter.containsKey(specialSearchParameter)
				&& !parameter.get(specialSearchParameter).isEmpty()) {
			searchParams.clear();
			for (String key : parameter.keySet()) {
				if (shouldCache(key))
					searchParams.put(key, parameter.get(key));
			}
		}
		// Always taken from the param model, even when it is null.
		searchParams.put("fqs", modelFacade.getParamModel().getParam("fqs"));
	}

	/**
	 * clear selection
	 * 
	 * @return view: same view
	 */
	public String clear() {
		savedParams.clear();
		searchParams.clear();
		
		if (FacesContext.getCurrentInstance().isPostback())
			return null;

		return MessageFormat.format(redirectFormat,
				FacesContext.getCurrentInstance().getViewRoot().getViewId());
	}

	/**
	 * checks if the selected parameter should be cached
	 * 
	 * @param parameterName
	 * @return if the selected parameter should be cached
	 */
	protected boolean shouldCache(String parameterName) {

		if (StringUtil.isNullOrEmpty(parameterName))
			return false;

		return "search".equals(parameterName) || "fqs".equals(parameterName)
				|| parameterName.startsWith("fqs") || parameterName.endsWith("fqs")
				|| "facets".equals(parameterName)
				|| "disableUserFilter".equals(parameterName)
				|| "sort".equals(parameterName)
				|| this.parameterHelper.isExtendedParameter(parameterName)
				|| showLicensedSingleDocsParameter.equals(parameterName)
				|| "kachelFq".equals(parameterName)
				|| disableNonLicensedSearch.equals(parameterName)
				|| "start".equals(parameterName);
	}

	/**
	 * updates the params 
	 */
	public void updateParams() {
		String paramSeparator = modelFacade.getConfiguration().getString(
				getPropertyPrefix(this) + "PARAM_VALUES_SEPERATOR", "|");
		savedParams.putAll(searchParams);
		searchParams.clear();
		Map<String, String[]> parameter = ((HttpServletRequest) FacesContext
				.getCurrentInstance().getExternalContext().getRequest())
				.getParameterMap();
		for (String key : parameter.keySet()) {
			if (shouldCache(key)) {
				ArrayIterator iter = new ArrayIterator(parameter.get(key));
				StringBuffer buffer = new StringBuffer();
				// Blank values are skipped, but the separator is placed by iter.hasNext(), so
				// ["a","b",""] gives "a|b|" and ["","a"] gives "a".
				while (iter.hasNext()) {
					String value = (String) iter.next();
					if (StringUtils.isNotBlank(value)) {
						buffer.append(value);
						if (iter.hasNext()) {
							buffer.append(paramSeparator);
						}
					}
				}
				searchParams.put(key, buffer.toString());
			}
		}

		// Adds the new values on top, so savedParams always holds the newest value for each key.
		savedParams.putAll(searchParams);
	}

	/**
	 * remove selected parameter
	 * 
	 * @param key
	 */
	public void removeParam(String key) {

		searchParams.remove(key);
		savedParams.remove(key);
	}

	/**
	 * checks if the search is an empty search
	 * 
	 * @return true if the search is empty
	 */
	public boolean getIsEmptySearch() {

		// The search counts as not empty when the current or the saved params say extendedSearch
		// is true or hold a non-blank search term.
		boolean isExtended = "true".equals(getParam().get("extendedSearch"))
				|| "true".equals(getSavedParam().get("extendedSearch"));
		boolean isSearch = !StringUtil.isNullOrEmpty(getParam().get("search"),
				true)
				|| !StringUtil.isNullOrEmpty(
						getSavedParam().get("search"), true);
		return !isExtended && !isSearch;

	}
}
