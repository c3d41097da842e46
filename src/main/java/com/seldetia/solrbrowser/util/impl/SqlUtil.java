/*
 * Static JDBC helpers. They open connections from configuration keys, run statements, read
 * columns, and close resources. Most SQLExceptions are logged and turned into null, 0, false, or
 * empty results rather than thrown. executeQuery leaves its Statement open for the caller, who
 * releases it later with closeResultSetWithStatement.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SqlUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SqlUtil.class);

	/**
	 * Each key is prefixed by the caller's prefix plus a dot, for example "db.SQL_CONN.URL".
	 */
	protected static final String PROPKEY_CONN_URL = "SQL_CONN.URL";
	protected static final String PROPKEY_CONN_USERNAME = "SQL_CONN.USERNAME";
	protected static final String PROPKEY_CONN_PASSWORD = "SQL_CONN.PASSWORD";

	public static Connection getConnection(IConfigurationServiceProvider config, String prefix) {
		if (config == null) {
			LOGGER.error("config is null");
			return null;
		}

		prefix = StringUtil.getStringInstance(prefix);
		// A dot is added only to a non-empty prefix, so no prefix reads "SQL_CONN.URL" directly.
		if (!StringUtil.isNullOrEmpty(prefix) && !prefix.endsWith(".")) {
			prefix += ".";
		}

		String url = config.getString(prefix + PROPKEY_CONN_URL);
		if (StringUtil.isNullOrEmpty(url)) {
			LOGGER.warn("empty url from property " + prefix + PROPKEY_CONN_URL);
			return null;
		}

		String userName = config.getString(prefix + PROPKEY_CONN_USERNAME);
		String password = config.getString(prefix + PROPKEY_CONN_PASSWORD);

		return getConnection(url, userName, password);
	}

	/**
	 * Returns null when the URL is empty or the driver throws.
	 */
	public static Connection getConnection(String url, String userName, String password) {
		Connection con = null;
		if (StringUtil.isNullOrEmpty(url)) {
			LOGGER.error("getConnection: empty url");
			return null;
		}
		// Without a user name, the driver is called with the URL only, so no properties are sent,
		// including autoReconnect.
		if (StringUtil.isNullOrEmpty(userName)) {
			try {
				con = DriverManager.getConnection(url);
			}
			catch (SQLException e) {
				LOGGER.error(e.getMessage(), e);
			}
			return con;
		}
		Properties props = new Properties();
		props.put("user", userName);
		if (password != null) {
			props.put("password", password);
		}
		// Passed to the driver as one more connection property, next to the credentials.
		props.put("autoReconnect", "true");

		try {
			con = DriverManager.getConnection(url, props);
		}
		catch (SQLException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return con;
	}

	public static void closeConnection(Connection con) {
		try {
			con.close();
		}
		catch (SQLException e) {
			LOGGER.error("closeConnection: SQLException: " + e.getMessage(), e);
		}
	}

	/**
	 * In JDBC, a timeout of 0 means the validity check waits with no time limit.
	 */
	public static boolean isValid(Connection con) {
		return isValid(con, 0);

	}

	public static boolean isValid(Connection con, int timeout) {
		try {
			return con.isValid(timeout);
		}
		catch (SQLException e) {
			LOGGER.error("isValid: SQLException: " + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 
	 * @param con
	 * @return true if the connection was closed
	 */
	public static boolean closeIfNotValid(Connection con) {
		// A connection that fails the check, or whose check throws, is closed, and the method
		// returns true.
		if (isValid(con)) {
			return false;
		}
		closeConnection(con);
		return true;
	}

	/**
	 * Returns the affected row count, or 0 when the statement fails. The Statement is closed in
	 * every case.
	 */
	public static int executeUpdate(Connection con, String query) {
		Statement stmt = null;
		int ret = 0;
		try {
			stmt = con.createStatement();
			ret = stmt.executeUpdate(query);
		}
		catch (SQLException e) {
			LOGGER.error("executeUpdate: query: " + query + ";" + e.getMessage(), e);
		}
		finally {
			if (stmt != null) {
				closeStatement(stmt);
			}
		}
		return ret;
	}

	public static List<Integer> executeInsert(Connection con, String query) {
		List<Integer> ids = new ArrayList<Integer>();
		Statement stmt = null;
		int affectedRows = 0;

		try {
			stmt = con.createStatement();
			affectedRows = stmt.executeUpdate(query, Statement.RETURN_GENERATED_KEYS);

			// Zero affected rows are thrown into the catch below, so the caller simply gets an
			// empty id list.
			if (affectedRows == 0) {
				throw new SQLException("Creating user failed, no rows affected.");
			}

			// Reads the first column of each generated-key row. A multi-row insert can therefore
			// return several ids.
			try (ResultSet generatedKeys = stmt.getGeneratedKeys()) {
				while (generatedKeys.next()) {
					ids.add(generatedKeys.getInt(1));
				}
			}
		}
		catch (SQLException e) {
			LOGGER.error("executeUpdate: query: " + query + ";" + e.getMessage(), e);
		}
		finally {
			if (stmt != null) {
				closeStatement(stmt);
			}
		}

		return ids;
	}

	/**
	 * On success the Statement stays open, because closing it would also close the ResultSet.
	 * Release both with closeResultSetWithStatement. On failure, null is returned.
	 */
	public static ResultSet executeQuery(Connection con, String query) {
		Statement stmt = null;
		ResultSet result = null;
		try {
			stmt = con.createStatement();
			result = stmt.executeQuery(query);
		}
		catch (SQLException e) {
			LOGGER.error("executeQuery: query: " + query + ";" + e.getMessage(), e);
			if (stmt != null) {
				closeStatement(stmt);
			}
		}
		return result;
	}

	/**
	 * A non-null result is already positioned on its first row, so callers read columns before
	 * calling next again. An empty result is closed and returns null.
	 */
	public static ResultSet getFirstResult(Connection con, String query) {
		ResultSet result = executeQuery(con, query);
		if (result == null) {
			return null;
		}
		if (!next(result)) {
			closeResultSetWithStatement(result);
			return null;
		}
		return result;
	}

	public static boolean next(ResultSet result) {
		try {
			return result.next();
		}
		catch (SQLException e) {
			LOGGER.error("next: " + e.getMessage(), e);
		}
		return false;
	}

	public static void closeResultSetWithStatement(ResultSet result) {
		Statement stmt = null;
		try {
			// The Statement is fetched before the ResultSet is closed, because JDBC may throw from
			// getStatement on a closed ResultSet.
			stmt = result.getStatement();
		}
		catch (SQLException e) {
			LOGGER.error("closeResultSetWithStatement: error getting statement: " + e.getMessage(), e);
		}
		closeResultSet(result);
		if (stmt != null) {
			closeStatement(stmt);
		}
	}

	public static void closeResultSet(ResultSet result) {
		try {
			result.close();
		}
		catch (SQLException e) {
			LOGGER.error("closeResultSet: error closing result: " + e.getMessage(), e);
		}
	}

	public static void closeStatement(Statement stmt) {
		try {
			stmt.close();
		}
		catch (SQLException e) {
			LOGGER.error("closeStatement: error closing statement: " + e.getMessage(), e);
		}
	}

	public static int getInt(ResultSet result, int columnIndex, int defaultValue) {
		try {
			int value = result.getInt(columnIndex);
			// getInt returns 0 for SQL NULL, and wasNull tells that apart from a real 0. NULL
			// yields defaultValue.
			if (!result.wasNull()) {
				return value;
			}
		}
		catch (SQLException e) {
			LOGGER.error("getInt: " + e.getMessage(), e);
		}
		return defaultValue;
	}

	public static String getString(ResultSet result, int columnIndex) {
		try {
			String value = result.getString(columnIndex);
			if (!result.wasNull()) {
				return value;
			}
		}
		catch (SQLException e) {
			LOGGER.error("getString: " + e.getMessage(), e);
		}
		return null;
	}

	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are handled first; otherwise the escapes added for quotes would be doubled.
		// The text it's becomes it\'s.
		text = text.replace("\\", "\\\\"); // first replace the \
		text = text.replace("'", "\\'");
		text = text.replace("\"", "\\\"");
		return text;
	}

	public static String getStringValue(ResultSet result, String columnLabel) {
		// A failed column lookup yields "" while SQL NULL yields null. The exception is not
		// logged.
		String value = "";

		try {
			value = result.getString(result.findColumn(columnLabel));
		}
		catch (SQLException e) {
		}

		return value;
	}

	public static int getIntValue(ResultSet result, String columnLabel) {
		// Both a failed lookup and SQL NULL produce 0 here, so the two cannot be told apart.
		int value = 0;

		try {
			value = result.getInt(result.findColumn(columnLabel));
		}
		catch (SQLException e) {
		}

		return value;
	}

	public static Date getDateValue(ResultSet result, String columnLabel) {
		Date value = null;

		try {
			value = result.getDate(result.findColumn(columnLabel));
		}
		catch (SQLException e) {
		}

		return value;
	}

	public static boolean getBooleanValue(ResultSet result, String columnLabel) {
		boolean value = false;

		try {
			value = result.getBoolean(result.findColumn(columnLabel));
		}
		catch (SQLException e) {
		}

		return value;
	}
}
