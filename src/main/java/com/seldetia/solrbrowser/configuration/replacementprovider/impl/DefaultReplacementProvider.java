/*
 * Expands placeholders in configuration values in two passes. The first pass uses the
 * name-to-replacement list inherited from SettableReplacementProvider; the second replaces fixed
 * path and URL tokens such as %APPDIR%, %TEMP% and %BASEURL%. The application directory and base
 * URL come from the environment provider and the temp directory from FileUtil. The user and shared
 * data directories come from a path provider chosen per operating system and created on first use.
 * A token whose source gives null is left in the text unchanged.
 */
package com.seldetia.solrbrowser.configuration.replacementprovider.impl;

import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.LazyValue;
import com.seldetia.solrbrowser.util.impl.SHINativeUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Optional;

import org.apache.commons.lang.SystemUtils;

public class DefaultReplacementProvider extends SettableReplacementProvider {
	private static final String PLACEHOLDER_MYFILESDIR = "%MYFILES%";
	private static final String PLACEHOLDER_TEMPDIR = "%TEMP%";
	private static final String PLACEHOLDER_APPDIR = "%APPDIR%";
	private static final String PLACEHOLDER_COMMONAPPDATADIR = "%COMMONAPPDATA%";
	private static final String PLACEHOLDER_APPDATADIR = "%APPDATA%";
	private static final String PLACEHOLDER_COMMONFILESDIR = "%COMMONFILESDIR%";
	private static final String PLACEHOLDER_BASEURL = "%BASEURL%";
	
	/**
	 * The lambda reads envProvider when it runs, not when this field is created, so a provider set
	 * after construction is still seen; without one the directory is null and %APPDIR% stays.
	 */
	private LazyValue<String> appDir = new LazyValue<>(() -> Optional.ofNullable(this.envProvider).map(p -> p.getAppPath()).orElse(null));
	
	private IEnvironmentProvider envProvider;
	
	/**
	 * Empty until getPathProvider first needs a directory.
	 */
	private Optional<IPathProvider> pathProvider = Optional.empty();

	@Override
	public String replace(String key, String value, IConfigurationServiceProvider config) {
		// Configured placeholders go first, so a configured replacement may itself contain a path
		// token such as %TEMP% that the second pass then expands.
		value = super.replace(key, value, config);
		return replacePathPlaceholders(value);
	}

	public IEnvironmentProvider getEnvProvider() {
		return envProvider;
	}

	public void setEnvProvider(IEnvironmentProvider envProvider) {
		this.envProvider = envProvider;
	}

	/**
	 * Ersetzt Platzhalter fuer Pfade
	 * 
	 * @param sString String in dem die Platzhalter ersetzt werden sollen
	 * @return String mit den Ursprungspfaden
	 */
	public String replacePathPlaceholders(String sString) {

		if (sString == null) return null;
		// Without a '%' no token can match, so the string is returned with no further checks.
		if (sString.indexOf('%') < 0) return sString;
		// Tokens are checked in a fixed order, each against the string as already replaced, so a
		// substituted directory that contains a later token gets that token expanded too.
		if (sString.indexOf(PLACEHOLDER_APPDIR) >= 0) {
			String sAppDir = appDir.get();
			if (sAppDir != null) sString = StringUtil.replacePlaceholderWithPath(sString, PLACEHOLDER_APPDIR, sAppDir);
		}
		if (sString.indexOf(PLACEHOLDER_TEMPDIR) >= 0) {
			String sTempDir = FileUtil.getTempDir();
			if (sTempDir != null) sString = StringUtil.replacePlaceholderWithPath(sString, PLACEHOLDER_TEMPDIR, sTempDir);
		}
		if (sString.indexOf(PLACEHOLDER_MYFILESDIR) >= 0) {
			String sMyFilesDir = getPathProvider().getMyFilesDir();
			if (sMyFilesDir != null) sString = StringUtil.replacePlaceholderWithPath(sString, PLACEHOLDER_MYFILESDIR, sMyFilesDir);
		}
		if (sString.indexOf(PLACEHOLDER_COMMONAPPDATADIR) >= 0) {
			String sCommonAppDataDir = getPathProvider().getCommonAppdataDir();
			if (sCommonAppDataDir != null) sString = StringUtil.replacePlaceholderWithPath(sString, PLACEHOLDER_COMMONAPPDATADIR, sCommonAppDataDir);
		}
		if (sString.indexOf(PLACEHOLDER_APPDATADIR) >= 0) {
			String sAppDataDir = getPathProvider().getAppDataDir();
			if (sAppDataDir != null) sString = StringUtil.replacePlaceholderWithPath(sString, PLACEHOLDER_APPDATADIR, sAppDataDir);
		}
		if (sString.indexOf(PLACEHOLDER_COMMONFILESDIR) >= 0) {
			String sCommonFilesDir = getPathProvider().getCommonsDir();
			if (sCommonFilesDir != null) sString = StringUtil.replacePlaceholderWithPath(sString, PLACEHOLDER_COMMONFILESDIR, sCommonFilesDir);
		}
		
		if (sString.indexOf(PLACEHOLDER_BASEURL) >= 0) {
			// An empty base URL is treated like null and leaves the token in place;
			// DefaultConfigEnvironmentProvider returns null here.
			String baseUrl = envProvider != null ? envProvider.getBaseURL() : null;
			if (!StringUtil.isNullOrEmpty(baseUrl)) sString = sString.replace(PLACEHOLDER_BASEURL, baseUrl);
		}
		return sString;
	}

