/*
 * Authenticates a request by its client IP address: the configured user data text files are
 * scanned line by line, and the first line whose client IP column matches one of the request's
 * client IPs becomes the user. authenticate loads the column order, honours an iplogin=false
 * opt-out, then calls findIpEntry, which returns that line's fields with the matched IP appended.
 * The appended value lines up with the extra CURRENT_CLIENT_IP column that authenticate adds.
 * isIpLoginPossible runs the same search without building a user, and the validateIP methods match
 * IPs against patterns made of single addresses, comma lists and dash ranges.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.model.IParamRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.IIpLoginValidator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.IPUtil;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class IPTextFileAuthenticator extends TextFileAuthenticator implements IIpLoginValidator
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(IPTextFileAuthenticator.class);

	/**
	 * Matches only the full eight-group IPv6 form: fe80:0:0:0:0:0:0:1 matches, but the compressed
	 * ::1 does not.
	 */
	private static final String IPV6PATTERN = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";

	/**
	 * regexp Pattern for an IPV6 Address
	 */
	private Pattern validIpv6Pattern = null;

	// Injections
	private IEnvironmentProvider envProvider = null;

	public User authenticate(AuthMessageList authMessageList)
	{
		// The column order must be loaded before the index lookups below; once columnsList is
		// non-empty it is reused between calls.
		setColumnsList();

		IParamRead paramRead = getParamRead();

		if (paramRead != null)
		{
			String sIpLogin = paramRead.getParam("iplogin");

			// Only the exact string "false" disables IP login; a missing parameter or any other
			// value continues.
			if ("false".equals(sIpLogin))
				return null;
		}

		// envProvider is injected through setEnvProvider and must be set before the first call.
		List<String> clientIPs = envProvider.getClientIPs();

		if (clientIPs == null || clientIPs.size() < 1)
		{
			LOGGER.warn("Cannot perform ip authentication, got no client IPs!");
			return null;
		}

		// null covers both no match and configuration problems such as no files or a missing
		// CLIENT_IP or USERNAME column.
		String[] asUserData = findIpEntry(clientIPs);
		if (asUserData == null)
			return null;

		// A copy of the column names gets one extra name, so its last position lines up with the
		// matched client IP that findIpEntry appends.
		List<String> userColumns = new ArrayList<String>(columnsList);
		userColumns.add(StringAuthInfo.CURRENT_CLIENT_IP.name());

		int userNameIndex = columnsList.indexOf(StringAuthInfo.USERNAME.name());
		// findIpEntry already rejected lines too short for this index, so this lookup stays in
		// bounds.
		String userName = asUserData[userNameIndex];

		String userId = getAuthInfo(StringAuthInfo.CUSTOMER_ID.name(), userColumns, asUserData);
		// Without a CUSTOMER_ID value, the username doubles as the user id.
		if (StringUtil.isNullOrEmpty(userId))
			userId = userName;

		// create new user from all infos
		UserImpl user = createUserWithAuthInfo(userName, userColumns, asUserData, userId);
		user.getAuthInfos().set(BoolAuthInfo.IP_USER, true);
		return user;
	}

	/**
	 * Erstelle die Liste der Spaltennamen für die CSV-Datei.
	 * Wenn sie noch nicht gesetzt ist, wird sie aus der Konfiguration gelesen.
	 * 
	 */
	private List<String> setColumnsList()
	{
		// An empty list is treated like an unset one and is reloaded from AUTH_IPTEXTFILE_ORDER
		// under the current property prefix.
		if (columnsList == null || columnsList.isEmpty())
			columnsList = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.AUTH_IPTEXTFILE_ORDER);

		return columnsList;
	}


	private String[] findIpEntry(List<String> clientIPs)
	{
		// check parameters
		if (clientIPs == null || clientIPs.size() < 1)
		{
			LOGGER.error("empty parameters");
			return null;
		}

		// Files are searched in list order, and the first matching line in any of them wins.
		List<String> pathList = super.getConfiguration().getListEntry(getPropertyPrefix(),
				PropertieEntry.AUTH_TEXTFILE_USER_DATA_FILE);
		if (pathList == null || pathList.isEmpty())
			return null;

		// get seperator
		String separator = super.getConfiguration().getStringEntry(getPropertyPrefix(),
				PropertieEntry.AUTH_TEXTFILE_SEPERATOR);

		setColumnsList();
		
		// get indices of fields
		int clientIpIndex = columnsList.indexOf(StringAuthInfo.CLIENT_IP.name());
		if (clientIpIndex < 0)
		{
			LOGGER.error("no clientIp column defined");
			return null;
		}
		int userNameIndex = columnsList.indexOf(StringAuthInfo.USERNAME.name());
		if (userNameIndex < 0)
		{
			LOGGER.error("no username column defined");
			return null;
		}

		for (int i = 0; i < pathList.size(); i++)
		{
			String sUserFile = pathList.get(i);

			// read userdata file
			String sUserData = FileUtil.getFileContent(sUserFile);
			if (StringUtil.isNullOrEmpty(sUserData))
			{
				LOGGER.error("empty user data in file: " + sUserFile);
				continue;
			}

			// analyze userdata
			String[] asUserDataLines = sUserData.split("(\r){0,1}(\n)"); // line wrap
			String asUserData[] = null;
			for (int j = 0; j < asUserDataLines.length; j++)
			{
				if (!StringUtil.isNullOrEmpty(asUserDataLines[j]))
				{
					// The separator is a regular expression for String.split, and the limit keeps
					// extra separators in the last column. With three columns and ";", the line
					// "a;b;c;d" gives a, b and "c;d".
					asUserData = asUserDataLines[j].split(separator, columnsList.size());

					// With indices 0 and 2, a line needs at least three fields; a shorter line is
					// logged and skipped.
					if (asUserData.length <= Math.max(userNameIndex, clientIpIndex))
					{
						LOGGER.warn("invalid userdata line: " + asUserDataLines[j]);
						continue;
					}

					// validate user's client IP with all known client IPs
					StringBuilder ipSB = new StringBuilder();
					if (IPUtil.validateIPs(clientIPs, asUserData[clientIpIndex], ipSB))
					{
						// store current IP into the result array
						asUserData = Arrays.copyOf(asUserData, asUserData.length + 1);
						asUserData[asUserData.length - 1] = ipSB.toString();
						return asUserData;
					}
				}
			}
		}

		return null;
	}

	public boolean isIpLoginPossible(List<String> clientIPs)
	{
		if (findIpEntry(clientIPs) != null)
			return true;

		return false;
	}

	public void setEnvProvider(IEnvironmentProvider envProvider)
	{
		this.envProvider = envProvider;
	}

	public boolean validateIPs(List<String> ips, String pattern, StringBuilder ipSB)
	{
		if (ips == null || ips.size() < 1 || StringUtils.isEmpty(pattern))
			return false;

		// Client IPs are tried in list order, and only the first match is appended to ipSB; ipSB
		// stays untouched when nothing matches.
		for (String ip : ips)
			if (validateIP(ip, pattern))
			{
				ipSB.append(ip);
				return true;
			}

		return false;
	}

	public boolean validateIP(String ip, String pattern)
	{
		if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(pattern))
			return false;

		if (pattern.contains(","))
			return checkMultiIp(ip, pattern);

		return checkSingleIp(ip, pattern);
	}

	private boolean checkSingleIp(String ip, String pattern)
	{
		if (pattern.contains("-")) // check ip-range
		{
			String[] singlePatterns = pattern.split("-");
			if (singlePatterns != null)
			{
				if (checkRange(ip, pattern, singlePatterns))
					return true;

				// If the numeric range check fails, either endpoint written alone still matches by
				// exact normalised comparison.
				for (String singlePattern : singlePatterns)
					if (normPattern(singlePattern).equals(ip))
						return true;
			}
		}

		return ip.equals(normPattern(pattern));
	}

	private boolean checkMultiIp(String ip, String pattern)
	{
		String[] singlePatterns = pattern.split(",");
		if (singlePatterns != null)
			for (String singlePattern : singlePatterns)
			{
				// Each comma item is first compared as a whole; if it holds a dash, it is then
				// treated as a range, as in checkSingleIp.
				if (normPattern(singlePattern).equals(ip))
					return true;

				if (singlePattern.contains("-")) // check ip-range
				{
					String[] patternParts = singlePattern.trim().split("-");

					// The full pattern is passed only for log messages; the bounds come from
					// patternParts.
					if (checkRange(ip, pattern, patternParts))
						return true;

					for (String patternPart : patternParts)
						if (normPattern(patternPart).equals(ip))
							return true;
				}
			}

		return false;
	}

	private String normPattern(String pattern)
	{
		if (StringUtil.isNullOrEmpty(pattern))
			return pattern;

		pattern = pattern.replaceAll("\\s", "");
		pattern = pattern.replaceAll("^0+", "");
		pattern = pattern.replaceAll("\\.0+([0-9])", ".$1");

		return pattern;
	}

	private boolean checkRange(String ip, String pattern, String[] singlePatterns)
	{
		try
		{
			// Numeric comparison is skipped for full-form IPv6 client IPs, so such an IP never
			// falls inside a range.
			if (isIPV6Address(ip))
			{
				LOGGER.error("checkRange: not yet implemented for IPV6");
				return false;
			}

			long ipLo = 0;
			long ipHi = 0;
			long ipToTest = 0;

			ipLo = SHIConvertUtil.ipToLong(singlePatterns[0]);
			ipHi = SHIConvertUtil.ipToLong(singlePatterns[1]);
			ipToTest = SHIConvertUtil.ipToLong(ip);

			// If any of the three converted values is below 1, it is treated as unparsable, and
			// the check fails with a log entry instead of comparing.
			if (ipLo < 1 || ipHi < 1 || ipToTest < 1)
			{
				// error: couldn't get values from string
				LOGGER.error("checkRange: could not get ip values from String: pattern: " + pattern + "; ipToCheck: "
						+ ip + "; ipLo: " + ipLo + "; ipHi: " + ipHi + "; ipToTest: " + ipToTest);
				return false;
			}

			// Both bounds are inclusive.
			if (ipToTest < ipLo || ipToTest > ipHi)
				return false;

			return true;
		}
		catch (Exception e)
		{
			// Any exception, such as indexing a missing upper bound, ends as a logged false rather
			// than propagating to the caller.
			LOGGER.error("exception checking ip " + ip + ", pattern: " + pattern + ", singlePatterns: "
					+ singlePatterns, e);
			return false;
		}
	}

	public boolean isIPV6Address(String ipToCheck)
	{
		// The pattern is compiled on first use and cached in the instance.
		if (validIpv6Pattern == null)
			this.validIpv6Pattern = Pattern.compile(IPV6PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = validIpv6Pattern.matcher(ipToCheck);

		return matcher.matches();
	}
}
