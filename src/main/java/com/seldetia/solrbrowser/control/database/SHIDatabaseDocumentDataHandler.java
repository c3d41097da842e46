package com.seldetia.solrbrowser.control.database;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.SqlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * this class allows to save arbitrary data from a map of <String,String> that represent meta data to a database table.
 * The mapping of the meta data to columns bases on the property key used to access the javax.sql.Datasource and on the
 * metas-to-log property. The metas-to-log property maps meta keys to column names. Therefor the meta data is stored at
 * the position where the column name is. Missing meta data is written as an empty value. Additionally the column that
 * is meant to save a Timestamp and a column to save the url can be set as well.
 *
 * @see javax.sql.DataSource
 */
public class SHIDatabaseDocumentDataHandler {

   private static final String DEFAULT_PROPERTY_PREFIX =
                                                          SHIDatabaseDocumentDataHandler.class.getName() + ".";
   private static final String INSERT_TEMPLATE = "INSERT INTO {0} ({1}) VALUES ({2})";

   /**
    * namespace for the state of the connection
    */
   private static enum ConnectionState {
      CONNECTED,
      FAILED,
      INITIAL;
   }

   private ConnectionState state = ConnectionState.INITIAL;
   private String propertyPrefix = DEFAULT_PROPERTY_PREFIX;
   protected IConfigurationServiceProvider config = null;
   private Connection con = null;
   private String tableName = "";

   /**
    * the handler need that datasource information to be able to connect and a property prefix to gather the naming
    * needed to map meta data to columns
    *
    * @param config the IConfigurationServiceProvider used to retrieve information from
    * @param propertyPrefix the prefix used to gather the mapping information needed to connect to the databse
    */
   public SHIDatabaseDocumentDataHandler(IConfigurationServiceProvider config, String propertyPrefix) {
      this.propertyPrefix = propertyPrefix;
      this.config = config;
      this.tableName = config.getStringEntry(propertyPrefix, PropertieEntry.DATABASE_LOGGER_TABLE_NAME);
   }

   /**
    * stores all data of the data map in a single line of the effective table. The columns the meta data is written to
    * is defined by the table row defined by the property prefix and the key of the map. if meta data is missing an
    * empty value is written to the column of that meta key. Also the query url is added (url + querystring) the url can
    * be disabled by removing the column where the url should be stored.
    *
    * @param data the meta data that needs to be written to the table.
    * @return true if the execution resulted in an update of the database and false will indicate that nothing was
    * persisted which might result in data loss for the user.
    */
   public boolean saveAllData(Map<String, String> data) {
      if (data != null && isConnected()) {
         // Timestamp and URL are put into the caller's map itself before the mapping is read, so
         // the map must be mutable; they are written only if their keys appear in the metas-to-log
         // mapping.
         addTimestampMeta(data);
         addCurrentURL(data);
         final Map<String, String> metasToWrite =
                                                config.getStringMapEntry(propertyPrefix,
                                                                         PropertieEntry.DATABASE_LOGGER_METAS_TO_LOG);
         final Set<String> metaKeys = metasToWrite.keySet();
         // The list fixes one iteration order so that the column list, the values and the
         // placeholders below line up position by position; all three must be built from this same
         // list.
         final List<String> orderedMetaKeys = new ArrayList<>(metaKeys);
         // Column names come from the configured mapping values and are joined into the SQL text,
         // while the data values are bound as parameters further down.
         final String schema = orderedMetaKeys.stream()
               .map(key -> metasToWrite.get(key))
               .collect(Collectors.joining(", "));
         // A meta key absent from the data map is written as an empty string, never as SQL NULL.
         final List<String> values = orderedMetaKeys.stream().map(prepareValue(data)).collect(Collectors.toList());
         final String placeholders = orderedMetaKeys.stream().map(key -> "?").collect(Collectors.joining(", "));
         // For example, a table "log" with two mapped keys gives "INSERT INTO log (colA, colB)
         // VALUES (?, ?)".
         final String query =
                            MessageFormat.format(INSERT_TEMPLATE,
                                                 tableName,
                                                 schema,
                                                 placeholders);
         try (PreparedStatement statement = con.prepareStatement(query)) {
            for (int i = 0; i < values.size(); i++) {
               // JDBC parameter indexes start at 1, hence the offset from the list index.
               statement.setString(i + 1, values.get(i));
            }
            // An SQLException is swallowed and reported only as false, so callers must check the
            // return value to notice lost data.
            return statement.executeUpdate() > 0;
         } catch (SQLException e) {
            return false;
         }
      }
      return false;
   }

