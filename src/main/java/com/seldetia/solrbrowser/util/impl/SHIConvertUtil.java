/*
 * Static conversions: lenient string-to-int parsing, MD5 hex ids, IPv4 dotted strings to and from
 * long, big-endian long bytes and a page position inside a range. Invalid input to the parsing
 * methods maps to 0 or null rather than an exception.
 */
package com.seldetia.solrbrowser.util.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.StringTokenizer;

public class SHIConvertUtil {
	private SHIConvertUtil() {
	//no instance for this class!
	}	

	/**
	 * 
	 * @param s
	 * @return the int-value of the string s or 0 if s is no int 
	 */
	public static int atoi_static(String s) {
		try{
			if(s==null || s.equals("")) return 0;
		    // Integer.decode accepts hex and octal prefixes: '0x1F' and '#1F' give 31 and '010'
		    // gives 8; any parse error or overflow returns 0.
		    return Integer.decode(s.trim()).intValue();
		}catch(Exception e){
		    return 0;
		}
	}
	

	public static int atoi(String s) {
		return atoi_static(s);
	}

	public static String getMD5Id(){
		// Digests the eight bytes of the current time in milliseconds, so calls within the same
		// millisecond give equal ids.
		return getMD5Id(longToBytes(new Date().getTime()));
	}
	public static String getMD5Id(String pToDigest) {
		// Converts with the platform default charset.
		return getMD5Id(pToDigest.getBytes());
	}
	
	public static String getMD5Id(byte[] pToDigest) {
		
		MessageDigest d;
		try {
			d = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {			
			e.printStackTrace();
			// Empty string when the MD5 algorithm is unavailable.
			return "";
		}
		d.reset();
		d.update(pToDigest);	
		
		
		return StringUtil.toHexString(d.digest());
	}
	
	public static long ipToLong(String pIpaddr)
	{
		
		if(pIpaddr==null)return 0;
		if(pIpaddr.length()<7 || pIpaddr.length()>15) return 0;
		long ipInt = 0;
		StringTokenizer token = new StringTokenizer(pIpaddr, ".");
		if(token.countTokens()!=4)return 0;
		while(token.hasMoreTokens())
		{
		String ipNum = token.nextToken();
		try {
			int ipVal = Integer.valueOf(ipNum).intValue();
			if(ipVal>=0 && ipVal<=255)
			{
				ipInt = ipInt << 8;
				ipInt += ipVal;
			}else return 0;
		}catch(NumberFormatException ex)
		{
			return 0;
		}
		}
		return ipInt;
	}
	
	public static String longToIP(long pIpaddr)
	{
		byte[] buff=longToBytes(pIpaddr);	
		StringBuilder sb=new StringBuilder();
		
		// Only bytes 4 to 7, the low 32 bits, form the address; higher bits are ignored, and each
		// byte is read as unsigned 0 to 255.
		for (int i = 4; i < buff.length; i++)
		{
			if(i>4)
				sb.append('.');
			sb.append(String.valueOf(((int)(buff[i] < 0 ? buff[i] + 256 : buff[i]))));
		}		
		
		return sb.toString();
	}
	
	public static byte[] longToBytes(long v) 
	{
		byte writeBuffer[]=new byte[8];
		writeBuffer[0] = (byte)(v >>> 56);		
		writeBuffer[1] = (byte)(v >>> 48);		
		writeBuffer[2] = (byte)(v >>> 40);		
		writeBuffer[3] = (byte)(v >>> 32);		
		writeBuffer[4] = (byte)(v >>> 24);		
		writeBuffer[5] = (byte)(v >>> 16);		
		writeBuffer[6] = (byte)(v >>> 8);		
		writeBuffer[7] = (byte)(v >>> 0);		        
        return writeBuffer;
	}

	/**
	 * 
	 * @param start
	 * @param end
	 * @param page
	 * @return null if not in chapter or overall size or the calced page
	 */
	public static String getPdfPage(int start,int end,int page)
	{
		int res=-1;
		if(start<=page && page<=end){
			// Simplifies to page-start+1, the 1-based position in the range: start 10, end 20,
			// page 12 gives "3"; a page outside the range gives null.
			res=(end-start)-(end-page)+1;
		}
		return res>0?String.valueOf(res):null;
	}
}
