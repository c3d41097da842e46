/*
 * Holds the column names of three user-related SQL tables as string constants and groups them into
 * one array per table: core user data, registration details and user-to-group links.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl;

public class JoomlaSQLSchemaConstants {

    public static final String ID_COLUMN = "id";

    public static final String USERNAME_COLUMN = "username";

    public static final String NAME_COLUMN = "name";

    public static final String EMAIL_COLUMN = "email";

    public static final String PASSWORD_COLUMN = "password";

    public static final String BLOCK_COLUMN = "block";

    public static final String ACTIVATION_COLUMN = "activation";
    
    public static final String REGISTERDATE_COLUMN = "registerDate";
    
    public static final String LASTVISITDATE_COLUMN = "lastvisitDate";

    public static final String PARAMS_COLUMN = "params";

    public static final String GROUP_ID_COLUMN = "group_id";

    /**
     * Unlike the constants around it, this holds a value rather than a column name, and it is kept
     * as a string.
     */
    public static final String GROUP_AUTHOR = "3";

    /**
     * USER_ID_COLUMN appears in both the registration and the user-group column lists, so renaming
     * it changes both.
     */
    public static final String USER_ID_COLUMN = "user_id";
    public static final String FIRMA = "firma";
    public static final String KUNDENNUMMER = "kundennummer";
    public static final String DATE_COLUMN = "date";
    public static final String BI_PLUS_ABO = "bi_plus_abo";

    /**
     * The order here differs from the declaration order above, with name before username; any code
     * that reads these columns by index follows this array's order.
     */
    public static final String[] USERDATA_COLUMNS = {
        ID_COLUMN, NAME_COLUMN, USERNAME_COLUMN, EMAIL_COLUMN, PASSWORD_COLUMN, BLOCK_COLUMN, ACTIVATION_COLUMN, REGISTERDATE_COLUMN, LASTVISITDATE_COLUMN, PARAMS_COLUMN
    };
    public static final String[] REGISTRATIONDATA_COLUMNS = {
        USER_ID_COLUMN, FIRMA, KUNDENNUMMER, DATE_COLUMN, BI_PLUS_ABO
    };

    public static final String[] USERGROUP_COLUMNS = {
        USER_ID_COLUMN, GROUP_ID_COLUMN
    };

}
