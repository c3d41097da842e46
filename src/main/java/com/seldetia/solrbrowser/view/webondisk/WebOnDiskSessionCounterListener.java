package com.seldetia.solrbrowser.view.webondisk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 ** @class WebOnDiskSessionCounterListener
 *
 * This listener counts sessions each time an HTTP session is created or destroyed.
 * Session counting is performed in a WebOnDisk class (looked up by reflection), so that the count is shared with
 * any other WebOnDisk application using this counter.
 **/
public class WebOnDiskSessionCounterListener implements HttpSessionListener {
  /**
   * Canonical temp directory, cached after the first successful lookup in getTempDir. It stays
   * null while lookups fail, so each call retries.
   */
  private static String m_sTempDir = null;

  /**
   * Increments the WebOnDisk session counter and removes the .nosessions marker file.
   */
  @Override
  public void sessionCreated(HttpSessionEvent event) {
    try {
      // If the counter class is not on the classpath, the method ends quietly and neither the
      // count nor the marker file changes.
      Class<?> clazz = Class.forName("com.seldetia.webondisc.SHIWebOnDiscCounter");
      // read current session count

      int iSessionCount = -1;

      // for SHIWebOnDiscCounters in which counter is atomic...
      try {
        // The incremented atomic value is also written into the plain int field below, so both
        // fields hold the same count.
        Field f = clazz.getDeclaredField("__atomicSessionCount");
        AtomicInteger sessionCount = (AtomicInteger) f.get(null);
        iSessionCount = sessionCount.incrementAndGet();
      }
      catch (NoSuchFieldException e) {
        // nothing to do : continue and try for old implementation...
      }

      // for SHIWebOnDiscCounters in which counter is NOT atomic...
      try {
        Field f = clazz.getDeclaredField("__iSessionCount");
        // iSessionCount is still -1 only when no atomic field exists. In that case the plain int
        // is read and incremented on its own.
        if (iSessionCount < 0) {
          iSessionCount = f.getInt(null);
          iSessionCount++;
        }
        f.setInt(null, iSessionCount);
      }
      catch (NoSuchFieldException e) {
        // Nothing to do : continue.
      }

      // a session exists now, so remove the .nosessions marker
      new File(getTempDir() + "/.nosessions").delete();
    }
    catch (ClassNotFoundException e) {
      // Nothing to do
    }
    catch (Throwable e) {
      // Nothing to do
    }
  }

  /**
   * Decrements the WebOnDisk session counter and writes the .nosessions marker file when no sessions are left.
   */
  @Override
  public void sessionDestroyed(HttpSessionEvent event) {
    try {
      Class<?> clazz = Class.forName("com.seldetia.webondisc.SHIWebOnDiscCounter");

      // read current session count
      int iSessionCount = -1;

      // for SHIWebOnDiscCounters in which counter is atomic...
      try {
        Field f = clazz.getDeclaredField("__atomicSessionCount");
        AtomicInteger sessionCount = (AtomicInteger) f.get(null);
        iSessionCount = sessionCount.decrementAndGet();
      }
      catch (NoSuchFieldException e) {
        // nothing to do : continue and try for old implementation...
      }

      // for SHIWebOnDiscCounters in which counter is NOT atomic...
      try {
        Field f = clazz.getDeclaredField("__iSessionCount");
        // A decremented atomic count below zero also lands here, so the plain int field is then
        // read and decremented by itself.
        if (iSessionCount < 0) {
          iSessionCount = f.getInt(null);
          iSessionCount--;
        }
        f.setInt(null, iSessionCount);
      }
      catch (NoSuchFieldException e) {
        // Nothing to do : continue.
      }
      // If neither field exists, the count stays -1 and the marker is still written.
      if (iSessionCount < 1) {
        // no sessions left: mark this with a .nosessions file
        writeInFile("0", getTempDir() + "/.nosessions");
      }
    }
    catch (ClassNotFoundException e) {
      // Nothing to do
    }
    catch (Throwable e) {
      // Nothing to do
    }
  }

  /**
   ** getTempDir ... <i>returns directory where (temporary) files can be created</i>
   *
   * @return the path to the directory (without ending slash or backslash) or empty string "" if non-existent.
   **/
  protected static String getTempDir() {
    if (m_sTempDir != null) {
      return m_sTempDir;
    }

    try {
      // The temp file exists only to learn the JVM temp directory. deleteOnExit covers the case
      // where the immediate delete fails.
      File ftmp = File.createTempFile("tmptmp", ".tmp");
      ftmp.deleteOnExit();
      String sPath = ftmp.getParentFile().getCanonicalPath();
      ftmp.delete();
      m_sTempDir = sPath;
      return sPath;
    }
    catch (Exception e) {
      // This result is not cached, so the next call retries. Callers then build marker paths such
      // as "/.nosessions".
      return "";
    }
  }

  /**
   ** writeInFile ... <i>(re-)write given Unicode content into file</i>
   *
   * @param  sFileContent String / Unicode content to be written per channel writer "wr"
   * @param  sFilePath    path and filename to open the surrounding channel writer
   *
   * @return              true = writing was successful / false = IO exception occurred
   *                      (e.g. wrong path / file-system IO error ...)
   **/
  public static boolean writeInFile(String sFileContent, String sFilePath) {
    FileWriter wr = null;
    try {
      // Passing false truncates the file, so it holds only the new content.
      wr = new FileWriter(sFilePath, false);
      wr.write(sFileContent);
      wr.flush();
      wr.close();
      // With wr nulled, the close in finally throws on null and that is swallowed. After a write
      // failure, that close releases the still-open writer.
      wr = null;
      return (true);
    }
    catch (IOException e) {
      return false;
    }
    finally {
      try {
        wr.close();
      }
      catch (Throwable e1) {
      }
    }
  }
}
