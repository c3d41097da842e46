/*
 * Passes JSF requests to an injected IStatisticLogger. Document views are logged only on full page
 * loads unless forced, and auto-suggest selections are logged after update() attaches request
 * infos built from the current request and the PIWIK_ID entry. Both setters must run before
 * logging, because the logger and configuration are used without null checks.
 */
package com.seldetia.solrbrowser.view.statlog;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.logger.model.RequestInfos;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.statlog.IStatisticLogger;
import com.seldetia.solrbrowser.util.impl.SHIWebUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * statistic logging bean
 */
public class StatLoggerBB {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(StatLoggerBB.class);

	private IStatisticLogger statLogger = null;

	private IConfigurationServiceProvider configuration;

	public void logDocView(){
		// An ajax request is skipped unless its forceLogDocView parameter reads true; a missing
		// parameter counts as false.
		if(JSFUtil.isAjaxRequest() && !StringUtil.getBoolean(JSFUtil.getRequest().getParameter("forceLogDocView"), false)){
			// only log docview on page load, not on ajaxrequests
			return;
		}
		getStatLogger().logDocView();
	}

	public void logAutoSuggestSelect(){
		String autoSuggestSelect = ((HttpServletRequest)FacesContext.getCurrentInstance().
				getExternalContext().getRequest()).getParameter("autoSuggestSelect");
		// Without a selected suggestion nothing is logged, and the request infos are left
		// unchanged.
		if (StringUtil.isNullOrEmpty(autoSuggestSelect)) {
			LOGGER.error("got no autoSuggestSelect parameter");
			return;
		}
		// Refreshes the request infos first, so the selection is logged with the current request's
		// data.
		update();
		getStatLogger().logAutoSuggestSelect(autoSuggestSelect);
	}

	public IStatisticLogger getStatLogger() {
		return statLogger;
	}

	public void setStatLogger(IStatisticLogger statLogger) {
		this.statLogger = statLogger;
	}

	public void setConfiguration(IConfigurationServiceProvider configuration) {
		this.configuration = configuration;
	}

	public void update() {
		RequestInfos requestInfos = SHIWebUtil.getRequestInfos(JSFUtil.getRequest(), configuration.getStringEntry("", PropertieEntry.PIWIK_ID));
		statLogger.setRequestInfos(requestInfos);
	}

}
