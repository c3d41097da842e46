package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Used basically to deal with Windows shell
 */
public class SHISystemUtil
{
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHISystemUtil.class);

    /**
     * Lower-cased once at class load, so the isX checks below can match plain substrings; a JVM
     * without the os.name property would fail here.
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    /**
     * separator used when a command array is joined for logging
     */
    private final static String CMDLINE_CONCAT = " - arg: ";

    /**
     * @return true if the os this code is running is windows based one
     */
    public static boolean isWindows()
    {
        return (OS.indexOf("win") >= 0);
    }

    /**
     * @return true if the os this code is running is mac..
     */
    public static boolean isMac()
    {
        return OS.indexOf("mac") >= 0;
    }

    /**
     * @return true if the os this code is running is unix.. *nix
     */
    public static boolean isUnix()
    {
        // The "aix" test needs the match past index 0, so an os.name that starts with "aix" is not
        // counted as unix.
        return OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") > 0;
    }

    private SHISystemUtil()
    {
    }

    /**
     * runs the command line; timeout in seconds, negative waits until done, zero returns right after start
     *
     * @return true if the process ran and exited with 0
     */
    public static boolean shellExecute(String sCmdLine, long timeout)
    {
        return SHISystemUtil.shellExecute(sCmdLine, timeout, null, null, null, null, null);
    }

    /**
     * runs the command array; timeout in seconds, negative waits until done, zero returns right after start
     *
     * @return true if the process ran and exited with 0
     */
    public static boolean shellExecute(long timeout, String... cmdArray)
    {
        return SHISystemUtil.shellExecute(timeout, null, null, null, null, null, cmdArray);
    }

    /**
     * runs the command line; timeout in seconds, negative waits until done, zero returns right after start
     *
     * @return true if the process ran and exited with 0
     */
    public static boolean shellExecute(String cmdLine, long timeout, String[] envs, File dir, Appendable out, Appendable err, ValueRef<Process> vp)
    {
        return shellExecute(timeout, envs, dir, out, err, vp, true, cmdLine);
    }

    /**
     * runs the command array; timeout in seconds, negative waits until done, zero returns right after start
     *
     * @return true if the process ran and exited with 0
     */
    public static boolean shellExecute(long timeout, String envs[], File dir, Appendable out, Appendable err, ValueRef<Process> vp, String... cmdArray)
    {
        return shellExecute(timeout, envs, dir, out, err, vp, false, cmdArray);
    }

    /**
     * runs the command; if firstIsCmdLine the first element is a whole command line
     *
     * @return true if the process ran and exited with 0
     */
    private static boolean shellExecute(long timeout, String envs[], File dir, Appendable out, Appendable err, ValueRef<Process> vp, boolean firstIsCmdLine, String... cmdArray)
    {
        // Start time, used only for the elapsed milliseconds in the final log line.
        long lBegin = System.currentTimeMillis();
        if (vp != null)
        {
            // Cleared first so a caller never sees a process from an earlier call when this one
            // fails before start.
            vp.setValue(null);
        }
        Process p = null;
        boolean destroy = false;
        boolean ret = true;
        try
        {
            Thread outThread = null, errThread = null;
            try
            {
                if (envs != null)
                {
                    if (LOGGER.isInfoEnabled())
                    {
                        LOGGER.info("Following environment variables will be set:");
                        for (String var : envs)
                        {
                            LOGGER.info(var);
                        }
                    }
                }
                else
                {
                    LOGGER.info("No environment variables will be set");
                }

                if (firstIsCmdLine)
                {
                    LOGGER.info("shellExecute: cmdline: " + cmdArray[0]);
                    p = Runtime.getRuntime().exec(cmdArray[0], envs, dir);
                }
                else
                {
                    LOGGER.info("shellExecute: cmdline: " + StringUtil.array2String(cmdArray, CMDLINE_CONCAT));
                    p = Runtime.getRuntime().exec(cmdArray, envs, dir);
                }
                // Both streams are drained on their own threads; a child that fills its output
                // pipe buffer can block forever if nobody reads it.
                StdReader outReader = new StdReader(p.getInputStream(), out);
                outThread = new Thread(outReader);
                outThread.start();
                StdReader errReader = new StdReader(p.getErrorStream(), err);
                errThread = new Thread(errReader);
                errThread.start();
            }
            catch (Exception e)
            {
                LOGGER.error("shellExecute:\tERR:1:cmdarray:\"" + StringUtil.array2String(cmdArray, CMDLINE_CONCAT) + "\"\terrmsg:\"" + e.getMessage() + "\"\tp=" + p + "\ttimeout:" + timeout, e);
                // A failure to start or to spawn readers returns here; the finally block still
                // runs and hands p, possibly null, to vp.
                return false;
            }
            if (timeout == 0)
            {
                // Zero returns without waiting, so p.exitValue() below is never reached for a
                // still-running process.
                return true;
            }
            try
            {
                if (timeout < 0)
                {
                    p.waitFor();
                }
                else
                {
                    if (!p.waitFor(timeout, TimeUnit.SECONDS))
                    {
                        // On timeout the process is destroyed at once so the reader joins below
                        // can end; the finally block also closes its streams.
                        destroy = true;
                        p.destroy();
                    }
                }
                // Joining after waitFor makes sure all output has been appended to out and err
                // before the result is returned.
                outThread.join();
                errThread.join();
            }
            catch (Exception e)
            {
                LOGGER.error("shellExecute:\tERR:2:cmdline:\"" + StringUtil.array2String(cmdArray, CMDLINE_CONCAT) + "\"\terrmsg:\"" + e.getMessage() + "\"\tp=" + p + "\ttimeout:" + timeout, e);
                destroy = true;
                ret = false;
            }
        }
        finally
        {
            if (vp != null)
            {
                vp.setValue(p);
            }
            // Streams are closed before destroy so the reader threads stop blocking on read.
            if (p != null && destroy)
            {
                try
                {
                    SHIProgrammingUtil.close(p.getInputStream());
                    SHIProgrammingUtil.close(p.getOutputStream());
                    SHIProgrammingUtil.close(p.getErrorStream());
                    p.destroy();
                }
                catch (Exception e)
                {
                    LOGGER.error("shellExecute:\tERR:4:cmdline:\"" + StringUtil.array2String(cmdArray, CMDLINE_CONCAT) + "\"\terrmsg:\"" + e.getMessage() + "\"\tp=" + p + "\ttimeout:" + timeout, e);
                    // Returning from finally here discards any earlier return value.
                    return false;
                }
            }
        }
        // After a timeout and destroy, the process may not have terminated yet, so exitValue is
        // read only once it is no longer alive.
        LOGGER.info("shellExecute:\tINF:END:lSecs:" + timeout + "\tFINISHEDAFTER: " + (System.currentTimeMillis() - lBegin) + "msecs\tcmdline: \"" + StringUtil.array2String(cmdArray, CMDLINE_CONCAT) + "\"\texitValue: " + (p.isAlive() ? "-" : String.valueOf(p.exitValue())));
        // Success needs no wait error, a terminated process and exit code 0; a timed-out process
        // fails if it is still alive or its exit code is nonzero.
        return ret && !p.isAlive() && p.exitValue() == 0;
    }

    /**
     * Copies a stream byte by byte into the Appendable; a null target just drains the stream. Each
     * byte is cast to a char, so multibyte output is not decoded.
     */
    private static class StdReader implements Runnable
    {
        private final InputStream is;

        private final Appendable sb;

        public StdReader(InputStream is, Appendable sb)
        {
            this.is = is;
            this.sb = sb;
        }

        @Override
        public void run()
        {
            int i;
            try
            {
                while (true)
                {
                    i = is.read();
                    if (i == -1)
                    {
                        break;
                    }
                    if (sb != null)
                    {
                        sb.append((char) i);
                    }
                }
            }
            catch (Throwable t)
            {
                // Any read or append error ends the copy quietly after a log line; the rest of the
                // stream is left unread.
                LOGGER.error("shellExecute:stdReader:\tWRN:" + t);
            }
        }
    }

    /**
     * Waits lSecs milliseconds, or until notified, then interrupts the thread t unless t was set
     * to null first.
     */
    private static class Waker implements Runnable
    {
        public Thread t;
        private long lSecs;

        private String cmdarray[];

        private Process p;

        Waker(Thread toWake, long lSecs, String cmdarray[], Process p)
        {
            this.t = toWake;
            this.lSecs = lSecs;
            this.p = p;
            this.cmdarray = cmdarray;
        }

        @Override
        public void run()
        {
            long ldoSearchBegin = System.currentTimeMillis();
            try
            {
                synchronized (this)
                {
                    // Object.wait takes milliseconds, so lSecs is used as a millisecond count here
                    // despite its name; a value of zero waits until notified.
                    this.wait(this.lSecs);
                }
                if (t != null)
                    LOGGER.error("shellExecute:Waker:\tWRN:1:cmdline:\"" + StringUtil.array2String(cmdarray, CMDLINE_CONCAT) + "\"\tp=" + p + "\tlSecs:" + lSecs + "\tTIMETILINTERRUPT:" + (System.currentTimeMillis() - ldoSearchBegin));
                // Clearing t before waking this runnable is how the interrupt is cancelled; the
                // second null check narrows but does not close that window.
                if (t != null)
                    t.interrupt();
            }
            catch (InterruptedException e)
            {
                if (t != null)
                    LOGGER.error("shellExecute:Waker:\tWRN:2:cmdline:\"" + StringUtil.array2String(cmdarray, CMDLINE_CONCAT) + "\"\tp=" + p + "\tlSecs:" + lSecs + "\tTIMETILINTERRUPT:" + (System.currentTimeMillis() - ldoSearchBegin));
                if (t != null)
                    t.interrupt();
            }
        }
    }
}
