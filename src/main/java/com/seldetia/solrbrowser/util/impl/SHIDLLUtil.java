/*
 * Loads a native library from a path, first switching to a "64" variant of the file name when the
 * JVM looks 64-bit, then trying numbered copies beside the file when the direct load fails.
 * loadDLL drives the flow: get32or64dll picks the file, getNextDLLFileName names each copy, and
 * isWindows and is64bit decide whether the variant is wanted. Nothing is cached, so every call
 * repeats the whole sequence.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.File;

public class SHIDLLUtil {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIDLLUtil.class);

	private SHIDLLUtil(){}
	
	public static boolean loadDLL( String absFilePath ) {

		// Keeps the caller's path for the error log, because absFilePath is replaced on the next
		// line.
		final String absFilePathFinal = absFilePath;

		absFilePath = get32or64dll( absFilePath );

		// Any failure here, UnsatisfiedLinkError included, is swallowed so that the copy loop gets
		// its turn.
		try {

			System.load( absFilePath );

			return true;
		} catch( Throwable e ) {

		}

		int	i = 0;

		// retry with numbered copies of the library file
		while( i < 49 ) {

			final String sDllNew = getNextDLLFileName( FileUtil.getFileName( absFilePath ), i );
			final String newAbsPath = FileUtil.makeFileName( FileUtil.getPath( absFilePath), sDllNew );

			try {

				// An existing copy is reused; otherwise the file is copied. A failed copy is only
				// logged, so the load below still runs and its error is logged as well.
				if (!FileUtil._access(newAbsPath) && !FileUtil.copy( absFilePath, newAbsPath ))
					LOGGER.error("!copy:\n\t'" + absFilePath + "'\n\t'" + newAbsPath + "'");

				System.load( newAbsPath );

				return true;
			}
			catch (final Throwable e) {

				LOGGER.error(
					"could not load dll:(b)'" + newAbsPath + "'\n\tabsFilePath:'" + absFilePath + "'\n\tabsFilePath_in:'" + absFilePathFinal + "'"
					+ "\n\tEXCP:" + e.getMessage()
				);

				++i;

			}
		}

		return false;
	}
	
	/**
	 * Inserts "_" and the try number before the extension. If getName gives the base name and
	 * getExtension the extension without its dot, "lib64.dll" with 3 gives "lib64_3.dll". With no
	 * extension, no dot is added.
	 */
	private static String getNextDLLFileName( String currentFileName, final int loadTries ) {

		final String sExt = FileUtil.getExtension( currentFileName );
		final String sFN  = FileUtil.getName( currentFileName );

		return sFN + "_" + loadTries + ( StringUtil.isNullOrEmpty(sExt, true) ? "" : "." ) + sExt;
	}
	
	public static boolean is64bit() {

		// On Windows a missing ProgramFiles(x86) variable means a 32-bit OS, so false is returned
		// without looking at the VM.
		if( isWindows() ) {

			final String arch = System.getenv( "ProgramFiles(x86)" );

			if( arch == null )
				return false;
		}

		final String JAVA_VM_NAME = "java.vm.name";
		final String val = System.getProperty( JAVA_VM_NAME );
		
		// Otherwise the answer rests only on "64" appearing anywhere in the VM name.
		final boolean is64bit = val.indexOf( "64" ) > -1;

		return is64bit;
	}
	
	public static boolean isWindows() {
		
		final String osName = System.getProperty( "os.name" );
		
		final boolean isWindows = osName.contains( "Windows" );
		
		return isWindows;
	}

	public static String get32or64dll( String sAbsFileNameDll ) {

		if( StringUtil.isNullOrEmpty(sAbsFileNameDll, true) )
			return sAbsFileNameDll;

		// A name ending in neither .dll nor .so (case and outer spaces ignored) gets .dll, even on
		// 32-bit, so "lib" becomes "lib.dll".
		if( !sAbsFileNameDll.toLowerCase().trim().endsWith(".dll") && !sAbsFileNameDll.toLowerCase().trim().endsWith(".so") )
			sAbsFileNameDll += ".dll";
		
		if( !is64bit() ) {

			return sAbsFileNameDll;
		}

		final String sAbsFileNameDllFinal = sAbsFileNameDll;

		String sPath = FileUtil.getPath( sAbsFileNameDll );
		
		// getPath returning the whole input is taken to mean there is no directory part.
		if (sPath.equalsIgnoreCase(sAbsFileNameDll))
			sPath = null;
		
		final boolean bIsAbsPath = sPath != null;

		final String sName = FileUtil.getName( sAbsFileNameDll );
		final String sExt = FileUtil.getExtension( sAbsFileNameDll );

		// On 64-bit, "C:\d\lib.dll" becomes "C:\d", the separator and "lib64.dll".
		sAbsFileNameDll = (bIsAbsPath ? sPath + File.separator : "") + sName + "64" + ( StringUtil.isNullOrEmpty(sExt, true) ? "" : "." ) + sExt;

		// Only a name with a directory is checked on disk; if its 64 variant is missing, the
		// .dll-suffixed input is returned. A bare name gets its 64 form without any check.
		if( bIsAbsPath && !FileUtil.exists(sAbsFileNameDll) ) {

			System.out.println("SHIDLLUtil:get32or64dll:fnf:"+sAbsFileNameDll);
			LOGGER.warn("fnf:"+sAbsFileNameDll);

			return sAbsFileNameDllFinal;
		}

		return sAbsFileNameDll;
	}
}