   private void addCurrentURL(Map<String, String> data) {
      final FacesContext context = FacesContext.getCurrentInstance();
      if (context != null) {
         final HttpServletRequest req = (HttpServletRequest)context.getExternalContext().getRequest();
         final String urlColumn = config.getStringEntry(propertyPrefix, PropertieEntry.DATABASE_LOGGER_URL_COLUMN);

         if (!StringUtil.isNullOrEmpty(urlColumn) && req.getRequestURL() != null) {
            // When the request has no query string, getQueryString returns null and the stored
            // value ends in "?null".
            data.put(urlColumn, MessageFormat.format("{0}?{1}", req.getRequestURL().toString(), req.getQueryString()));
         }
      }
   }

   private void addTimestampMeta(Map<String, String> data) {
      final String timestampColumn = config.getStringEntry(propertyPrefix, PropertieEntry.DATABASE_LOGGER_TIMESTAMP_COLUMN);
      if (!StringUtil.isNullOrEmpty(timestampColumn)) {
         data.put(timestampColumn, new Timestamp(new Date().getTime()).toString());
      }
   }

   private Function<String, String> prepareValue(Map<String, String> data) {
      return metaKey -> data.getOrDefault(metaKey, "");
   }

   /**
    * determines the state of the datasource if not already done and returns the connection state.
    *
    * @return true if the ConnectionState is {@link ConnectionState#CONNECTED}
    */
   public boolean isConnected() {
      // The first caller tries to connect exactly once; after a failure the state stays FAILED and
      // later calls never retry.
      synchronized (this) {
         if (state.equals(ConnectionState.INITIAL)) {
            initializeConnection();
         }
      }
      return state.equals(ConnectionState.CONNECTED);
   }

   /**
    * if valid returns the connection or tries to establish a new one
    *
    * @return null or an instance of Connection
    */
   public Connection getConnection() {
      synchronized (this) {
         // Unlike isConnected, this retries whenever the current connection is no longer valid,
         // not only in the INITIAL state.
         if (state.equals(ConnectionState.INITIAL) || SqlUtil.closeIfNotValid(con)) {
            initializeConnection();
         }
      }
      return con;
   }

   private void initializeConnection() {
      con = SqlUtil.getConnection(config, propertyPrefix);
      // A null connection marks the handler as FAILED, which makes saveAllData return false from
      // then on.
      state = con != null ? ConnectionState.CONNECTED : ConnectionState.FAILED;
   }

   /**
    * closes the connection if one exists.
    */
   public void closeConnection() {
      // The state is reset here, so the next isConnected or getConnection call opens a new
      // connection.
      if (con != null) {
         SqlUtil.closeConnection(con);
      }
      state = ConnectionState.INITIAL;
   }

   /**
    * sets the prefix that selects the datasource handled by this logger
    *
    * @param prefix the new prefix
    */
   public void setPropertyPrefix(String prefix) {
      this.propertyPrefix = prefix;
      // Closing makes the old datasource's connection unusable, but no new connection is opened
      // for the new prefix until isConnected or getConnection is called.
      closeConnection();
   }

   /**
    * sets the tableName for dataLogging
    *
    * @param tableName the table
    */
   public void setTableName(String tableName) {
      this.tableName = tableName;
   }
}
