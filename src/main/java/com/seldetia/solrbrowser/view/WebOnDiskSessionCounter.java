/*
 * Keeps a session count in a static int field of a class that is loaded by name through
 * reflection. A .nosessions marker file in the temp directory shows when no sessions remain.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.lang.reflect.Field;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WebOnDiskSessionCounter implements HttpSessionListener {

	@Override
	public void sessionCreated(HttpSessionEvent arg0) {
		try {
			// Any failure, such as the class being absent, is swallowed, and in that case the
			// marker is not deleted either.
			Class clazz = Class.forName("com.seldetia.webondisc.SHIWebOnDiscCounter");
			Field f = clazz.getDeclaredField("__iSessionCount");
			// Locking on the Class object serializes the read, change and write in both listener
			// methods.
			synchronized (clazz) {
				int iSessionCount = f.getInt(null);
				iSessionCount++;
				f.setInt(null, iSessionCount);
			}
			// delete no session file
			FileUtil.delFile(FileUtil.getTempDir() + "/.nosessions");
		} catch (Throwable t) {
			//ignore
		}

	}

	@Override
	public void sessionDestroyed(HttpSessionEvent arg0) {
		// Starts at 1 so that a failed reflective access never writes the marker below.
		int iSessionCount = 1;
		try {
			Class clazz = Class.forName("com.seldetia.webondisc.SHIWebOnDiscCounter");
			Field f = clazz.getDeclaredField("__iSessionCount");
			synchronized (clazz) {
				iSessionCount = f.getInt(null);
				iSessionCount--;
				f.setInt(null, iSessionCount);
			}
		} catch (Throwable t) {
			//ignore
		}
		// The marker is written once the count drops below 1, and sessionCreated deletes it again.
		if (iSessionCount < 1) {
			FileUtil.writeInFile("0", FileUtil.getTempDir() + "/.nosessions");
		}
	}

}
