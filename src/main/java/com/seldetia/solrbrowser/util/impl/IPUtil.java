/*
 * Checks client IP addresses against pattern strings made of comma-separated entries, dash ranges
 * and "*" wildcards. validateIPs tries each address through validateIP, which sends comma lists to
 * checkMultiIp and single entries to checkSingleIp. checkSingleIp expands wildcards, tries a
 * numeric range through checkRange and buildRangeThresholds, then falls back to plain string
 * equality. Pattern entries are normalised by normPattern, but the address being checked is
 * compared as given. Failures inside range checks are logged and reported as no match.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class IPUtil 
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(IPUtil.class);
	
	/**
	 * Matches only the full eight-group IPv6 form; a compressed address containing "::" does not
	 * match.
	 */
	private static final String IPV6PATTERN = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";
	/**
	 * Compiled on the first call to isIPV6Address and reused afterwards.
	 */
	private static Pattern validIpv6Pattern = null;
	
	
	
	/**
	 * receives a list of ips and a pattern - if any of the ips matches the pattern the function returns true
	 * and appends the matching ip to the given builder
	 */
	public static boolean validateIPs(List<String> ips, String ipPattern, StringBuilder ip)
	{
		// A null or empty list, or an empty pattern, never matches; otherwise the first matching
		// address wins and later ones are not checked.
		if((ips == null || ips.size() < 1) || StringUtils.isEmpty(ipPattern))
			return false;
		
		for(String ipFound : ips)
		{
			if(validateIP(ipFound, ipPattern))
			{
				if(ip != null)
					ip.append(ipFound);
				
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * supports only IPv4
	 */
	public static boolean validateIP(String ipToCheck, String ipPattern)
	{
		if(StringUtils.isEmpty(ipToCheck) || StringUtils.isEmpty(ipPattern))
			return false;
		
		if(ipPattern.contains(","))
			return checkMultiIp(ipToCheck, ipPattern);
		 
		return checkSingleIp(ipToCheck, ipPattern);
	}
	
	
	private static boolean checkSingleIp(String ipToCheck, String ipPattern)
	{
		ipPattern = preparePattern(ipPattern);
		
		if(ipPattern.contains("-"))
		{
			String[] singlePatterns = ipPattern.split("-");
			
			if(singlePatterns != null)
			{
				if(checkRange(ipToCheck, ipPattern, singlePatterns))
					return true;
				
				//check if equal to one ip
				for(String singlePattern : singlePatterns)
				{
					// Each side of the dash is also tried as an exact address, in case the range
					// test fails.
					if(normPattern(singlePattern).equals(ipToCheck))
						return true;
				}
			}
		}  
		
		return ipToCheck.equals(normPattern(ipPattern));
	}
	
	
	private static boolean checkMultiIp(String ipToCheck, String ipPattern)
	{
		String[] singlePatterns = ipPattern.split(",");
		
		if(singlePatterns != null)
		{
			for(String singlePattern : singlePatterns)
			{
				if(normPattern(singlePattern).equals(ipToCheck)) {
					return true;
				}
				else if(checkSingleIp(ipToCheck, singlePattern)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	private static String preparePattern(String singlePattern)
	{
		String resolvedPattern = singlePattern.replaceAll("\\*", "0-255");
		return resolvedPattern;
	}
	
	
	private static String normPattern(final String pattern)
	{
		if(StringUtil.isNullOrEmpty(pattern))
			return pattern;
		
		String normPattern = pattern.replaceAll("\\s", "");
		normPattern = normPattern.replaceAll("^0+", "");
		normPattern = normPattern.replaceAll("\\.0+([0-9])", ".$1");
		
		return normPattern;
	}
	
	
	private static boolean checkRange(String ipToCheck, String originalPattern, String[] singlePatterns)
	{
		try {
			
			if(isIPV6Address(ipToCheck))
			{
				//TODO: IPV6 check here
				LOGGER.error("checkRange: not yet implemented for IPV6");
				return false;
			}
			long ipLo = 0L;
			long ipHi = 0L;
			long ipToTest = 0l;
			
			String rangeStart = singlePatterns[0];
			String rangeEnd = singlePatterns[1];
			
			// Where a side of the dash is not a full four-part address, that bound is taken from
			// buildRangeThresholds applied to the whole pattern; with one dash the loop runs once.
			for(int i = 0; i < (singlePatterns.length - 1); i++)
			{
				String[] thresholds = null;
				
				if(StringUtils.countMatches(singlePatterns[i], ".") != 3)
				{
					thresholds = buildRangeThresholds(originalPattern);
					rangeStart = thresholds[0];
				}
				
				if(StringUtils.countMatches(singlePatterns[i + 1], ".") != 3)
				{
					if(thresholds == null)
						thresholds = buildRangeThresholds(originalPattern);
					
					rangeEnd = thresholds[1];
				}
			}
			
			ipLo  = SHIConvertUtil.ipToLong(rangeStart);
			ipHi = SHIConvertUtil.ipToLong(rangeEnd);
			ipToTest = SHIConvertUtil.ipToLong(ipToCheck);
			
			// Values below 1 are treated as failed conversions, so the range test does not match.
			if(ipLo < 1 || ipHi < 1 || ipToTest < 1)
			{
				LOGGER.error("checkRange: could not get ip values from String: pattern: " + originalPattern + "; ipToCheck: " + ipToCheck + "; ipLo: " + ipLo + "; ipHi: " + ipHi + "; ipToTest: " + ipToTest);
				return false;
			}
			
			// Both bounds are inclusive: an address equal to either bound passes.
			if(ipToTest < ipLo || ipToTest > ipHi)
				return false;
			
			return true;
		}
		catch (Exception e) {
			LOGGER.error("exception checking ip " + ipToCheck + ", pattern: " + originalPattern + ", singlePatterns: " + singlePatterns ,  e);
		}
		
		return false;
	}
	
	
	/**
	 * Splits the pattern at dots; each part containing a dash gives its left side to the start and
	 * its right side to the end, and other parts go to both, e.g. parts 10, 0, 1-5, 7 give start
	 * parts 10, 0, 1, 7 and end parts 10, 0, 5, 7.
	 */
	private static String[] buildRangeThresholds(String ipPattern)
	{
		StringBuilder rangeStart = new StringBuilder();
		StringBuilder rangeEnd = new StringBuilder();
		
		int i = 0;
		for(String numberOrRange : ipPattern.split("\\."))
		{
			if(numberOrRange.contains("-"))
			{
				String[]rangeEnds = numberOrRange.split("-");
				
				rangeStart.append(rangeEnds[0]);
				rangeEnd.append(rangeEnds[1]);
			}
			else
			{
				rangeStart.append(numberOrRange);
				rangeEnd.append(numberOrRange);
			}
			
			if(i < 4)
			{
				rangeStart.append(".");
				rangeEnd.append(".");
				i++;
			}
		}
		
		return new String[] {rangeStart.toString(), rangeEnd.toString()};
	}
	
	
	
	
	/**
	 * Joins rangeStart with rangeEnd from its first dot on: ("10", "20.1.2") gives "10.1.2"; if
	 * rangeEnd has no dot, all of it is appended.
	 */
	private static String completeRangeStart(String rangeStart, String rangeEnd)
	{
		int dotIndex = rangeEnd.indexOf(".");
		if(dotIndex == -1)
			dotIndex = 0;
		
		return rangeStart + rangeEnd.substring(dotIndex);
	}
	
	private static String completeRangeEnd(String rangeStart, String rangeEnd)
	{
		int dotIndex = rangeStart.lastIndexOf(".") + 1;
		return rangeStart.substring(0, dotIndex) + rangeEnd;
	}
	
	
	public static boolean isIPV6Address(String ipToCheck)
	{
		if(validIpv6Pattern == null)
			  validIpv6Pattern = Pattern.compile(IPV6PATTERN, Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = validIpv6Pattern.matcher(ipToCheck);
		return matcher.matches();
	}
}