	/**
	 * Creates the provider on the first call and stores it, so later calls reuse it: Windows gets
	 * the native lookups, other systems the system-property defaults.
	 */
	IPathProvider getPathProvider() {
		return pathProvider
				.orElseGet(() -> {
					pathProvider = Optional.of(SystemUtils.IS_OS_WINDOWS ? new WindowsPathProvider() : new DefaultPathProvider());
					return pathProvider.get();
				});
	} 
	
	interface IPathProvider {
		String getMyFilesDir();
		String getAppDataDir();
		String getCommonAppdataDir();
		String getCommonsDir();
	}
	
	/**
	 * Each directory comes from SHINativeUtil; a null from it leaves the matching token
	 * unexpanded.
	 */
	class WindowsPathProvider implements IPathProvider {

		@Override
		public String getAppDataDir() {
			return SHINativeUtil.getAppDataDir();
		}

		@Override
		public String getCommonsDir() {
			return SHINativeUtil.getCommonFilesDir();
		}

		@Override
		public String getCommonAppdataDir() {
			return SHINativeUtil.getCommonAppDataDir();
		}

		@Override
		public String getMyFilesDir() {
			return SHINativeUtil.getMyFilesDir();
		}
	}
	
	/**
	 * Each directory is read from a JVM system property and falls back to a fixed default when
	 * that property is unset. For example, with the APPDATA_CMD_KEY property set to /data the app
	 * data directory is /data, otherwise ~/Application/. The ~ is not expanded here.
	 */
	class DefaultPathProvider implements IPathProvider {

		static final String MYFILES_CMD_KEY = "infopilot.myfiles";
		static final String APPDATA_CMD_KEY = "infopilot.appdata";
		static final String COMMON_APPDATA_CMD_KEY = "infopilot.common.appdata";
		static final String COMMONS_CMD_KEY = "infopilot.commons";


		/**
		 * These defaults are never null, so on non-Windows systems the four directory tokens are
		 * always replaced.
		 */
		static final String APPDATA_DEFAULT = "~/Application/";
		static final String COMMON_APPDATA_DEFAULT = "~/Commons/Application/";
		static final String COMMONS_DEFAULT = "~/Commons/";
		static final String MYFILES_DEFAULT = "/usr/";

		@Override
		public String getMyFilesDir() {
			return Optional.ofNullable(System.getProperty(MYFILES_CMD_KEY)).orElse(MYFILES_DEFAULT);
		}

		@Override
		public String getAppDataDir() {
			return Optional.ofNullable(System.getProperty(APPDATA_CMD_KEY)).orElse(APPDATA_DEFAULT);
		}

		@Override
		public String getCommonAppdataDir() {
			return Optional.ofNullable(System.getProperty(COMMON_APPDATA_CMD_KEY)).orElse(COMMON_APPDATA_DEFAULT);
		}

		@Override
		public String getCommonsDir() {
			return Optional.ofNullable(System.getProperty(COMMONS_CMD_KEY)).orElse(COMMONS_DEFAULT);
		}
		
	}
}
