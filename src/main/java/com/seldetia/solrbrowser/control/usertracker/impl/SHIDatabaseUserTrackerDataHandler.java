/*
 * Stores tracking values in two SQL tables, string_values and long_values, where each row holds a
 * user id, a timestamp, a value name and a value. Every public method gets the shared connection
 * through getConnection, which reuses the cached connection while it is still valid and otherwise
 * opens a new one from configuration under the current property prefix. Statements go through
 * prepare, which binds parameters in order. Failures come back as false, null or 0 instead of as
 * exceptions. Date ranges are inclusive at both ends.
 */
package com.seldetia.solrbrowser.control.usertracker.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.usertracker.ISHIUserTrackerDataHandler;
import com.seldetia.solrbrowser.model.usertracker.SHIIntKeyValuePair;
import com.seldetia.solrbrowser.util.impl.SqlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SHIDatabaseUserTrackerDataHandler implements ISHIUserTrackerDataHandler{
	
	/**
	 * Replaced by setPropertyPrefix; getConnection reads it each time a new connection is opened.
	 */
	private String PROPERTY_PREFIX = SHIDatabaseUserTrackerDataHandler.class.getName() + ".";
	
	protected IConfigurationServiceProvider config = null;
	
	/**
	 * Cached connection shared by all calls; it is reassigned only inside the synchronized block
	 * of getConnection, and closeConnection releases it.
	 */
	private Connection con = null;
	
	
	public SHIDatabaseUserTrackerDataHandler(IConfigurationServiceProvider config){
		this.config = config;
	}
	
	public boolean saveValue(String userId, Date date, String valueName, String value) {
		
		Connection con = getConnection();

		if (con == null)
			return false;

		String query = "INSERT INTO string_values (userId, date, valueName, value) VALUES (?, ?, ?, ?)";
		
		// executeUpdate returns -1 on SQL failure, so both a failure and zero affected rows give
		// false.
		return executeUpdate(con, query, userId, new Timestamp(date.getTime()), valueName, value) > 0;
	}

	public boolean saveValue(String userId, Date date, String valueName,
			long value) {

		Connection con = getConnection();

		if (con == null)
			return false;

		String query = "INSERT INTO long_values (userId, date, valueName, value) VALUES (?, ?, ?, ?)";

		return executeUpdate(con, query, userId, new Timestamp(date.getTime()), valueName, Long.valueOf(value)) > 0;
	}

	public List<String> getStringValues(String userId, String valueName,
			Date from, Date to, boolean distinct) {

		Connection con = getConnection();

		if (con == null)
			return null;

		// With distinct true each stored value appears once, so three saves of the same document
		// name yield one entry instead of three.
		String query = "SELECT "
				+ (distinct ? "DISTINCT" : "")
				+ " value FROM string_values"
				+ " WHERE userId = ?"
				+ " AND valueName = ?"
				+ " AND date >= ?"
				+ " AND date <= ?"
				+ " ORDER BY value ASC";

		ResultSet result = executeQuery(con, query, userId, valueName,
				new Timestamp(from.getTime()), new Timestamp(to.getTime()));

		if (result == null)
			return null;

		List<String> ret = new ArrayList<String>();

		while (SqlUtil.next(result)) {
			ret.add(SqlUtil.getString(result, 1));
		}

		// Closes the result set together with its statement, which executeQuery left open so the
		// rows could be read.
		SqlUtil.closeResultSetWithStatement(result);

		return ret;
	}

	public long getSumOfLongValues(String userId, String valueName, Date from,
			Date to) {

		Connection con = getConnection();

		if (con == null)
			return 0;

		String query = "SELECT sum(value)" + " FROM long_values"
				+ " WHERE userId = ?"
				+ " AND valueName = ?"
				+ " AND date >= ?"
				+ " AND date <= ?";

		ResultSet result = executeQuery(con, query, userId, valueName,
				new Timestamp(from.getTime()), new Timestamp(to.getTime()));

		if (result == null)
			return 0;

		if (!SqlUtil.next(result)) {
			SqlUtil.closeResultSetWithStatement(result);
			return 0;
		}

		// The sum is read as a long, so sums beyond the int range are kept
		// intact.
		long ret;
		try {
			// SUM over no matching rows is SQL NULL, which getLong reads as 0, so an empty range
			// also gives 0.
			ret = result.getLong(1);
		} catch (SQLException e) {
			ret = 0;
		}

		SqlUtil.closeResultSetWithStatement(result);

		return ret;
	}

	public List<String> getAllUserIds() {

		Connection con = getConnection();

		if (con == null)
			return null;

		// Only users with at least one string value are listed; users with only long values do not
		// appear.
		String query = "SELECT DISTINCT userId FROM string_values"
				+ " ORDER BY userId ASC";

		ResultSet result = SqlUtil.executeQuery(con, query);

		if (result == null)
			return null;

		List<String> ret = new ArrayList<String>();

		while (SqlUtil.next(result)) {
			ret.add(SqlUtil.getString(result, 1));
		}

		SqlUtil.closeResultSetWithStatement(result);

		return ret;
	}

	public List<SHIIntKeyValuePair> getValueCountForUser(String userId,
			String valueName, Date from, Date to) {

		Connection con = getConnection();

		if (con == null)
			return null;

		String query = "";
		ResultSet result;
		// A null or empty user id drops the user condition, so each value is counted across all
		// users; otherwise only that user's rows are counted.
		if (StringUtil.isNullOrEmpty(userId)) {
			query = "select value, count(value) from string_values where valueName=?"
					+ " AND date >= ?"
					+ " AND date <= ? group by value";
			result = executeQuery(con, query, valueName,
					new Timestamp(from.getTime()), new Timestamp(to.getTime()));
		} else {
			query = "select value, count(value) from string_values where userid=?"
					+ " and valueName=?"
					+ " AND date >= ?"
					+ " AND date <= ? group by value";
			result = executeQuery(con, query, userId, valueName,
					new Timestamp(from.getTime()), new Timestamp(to.getTime()));
		}

		if (result == null)
			return null;

		List<SHIIntKeyValuePair> ret = new ArrayList<SHIIntKeyValuePair>();
		while (SqlUtil.next(result)) {
			ret.add(new SHIIntKeyValuePair(SqlUtil.getString(result, 1),
					SqlUtil.getInt(result, 2, 0)));
		}

		SqlUtil.closeResultSetWithStatement(result);
		return ret;
	}

	public void closeConnection() {

		if(con != null)
			SqlUtil.closeConnection(con);
	}

	/**
	 * Binds params to placeholders by position, starting at 1, so the order of the varargs must
	 * match the order of the question marks in sql.
	 */
	private PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement stmt = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			stmt.setObject(i + 1, params[i]);
		return stmt;
	}

	private int executeUpdate(Connection con, String sql, Object... params) {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(con, sql, params);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			return -1;
		} finally {
			closeStatement(stmt);
		}
	}

	/**
	 * On success the statement stays open, because closing it would also close the returned result
	 * set; the caller must close both, as closeResultSetWithStatement does.
	 */
	private ResultSet executeQuery(Connection con, String sql, Object... params) {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(con, sql, params);
			return stmt.executeQuery();
		} catch (SQLException e) {
			closeStatement(stmt);
			return null;
		}
	}

	private void closeStatement(PreparedStatement stmt) {
		if (stmt == null)
			return;
		try {
			stmt.close();
		} catch (SQLException e) {
			// nothing more to release
		}
	}

	/**
	 * Synchronized on this so that concurrent callers do not each open a connection; when
	 * closeIfNotValid returns false the cached connection is returned unchanged.
	 */
	protected Connection getConnection(){
		synchronized (this) {
			
			if(con != null){
				if(!SqlUtil.closeIfNotValid(con))
					return con;
				else
					con = null;
			}
			
			con = SqlUtil.getConnection(config, PROPERTY_PREFIX);
			
			return con;
		}
	}

	/**
	 * Closes the current connection, if any, because it was opened under the old prefix.
	 */
	public void setPropertyPrefix(String prefix) {
		
		PROPERTY_PREFIX = prefix;
		if(con != null)
			SqlUtil.closeConnection(con);
	}
}
