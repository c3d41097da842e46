/*
 * Loads the nativeqtjni library in a static initializer, so it runs once, when the class is first
 * initialized, and failures are only logged. The path is searched under the application real path,
 * then directly in that folder, then under getMyPath, with .dll or .so picked from os.name. If the
 * retry loop succeeds, the path it loaded is recorded for callers.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.File;

public class SHINativeQtJNILoader {

	/**
	 * Stays null unless a load inside the retry loop succeeds.
	 */
	public static String SHINativeQtJNILoader__PATH_LOADED = null;

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHINativeLinkExtractorLoader.class);

	public static String IPLINKEXTRACTOR_DLL_RELPATH = "standard/dll/qt/nativeqtjni." + (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1 ? "dll" : "so");

	static {

		String sdll= "";
		try {
			sdll = FileUtil.makeFileName(SHIApplicationState.getInstance().getRealPath(), IPLINKEXTRACTOR_DLL_RELPATH);
			if(!FileUtil._access(sdll)) {
				sdll = FileUtil.makeFileName(SHIApplicationState.getInstance().getRealPath(), "nativeqtjni." + (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1 ? "dll" : "so"));
			}
		} catch (Throwable e) {
		}

		if(!FileUtil._access(sdll)) {
			sdll = FileUtil.getMyPath() + "/" + IPLINKEXTRACTOR_DLL_RELPATH;
		}

		if(FileUtil._access(sdll))
		{
			final String sdllfullpathname = sdll;
			int i = 0;
			// retry with numbered copies of the library file
			while(i < 19)
			{
				try {

					// On Windows, the first try preloads mingwm10.dll from the same folder before
					// the main library, and any failure of that preload is ignored.
					if(i == 0 && (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1)) {
						final String smingw = FileUtil.getPath(sdll) + File.separator + "mingwm10.dll"; 
						if(FileUtil._access(smingw)) {
							try {
								System.load(smingw);
							}catch (final Throwable e) {

							}
						}
					}

					System.load(sdll);

					SHINativeQtJNILoader__PATH_LOADED = sdll;
					break;
				} catch (Throwable e) {
					if(i > 15)
						LOGGER.error("SHINativeQtJNILoader:CouldNotLoad: " + sdll + " (" + i + ")" + e.getMessage() + "\n---------------------------\n" + StringUtil.stack2string(e) + "\n-------------------------------------");
					// Copy names swap the last four characters for ".i.dll": "nativeqtjni.dll"
					// becomes "nativeqtjni.0.dll" after the first failure.
					sdll = sdllfullpathname.substring(0, sdllfullpathname.length()-4) + "." + (i) + "." + "dll";
					if(!FileUtil._access(sdll)){
						FileUtil.copyFileBin_static(sdllfullpathname, sdll);
					}
				}
				i++;
			}
		}

		// Repeats the load on the final path. A failure is only logged, because a static
		// initializer has no result to return.
		try {
			System.load(sdll);
		} catch (Throwable e) {
			LOGGER.error("SHINativeQtJNILoader:static\tERR:CouldNotLoad: " + sdll + " " + e.getMessage() + "\n---------------------------\n" + StringUtil.stack2string(e) + "\n-------------------------------------");
		}
	}

	public static void main(String[] args) {

	}
}
