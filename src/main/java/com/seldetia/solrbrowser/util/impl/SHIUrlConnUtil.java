/*
 * Fetches a URL's body as text, with optional HTTP basic authentication and one timeout used for
 * both connecting and reading. The shorter overloads default to no credentials and two seconds,
 * and the string variant converts the buffer, passing null through when the fetch failed.
 */
package com.seldetia.solrbrowser.util.impl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Used to connect to urls
 * 
 */
public class SHIUrlConnUtil
{

    private SHIUrlConnUtil()
    {
    }

    /**
     * fetches web content
     * 
     * @param sUrl
     *            input url
     * @return sthing. If an error occured null
     */
    public static StringBuffer getURLContent(String sUrl)
    {
        return getURLContent(sUrl, null, null);
    }

    /**
     * fetches web content
     * 
     * @param sUrl
     *            input url
     * @return sthing. If an error occured null
     */

    public static StringBuffer getURLContent(String sUrl, String username, String password)
    {
        // The default timeout is two seconds for both the connect and the read.
        return getURLContent(sUrl, username, password, TimeUnit.SECONDS, 2);
    }


    public static StringBuffer getURLContent(String sUrl, String username, String password, TimeUnit timeUnit, int amount)
    {
        StringBuffer sResponse = new StringBuffer("");
        try
        {
            URLConnection urlConn = null;
            urlConn = new URL(sUrl).openConnection();
            // The amount is converted to milliseconds and cast to int, e.g. SECONDS and 2 give
            // 2000.
            urlConn.setReadTimeout((int) timeUnit.toMillis(amount));
            urlConn.setConnectTimeout((int) timeUnit.toMillis(amount));
            
            // The header is set only when both username and password are non-null; the value is
            // "Basic " plus the Base64 of "username:password" in the platform default charset.
            if (username != null && password != null)
            {
                // basic authentication
                String userpass = username + ":" + password;
                String basicAuth = "Basic " + new String(Base64.getEncoder().encode(userpass.getBytes()));
                urlConn.setRequestProperty("Authorization", basicAuth);
            }
            
            InputStream is = urlConn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            int iContLen = urlConn.getContentLength();
            // A declared length of zero returns an empty buffer without reading, and an unknown
            // (negative) length falls back to a 10240-char buffer.
            if (iContLen == 0)
            {
                return new StringBuffer("");
            }
            if (iContLen < 0)
            {
                iContLen = 1024 * 10;
            }
            // The buffer size only caps each chunk, because the loop keeps appending until read
            // returns -1.
            char[] buf = new char[iContLen];
            int iBytes = -1;
            do
            {
                iBytes = in.read(buf);
                if (iBytes > -1)
                {
                    sResponse.append(buf, 0, iBytes);
                }
            }
            while (iBytes > -1);
            in.close();
        }
        catch (Throwable e)
        {
            // Any failure, including a timeout, yields null, which keeps it apart from an empty
            // body.
            sResponse = null;
        }
        return sResponse;
    }

    /**
     * gets web content
     * 
     * @param sUrl
     * @return the content, or null if an error occurred
     */
    public static String getURLContentAsString(String sUrl)
    {
        StringBuffer content = SHIUrlConnUtil.getURLContent(sUrl);
        if (content == null)
        {
            return null;
        }
        return content.toString();
    }
}
