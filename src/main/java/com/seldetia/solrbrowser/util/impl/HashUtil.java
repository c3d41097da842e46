/*
 * Computes message digests of strings or streams and returns them as lower-case hex text.
 * getStringHash turns a string into bytes and delegates to getHash, which accepts only the names
 * from getListOfSupportedAlgorithm.
 */
package com.seldetia.solrbrowser.util.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class HashUtil 
{

	public static String getStringHash(String text, String sHashAlgorithm) throws Exception
	{
		// A null or empty algorithm falls back to MD5; getBytes uses the platform default charset,
		// so the hash of non-ASCII text can differ between systems.
		sHashAlgorithm = StringUtil.isNullOrEmpty(sHashAlgorithm) ? "md5" : sHashAlgorithm;
		return getHash( new ByteArrayInputStream(text.getBytes()), sHashAlgorithm );
	}

	/**
	     * Supports the algorithms listed by getListOfSupportedAlgorithm, e.g. MD5, SHA-1 and SHA-256
	     */
	    public static String getHash(InputStream isr, String algorithm) throws Exception
	    {
	        List<String> oList = getListOfSupportedAlgorithm();
	        // Names are upper-cased before the check, so "sha-256" passes; an unlisted name throws
	        // with the supported list in its message.
	        if( 0 > oList.indexOf(algorithm.toUpperCase()) )
	        {
	            throw new Exception("unsupported algorithm! use : "+StringUtil.mkString( oList.toArray(new String[oList.size()])  , ","));
	        }
	        MessageDigest md = MessageDigest.getInstance( algorithm.toUpperCase() );
	        StringBuffer sb = new StringBuffer();
	        byte[] buffer = new byte[1024];
	        int read = -1;
	        // Feeds the digest in chunks of up to 1024 bytes until read returns -1; the stream is
	        // left open for the caller.
	        while( -1 < (read=isr.read(buffer)) )
	        {
	            md.update(buffer, 0, read);
	        }
	        for( byte b : md.digest() )
	        {
	            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
	            // keeping a leading zero: byte 0x0a becomes 0x10a, "10a", then "0a".
	            int i = (b & 0xff) + 0x100;
	            sb.append(Integer.toString(i, 16).substring(1));
	        }
	        return sb.toString();
	    }

	    
	

	
	public static List<String> getListOfSupportedAlgorithm()
	{
	    return Arrays.asList(new String[] {"MD2", "MD5", "SHA" ,"SHA1" , "SHA-1" , "SHA-256" , "SHA-384" , "SHA-512"});
	}
}
