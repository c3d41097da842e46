/*
 * Builds HTML for a list of service links by repeating one template once per configured service
 * id. getContent reads the template file whose path is stored under keyTemplate, then, for each id
 * in the service.id list, fills in the link, the new-tab attribute and the title from keys made by
 * appending the id to each prefix, and concatenates the results. The configuration provider must
 * be set through handleBoxProperties with CONFIGURATION, or through setConfiguration, before
 * getContent is called; the title is only stored and returned.
 */
package com.seldetia.solrbrowser.view.boxcomponent.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.impl.BoxProperties;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.view.boxcomponent.IBoxComponent;

public class ServiceBox implements IBoxComponent {

	/**
	 * Each id listed under this key selects its own keys, e.g. id "a" reads service.link.a,
	 * service.newtab.a and service.title.a.
	 */
	public static final String keyId = "service.id";
	public static final String prefixLink = "service.link.";
	public static final String prefixNewTab = "service.newtab.";
	public static final String prefixTitle = "service.title.";
	public static final String keyTemplate = "com.seldetia.solrbrowser.view.boxcomponent.impl.ServiceBox.template";
	public static final String linkPlaceholder = "%LINK%";
	public static final String newTabPlaceholder = "%NEWTAB%";
	public static final String newTabReplacement = "target=\"_blank\"";
	public static final String titlePlaceholder = "%TITLE%";
	private String title;
	private IConfigurationServiceProvider config;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getContent() {
		StringBuilder contentBuffer = new StringBuilder();
		// get actual html template
		String actualHtmlTemplate = FileUtil.getFileContent(config.getString(keyTemplate));
		// get id list
		for (String id : config.getList(keyId)) {
			// setup buffer containing current partial content
			String bufferedTemplate = actualHtmlTemplate;
			// replace link placeholder
			bufferedTemplate = bufferedTemplate.replace(linkPlaceholder, config.getString(prefixLink + id));
			// replace new tab placeholder
			boolean useNewTab = config.getBoolean(prefixNewTab + id, false);
			// A missing newtab key counts as false, so the placeholder is removed rather than left
			// in the output.
			if (useNewTab) {
				bufferedTemplate = bufferedTemplate.replace(newTabPlaceholder, newTabReplacement);
			} else {
				bufferedTemplate = bufferedTemplate.replace(newTabPlaceholder, "");
			}
			// replace title placeholder
			bufferedTemplate = bufferedTemplate.replace(titlePlaceholder, config.getString(prefixTitle + id));
			// add current template to main buffer
			contentBuffer.append(bufferedTemplate);
		}
		// With an empty id list the result is an empty string.
		return contentBuffer.toString();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The argument is ignored; the content depends only on the configuration.
	 */
	@Override
	public void setSrc(String src) {
	}

	@Override
	public void handleBoxProperties(BoxProperties prop, Object ctrl) {
		switch (prop) {
		case CONFIGURATION:
			this.setConfiguration((IConfigurationServiceProvider) ctrl);
			break;
		default:
			break;
		}
	}

	public void setConfiguration(IConfigurationServiceProvider ctrl) {
		config = ctrl;
	}
}
