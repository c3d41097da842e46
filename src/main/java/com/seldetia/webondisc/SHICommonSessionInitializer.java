package com.seldetia.webondisc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SHICommonSessionInitializer implements HttpSessionListener {

	protected static String m_sTempDir = null;
	
	@Override
	public void sessionCreated(HttpSessionEvent event) {
		try {
			// Looked up by name through this webapp's classloader; where the class is absent,
			// counting is skipped.
			Class clazz = Class.forName("com.seldetia.webondisc.SHIWebOnDiscCounter");
			Field f = clazz.getDeclaredField("__iSessionCount");
			// Read, increment and write back happen under the counter class lock, so concurrent
			// session events do not lose updates.
			synchronized (clazz) {
				int iSessionCount = f.getInt(null);	
				iSessionCount++;
				f.setInt(null, iSessionCount);
				
				// Deleting the marker file signals that at least one session is alive; a missing file
				// is fine.
				new File(getTempDir() + "/.nosessions").delete();
			}
		} catch (ClassNotFoundException e) {
			// we may be in another webapp, then we do nothing on creation of every new session.
			return;
		}
		catch (Throwable e) {
			//Couldn't do this 
			return;
		}

	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		try {
			Class clazz = Class.forName("com.seldetia.webondisc.SHIWebOnDiscCounter");
			Field f = clazz.getDeclaredField("__iSessionCount");
			synchronized (clazz) {
				int iSessionCount = f.getInt(null);		
				iSessionCount--;
				f.setInt(null, iSessionCount);
				
				// Writing the marker at zero or below keeps it present even if the count has gone
				// negative.
				if (iSessionCount < 1) {
					writeInFile("0", getTempDir() + "/.nosessions");
				}
			}
		} catch (ClassNotFoundException e) {
			// we may be in another webapp, then we do nothing on every end of every session.
			return;
		}
		catch (Throwable e) {
			//Couldn't do this 
			return;
		}
	}

	
	public static boolean writeInFile(String sFileContent, String sFilePath) {
		FileWriter wr = null;
		try {
			wr = new FileWriter(sFilePath, false);
			wr.write(sFileContent);
			wr.flush();
			wr.close();
			// Clearing the reference makes the close in finally hit null and be swallowed,
			// avoiding a second close.
			wr = null;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				wr.close();
			} catch (Throwable e) {
			}
		}
		return true;
	}
	
	
	/**
	 * @return
	 * The temporary directory without trailing slashes
	 */
	protected static String getTempDir() {
		// Cached after the first success; on failure an empty string is returned uncached, so
		// paths become root-relative.
		if (m_sTempDir != null) return m_sTempDir;
		
		try {
			// Creating a throwaway temp file reveals the system temp directory's canonical path.
			File ftmp = File.createTempFile("tmptmp", ".tmp");
			ftmp.deleteOnExit();
			String sPath =  ftmp.getParentFile().getCanonicalPath();
			ftmp.delete();
			m_sTempDir = sPath;
			return m_sTempDir;
		} catch (Exception e) {
			return "";
		}		
	}

	
}
