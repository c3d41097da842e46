/*
 * Resolves the view path for an include. An override directory under xhtml is preferred when the
 * file exists there; otherwise the path is "/xhtml" plus the include string. The override
 * directory is the environment context when one is set. Without a context, it comes from the first
 * VHOSTS_MAPPING entry for the current host. The configuration is read through the model facade,
 * using the property prefix.
 */
package com.seldetia.solrbrowser.view.resolvedInclude;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

public class ResolvedIncludeBean {

	private IEnvironmentProvider envProvider;
	private IModelFacadeWrite modelFacade;
	private String propertyPrefix;

	public String getIncludePath(String includeString) {
		String appPath = envProvider.getAppPath();
		String context = envProvider.getContext();
		String concatAppPath = "";
		String relPath = "";
		String host = envProvider.getHost();
		if (!StringUtil.isNullOrEmpty(context)) {
			// The disk path uses backslash separators, while the returned path uses forward
			// slashes.
			concatAppPath = appPath.concat("\\xhtml\\").concat(context);
			relPath = "/xhtml/".concat(context).concat(includeString);
		} else if (!StringUtil.isNullOrEmpty(host)) {
			List<String> vhostmappinglist = getModelFacade().getConfiguration().getListEntry(getPropertyPrefix(),
					PropertieEntry.VHOSTS_MAPPING);
			for (String vhostmapping : vhostmappinglist) {
				// Entries have the form "hosts:dir". An entry matches when its left part contains
				// the host, so "a.docs:blue" with host "docs" and include "/p.xhtml" resolves to
				// "/xhtml/blue/p.xhtml".
				if (vhostmapping.indexOf(":") > -1) {
					String[] vhost = vhostmapping.split(":");
					if (vhost[0].contains(host)) {
						concatAppPath = appPath.concat("\\xhtml\\").concat(vhost[1]);
						relPath = "/xhtml/".concat(vhost[1]).concat(includeString);
						break;
					}
				}
			}
		}

		// The override path is only returned if the file exists under the application path.
		if (FileUtil.exists(FileUtil.makeFileName(concatAppPath, includeString))) {
			return relPath;
		}
		return "/xhtml".concat(includeString);
	}

	public void setEnvProvider(IEnvironmentProvider envProvider) {
		this.envProvider = envProvider;
	}

	public void setModelFacade(ModelFacade modelFacade) {
		this.modelFacade = modelFacade;
	}

	public ModelFacade getModelFacade() {
		// This cast holds because the setter only accepts ModelFacade.
		return (ModelFacade) modelFacade;
	}

	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	public String getPropertyPrefix() {
		// On first use, the prefix defaults to the class's canonical name and keeps that value.
		if (propertyPrefix == null) {
			propertyPrefix = getClass().getCanonicalName();
		}
		return propertyPrefix;
	}
}
