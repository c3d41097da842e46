package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * File utilities static class
 *
 * Note there are also functions to convert a file into a list
 */
public class FileUtil {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FileUtil.class);
    /**
     * Matches a single name, not a path: slashes, backslashes, colons, <>"|?* and control
     * characters are rejected, a name may not end in a space or a dot, and reserved device names
     * such as CON or LPT1 are rejected with or without an ending. The flags make the name test
     * case-insensitive.
     */
    private static final Pattern fileNamePattern = Pattern
            .compile(
                    "^(?!(?:CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(?:\\.[^.]*)?$)[^<>:\"/\\\\|?*\\x00-\\x1F]*[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]$",
                    Pattern.UNICODE_CASE | Pattern.COMMENTS | Pattern.CASE_INSENSITIVE);

    protected static String m_sTempDir = null;

    /** UTF-8 byte order mark */
    public static final byte[] BOM = {-17, -69, -65};

    public static final int BUFFER_SIZE = 65536;

    /**
     * Changes ENding of a file
     *
     * @param sFileName XYZ.png
     * @return XYZ.gif
     */
    public static String changeToGifFile(String sFileName) {
        String sFileNameWithExt = FileUtil.getFileName(sFileName);
        String sNameWithoutExt = FileUtil.getName(sFileName);
        // Every occurrence of the name in the path is replaced. Example: "x/XYZ.png" gives
        // "x/XYZ.gif"; a name without an ending gets ".gif" added.
        return sFileName.replace(sFileNameWithExt, sNameWithoutExt + ".gif");
    }

    /**
     * This method creates image web path and return it.
     * @param binaryReaderURL Url of the Binary-Reader
     * @param imagePath absolute path of the image in the file system
     * @param applicationPathRealPath absolute path of the application
     * @return the web path of the gif image, or an empty string on error
     */
    public static String makeImageWebPath(String binaryReaderURL, String imagePath, String applicationPathRealPath)
    {
        String sWebPath = "";
        String sFileNameExt = "";
        String sFileName = "";
        String relativeImagePath = "";

        if (binaryReaderURL != null &&
                imagePath != null &&
                applicationPathRealPath != null) {
            // Keeps the URL's directory with a trailing slash. Every occurrence of the last name
            // in the string is removed, not just the last one, and "" means the URL had no
            // directory.
            binaryReaderURL = binaryReaderURL.replace(getFileName(binaryReaderURL), "");
            if (binaryReaderURL.equals("")) {
                LOGGER.error("There is no Url returned");
                return "";
            } else {
                // This is a substring test, not a prefix test. Paths inside the application are
                // made relative to it; other paths are kept whole behind a marker.
                boolean isImageInApplication = (imagePath.indexOf(applicationPathRealPath) != -1);

                relativeImagePath = imagePath.replace(applicationPathRealPath, "");

                if (isImageInApplication == false)
                    relativeImagePath = "[BINARY_READER]" + relativeImagePath;

                // Write complete web-path
                sWebPath = binaryReaderURL.concat(relativeImagePath);
                // Set the same writing of Path
                sWebPath = sWebPath.replace("\\", "/");

                sFileNameExt = getFileName(sWebPath);
                if (sFileNameExt.equals("")) {
                    LOGGER.error("There is no File in the Path");
                    return "";
                } else {
                    sFileName = getName(sWebPath);
                    // replace changes every occurrence of the file name in the URL. Example:
                    // ".../img/a.png" becomes ".../img/a.gif".
                    sWebPath = sWebPath.replace(sFileNameExt, sFileName + ".gif");
                }
                sWebPath = sWebPath.replace("[BINARY_READER]", "");
            }
            return sWebPath;
        } else {
            LOGGER.error("One of the Parameter is Null");
            return "";
        }
    }


    /**
     * tries to link 2 paths, i.e. treat sFilePathName as a relative path, or a filename and merge
     * it with sPath
     * If the filename is an absolute path, it will ignore sPath, if sPath is null, 
     * it will return just sFilePathName
     *
     * @param sPath         dir
     * @param sFilePathName filename or other relative path part
     * @return dir/filename
     */
    public static String makeFileName(String sPath, String sFilePathName) {
        if (sPath == null && sFilePathName == null) {
            return null;
        }
        if (sFilePathName == null) {
            // On Windows a leading "//" is turned into "\\", the UNC form.
            if (sPath.startsWith("//") && SHISystemUtil.isWindows()) {
                sPath = "\\\\" + sPath.substring(2);
            }
            return sPath;
        }

        if (sPath == null) {
            return sFilePathName;
        }
        // replace(char, char) already swaps every backslash, so this loop runs at most once.
        while (sPath.indexOf('\\') > -1) {
            sPath = sPath.replace('\\', '/');
        }
        while (sFilePathName.indexOf('\\') > -1) {
            sFilePathName = sFilePathName.replace('\\', '/');
        }
        // An absolute sFilePathName, meaning a drive or "//" form, replaces sPath completely.
        if (isAbsolutePath(sFilePathName)) {
            if (sFilePathName.startsWith("//") && SHISystemUtil.isWindows()) {
                sFilePathName = "\\\\" + sFilePathName.substring(2);
            }
            return sFilePathName;
        }
        // Exactly one '/' is kept at the join: one trailing slash on sPath and one leading slash
        // on the name are removed.
        if (sPath.endsWith("/")) {
            sPath = sPath.substring(0, sPath.length() - 1);
        }
        if (sFilePathName.startsWith("/")) {
            sFilePathName = sFilePathName.substring(1);
        }
        sFilePathName = sPath + "/" + sFilePathName;
        if (sFilePathName.startsWith("//") && SHISystemUtil.isWindows()) {
            sFilePathName = "\\\\" + sFilePathName.substring(2);
        }
        // The result uses the platform separator. On Windows a UNC prefix set above stays "\\",
        // while on Unix it becomes "//".
        sFilePathName = sFilePathName.replaceAll("\\\\", Matcher.quoteReplacement(File.separator));
        sFilePathName = sFilePathName.replaceAll("/", Matcher.quoteReplacement(File.separator));
        return sFilePathName;
    }

    /**
     * check, if a file exists
     *
     * @param sFilePath unix/windows
     * @return file exists (at this moment)
     */
    public static boolean exists(String sFilePath) {
        if (StringUtil.isNullOrEmpty(sFilePath)) {
            return false;
        }
        File file = new File(sFilePath);
        return file.exists();
    }

    /**
     * @param file - NOT NULL
     * @return if the file exists - handles exception which is thrown by jdk-base method exists()
     */
    public static boolean exists(File file) {
        if (file == null) {
            return false;
        }
        try {
            return file.exists();
        }
        catch (SecurityException e) {
            LOGGER.info("SecurityException checking existence of file: " + file.getAbsolutePath());
            return false;
        }
    }

    /**
     * is this filename an absolute filename (starts with // or a drive e:/)
     *
     * @param sFN filename
     * @return is this an absolute filename
     */
    public static boolean isAbsolutePath(String sFN) {
        if (sFN == null) {
            return false;
        }
        String fileName = sFN.replace('\\', '/');
        // Three characters are needed because the drive check reads index 2. On Windows "c:" alone
        // and "c:x" are not absolute, and a single leading "/" does not count either.
        if (fileName.length() < 3) {
            return false;
        }
        if (fileName.charAt(1) == ':' && fileName.charAt(2) == '/') {
            return true;
        }
        if (fileName.charAt(0) == '/' && fileName.charAt(1) == '/') {
            return true;
        }
        return false;
    }

    /**
     * get name/ending of an file: www.example.example/abc/test.txt --> test.txt
     *
     * @param sFileName path
     * @return file
     */
    public static String getFileName(String sFileName) {
        if (sFileName == null) {
            return "";
        }
        sFileName = sFileName.replace('/', '\\');
        // A '?' at index 0 means the whole string is a parameter part, which leaves no file name.
        // A later '?' cuts off the query before the last separator is searched.
        int iFrZ = sFileName.indexOf('?');
        if (iFrZ == 0) {
            return "";
        }
        if (iFrZ > 0) {
            sFileName = sFileName.substring(0, sFileName.indexOf('?'));
        }
        int iLastSlash = sFileName.lastIndexOf('\\');
        if (iLastSlash < 0) {
            return sFileName;
        }

        sFileName = sFileName.substring(iLastSlash + 1);
        return sFileName;
    }

    /**
     * gets the File-Path
     * Take care to convert to your OS
     *
     * @param sFN The filename to get the path from (can be relative)
     * @return The Filepath with Fileseparator at the end or empty String
     */
    public static String getFilePath(String sFN)
    {
        if (StringUtil.isNullOrEmpty(sFN)){
            return "";
        }
        File file = new File(sFN);
        String sRet = file.getParent();

        // For a name with no parent directory, getParent is null, and "" is returned here.
        if (null != sRet)
            if (!sRet.endsWith(File.separator)){
                sRet = sRet +File.separator;
            }

        return sRet == null ? "" : sRet;
    }

    /**
     * get name of an file without the last ending: test.en.txt.asdf --> test.en.txt
     *
     * @param sFileName path
     * @return filename without path and without extension
     */
    public static String getName(String sFileName) {
        if (sFileName == null) {
            return "";
        }
        sFileName = getFileName(sFileName);
        int iP = sFileName.lastIndexOf('.');
        if (iP < 0) {
            return sFileName;
        }
        return sFileName.substring(0, iP);
    }

    /**
     * check if 2 filenames point to the same file (ignoring case and a trailing .col or .cdp)
     *
     * @param s1 path/file 1
     * @param s2 path/file 2
     * @return if both names are equal (ignoring case) after removing a trailing .col or .cdp
     */
    public static boolean compareFileNames(String s1, String s2) {
        if (s1 == null || s2 == null) {
            LOGGER.warn("compareFileNames\t!s1|!s2:s1:" + s1 + "<<>>s2:" + s2);
            return false;
        }
        s1 = s1.replace('/', '\\');
        s2 = s2.replace('/', '\\');
        // Only the exact lower-case ".col"/".cdp" endings are removed, before the case-insensitive
        // compare. Separators are made equal but ".." and relative forms are not resolved.
        if (s1.endsWith(".col") || s1.endsWith(".cdp")) {
            s1 = s1.substring(0, s1.length() - 4);
        }
        if (s2.endsWith(".col") || s2.endsWith(".cdp")) {
            s2 = s2.substring(0, s2.length() - 4);
        }
        return s1.equalsIgnoreCase(s2);
    }


    /**
     * gets the fileName
     *
     * @param filePath String
     * @return The Filename without Fileseparator at the end or empty String
     */
    public static String getFileName2(String filePath) {
        if (filePath == null || filePath.equals(""))
        {
            return "";
        }
        else
        {
            File file = new File(filePath);
            return file.getName();
        }
    }


    /**
     * copy a file
     *
     * @param sFrom source file (with path)
     * @param sTo   destination file (with path)
     * @return success
     */
    public static boolean copy(String sFrom, String sTo) {
        if (SHIProgrammingUtil.checkForNull(true, sFrom, sTo)) {
            return false;
        }

        // Same path, with separators made equal and case ignored, counts as success without
        // copying. Opening the same file for writing would empty it first.
        if (sFrom.replace("/", "\\").equalsIgnoreCase(sTo.replace("/", "\\"))) {
            return true;
        }

        FileInputStream fileIn = null;
        FileOutputStream fileOut = null;
        boolean result = true;
        int len;
        try {
            fileIn = new FileInputStream(sFrom);
            fileOut = new FileOutputStream(sTo);
            byte[] buf = new byte[4096];

            while ((len = fileIn.read(buf)) > 0) {
                fileOut.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            result = false;
            LOGGER.error(e.toString());
        }
        finally {
            try {
                // If the source could not be opened, fileIn is null; the NullPointerException here
                // is caught and logged as well.
                fileIn.close();
            }
            catch (Throwable t) {
                LOGGER.error(t.getMessage());
            }

            try {
                fileOut.close();
            }
            catch (Throwable t) {
                LOGGER.error(t.getMessage());
            }
        }
        return result;
    }


    /**
     * copy a file from some inputstream to some destination 
     *
     * @param fileIn     source inputstream (e.g. you get form a servlet filter or something like that)
     * @param sTo destination file (with path)
     * @return success
     */
    public static boolean writeFileFromInputStream(InputStream fileIn, String sTo) {
        if (SHIProgrammingUtil.checkForNull(true, fileIn, sTo)) {
            return false;
        }

        FileOutputStream fileOut = null;
        boolean result = true;
        int len;
        try {
            fileOut = new FileOutputStream(sTo);
            byte[] buf = new byte[4096];

            while ((len = fileIn.read(buf)) > 0) {
                fileOut.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            result = false;
            LOGGER.error(e.toString());
        }
        finally {
            try {
                // The caller's stream is always closed here, also on success.
                fileIn.close();
            }
            catch (Throwable t) {
                LOGGER.error(t.getMessage());
            }

            try {
                fileOut.close();
            }
            catch (Throwable t) {
                LOGGER.error(t.getMessage());
            }
        }
        return result;
    }
    /**
     * gets the postfix of a file (i.e. everything from o last . to the end (had e.g. www.example.example/a/aa --> '')
     *
     * @param sFileName filename
     * @return ending (parameters after ? are ignored)
     */
    public static String getFileEnding(String sFileName) {
        if (sFileName == null) {
            return "";
        }
        // Parameters are cut off first. Only an empty result falls back to the full string, so
        // "?x" still has its ending looked up in "?x".
        String sFileNameWithoutParams = getFileWithoutParameters(sFileName);
        if (StringUtil.isNullOrEmpty(sFileNameWithoutParams)) {
            sFileNameWithoutParams = sFileName;
        }
        sFileNameWithoutParams = getFileName(sFileNameWithoutParams);
        int iLastDot = sFileNameWithoutParams.lastIndexOf(".");

        // A dot at index 0 has no name before it. Example: "a/b.tar.gz" gives "gz".
        if (iLastDot < 1) { // a leading dot (e.g. '.xyz') is not treated as an ending
            return "";
        }

        return sFileNameWithoutParams.substring(iLastDot + 1);
    }

    /**
     * returns the name of a file without parameters
     *
     * @param sFileName input file name
     * @return string without parameters
     */
    public static String getFileWithoutParameters(String sFileName) {
        if (StringUtil.isNullOrEmpty(sFileName)) {
            return sFileName;
        }
        // The limit of 2 keeps later '?' characters inside the parameter part.
        String[] asFileParts = sFileName.split("\\?", 2);
        if (asFileParts.length <= 0) {
            return sFileName;
        }
        return asFileParts[0];
    }

    /**
     * returns the parameters of a filenames as a single string
     * e.g.
     * abc/xyz.txt -> null
     * abc/xyz.txt?param=12 -> 'param=12'
     * abc/xyz.txt?param=12&a=e -> 'param=12&a=e'
     *
     * @param sFileName input file name
     * @return the names parameter string or null
     */
    public static String getFileParameterString(String sFileName) {
        if (StringUtil.isNullOrEmpty(sFileName)) {
            return null;
        }
        String[] asFileParts = sFileName.split("\\?", 2);
        if (asFileParts.length <= 1) {
            return null;
        }
        return asFileParts[1];
    }

    /**
     * gets the folder of a path
     *
     * @param sFileName path
     * @return path without last '/...'
     * @deprecated use getFilePath instead!
     */
    @Deprecated
    public static String getPath(String sFileName) {
        if (sFileName == null) {
            return "";
        }
        sFileName = sFileName.replace('/', '\\');
        int iLastSlash = sFileName.lastIndexOf('\\');
        if (iLastSlash < 0) {
            return sFileName;
        }
        sFileName = sFileName.substring(0, iLastSlash);
        sFileName = sFileName.replace('\\', '/');
        return sFileName;
    }

    public static String replacePlaceholder(String s) {
        return s;
    }


    /**
     * creates a full path
     *
     * @param sPath path
     * @return true if the path exists afterwards
     */
    public static boolean createFullPath(String sPath) {
        if (StringUtil.isNullOrEmpty(sPath)) {
            LOGGER.error("empty parameter");
            return false;
        }
        // true also when sPath exists as a file.
        if (exists(sPath)) {
            return true;
        }
        try {
            File file = new File(sPath);
            file.mkdirs();
        }
        catch (Exception e) {
            // ignore
        }
        if (exists(sPath)) {
            return true;
        }
        return false;
    }

    /**
     * returns the contents of a file as a string
     * return "" if the file was not found or is empty
     *
     * @param sFileName name of the file
     * @return contents as string
     */
    public static String getFileContent(String sFileName) {
        return getFileContent(sFileName, "UTF-8");
    }

    /**
     * returns the contents of a file as a string
     * return "" if the file was not found or is empty
     *
     * @param sFileName name of the file
     * @return contents as string
     */
    public static String getFileContent(String sFileName, String encoding) {
        RandomAccessFile raf = null;

        try {
            File file = new File(sFileName);
            raf = new RandomAccessFile(file, "r");
            // The cast truncates files of 2 GB and more. A file that shrinks between length and
            // readFully throws and falls through to the second try below.
            int iL = (int) raf.length();

            byte[] bytes = new byte[iL];
            raf.readFully(bytes);
            raf.close();
            raf = null;

            // An empty file decodes to "", is logged, and returns "" without the second try.
            String sContent = new String(bytes, encoding);
            if (sContent == null || sContent.equals("")) {
                LOGGER.warn("WRN:empty.file:" + sFileName);
                return "";
            }
            return sContent;
        }
        catch (Exception ioe) {
            LOGGER.warn("WRN:fnf:" + sFileName + "\te:" + ioe.getMessage());
        }
        finally {
            try {
                if (raf != null) {
                    raf.close();
                    raf = null;
                }
            }
            catch (Throwable t) {
                // ignore
            }
        }

        // second try
        FileReader fr = null;
        // The second try reads with the platform default charset, not with encoding. fr is not
        // closed separately because closing br closes it.
        BufferedReader br = null;
        try {
            fr = new FileReader(sFileName);
            br = new BufferedReader(fr);
            File source = new File(sFileName);
            // The buffer is sized by the byte length. Multi-byte text fills it only partly, and
            // the unfilled chars stay '\0' in the result.
            int fileLength = (int) source.length();
            char[] charBuff = new char[fileLength];

            // Every read starts at offset 0, so a file that needs more than one read overwrites
            // the start of the buffer.
            while (br.read(charBuff, 0, fileLength) != -1) {
            }
            return new String(charBuff);
        }
        catch (Exception e) {
            LOGGER.error("exception reading file content from " + sFileName, e);
            return "";
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                    br = null;
                }
            }
            catch (Exception e) { /* intentionally empty try-catch block */
            }
        }
    }


    /**
     * processes a file line by line as the interface defines
     *
     * @param sFileName       file
     * @param lineProcessor   callback
     * @param encoding        encoding
     */
    public static void processFileLineByLine(String sFileName, String encoding, LineProcessor lineProcessor) {
        if (lineProcessor == null) {
            return;
        }

        BufferedReader br = null;
        try {
            String line = new String();

            // The lines are decoded with the given encoding.
            // Processing stops early when the processor returns false.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(sFileName), encoding));
            while ((line = br.readLine()) != null) {
                if (!lineProcessor.processLine(line)) {
                    return;
                }
            }
        }
        catch (FileNotFoundException fnfe) {
            LOGGER.error("ERROR 1 " + sFileName + " e:" + fnfe.getMessage());
        }
        catch (IOException ioe) {
            LOGGER.error("ERROR 2 " + sFileName + " e:" + ioe.getMessage());
        }
        catch (Exception e) {
            LOGGER.error("ERROR 3 " + sFileName + " e:" + e.getMessage());
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                    br = null;
                }
            }
            catch (Exception e) { /* intentionally empty try-catch block */
            }
        }
    }


    /**
     * returns the contents of a file as bytes
     *
     * @param fileName name
     * @return bytes
     */
    public static byte[] getFileContentAsBytes(String fileName) {
        File file = new File(fileName);
        InputStream is;
        try {
            is = new FileInputStream(file);
        }
        catch (FileNotFoundException e) {
            LOGGER.error("getFileContentAsBytes: file not found: " + fileName);
            return null;
        }

        // check the length of the file
        long length = file.length();
        // Very large files are clipped to Integer.MAX_VALUE bytes, and offset < bytes.length after
        // reading then returns null.
        if (length > Integer.MAX_VALUE) {
            LOGGER.error("getFileContentAsBytes: file is to large (byte count > Integer.MAX_VALUE: " + fileName);
            length = Integer.MAX_VALUE; // read this part at least in order to not give and error back
        }

        byte[] bytes = new byte[(int) length];

        // read the file
        int offset = 0;
        int numRead;
        try {
            numRead = 0;
            // A read that hits end of file early returns -1 and ends the loop; the check below
            // then reports the short read.
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        }
        catch (IOException e) {
            LOGGER.error("getFileContentAsBytes: IOException: " + e.getMessage());
            return null;
        }

        if (offset < bytes.length) {
            LOGGER.error("getFileContentAsBytes: Could not completely read file " + fileName);
            // The stream is left open on this path and in the IOException path above.
            return null;
        }

        try {
            is.close();
        }
        catch (IOException e) {
            LOGGER.error("getFileContentAsBytes: IOException closing InputStream to file: " + fileName + "\n" + e.getMessage());
        }

        return bytes;
    }

    public static String getTempDir() {
        if (m_sTempDir != null) {
            return m_sTempDir;
        }

        try {
            // A temp file is created and deleted only to find the system temp directory. The
            // result is cached for later calls, and a failure is not cached.
            File ftmp = File.createTempFile("tmptmp", ".tmp");
            ftmp.deleteOnExit();
            // getPath returns the parent with '/' separators.
            String sPath = getPath(ftmp.getCanonicalPath());
            ftmp.delete();
            m_sTempDir = sPath;
            return sPath;
        }
        catch (Exception e) {
            LOGGER.error("error creating temp file");
            return null;
        }
    }

    public static String getUniqeTmpPath(Object o) {
        String sTmpPath = "";
        try {
            File ftmp = File.createTempFile("tmptmp", ".tmp");
            ftmp.deleteOnExit();
            sTmpPath = getPath(ftmp.getCanonicalPath());
            ftmp.delete();
        }

        catch (Throwable e) { // ftmp was not initialized -> take default path
        }

        // The "@" in Object.toString is replaced so that the name does not contain it. The current
        // millis keep names unique between calls.
        String sT = "" + o + System.currentTimeMillis();
        sT = sT.replace('@', '_');

        // On success the platform separator joins parent and child, as in createDir.
        if (createDir(sT, sTmpPath)) {
            return sTmpPath + File.separator + sT;
        }
        else {
            // Fallback when the directory cannot be created in the temp directory: c:\temp is
            // created if missing, and the result of this createDir is not checked.
            if (!_access("c:\\temp"))
            {
                createDir("temp", "c:");
            }
            createDir(sT, "c:\\temp");
            return "c:\\temp\\" + sT;
        }
    }


    /**
     * deletes a file
     *
     * @return true if the file does not exist afterwards
     */
    public static boolean delFile(String sFile) {
        File fI = new File(sFile);
        // The delete result is ignored. Success is judged by non-existence afterwards, so a path
        // that never existed counts as deleted.
        fI.delete();
        if (!exists(sFile)) {
            return true;
        }

        File fileToDelete = new File(sFile);
        fileToDelete.delete();

        if (exists(sFile)) {
            LOGGER.error("file coud not be deleted: " + sFile);
            return false;
        }

        return true;

    }

    /**
     * return the content of a file as a List of lines
     */
    public static List<String> getFileLineByLine(String sFileName, String encoding) {
        BufferedReader br = null;
        try {
            String line = new String();

            br = new BufferedReader(new InputStreamReader(new FileInputStream(sFileName), encoding));
            List<String> result = new ArrayList<String>();

            while ((line = br.readLine()) != null) {
                // Each line is trimmed and lower-cased. A file with no lines returns null, not an
                // empty list.
                result.add(line.trim().toLowerCase());
            }

            if (result.isEmpty()) {
                result = null;
            }
            return result;
        }
        catch (FileNotFoundException fnfe) {
            LOGGER.error("ERROR 1 " + sFileName + " e:" + fnfe.getMessage());
            return null;
        }
        catch (IOException ioe) {
            LOGGER.error("ERROR 2 " + sFileName + " e:" + ioe.getMessage());
            return null;
        }
        catch (Exception e) {
            LOGGER.error("ERROR 3 " + sFileName + " e:" + e.getMessage());
            return null;
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                    br = null;
                }
            }
            catch (Exception e) { /* intentionally empty try-catch block */
            }
        }
    }

    public static boolean isAbsUrl(String url) {
        // Backslashes are accepted in place of slashes and case is ignored. A null url throws.
        url = url.replace('\\', '/').toLowerCase();
        if (url.startsWith("http://")) {
            return true;
        }
        if (url.startsWith("https://")) {
            return true;
        }
        return false;
    }


    /**
     * copy a file
     *
     * @param sFrom source file (with path)
     * @param sTo   destination file (with path)
     * @return success
     */
    public static boolean copyFile(String sFrom, String sTo) {
        FileWriter fw = null;
        FileReader fr = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        File source = null;

        try {
            fr = new FileReader(sFrom);
            fw = new FileWriter(sTo);
            br = new BufferedReader(fr);
            bw = new BufferedWriter(fw);
            source = new File(sFrom);
            // The buffer is sized by the byte length, at least one char. Each pass writes only
            // the chars that were read.
            int fileLength = (int) source.length();
            char[] charBuff = new char[Math.max(fileLength, 1)];
            int len;

            while ((len = br.read(charBuff, 0, charBuff.length)) != -1) {
                bw.write(charBuff, 0, len);
            }
        }
        catch (FileNotFoundException fnfe) {
            LOGGER.error("jipmisc::copyFile:\tERROR 1 " + sFrom + " -> " + sTo);
            return false;
        }
        catch (IOException ioe) {
            LOGGER.error("jipmisc::copyFile:\tERROR 2 " + sFrom + " -> " + sTo);
            return false;
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                    br = null;
                }
                if (bw != null) {
                    bw.close();
                    bw = null;
                }

            }
            catch (IOException e) { /* intentionally empty try-catch block */
            }
        }
        return true;
    }

    /**
     * always returns true; for a byte-copy with a real result, use copy
     */
    public boolean copyFileBin(String sFrom, String sTo) {
        FileInputStream fileIn = null;
        FileOutputStream fileOut = null;
        try {
            fileIn = new FileInputStream(sFrom);
            fileOut = new FileOutputStream(sTo);

            byte[] buf = new byte[4096];
            int len;

            while ((len = fileIn.read(buf)) > 0) {
                fileOut.write(buf, 0, len);
            }

            // Both streams are closed here and again in finally; a second close of a
            // FileInputStream or FileOutputStream does nothing.
            fileOut.close();
            fileIn.close();
        }
        catch (IOException e) {
            LOGGER.error("copyFileBin.jsp:\tERROR:  Msg.=" + e.toString());
        }
        finally {
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            }
            catch (IOException ioe) {
                LOGGER.error("copyFileBin.jsp:\tERROR:  Msg.=" + ioe.toString());
            }
        }
        return true;
    }


    /**
     * gets the postfix of a file (i.e. everything from o last . to the end (had e.g. www.example.example/a/aa --> '')
     * (parameters after ? or # are ignored)
     *
     * @param sFileName filename
     * @return ending
     */
    public static String getExtension(String sFileName) {
        if (sFileName == null) {
            return "";
        }
        int iEF = sFileName.indexOf('?');
        int iER = sFileName.indexOf('#');
        int iE = iEF;
        // The earlier of '?' and '#' cuts the string. A '#' is only used when a '?' is present, so
        // "a.txt#x" keeps "txt#x".
        if ((iER > -1) && (iER < iEF)) {
            iE = iER;
        }

        if (iE > -1) {
            sFileName = sFileName.substring(0, iE);
        }
        while (sFileName.indexOf('\\') > -1) {
            sFileName = sFileName.replace('\\', '/');
        }
        int iLastDot = sFileName.lastIndexOf('.');
        int iLastSlash = sFileName.lastIndexOf('/');

        // Returns "" when the dot sits in a directory part or starts the name. Example: "a.b/c"
        // gives "" and "x/.cfg" gives "cfg".
        if ((iLastDot < 1) || (iLastDot <= iLastSlash)) {
            return "";
        }
        return sFileName.substring(iLastDot + 1);
    }

    /**
     * deletes files in a directory which were created before  (timetokeep) millisecondes ago
     *
     * @param sDir        dir to clean up
     * @param timeToKeep  time to keep in millis
     * @param fileExtension extension of files to delete
     */
    public static boolean delOldFiles(String sDir, int timeToKeep, final String fileExtension) {
        if (sDir == null) {
            LOGGER.error("jipmisc::cleanupoldfiles:\tERR:1");
            return false;
        }

        File fI = new File(sDir);
        if (!fI.exists()) {
            LOGGER.info("jipmisc::cleanupoldfiles:\tERR:2 indir " + sDir);
            return false;
        }

        Date daNow = new Date();
        // Files last changed before now minus timeToKeep are deleted. timeToKeep is an int of
        // milliseconds, so it can hold about 24.8 days at most.
        daNow.setTime(daNow.getTime() - timeToKeep);


        String filelist[] = fI.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if ((name.equals(".")) || (name.equals(".."))) {
                    return false;
                }
                if (StringUtil.isNullOrEmpty(fileExtension)) {
                    return true;
                }
                // contains, not endsWith, so "a.txt.bak" matches "txt". A missing directory gives
                // a null list and the loop below throws.
                if (name.contains("." + fileExtension)) {
                    return true;
                }
                return false;
            }
        });
        for (int i = 0; i < filelist.length; i++) {

            try {
                // Joined as a child of sDir with the platform separator.
                File file = new File(sDir, filelist[i]);
                Date daFile = new Date(file.lastModified());
                if (daFile.before(daNow)) {
                    file.delete();
                }
            }
            catch (Exception ioe) {
                LOGGER.error("jipmisc::cleanupoldfiles:\tERR:2 indir " + sDir + " e:" + ioe.getMessage());
                continue;
            }
        }
        return true;
    }

    /**
     * deletes files older than 9900000 milliseconds (2.75 hours)
     *
     * @param sDir dir to delete files from
     */
    public static boolean delOldFiles(String sDir) {
        return delOldFiles(sDir, 9900000, "");
    }


    /**
     * deletes the folders in parentFolder matching the pattern and are older than (timetokeep) millisecondes ago
     *
     * @param parentFolder   path
     * @param timeToKeep     how old can a folder be in millisconds
     * @param pattern        pattern to match folders against
     */
    public static boolean deleteOldFolders(String parentFolder, int timeToKeep, String pattern) {
        if (StringUtil.isNullOrEmpty(parentFolder) || StringUtil.isNullOrEmpty(pattern)) {
            LOGGER.error("jipmisc::deleteOldFolders:\tERR:1");
            return false;
        }

        if (new File(parentFolder).exists()) {
            // Folders are searched at every depth, and pattern is matched with find against the
            // full absolute path, not just the folder name. getSubFolders can return null on a
            // listing error, and the loop then throws.
            List<String> folders = getSubFolders(parentFolder, null);
            Pattern prefixPattern = Pattern.compile(pattern);
            List<String> printFolders = new ArrayList<String>();

            for (String file : folders) {
                Matcher matcher = prefixPattern.matcher(file);
                if (matcher.find()) {
                    printFolders.add(file);
                }
            }

            Date daNow = new Date();
            daNow.setTime(daNow.getTime() - timeToKeep);

            for (String stringFolder : printFolders) {
                File folder = new File(stringFolder);
                Date daFile = new Date(folder.lastModified());
                if (daFile.before(daNow)) {
                    // A matching parent is deleted together with any matching subfolders; the
                    // later delete of a subfolder that is already gone fails and the result is not
                    // checked.
                    delDir(folder.getAbsolutePath());
                }
            }
        }
        return true;
    }


    /**
     * computes the size of the file in kb
     * (or 0 if an exception occurs)
     *
     * @param sFN filename
     * @return size in KB
     */
    public static String getFileSizeKB(String sFN) {
        try {
            File f = new File(sFN);
            // Integer division rounds down, so files under 1024 bytes give "0". A missing file
            // also gives "0", since length returns 0.
            Long l = f.length() / 1024L;
            return l.toString();
        }
        catch (Throwable e) {
            return "0";
        }
    }


    /**
     * calculates the size of a directory/file
     *
     * @param path directory or existing file
     * @return size in B
     */
    public static long getSize(File path) {
        if ((path == null) || (!path.exists())) {
            // -1 only when the argument is missing. An empty directory gives 0. A directory that
            // cannot be listed returns null from listFiles and the loop throws.
            return -1;
        }

        long size = 0;

        if (path.isFile()) {
            size = path.length();
        }
        else {
            File[] subFiles = path.listFiles();

            for (File file : subFiles) {
                if (file.isFile()) {
                    size += file.length();
                }
                else {
                    size += getSize(file);
                }
            }
        }

        return size;
    }

    public static boolean writeInFile(String sFileContent, String sAbsFN, String sCodierung)
    {
        FileOutputStream os = null;
        Writer wr = null;

        try {
            // The content is written in full and then closed. Closing again in finally does
            // nothing.
            os = new FileOutputStream(new File(sAbsFN));
            wr = new OutputStreamWriter(os, sCodierung);

            wr.write(sFileContent);
            wr.flush();
            wr.close();
            os.close();
            return (true);
        }
        catch (IOException e) {
            LOGGER.error("jipmisc::writeInFile:\tERR:1 " + sAbsFN + " --> " + e.getLocalizedMessage());
            System.err.println(e.toString());
            return (false);
        }
        finally {
            try {
                if (os != null) {
                    os.close();
                }
            }
            catch (Throwable t) {
                // ignore
            }

            try {
                if (wr != null) {
                    wr.close();
                }
            }
            catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Writes a file with standard encoding ISO-8859-1 and extension htm in inDir
     *
     * @param sFileContent the content of the file to write
     * @param sInDir       dir to put the new file
     * @return the path of the written file or the exception text
     * @see #writeFile(String, String, String, String, String)
     */
    public static String writeFile(String sFileContent, String sInDir) {
        return writeFile(sFileContent, sInDir, "ISO-8859-1", "htm");
    }

    /**
     * Writes a file in a specified encoding with extension htm
     *
     * @param sFileContent the content of the file to write
     * @param sInDir       dir to put the new file
     * @param encoding     the encoding to use
     * @return the written file
     * @see #writeFile(String, String, String, String, String)
     */
    public static String writeFile(String sFileContent, String sInDir, String encoding) {
        return writeFile(sFileContent, sInDir, encoding, "htm");
    }

    /**
     * writes a file in a specified encoding
     *
     * @param sFileContent the content of the file to write
     * @param sInDir       dir to put the new file
     * @param encoding     the encoding to use
     * @param fileName     the name of the file to use (can be null)
     * @param sExtension   file extension
     * @return the path of the written file or the exception text
     */
    public static String writeFile(String sFileContent, String sInDir, String encoding, String fileName, String sExtension)
    {
        FileOutputStream os = null;
        Writer wr = null;

        try
        {
            // Only absolute paths are made canonical; relative directories are passed through as
            // they are.
            sInDir = optimizePath(sInDir);
            File fD = new File(sInDir);
            File file;
            if (StringUtil.isNullOrEmpty(fileName)) {
                // Without a name a unique temp-style name is created in the directory. A given
                // name goes through makeFileName and can overwrite an existing file.
                file = File.createTempFile("afile", "." + sExtension, fD);
            }
            else {
                file = new File(makeFileName(fD.getAbsolutePath(), fileName));
            }
            // Every written file is marked to be deleted when the JVM exits.
            file.deleteOnExit();

            os = new FileOutputStream(file);
            wr = new OutputStreamWriter(os, encoding);

            wr.write(sFileContent);
            wr.flush();
            wr.close();
            os.close();
            String sResult=file.getCanonicalPath();
            return (sResult);
        }
        catch (IOException e) {
            LOGGER.error("jipmisc::writeFile:\tERR:1 " + sInDir + " --> " + e.getLocalizedMessage());
            System.err.println(e.toString());
            // Errors are returned as the exception text in place of a path, so callers cannot tell
            // them apart by type.
            return (e.toString());
        }
        finally {
            try {
                if (os != null) {
                    os.close();
                }
            }
            catch (Throwable t) {
                // ignore
            }

            try {
                if (wr != null) {
                    wr.close();
                }
            }
            catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * @see #writeFile(String, String, String, String, String)
     */
    public static String writeFile(String sFileContent, String sInDir, String encoding, String sExtension) {
        return writeFile(sFileContent, sInDir, encoding, null, sExtension);
    }

    /**
     * Synchronized on the class, so these writes run one at a time. The content is printed to
     * stdout before and after the write.
     */
    public static synchronized void synchronizedWriteFile(String sFileContent, String sInDir, String encoding, String fileName, String sExtension) {
        System.out.println("entering with content " + sFileContent);
        writeFile(sFileContent, sInDir, encoding, fileName, sExtension);
        System.out.println("content: " + sFileContent);
    }

    /**
     * creates a directory and return success
     *
     * @param sDirName directory to create
     * @param sInDir   base directory
     * @return success
     */
    public static boolean createDir(String sDirName, String sInDir) {
        File fI = new File(sInDir + File.separator + sDirName);
        // mkdir creates only the last level and fails when the directory already exists.
        return fI.mkdir();
    }

    /***
     * writes a text into the specified file; deletes the file content first
     */
    public static boolean writeInFile(String sFileContent, String sAbsFN) {
        return writeInFile(sFileContent, sAbsFN, false);
    }

    /**
     * writes a text into the specified file
     *
     * @param sFileContent text-content to write into a file
     * @param sAbsFN       absolute path-Name (folder + filename)
     * @param bAppend      if true the write mode is append (attach, the file should be written at the end)
     * @return true = successful operation; false = failed to write into the file
     */
    public static boolean writeInFile(String sFileContent, String sAbsFN, boolean bAppend) {
        FileWriter wr = null;
        try {
            // The platform default charset is used.
            wr = new FileWriter(sAbsFN, bAppend);

            wr.write(sFileContent);
            wr.flush();
            wr.close();
            wr = null;
            return (true);
        }
        catch (IOException e) {
            System.err.println("writeInFile:\tERR:1:fn:" + sAbsFN + "\n\tERRMSG:" + e.getLocalizedMessage());
            LOGGER.error("jipmisc::writeInFile:\tERR:1 " + sAbsFN + " --> " + e.getLocalizedMessage());
            return (false);
        }
        finally {
            try {
                // When the FileWriter constructor failed, wr is null here and the
                // NullPointerException is swallowed.
                wr.close();
            }
            catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * is this a html/htm file
     *
     * @param sFN filename
     * @return true if the extension is html or htm
     */
    public static boolean isHtmlFN(String sFN) {
        String sExt = getExtension(sFN).toLowerCase();
        if (!sExt.equals("html") && !sExt.equals("htm")) {
            return false;
        }
        return true;
    }

    /**
     * get last modified time of a file
     *
     * @param sFN filename
     * @return modified date
     */
    public static Date getFileDate(String sFN) {
        if (sFN == null) {
            return null;
        }
        File file = new File(sFN);
        long lLastModified = file.lastModified();
        // lastModified returns 0 for a missing file or an error, so null stands for both.
        if (lLastModified <= 0) {
            return null;
        }

        return new Date(lLastModified);
    }

    public static boolean copyFileBin_static(String sFrom, String sTo) {
        FileInputStream fileIn = null;
        FileOutputStream fileOut = null;
        try {
            fileIn = new FileInputStream(sFrom);
            fileOut = new FileOutputStream(sTo);

            byte[] buf = new byte[4096];
            int len;
            while ((len = fileIn.read(buf)) > 0) {
                fileOut.write(buf, 0, len);
            }

            fileOut.close();
            fileIn.close();
        }
        catch (Throwable e) {
            LOGGER.error("Error", e);
        }
        finally {
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            }
            catch (Throwable ioe) {
                LOGGER.error("Error", ioe);
            }
        }
        return true;
    }

    public static boolean _access(String sFilePath) {
        sFilePath = sFilePath.replace('\\', '/');
        // A path ending in "//" is reported as not accessible without a file system check.
        if (sFilePath.endsWith("//")) {
            return false;
        }
        File fI = new File(sFilePath);
        if (fI.exists()) {
            return true;
        }
        return false;
    }


    /**
     * Deletes a path recursively (old)
     *
     * @param sAbsPath to delete
     * @return success
     */
    public static boolean delDir(String sAbsPath) {
        boolean bReturn = true;
        try {
            File filePath = new File(sAbsPath);

            // listFiles returns null for a missing path or a non-directory. The
            // NullPointerException that follows is caught and reported as false.
            for (File file : filePath.listFiles()) {
                if (file.isDirectory()) {
                    bReturn = delDir(file.getAbsolutePath()) && bReturn;
                }
                // Delete results are not checked. bReturn only turns false when a nested call
                // throws.
                file.delete();
            }
            filePath.delete();

            return bReturn;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the file extension: source.jsp --> source.jsc
     *
     * @param sFilePath          file
     * @param sNewExtension      extension (without point) e.g. "jsc"
     * @return the filepath with replaced extension
     */
    public static String replaceFileExtension(String sFilePath, String sNewExtension) {
        if (StringUtil.isNullOrEmpty(sFilePath)) {
            return sFilePath;
        }

        int iPointPos = sFilePath.lastIndexOf(".");
        if (iPointPos < 0) {
            return sFilePath;
        }

        int iSlashPos = sFilePath.replace("\\", "/").lastIndexOf('/');
        // A dot that belongs to a directory part, not to the name, leaves the path unchanged.
        if (iSlashPos > iPointPos) {
            return sFilePath;
        }

        // An empty new extension also removes the dot: "a.jsp" gives "a".
        if (StringUtil.isNullOrEmpty(sNewExtension)) {
            return sFilePath.substring(0, iPointPos) + sNewExtension;
        }

        return sFilePath.substring(0, iPointPos + 1) + sNewExtension;
    }

    /**
     * Replaces the file extension of the given filepath with the new one (with Point)
     *
     * @param sFilePath          file
     * @param sNewExtension      extension (with point) e.g. ".jsc"
     * @return the filepath with replaced extension
     */
    public static String replaceFileExtensionWithPunkt(String sFilePath, String sNewExtension)
    {
        if (SHIProgrammingUtil.checkForNull(true, sFilePath)) {
            return sFilePath;
        }

        // There is no check that the dot belongs to the file name. "dir.v1/file" gives the new
        // extension placed after "dir".
        int iPos = sFilePath.lastIndexOf(".");
        if (iPos < 0) {
            return sFilePath;
        }

        return sFilePath.substring(0, iPos) + sNewExtension;
    }


    /**
     * find files searching recursively in a directory - don't modify the RegularExpression without
     * understanding what you are doing!
     *
     * @param dir - absolute String path
     * @param pattern - the pattern to search for (null or empty string will be searched as '.*')
     * @param recursive - if true, search in subfolders too
     * @return - matched files
     */
    public static List<File> findFilesInDir(String dir, String pattern, boolean recursive) {
        final Pattern p;
        File startDir = new File(dir);
        if (!startDir.isDirectory()) {
            return new ArrayList<File>(0);
        }
        // no pattern means 'match everything'
        if (StringUtil.isNullOrEmpty(pattern)) {
            pattern = ".*";
        }
        try {
            // The pattern is matched against the bare file name, ignoring case, and must cover the
            // whole name. "txt" alone matches only a file named exactly txt; use ".*\\.txt" for an
            // ending.
            p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        }
        catch (PatternSyntaxException e) {
            LOGGER.error("PatternSyntaxException", e);
            return new ArrayList<File>(0);
        }

        List<File> files = new ArrayList<File>();
        Stack<File> dirs = new Stack<File>();
        dirs.push(startDir);

        while (dirs.size() > 0)  {
            // Only the top directory is checked with isDirectory; a subdirectory whose listFiles
            // returns null ends the search with a NullPointerException. Directories pass the
            // filter only when recursive is true, and files pass only when their name matches p in
            // full.
            for (File file : dirs.pop().listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        return recursive;
                    }
                    else {
                        return p.matcher(file.getName()).matches();
                    }
                }
            })) {
                // The loop is depth first through the stack, so the order of the result follows
                // the directory structure rather than the order of the names.
                if (file.isDirectory()) {
                    dirs.push(file);
                }
                else if (p.matcher(file.getName()).matches()) {
                    files.add(file);
                }
            }
        }

        return files;
    }

    /**
     * optimizes the path (makes it up to absolute and without ../)
     * (works only with absolut pathes anyway, so otherwise nothiong happens
     *
     * @param sPath path
     * @return optimized path
     */
    public static String optimizePath(String sPath) {
        // Relative paths are returned unchanged. On canonicalisation failure the input is kept.
        if (StringUtil.isNullOrEmpty(sPath) || !isAbsolutePath(sPath)) {
            return sPath;
        }

        File file = new File(sPath);
        try {
            sPath = file.getCanonicalPath();
        }
        catch (IOException e) { /* intentionally empty try-catch block */
        }

        return sPath;
    }

    /**
     * returns if the first path contains the second path
     * "c:/abc" and "c:/abc/xyz" -> true
     * "c:/abc/ghi" and "c:/abc" -> false
     * @param parentDir the maybe parent
     * @param filePathToCheck the maybe child
     * @return true, if the second directory really is a child od the first
     */
    public static boolean isInDir(String parentDir, String filePathToCheck) {
        if (SHIProgrammingUtil.checkForNull(true, parentDir, filePathToCheck)) {
            return false;
        }
        if (!isAbsolutePath(parentDir) || !isAbsolutePath(filePathToCheck)) {
            return false;
        }
        File fParentDir = new File(parentDir);
        File fFileToCheck = new File(filePathToCheck);

        File fToCheck = fFileToCheck;
        while (fToCheck != null) {
            // File.equals compares path strings, with no normalisation of "..", symbolic links or
            // a trailing separator. A path counts as inside itself.
            if (fToCheck.equals(fParentDir)) {
                return true;
            }
            fToCheck = fToCheck.getParentFile();
        }

        return false;
    }


    /**
     *  may not work in any situation so don't use this method if it is not really necessary
     *
     * @return The Application Path relative to this file
     */
    public static String getMyPath()
    {
        int iTry=0;
        String sDots = "";
        // Looks for index.jsp, then WEB-INF, one more "../" per try. After 20 tries without a hit
        // the result is "c:", and an exception during a try returns "".
        while (iTry < 20){
            try
            {
                if (iTry > 0){
                    sDots = sDots + "../";
                }
                iTry++;
                String sFileName = "index.jsp";
                // iTry has already been incremented here, so iTry == 0 never holds and no leading
                // "/" is added. Each lookup is resolved relative to this class's package.
                String sFile = sDots + (iTry == 0 ? "/" : "") + sFileName;
                URL oRes = FileUtil.class.getResource(sFile);
                if (oRes == null){
                    sFileName = "WEB-INF";
                    sFile = sDots + (iTry == 0 ? "/" : "") + sFileName;
                    oRes = FileUtil.class.getResource(sFile);
                }
                if (oRes == null){
                    continue;
                }
                URLConnection urlConn = oRes.openConnection();
                if (urlConn == null){
                    continue;
                }
                urlConn.connect();
                String sUrl = urlConn.toString();
                int iFileColon = sUrl.indexOf("file:");
                if (iFileColon > -1){
                    sUrl = sUrl.substring(iFileColon + 5);
                }
                // Drops everything from "/<found name>" onward, and the text before "file:" in the
                // connection's toString. A leading '/' is removed so that Windows paths begin with
                // the drive letter.
                String msMyPath = StringUtil.urlDecode(sUrl.substring(0, sUrl.indexOf("/"+sFileName)));
                if (msMyPath.startsWith("/")){
                    msMyPath = msMyPath.substring(1);
                }

                return msMyPath;
            }
            catch (Throwable e){
                return "";
            }
        }


        return "c:";


    }


    public static String mergePaths(String basePath, String relPath, boolean isOnlineUri) {
        if (StringUtil.isNullOrEmpty(basePath)) {
            return relPath;
        }
        if (StringUtil.isNullOrEmpty(relPath)) {
            return basePath;
        }

        Stack<String> resultDir = new Stack<String>();

        // go throug twice:
        // 1. add each element of the base path to the result stack
        // 2. add every element of the relative path to the result stach or pop one if the relative path contains ..

        for (String currentPath : new String[] {basePath, relPath }) {
            // Both paths run through one stack, so a ".." in relPath can remove elements of
            // basePath. Example: "c:/x/y" merged with "../z" gives c:, x, z.
            List<String> dirs = StringUtil.split(currentPath, new String[] {"\\", "/"}, false);

            for (String currentDir : dirs) {
                // A ".." with nothing to pop is kept as it is. Example: base "a" and rel "../../b"
                // pop "a", keep "..", and give "../b" when joined with "/".
                if (currentDir.equals("..")) {
                    if (!resultDir.isEmpty()) {
                        resultDir.pop();
                    }
                    else {
                        resultDir.push("..");  // if the result is nullthe path must go up => add "..")
                    }
                }
                else if (!currentDir.equals(".") && !StringUtil.isNullOrEmpty(currentDir)) {  // strip "."
                    resultDir.push(currentDir);
                }
            }
        }

        String separator;

        if (isOnlineUri ) {
            separator = "/"; // on Windows the separator is '\', on Linux it is '/'. To make online URI's work we always use / for
                             // online URI's
        }
        else {
            separator = File.separator;
        }

        String result = "";
        while (!resultDir.isEmpty()) {
            // On Unix a local path gets a leading separator, so the result is absolute; on other
            // systems and for online URIs the first element is written without one.
            if (!result.equals("") || (SHISystemUtil.isUnix() && !isOnlineUri)) { // no separator at beginning because that would make the path always
                                              // absolute
                result += separator;
            }
            // The Stack is a Vector, so remove(0) takes the bottom element and the path is rebuilt
            // from root to leaf.
            result += resultDir.remove(0);
        }

        return result;
    }

    /**
     * get the relative Path to the given abs path
     *
     * @param sAbsPath deep path
     * @param sBasePath shallow path
     * @return the relative path to the sAbsPath
     */
    public static String getRelPath(String sAbsPath, String sBasePath)
    {
        if (StringUtil.isNullOrEmpty(sAbsPath) || StringUtil.isNullOrEmpty(sBasePath))
        {
            return "";
        }
            sAbsPath = FileUtil.optimizePath(sAbsPath);
            sBasePath = FileUtil.optimizePath(sBasePath)+File.separator;

        // This is a plain substring test, not a prefix test. Base "c:\a\" also matches inside
        // "d:\x\c:\a\f", and every place it occurs is removed.
        if (sAbsPath.contains(sBasePath)) {
            return sAbsPath.replace(sBasePath, "");
        }
        else {
            String sUps="";
            String sTarget = sBasePath;
            // Splitting on backslashes only gives one element per directory with Windows
            // separators; with '/' only the loop runs zero times and sTarget stays the base path.
            String[] pathes = sBasePath.split("\\\\");
            int i = 0;
            for (; i < (pathes.length-1); i++) {
                sUps +="..\\";
                // Each pass moves sTarget one directory up and adds one "..\" to sUps, until
                // sTarget occurs within sAbsPath.
                sTarget = getFilePath(sTarget);
                if (sAbsPath.contains(sTarget)){

                    break;
                }

            }

            // The shared parent is replaced by the collected "..\" steps. Example: abs "c:\a\x\f"
            // and base "c:\a\b" give "..\x\f".
            return sAbsPath.replace(sTarget, sUps);
        }
    }

    /**
     * Tests if filename is valid.
     * Note that it is very slow and creepy way of checking filename validity!!
     * @param fileName filename to test for validity (should be absolute or relative of your program, don't use base path if this is not the case)
     * @param basePath if not given checks for filename in current folder
     * @return true if (file)name is valid and permitted by the os, otherwise false
     */
    public static boolean isFilenameValid(String fileName, String basePath) {
        return isFilenameValid(fileName, basePath, true);
    }

    /**
     * Old version - creates Tempfile - not very const efficient if called often
     * @param fileName
     * @param basePath
     * @return
     */
  private static boolean isFilenameValidOld(String fileName, String basePath) {
        if (StringUtil.isNullOrEmpty(fileName, false)) {
            return false;
        }

        // Any colon is rejected before a file is created, so drive letters and stream names fail
        // here.
        if (fileName.matches(".*[:].*")) {
            return false;
        }

        try {
            if (fileName.length() < 3) {
                // make it longer
                fileName += "__";
            }
            File f = null;
            if (StringUtil.isNullOrEmpty(basePath)) {
                // createTempFile throws IllegalArgumentException when the prefix is shorter than 3
                // characters, so short names are padded with "__". The name counts as valid when
                // the created file starts with it, which means the file system accepted it.
                f = File.createTempFile(fileName, "");
            }
            else {
                f = File.createTempFile(fileName, "", new File(basePath));
            }

            boolean isValid = f.getName().startsWith(fileName);
            f.delete();

            return isValid;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Testing the filename (including path - relative pathes will be resolved to the current app-start folder)
     * against a blacklist
     * @param fileName name (can be with path)
     * @param basePath if null, the path in fileName will be used
     * @param useOld create a tempfile or use pattern?
     * @return true id filenname is not in the blacklist
     */
    public static boolean isFilenameValid(String fileName, String basePath, boolean useOld) {
        if (useOld) {
            return isFilenameValidOld(fileName, basePath);
        }

        // Only the name is matched, since the pattern accepts a single name and not a path.
        return fileName != null && isFilenameValid(fileName);
    }

    private static boolean isFilenameValid(String path) {
        Matcher matcher = fileNamePattern.matcher(path);
        return matcher.matches();
    }

    /**
     * trys to replace filenames with a non valid name with a valid one - it's done by try and error
     * Attention: This method can't handle "." and therefore can affect wrong!!!
     * @param fileName filename
     * @param basePath the base path to check in (null = no path specified)
     * @return valid filename or Null if not possible
     */
    public static String getValidFilename(String fileName, String basePath) {
        if (SHIProgrammingUtil.checkForNull(true, fileName, basePath)) {
            return null;
        }
        String sep = "_";
        // If even "_" cannot be used as a name under the base path, no escaped name could be
        // valid, so null is returned.
        if (!StringUtil.isNullOrEmpty(basePath)) { // we want to check for the path, so first check if a '_' as a subname is acceptable
            if (!isFilenameValid(sep, basePath, false)) {
                // not usable in given path, so it is not usable in general:
                return null;
            }
        }

        if (isFilenameValid(fileName, basePath)) {
            // Existing '_' followed by a digit is escaped as "_95_", so that a later "_<code>_"
            // replacement can be told apart from the original text.
            if (fileName.matches(".*_\\d+_.*")) {
                // sorry: if there is a '_' then in the string '_1_2_' you cannot decide if it was a '_' or '@' which now is an invalid
                // char
                fileName = fileName.replace(sep, sep + (int) sep.charAt(0) + sep);
            }
            return fileName;
        }

        Map<Character, Boolean> validChars = new HashMap<Character, Boolean>(fileName.length());

        // Each '_' is first escaped as "_95_", where 95 is its char code. Each rejected character
        // is then written as "_<char code>_"; '@', for example, becomes "_64_".
        fileName = fileName.replace(sep, sep + (int) sep.charAt(0) + sep);
        for (int i = 0; i < fileName.length(); i++) {
            char curChar = fileName.charAt(i);
            String sCurChar = "" + curChar; // a String will be used more often than a character
            // Letters, digits and '_' are never tested, and each other character is tested at most
            // once thanks to validChars.
            if (!sCurChar.matches("[a-zA-Z0-9_]")) { // these characters will always work
                if (!validChars.containsKey(curChar)) {
                    if (isFilenameValid(sCurChar, basePath)) { // need to matched with the given basePath
                        validChars.put(curChar, true);
                    }
                    else {
                        // Every occurrence of the rejected character is replaced at once. The
                        // method returns as soon as the whole name is valid; otherwise the name
                        // goes on to the next character, and the loop reads the rewritten string.
                        fileName = fileName.replace(sCurChar, sep + (int) curChar + sep);
                        if (isFilenameValid(fileName, basePath)) {
                            // TODO: check correctness if this really is a valid name
                            return fileName;
                        }
                    }

                }

            }
        }
        return fileName; // return not a valid filename anymore
    }


    /**
     * get all sub-folders in a folder
     *
     * @param folderPath     folder absolute path
     * @return - list of directories or null if there was an error
     */
    public static List<String> getSubFolders(String folderPath, List<String> blackList) {
        try
        {
            if (StringUtil.isNullOrEmpty(folderPath))
            {
                return null;
            }

            if (blackList == null)
            {
                blackList = new ArrayList<String>();
            }

            List<String> subFolders = new ArrayList<String>();
            // The directory is listed twice; the null check covers only the first call. Hidden and
            // blacklisted names are matched by bare name at every depth.
            String[] folders = new File(folderPath).list();
            if (folders == null)
            {
                return null;
            }

            for (String path : new File(folderPath).list())
            {
                File subFolder = new File(folderPath + File.separator + path);

                if (subFolder.isDirectory() && !blackList.contains(subFolder.getName()))
                {
                    subFolders.add(subFolder.getAbsolutePath());
                    List<String> subsubFolders = getSubFolders(subFolder.getAbsolutePath(), blackList);
                    if (subsubFolders != null)
                    {
                        subFolders.addAll(subsubFolders);


                    }
                }
            }
            return subFolders;
        } catch (Throwable t)
        {
            LOGGER.error("error getSubFolders", t);
            return null;
        }
    }

    /**
     * Compares 2 files whether they are binary equal or not
     * @param first - first file object
     * @param second - second one
     * @return - true if they are exactly equal, else otherwise
     * @throws IOException
     */
    public static boolean isFileBinaryEqual(File first, File second) throws IOException {
        boolean retval = false;

        // Two missing, or non-file, paths count as different.
        if (first.exists() && second.exists() && first.isFile() && second.isFile()) {
            if (first.getCanonicalPath().equals(second.getCanonicalPath())) {
                // if both files are the same => we assume exactly the same
                retval = true;
            }
            else {

                FileInputStream firstInput = null;
                FileInputStream secondInput = null;
                BufferedInputStream bufFirstInput = null;
                BufferedInputStream bufSecondInput = null;
                try {
                    firstInput = new FileInputStream(first);
                    secondInput = new FileInputStream(second);
                    bufFirstInput = new BufferedInputStream(firstInput, BUFFER_SIZE);
                    bufSecondInput = new BufferedInputStream(secondInput, BUFFER_SIZE);
                    int firstByte;
                    int secondByte;
                    do {
                        firstByte = bufFirstInput.read();
                        secondByte = bufSecondInput.read();
                        // Both streams return -1 together only when they have the same length, so
                        // a shorter file ends the loop as soon as the bytes differ.
                        if (firstByte == secondByte) {
                            if ((firstByte < 0) && (secondByte < 0)) {
                                retval = true;
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    while (true);
                }
                finally {
                    try {
                        if (bufFirstInput != null) {
                            bufFirstInput.close();
                        }
                    }
                    finally {
                        if (bufSecondInput != null) {
                            bufSecondInput.close();
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Compare 2 different folders whether they are 'different' or not
     * @param sourceFolder - respectively source folder
     * @param targetFolder - compared target folder
     * @param extensionFilter - convert every string to an extension filter, use null, zero-length array, or strings with length zero in order
     *            to not use a filter
     * @return - true if they are different, else otherwise
     */
    public static boolean compareFolders(String sourceFolder, String targetFolder, String[] extensionFilter) {
        return compareFolders(sourceFolder, targetFolder, extensionFilter, false, false);
    }

    /**
     * Compare 2 different folders whether they are 'different' or not
     *
     * @param sourceFolder  respectively source folder
     * @param targetFolder  compared target folder
     * @param extensionFilter
     *                      convert every string to an extension filter, use null, zero-length array, or strings with length
     *                      zero in order to not use a filter
     * @param recursive     true if sub-folders should be handled too
     * @param countFiles    true if the number of files in the target folder and source folder
     *                      should match
     * @return true if they are different, else otherwise
     */
    public static boolean compareFolders(String sourceFolder, String targetFolder, String[] extensionFilter,
                                         boolean recursive, boolean countFiles) {

        File source = new File(sourceFolder);
        File target = new File(targetFolder);

        // handle null pointers
        if (source.exists() && !target.exists()) {
            return true;
        }

        // check number of files everywhere: attention this is very, very expensive!
        if (countFiles)
        {
            // File counts are compared over the whole tree in both directions, so extra target
            // files are found only here. recursive is ignored for this count.
            List<File> allSourceFiles = findFilesInDir(sourceFolder, "", true);
            List<File> allTargetFiles = findFilesInDir(targetFolder, "", true);

            if (allSourceFiles.size() != allTargetFiles.size())
            {
                return true;
            }
        }

        if (source.exists() && target.exists()) {
            File[] sourceFiles = source.listFiles();
            File[] targetFiles = target.listFiles();

            // check if every document and folder of source folder exist in target folder
            for (File sourceFile : sourceFiles) {
                if (sourceFile.isDirectory()) {
                    if (recursive) {
                        boolean targetFolderFound = false;
                        for (File targetFile : targetFiles) {

                            String targetFolderName = getFileName(targetFile.getName());
                            String sourceFolderName = getFileName(sourceFile.getName());
                            if (targetFolderName != null && sourceFolderName != null &&
                                    sourceFolderName.equals(targetFolderName)) {
                                targetFolderFound = true;
                                // Nested folders are compared without the count check.
                                boolean difference = compareFolders(sourceFile.getPath(), targetFile.getPath(), extensionFilter,
                                        recursive, false);
                                if (difference) {
                                    return true;
                                }
                                break;
                            }
                        }
                        if (!targetFolderFound) {
                            return true;
                        }
                    }
                }
                else {
                    String filename = sourceFile.getName();
                    if (extensionFilter == null || extensionFilter.length <= 0 || checkFileExtension(filename, extensionFilter)) {
                        boolean targetFileExists = false;
                        for (File targetFile : targetFiles) {
                            if (targetFile.getName().equals(filename)) {
                                // A newer source counts as different without a byte compare. An
                                // error during the compare is logged and the files then count as
                                // equal.
                                if (sourceFile.lastModified() > targetFile.lastModified()) {
                                    return true;
                                }
                                else {
                                    try {
                                        boolean isEqual = isFileBinaryEqual(sourceFile, targetFile);
                                        if (!isEqual) {
                                            return true;
                                        }
                                    }
                                    catch (Exception ex) {
                                        LOGGER.error("Could not compare files.", ex);
                                    }
                                }
                                targetFileExists = true;
                                break;
                            }
                        }
                        if (!targetFileExists) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the file extension of the given filename
     * @param filename - filename
     * @param extensionFilter - array containing the possible extensions
     * @return - true if there is a matching file extension, false otherwise (also if the array is null or empty)
     *
     */
    public static boolean checkFileExtension(String filename, String[] extensionFilter) {
        if (extensionFilter == null || extensionFilter.length <= 0) {
            return false;
        }

        for (String extension : extensionFilter) {
            // The endings are compared case-sensitively and without the dot, like "txt".
            if (FileUtil.getExtension(filename).equals(extension))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * get All filenames of Dir (files only, no directories)
     *
     * @param sDir to scan
     * @return array of filenames
     */
    public static String[] getFilesInDir(String sDir)
    {
        try
        {
            File fI = new File(sDir);
            // A missing directory makes list return null, and null, not an empty array, is
            // returned.
            String filelist[] = fI.list(FileFileFilter.FILE);
            return filelist;
        } catch (Exception ioe)
        {
            LOGGER.error("getFilesInDir:\tERROR.2: for" + sDir + " --> " + ioe.getMessage());
            return new String[0];
        }
    }
    /**
     * get All filenames of Dir (files only, no directories)
     *
     * @param sDir to scan
     * @return List of filenames
     */
    public static List<String> getFilesInDirWithoutSubdirs(String sDir) {
        List<String> fileList = new ArrayList<>();
        try
        {
            File fI = new File(sDir);
            String fileArray[] = fI.list(FileFileFilter.FILE);
            // The list from Arrays.asList has a fixed size. When list returns null, asList throws,
            // the exception is caught, and the empty list is returned.
            fileList =Arrays.asList(fileArray);
            return fileList;
        }
        catch (Exception ioe)
        {
            LOGGER.error("getFilesInDir:\tERROR.2: for" + sDir + " --> " + ioe.getMessage());

            return fileList;
        }
    }

    /**
     * Get all filepathes of Dir including filepathes from Subdirs
     * @param sDir to scan
     * @return absolute paths of all files
     */
    public static List<String> getFilesInDirRecursiv(String sDir)
    {
        List<String> filesInDir = new ArrayList<String>();
        try {
            File fileDir = new File(sDir);
            for (File files: fileDir.listFiles()) {
                if (files.isDirectory())
                {
                    List<String> filesInSubFolder = getFilesInDirRecursiv(files.getAbsolutePath());
                    filesInDir.addAll(filesInSubFolder);
                }
                else
                {
                    filesInDir.add(files.getAbsolutePath());
                }
            }
        }
        catch (Exception ioe) {
            LOGGER.error("Get All Files have a Exception\n with Path: " + sDir+"\n"+ ioe.getMessage());
        }
        return filesInDir;
    }

    /**
     * Get all filespathes of Dir including filespathes from Subdirs without abs-path
     * @param sDir to scan
     * @return files without abs-path
     */
    public static List<String> getFilesNamesInDirRecursiv(String sDir)
    {
        return getFilesNamesInDirRecursiv(sDir, false);
    }

    /**
     * Get all filespathes of Dir including filespathes from Subdirs without abs-path
     * @param sDir to scan
     * @param absolutPath
     * @return files without abs-path
     */
    public static List<String> getFilesNamesInDirRecursiv(String sDir, boolean absolutPath)
    {
        List<String> filesInDir = new ArrayList<String>();
        try {
            File fileDir = new File(sDir);
            for (File files: fileDir.listFiles()) {
                if (files.isDirectory())
                {
                    if (absolutPath)
                    {
                        // absolutPath=true gives paths relative to sDir (the prefix is removed by
                        // string replace). With false, every file comes back as its bare name.
                        List<String> filesInSubFolder = getFilesNamesInDirRecursiv(files.getAbsolutePath(), sDir);
                        filesInDir.addAll(filesInSubFolder);
                    }
                    else
                    {
                        List<String> filesInSubFolder = getFilesNamesInDirRecursiv(files.getAbsolutePath(), false);
                        filesInDir.addAll(filesInSubFolder);
                    }
                }
                else
                {
                    filesInDir.add(files.getName());
                }
            }
        }
        catch (Exception ioe) {
            LOGGER.error("Get All Files have a Exception\n with Path: " + sDir +"\n"+ ioe.getMessage());
        }
        return filesInDir;
    }

    private static List<String> getFilesNamesInDirRecursiv(String sDir, String origSDir)
    {
        List<String> filesInDir = new ArrayList<String>();
        try
        {
            File fileDir = new File(sDir);
            for (File files : fileDir.listFiles())
            {
                if (files.isDirectory())
                {
                    List<String> filesInSubFolder = getFilesNamesInDirRecursiv(files.getAbsolutePath(), origSDir);
                    filesInDir.addAll(filesInSubFolder);
                }
                else
                {
                    // replace removes every occurrence of origSDir, not only the leading one.
                    filesInDir.add(files.getAbsolutePath().replace(origSDir, ""));
                }
            }
        } catch (Exception ioe)
        {
            LOGGER.error("Get All Files have a Exception\n with Path: " + sDir + "\n" + ioe.getMessage());
        }
        return filesInDir;
    }

    public String getHtmlBodyContent(File file) throws Exception {
        String line = new String();
        String text = new String();
        FileReader filereader = new FileReader(file);
        BufferedReader reader = new BufferedReader(filereader);

        while ((line = reader.readLine()) != null) {
            // Lines are joined without separators. Only an upper-case <BODY> pair is found, and
            // the greedy match takes from the first <BODY> to the last </BODY>. Without a body tag
            // the whole text is returned.
            text = text.concat(line);
        }
        reader.close();

        String body = new String();
        body = text;
        Pattern pattern = Pattern.compile("<BODY>.*</BODY>");
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            System.out.println(matcher.group());
            body = matcher.group();
        }
        body = body.replaceAll("<BODY>", "");
        body = body.replaceAll("</BODY>", "");
        body = body.replaceAll("^\\s+", "");

        return body;
    }

    /**
     * copies a file with streams
     * @param in file to copy
     * @param out new file
     * @return success
     */
    public static boolean copyFile(File in, File out) {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int i = 0;
            // The output stream is not flushed or closed before true is returned; the finally
            // block closes it.
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            return true;
        }
        catch (Throwable ioe) {
            LOGGER.error("copyFile: catch:" + ioe.getMessage());
        }
        finally {
            try
            {if (fis != null) {
                fis.close();
            }
            fis = null;
        }
        catch (Throwable e) { // ignore
        }
        try
        {if (fos != null) {
            fos.close();
        }
        fos = null;
    }
    catch (Throwable e) { // ignore
    }

}
        return false;
    }

    /**
     * copies a directory recursively
     *
     * @param source
     * @param destination
     * @return success
     * @see #copyDirectory(File, File, boolean)
     */
    public static boolean copyDirectory(File source, File destination) {
        return copyDirectory(source, destination, true);
    }

    /**
     * Copies a directory recursively
     *
     * @param source
     * @param destination
     * @param bZeroByteCopy
     * @return true if the copy operation was succesfull
     */
    public static boolean copyDirectory(File source, File destination, boolean bZeroByteCopy) {
        try {
            if (!source.exists()) {
                throw new IllegalArgumentException("Source directory (" + source.getPath() + ") doesn't exist.");
            }
            if (!source.isDirectory()) {
                throw new IllegalArgumentException("Source (" + source.getPath() + ") must be a directory.");
            }
            destination.mkdirs();
            File[] files = source.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Nested directories are copied with bZeroByteCopy fixed at true, so empty
                    // files are skipped only at the top level. A failed file copy does not change
                    // the result.
                    copyDirectory(files[i], new File(destination, files[i].getName()));
                }
                else {
                    if ((files[i].length() == 0) && !bZeroByteCopy) {
                        continue;
                    }
                    copyFile(files[i], new File(destination, files[i].getName()));
                }
            }
            return true;
        }
        catch (Throwable ioe) {
            LOGGER.error("copyDirectory: catch:" + ioe.getMessage());
        }
        return false;
    }

    public static ArrayList<String> getFilenamesFromDirectory(String directory) {
        File f = new File(directory);
        if (f.exists()) {
            File[] fileArray = f.listFiles();
            // The empty {} makes an anonymous subclass of ArrayList.
            ArrayList<String> filePathes = new ArrayList<String>() {
            };
            if (fileArray.length > 0) {
                for (int i = 0; i < fileArray.length; i++) {
                    if (!fileArray[i].isDirectory()) {
                        filePathes.add(fileArray[i].getName());
                    }
                }
            }
            return filePathes;

        }
        return new ArrayList<String>() {
        };
    }

    /**
     * This method  checks if the filepath are the same.
     * @param file1 File Path of first File
     * @param file2 File Path of second File
     * @return if both file aren't identical return false.
     */
    public static boolean isSame(String file1, String file2){
        try {
            // File.equals compares the path strings, without resolving them, so "a" and "./a"
            // differ.
            return new File(file1).equals(new File(file2));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * does the same as {@link #getFilesInDir(String)} but takes a file with a wildcard and also works recursively 
     * @param wildcardPath
     * @return the files found or an empty set if there are no files found. The returned set is null safe
     */
    public static Set<File> getFilesForWildcardPath(String wildcardPath) {
        if (StringUtil.isNullOrEmpty(wildcardPath)) {
            return Collections.emptySet();
        }
        // Without * or ? the path is returned in a one-element set even if it does not exist.
        if (!(wildcardPath.contains("*") || wildcardPath.contains("?"))) { // speedup if there are no wildcards involved
            return new HashSet<File>(Arrays.asList(new File(wildcardPath)));
        }
        String[] pathEles = wildcardPath.split("[\\\\/]");
        Set<File> pathsSoFar = new HashSet<File>();
        for (String pathEle : pathEles) {
            if (pathsSoFar.isEmpty()) {
                if (pathEle.contains("*") || pathEle.contains("?")) {
                    // When the first element holds a wildcard, matching starts at new File("."),
                    // the working directory.
                    pathsSoFar.add(new File("."));
                }
                else {
                    // A first element without a wildcard, such as a drive "c:", is kept as it is
                    // and is not checked for existence; an empty string from a leading slash
                    // stands for the root.
                    pathsSoFar.add(new File(pathEle.isEmpty() ? File.separator : pathEle));
                    continue;
                }
            }
            // now for every path from the list add the next pathEle; if the pathEle has a wildcard, try the wildcard, if not add it
            // if it is exisiting
            final Set<File> newPaths =  Collections.synchronizedSet(new HashSet<File>());
            // The directories reached so far are listed in parallel, so results go into a
            // synchronized set and the order of the returned files is undefined.
            pathsSoFar.parallelStream().forEach(pathSoFar ->  {
                File[] filesToAdd;
                if (exists(pathSoFar)) {
                    if (pathEle.contains("*") || pathEle.contains("?")) {
                        if (!pathSoFar.isDirectory()) {
                            // wildcard does not match a file but a directory. there can't be any subfiles so skip it
                            LOGGER.warn("path is not a directory: " + pathSoFar.getAbsolutePath());
                            return;
                        }
                        try {
                            filesToAdd = pathSoFar.listFiles((FileFilter) new WildcardFileFilter(pathEle, IOCase.SYSTEM));
                            } catch (SecurityException e) {
                                LOGGER.error("security exception listing files in " + pathSoFar.getAbsolutePath());
                                return;
                            }
                        if (SHIListUtil.isNullOrEmpty(filesToAdd)) {
                            LOGGER.info("no files found in '" + pathSoFar.getAbsolutePath() + "' that match '" + pathEle + "'");
                            return;
                        }
                    }
                        else {
                            File fileToAdd = new File(pathSoFar, pathEle);
                            if (!exists(fileToAdd)) {
                                LOGGER.info("path does not exist or not accessible: " + fileToAdd.getAbsolutePath());
                                return;

                            }
                            filesToAdd = new File[] { fileToAdd };

                    }
                    for (File file : filesToAdd) {
                        newPaths.add(file);
                    }
                }
                else {
                    LOGGER.info("path does not exist or not accessible: " + pathSoFar.getAbsolutePath());
                }

            });
            pathsSoFar = newPaths;

            // Once no path survives an element, later elements cannot match anything, so the empty
            // set is returned at once.
            if (pathsSoFar.isEmpty()) {
                // don't go futher
                return pathsSoFar;
            }
        }
        return pathsSoFar;
    }

    /**
     * used for custom file processing
     */
    public interface LineProcessor {

        /**
         * process the passed line of file content
         *
         * @param line     String
         * @return   true will trigger next line processing, false will end file processing
         */
        boolean processLine(String line);
    }



}
