/*
 * Loads the IPLinkExtractor native library, tracked by the public dllLoaded flag. The no-argument
 * loadDll searches the application folder and then the program's own folder, and hands the path to
 * SHIDLLUtil. loadDll(String) runs its own numbered-copy retry and sets the flag on success. The
 * constructor only triggers the no-argument load.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

public class SHINativeLinkExtractorLoader {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHINativeLinkExtractorLoader.class);

	/**
	 * Only loadDll(String) sets this flag; once set, both loaders return true at once.
	 */
	public static boolean dllLoaded = false;
	public static String IPLINKEXTRACTOR_DLL_RELPATH = "standard/dll/IPLinkExtractor.dll";

	public SHINativeLinkExtractorLoader() {
		loadDll();
	}

	public static boolean loadDll() {

		if (dllLoaded)
			return true;

		// Candidate order: the relative path under the application's real path, then the file
		// directly in that folder, then the relative path under getMyPath. Errors from the
		// application state are ignored.
		String sdll= "";
		try {
			sdll = FileUtil.makeFileName(SHIApplicationState.getInstance().getRealPath(), IPLINKEXTRACTOR_DLL_RELPATH);
			if(!FileUtil._access(sdll)) {
				sdll = FileUtil.makeFileName(SHIApplicationState.getInstance().getRealPath(), "IPLinkExtractor.dll");
			}
		} catch (Throwable e) {
		}

		if(!FileUtil._access(sdll)) {
			sdll = FileUtil.getMyPath() + "/" + IPLINKEXTRACTOR_DLL_RELPATH;
		}

		return SHIDLLUtil.loadDLL(sdll);
	}

	public static boolean loadDll(String dllFilePath) {

		dllFilePath = SHIDLLUtil.get32or64dll(dllFilePath);

		if(dllLoaded) return true;

		if(FileUtil._access(dllFilePath))
		{
			final String sdllfullpathname = dllFilePath;
			int i = 0;
			// retry with numbered copies of the library file
			while(i < 19)
			{
				try {
					System.load(dllFilePath);
					break;
				} catch (Throwable e) {
					// Only the tries with i from 16 to 18 are logged.
					if(i > 15)
						LOGGER.error("CouldNotLoad: " + dllFilePath + " (" + i + ")" + "\n---------------------------\n" + StringUtil.stack2string(e) + "\n-------------------------------------");
					// Copy names replace the last four characters: "IPLinkExtractor.dll" becomes
					// "IPLinkExtractor.0.dll" after the first failure.
					dllFilePath = sdllfullpathname.substring(0, sdllfullpathname.length()-4) + "." + (i) + "." + "dll";
					if(!FileUtil._access(dllFilePath)){
						FileUtil.copyFileBin_static(sdllfullpathname, dllFilePath);
					}
				}
				i++;
			}
		}

		// Loads the last path again: the one that worked, the last copy, or the original when it
		// was not accessible. Only this load decides the result and the flag.
		try {
			System.load(dllFilePath);
		} catch (Throwable e) {
			LOGGER.error("SHINativeLinkExtractor:static\tERR:CouldNotLoad: " + dllFilePath + "\n---------------------------\n" + StringUtil.stack2string(e) + "\n-------------------------------------");
			return false;
		}

		dllLoaded = true;

		return true;
	}
}
