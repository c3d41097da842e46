/*
 * Extends SubUser with account-level data, and lets the IP list be given as a compact string of
 * ranges and wildcards. getIPs expands ipString through ipRangeStringToList, which handles plain
 * lists, full start-end ranges and per-octet ranges; per-octet ranges go through
 * ipRangeStringToListRecursively. appendIp joins the results with commas. Registration codes can
 * be set as a list, added one by one, or parsed from a single string.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserData extends SubUser implements IUserData {

	private static final ISHILogger LOGGER;
	static {
		LOGGER = ShiLoggerFactory.getLogger(UserData.class);
	}
	
	protected static final String STRING_LIST_SEPARATOR = ",";
	private static final String IP_PATTERN_STRING = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
	/**
	 * Matches a whole piece made of two dotted addresses joined by one dash; whitespace has
	 * already been removed by then.
	 */
	private static final Pattern IP_RANGE_PATTERN = Pattern.compile(
			"("+IP_PATTERN_STRING+")-("+IP_PATTERN_STRING+")");
	protected String ipString = null;
	protected List<String> ips = null;
	private int id = 0;
	private String uniqueUserId = null;
	private String customerId = null;
	private int totalLicCount = -1;
	private Date expireDate = null;
	private List<String> regCodes = null;
	private String regCodeString = null;

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String getUniqueUserId() {
		return this.uniqueUserId;
	}

	@Override
	public void setUniqueUserId(String uniqueUserId) {
		this.uniqueUserId = uniqueUserId;
	}
	
	@Override
	public String getCustomerId() {
		return this.customerId;
	}
	
	@Override
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
	@Override
	public int getTotalLicCount()
	{
		return totalLicCount;
	}
	
	@Override
	public void setTotalLicCount(int totalLicCount)
	{
		this.totalLicCount = totalLicCount;
	}
	
	@Override
	public Date getExpireDate() {
		return this.expireDate;
	}
	
	@Override
	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}
	
	@Override
	public List<String> getRegCodes() {
		return this.regCodes;
	}
	
	@Override
	public void setRegCodes(List<String> registrationCodes) {
		this.regCodes = registrationCodes;
	}

	@Override
	public void addRegCode(String registrationCode) {
		
		// The list is created on the first add, so it stays null until a code is added or set.
		if(this.regCodes == null) this.regCodes = new ArrayList<String>();
		this.regCodes.add(registrationCode);
	}
	
	@Override
	public String getIpString() {
		return ipString;
	}
	
	@Override
	public void setIpString(String ipString) {
		this.ipString = ipString;
	}
	
	@Override
	@Deprecated
	public List<String> getIPs() {
		
		// Expansion runs only when ips is empty and a string is present. After that, ips is cached
		// and the expanded string replaces ipString, so the compact range form is lost after the
		// first call.
		if((ips == null || ips.size()<1) && !StringUtil.isNullOrEmpty(ipString)) {
			
			this.ipString = this.ipRangeStringToList(this.ipString);
			
			if(ips == null || ips.size()<1)
				ips = StringUtil.split(this.ipString, STRING_LIST_SEPARATOR);
		}
		
		return ips;
	}
	
	@Override
	public void setIPs(List<String> ips) {
		// ipString is rebuilt by joining the list with commas, and the caller's list is stored as
		// ips, so a non-empty list is returned later without expansion.
		this.setIpString(StringUtil.list2String(ips, STRING_LIST_SEPARATOR));
		this.ips = ips;
	}

	/**
	 * @param ipString
	 *            comma-seperated list, may also contain start value, end value
	 *            pairs seperated with a dash, may include wildcard [*].
	 *            Example 1: "203.0.113-114.*" Example 2:
	 *            "203.0.113.3 - 203.0.113.9,255.255.255.255,203.0.113.33-45"
	 *            Wildcard pairs on same digit level should be recursively
	 *            expandable.
	 * 
	 * @return comma-separated list of single IPs
	 */
	protected String ipRangeStringToList(String ipString) {
		
		if(StringUtil.isNullOrEmpty(ipString)) {
			return ipString;
		}
		
		if(ipString != null) {
			// remove whitespaces
			ipString = ipString.replaceAll("\\s", "");
			// Wildcards become 0-255 before the dash check, so "203.0.113.*" takes the range path
			// and yields 256 addresses.
			ipString = ipString.replaceAll("\\*", "0-255"); // replace single wild cards with pairs
		}
		
		if (!ipString.contains("-")) {
			ipString = ipString.replaceAll("^0+", "");
			ipString = ipString.replaceAll("\\.0+([1-9])", ".$1");
			return ipString.replace(",", STRING_LIST_SEPARATOR);
		}

		final StringBuilder sb = new StringBuilder();
		// Each comma-separated piece is handled on its own, as a full range, a plain address
		// appended as written, or a per-octet range. Empty pieces are skipped.
		String [] singleIpStrings = ipString.split(",");
		for (String currentIpString : singleIpStrings) {
			if(StringUtil.isNullOrEmpty(currentIpString)) continue;

			ipString = ipString.replaceAll("^0+", "");
			ipString = ipString.replaceAll("\\.0+([1-9])", ".$1");

			Matcher ipRangeMat = IP_RANGE_PATTERN.matcher(currentIpString);
			if (ipRangeMat.matches()) {
				final long ipStart = SHIConvertUtil.ipToLong(ipRangeMat.group(1));
				final long ipEnd = SHIConvertUtil.ipToLong(ipRangeMat.group(2));
				if (ipStart > ipEnd) {
					LOGGER.error("ipRangeStringToList: ipStart > ipEnd: " + currentIpString);
				} else {
					// Every long value from start to end inclusive is turned back into an address,
					// so the size of the range sets the size of the output.
					for (long i = ipStart; i <= ipEnd; i++) {
						appendIp(sb, SHIConvertUtil.longToIP(i));
					}
				}
			} else if (currentIpString.indexOf('-') < 0) {
				appendIp(sb, currentIpString);
			} else if (!ipRangeStringToListRecursively(sb, "", currentIpString)) {
				LOGGER.error("ipRangeStringToList: invalid IP range (1): " + currentIpString);
			}
		}

		return sb.toString();
	}
	
	/**
	 * A separator is added only when an entry already exists, and empty values are dropped, so
	 * there is no leading separator and no empty entry.
	 */
	private void appendIp(StringBuilder sb, String toAppend) {
		if (StringUtil.isNullOrEmpty(toAppend))
			return;
		if (sb.length() > 0)
			sb.append(STRING_LIST_SEPARATOR);
		sb.append(toAppend);
	}
	
	private boolean ipRangeStringToListRecursively(
	        final StringBuilder ipList,
	        String currentPrefix,
	        final String remainingIpString) {

		int pos = remainingIpString.indexOf('.');
		String curRange;
		if (pos > -1)
			curRange = remainingIpString.substring(0, pos);
		else
			curRange = remainingIpString;

		String [] digit1Splits = curRange.split("-");
		if (digit1Splits.length > 2)
			return false;

		final int start = StringUtil.toInt(digit1Splits[0], -1);
		// A negative start, including the -1 default passed to StringUtil.toInt, rejects the whole
		// piece.
		if (start < 0)
			return false;

		final int end = digit1Splits.length > 1 ? StringUtil.toInt(digit1Splits[1], -1) : start;

		// Ranges multiply across segments: "203.0.113-114.0-255" gives 2 third-octet values, each
		// with 256 last-octet values, for 512 addresses.
		for (int i = start; i <= end; i++) {
			if (pos > -1) {
				if (!ipRangeStringToListRecursively(
				        ipList,
				        currentPrefix + i + ".",
				        remainingIpString.substring(pos+1)))
					return false;
			} else {
				String ip = currentPrefix + i;
				// The finished string must look like a full four-part address, so a piece with
				// fewer segments, such as "10.1-2", is rejected.
				if (ip.matches(IP_PATTERN_STRING))
					appendIp(ipList, ip);
				else
					return false;
			}
		}

		return true;
	}

	@Override
	public void setRegCodeString(String registrationCodes) {
		this.regCodeString = registrationCodes;
		// A null or empty string leaves the previous regCodes list in place, while regCodeString
		// is still overwritten.
		if(!StringUtil.isNullOrEmpty(registrationCodes))
			this.regCodes = new ArrayList<String>(StringUtil.split(registrationCodes, "|"));
	}
}
