/*
 * Works out, for a named license period and a user, whether the period applies and has started,
 * whether it has expired, how many whole days remain, whether this is a first start and whether
 * any license code backs it, and returns these answers as a PeriodImpl. Start and end dates come
 * from configuration keys built from the period name. Each can be a literal date, a placeholder
 * resolved through stored license codes and their dates, or a start plus a months/days duration.
 * The first-start moment and the expired mark are persisted in the license INI file under encoded
 * keys, once per current license code. The license-code list and the first-start flag are computed
 * once per instance and then reused.
 */
package com.seldetia.solrbrowser.newauth.control.period.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.LicCodeHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator.LicCodeStore;
import com.seldetia.solrbrowser.newauth.control.period.IPeriod;
import com.seldetia.solrbrowser.newauth.control.period.IPeriodFactory;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.SHIAESUtil;
import com.seldetia.solrbrowser.util.impl.SHIINIFile;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.exception.FileChangedException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The configuration, request parameters, the node to check and the isCodeAllowed answer all come
 * through members inherited from LicCodeHandler.
 */
public class WebondiskPeriodFactory extends LicCodeHandler implements IPeriodFactory {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger( WebondiskPeriodFactory.class ) ;

    // some constants:
    private static final long   MILLI_SECONDS_PER_DAY = 1000 * 60 * 60 * 24;

    // keys in app config:
    private static final String PROPERTY_PREFIX                 = "com.seldetia.solrbrowser.auth.period.";
    /**
     * Each postfix is appended to PROPERTY_PREFIX plus the period name, so every period has its
     * own independent set of keys.
     */
    private static final String PROPERTY_HANDLE_POSTFIX         = ".HANDLE";
    private static final String PROPERTY_DATESTART_POSTFIX      = ".DATE_START";
    private static final String PROPERTY_DATEEND_POSTFIX        = ".DATE_END";
    private static final String PROPERTY_DURATION_MONTHS_POSTFIX= ".DURATION.MONTHS";
    private static final String PROPERTY_DURATION_DAYS_POSTFIX  = ".DURATION.DAYS";

    // ini file section and keys:
    private static final String  INIFILE_SECTION                = "APP";
    /**
     * This key carries no period name, so all periods share one stored first-start value. The
     * expired key below appends the period name and is therefore kept separately for each period.
     */
    private static final String INIFILE_FIRST_START_KEY_PREFIX  = "App.FRun.";
    private static final String INIFILE_EXPIRED_KEY_PREFIX      = "Period.Expired.";

    // values:
    private static final String  FIRST_START                    = "FirstStart";
    /**
     * The placeholder values are compared ignoring case against the DATE_START and DATE_END
     * settings.
     */
    private static final String  LIC_DATE                       = "LicDate";
    private static final String  EXPIRE_CODE_DATE               = "ExpireCodeDate";

    /**
     * Filled on the first getLicCodes call and reused afterwards. An empty list is cached as well,
     * so an empty result is not recomputed.
     */
    private List<String>    licCodes = null;
    /**
     * Stays null until isFirstStart runs. getFirstStartDate sets it to true only when no start
     * date was stored yet.
     */
    private Boolean         isFirstStart = null;

    // ********************************
    // ********* Public API ***********
    // ********************************
    @Override
	public IPeriod getPeriod( String periodName, User user ) {
        // Java evaluates the arguments left to right, so isFirstStart runs first. Its
        // getFirstStartDate call may persist the start date before hasStarted reads it again, and
        // the isFirstStart cache captures the state from before that write.
        return new PeriodImpl( periodName,
                isFirstStart( periodName ),
                hasStarted( periodName ),
                isExpired( periodName, user ),
                getDaysLeft( periodName, user ),
                isOneLicensed( periodName, user ) );
    }

    // Determines (and caches) the lic codes for the period: the last valid expire code
    // if the period ends on the expire code date, otherwise the code of the node to check.
	private List<String> getLicCodes( String periodName ) {
		// Only the first call computes the list; the periodName passed on later calls does not
		// change the cached result.
		if ( this.licCodes == null ) {
			List<String> licCodeList = null;
			String dateEnd = super.getModelFacade().getConfiguration().getString( PROPERTY_PREFIX +
					periodName + PROPERTY_DATEEND_POSTFIX);
			// For expire-code periods the list holds at most one entry: the newest valid expire
			// code. If that code is invalid the list stays empty instead of falling back to an
			// older code.
			if ( EXPIRE_CODE_DATE.equalsIgnoreCase( dateEnd ) ) {
				licCodeList = new ArrayList<>();
				String lastCode = getLastExpireLicCode();
				if ( !StringUtil.isNullOrEmpty( lastCode ) ) {
                    licCodeList.add( lastCode );
                }
			} else {
				licCodeList = getLicCodesFromCol();
			}
            this.licCodes = licCodeList;
			// Remark: we assign last code even if empty to avoid multiple
			// empty determinations from happening eventually ...
		}
        return this.licCodes;
	}

    private String getLastExpireLicCode() {
        // The codes come from LicCodeStore, not from the tree node, so every code saved in the
        // configuration is considered.
        List<String> licCodes = LicCodeStore.loadLicCodes( super.getModelFacade().getConfiguration() );
        if ( licCodes == null || licCodes.size() < 1 ) {
            return null;
        }
        Date lastStartDate = null;
        String lastCode = null;
        Date codeStartDate;
        for ( String currCode: licCodes  ) {
            codeStartDate = LicCodeStore.getLicCodeDate( currCode, super.getModelFacade().getConfiguration() );
            if ( codeStartDate == null ) {
                LOGGER.error( "getExpireCodeEndDate: no start date for code: " + currCode );
                continue;
            }
            // The comparison is strict, so when two codes share the same start date the one listed
            // first is kept.
            if ( lastStartDate == null || lastStartDate.before( codeStartDate ) ) {
                lastCode = currCode;
                lastStartDate = codeStartDate;
            }
        }
        // validate that last code was valid:
        if ( !StringUtil.isNullOrEmpty( lastCode ) ) {
            ExpireCodeHandler expireCode = new ExpireCodeHandler( lastCode );
            // Only the newest code is validated. If it fails, null is returned even though older
            // valid codes may exist.
            if ( !expireCode.isValid() ) {
                lastCode = null;
            }
        }
        return lastCode;
    }

    private List<String> getLicCodesFromCol() {
        List<String> licCodeList = new ArrayList<>();
        ITreeNodeData nodeToCheck = getNodeToCheck();
        // An empty list, not null, is returned here, so callers only need a size check.
        if ( nodeToCheck == null ) {
            LOGGER.error( "did not get nodeToCheck" );
            return licCodeList;
        }
        String currLicCode = nodeToCheck.getCode();
        if ( !StringUtil.isNullOrEmpty( currLicCode ) ) {
            licCodeList.add( currLicCode );
        }
        return licCodeList;
    }

	// ********************************
    // * hasStarted *
    // ********************************
	private boolean hasStarted( String periodName ) {
        // A period whose HANDLE flag is missing or false counts as not started, whatever its dates
        // say.
        if ( !isPeriodToHandle( periodName ) ) { // period does not apply
            return false;
        }
        Date startDate = getStartDate( periodName );
        if ( startDate == null ) {
            return false;
        }
        Date currentDate = DateUtil.getCurrentDate();
        // The start is inclusive: a current date equal to the start date counts as started.
        return ( currentDate.equals( startDate ) || currentDate.after( startDate ) );
    }

	// ********************************
    // * isExpired *
    // ********************************
	private boolean isExpired( String periodName, User user ) {
        // A persisted mark wins over the configured dates. Once a period is marked expired, later
        // changes that move its end date do not revive it.
        if ( isCodeExpired( periodName ) ) { // persisted expire date
            return true;
        }
        Date endDate = getEndDate( periodName, user );
        if ( endDate == null ) { // configuration changed to no duration, etc.
            return false;
        }
        if ( DateUtil.getCurrentDate().after( endDate ) ) {
            // The mark is written as soon as expiry is detected, so later runs take the short path
            // above without recomputing dates.
            markCodeExpired( periodName );
            return true;
        }
        return false;
    }

	// ********************************
    // * getDaysLeft *
    // ********************************
    private int getDaysLeft(final String periodName, final User user) {
        // Returns -1 when expired and Integer.MAX_VALUE when there is no end date, so callers can
        // tell both cases apart from an ordinary count.
        if (isExpired( periodName, user)) {
            return -1;
        }
        Date endDate = getEndDate(periodName, user);
        if (endDate == null) {
            return Integer.MAX_VALUE;
        }
        long daysLeft = endDate.getTime() - DateUtil.getCurrentDate().getTime();
        // Integer division truncates: an end date 2.5 days ahead (216,000,000 ms) gives
        // 216,000,000 / 86,400,000 = 2.
        return (int) (daysLeft / MILLI_SECONDS_PER_DAY);
    }

	// **************************************
    // ********* private helpers ************
    // **************************************

    // ********************************
    // * isPeriodToHandle *
    // ********************************
    private boolean isPeriodToHandle( String periodName ) {
        // Keys are built as prefix + periodName + postfix, e.g. "com.seldetia.solrbrowser.auth.period."
        // + "trial" + ".HANDLE". A missing value means the period is not handled.
        return super.getModelFacade().getConfiguration().getBoolean( PROPERTY_PREFIX + periodName +
                PROPERTY_HANDLE_POSTFIX, false );
    }

	// ********************************
    // * getStartDate *
    // ********************************
    private Date getStartDate( String periodName ) {
        // The value is either FirstStart, LicDate (ignoring case) or a literal date in yyyy-MM-dd
        // form. A missing or empty value means there is no start date.
        String startDateProp = super.getModelFacade().getConfiguration().getString( PROPERTY_PREFIX + periodName +
                PROPERTY_DATESTART_POSTFIX );
        if ( StringUtil.isNullOrEmpty( startDateProp ) ) {
            return null;
        }
        if ( startDateProp.equalsIgnoreCase( FIRST_START ) ) {
            return getFirstStartDate( periodName );
        }
        if ( startDateProp.equalsIgnoreCase( LIC_DATE ) ) {
            return getLicCodeDate( periodName );
        }
        // An unparseable literal is returned as whatever DateUtil.getDate yields. When that is
        // null, hasStarted reports false.
        return DateUtil.getDate( startDateProp, "yyyy-MM-dd" );
    }

    private Date getLicCodeDate ( String periodName ) {
        // With several codes the earliest known date wins. Codes without a stored date are
        // skipped, and null is returned only when no code has a date.
        List<String> licCodes = getLicCodes( periodName );
        if ( licCodes == null || licCodes.size() < 1 ) {
            return null;
        }
        Date earliestDate = null;
        Date currentDate = null;
        for ( String currLicCode : licCodes ) {
            currentDate = LicCodeStore.getLicCodeDate( currLicCode, super.getModelFacade().getConfiguration() );
            if ( currentDate != null && ( earliestDate == null || earliestDate.after( currentDate ) ) ) {
                earliestDate = currentDate;
            }
        }
        return earliestDate;
    }

	// ********************************
    // * getEndDate *
    // ********************************
    private Date getEndDate( String periodName, User user ) {
        Date endDate;
        String endDateProp = super.getModelFacade().getConfiguration().getString( PROPERTY_PREFIX + periodName +
                PROPERTY_DATEEND_POSTFIX );
        if ( !StringUtil.isNullOrEmpty( endDateProp ) ) {
            // ExpireCodeDate returns straight away, even when it yields null. Unlike the other
            // branches, it never falls back to the duration settings.
            if ( endDateProp.equalsIgnoreCase( EXPIRE_CODE_DATE ) ) {
                return getExpireCodeEndDate();
            }
            if ( endDateProp.equalsIgnoreCase( LIC_DATE ) ) {
                endDate = getLicCodeDate( periodName );
                if ( endDate != null ) {
                    return endDate;
                }
                // With no dated license code, an allowed code makes today the end date. If neither
                // applies, execution falls through to the duration settings.
                Boolean isCodeAllowed = isCodeAllowed( user, null );
                if ( isCodeAllowed != null && isCodeAllowed ) {
                    endDate = DateUtil.getCurrentDate();
                    DateUtil.setDateToMidnight( endDate, false );
                    return endDate;
                }
            }
            else {
                // An unparseable literal end date also falls through to the duration settings
                // instead of meaning no end.
                endDate = DateUtil.getDate( endDateProp, "yyyy-MM-dd" );
                if ( endDate != null ) {
                    return endDate;
                }
            }
        }

        int durationMonths = super.getModelFacade().getConfiguration().getInt( PROPERTY_PREFIX + periodName + PROPERTY_DURATION_MONTHS_POSTFIX, 0 );
        int durationDays = super.getModelFacade().getConfiguration().getInt( PROPERTY_PREFIX + periodName + PROPERTY_DURATION_DAYS_POSTFIX, 0 );
        // Only the sum is tested, so months 1 and days 0 give start plus one month. Both zero, or
        // values that cancel out, mean no end date.
        if ( durationDays + durationMonths == 0 ) {
            return null;
        }
        // A duration is measured from the resolved start date, so a duration-based period has no
        // end until its start can be determined.
        Date startDate = getStartDate( periodName );
        if ( startDate == null ) {
            return null;
        }
        endDate = DateUtil.addToDate( startDate, 0, durationMonths, durationDays );
        DateUtil.setDateToMidnight( endDate, false );
        return endDate;
    }

	// ********************************
    // * getExpireCodeEndDate *
    // ********************************
    private Date getExpireCodeEndDate() {
        // get last expire code
        // add code's duration
        String lastCode = getLastExpireLicCode();
        if ( StringUtil.isNullOrEmpty( lastCode ) ) {
            LOGGER.info( "getExpireCodeEndDate: no saved code found" );
            return null;
        }
        Date lastCodeStartDate = LicCodeStore.getLicCodeDate( lastCode, super.getModelFacade().getConfiguration() );
        ExpireCodeHandler expireCode = new ExpireCodeHandler( lastCode );
        // The duration is passed in the days position of addToDate, as durationDays is above. A
        // code whose duration is below 1 yields no end date.
        int duration = expireCode.getDuration();
        if ( duration < 1 ) {
            LOGGER.error( "getExpireCodeEndDate: no duration for code: " + lastCode );
            return null;
        }
        // lastCodeStartDate is non-null here because getLastExpireLicCode only picks codes that
        // have a stored start date.
        Date endDate = DateUtil.addToDate( lastCodeStartDate, 0, 0, duration );
        DateUtil.setDateToMidnight( endDate, false );
        return endDate;
    }

    // ********************************
    // * (set|get)*LicCodeProperty *
    // ********************************

    // Values are stored in the ini file once per lic code, under the encoded key "key|code".
    private void setLicCodeProperty( String periodName, String key, String value ) {
		// Empty keys or values are rejected, so a stored entry is always non-empty. The readers
		// rely on this when they treat a non-empty value as present.
		if ( StringUtil.isNullOrEmpty( key ) || StringUtil.isNullOrEmpty( value ) ) {
            LOGGER.error( "setLicCodeProperty: empty key and / or value" );
            return;
        }
		// When the period's own code list is empty, the tree node's code is used instead, so a
		// value can still be stored.
		List<String> licCodes = getLicCodesForPropertyHandling( periodName );
		if ( licCodes == null || licCodes.size() < 1 ) {
            LOGGER.info( "setLicCodeProperty: no lic codes" );
			return;
		}
		// try to save to store:
        try {
            // Unlike the read path, the file is requested with the extra true argument. It is
            // unlocked in the finally block whether the loop or the save succeeds or throws.
            SHIINIFile configurationFile = LicCodeStore.getINIFile( super.getModelFacade().getConfiguration(), true );
            if ( configurationFile == null ) {
                LOGGER.error( "setLicCodeProperty: no ini file" );
                return;
            }
            try {
                String encKey;
                for ( String currLicCode : licCodes ) {
					// Each code gets its own entry under the encoded "key|code" string, and the
					// value is stored as given.
					encKey = SHIAESUtil.encode( key + "|" + currLicCode );// check encodes only key - not value!
					configurationFile.setStringProperty( INIFILE_SECTION, encKey, value, "" );
				}
				configurationFile.save(); // might throw a FileChangedException
            }
            finally {
                configurationFile.unlock();
            }
        }
        catch ( FileChangedException exception ) {
            // The whole method is rerun, so the INI file is fetched again and every entry is
            // rewritten before the next save.
            setLicCodeProperty( periodName, key, value ); // try again
        }
    }

	private List<String> getLicCodesForPropertyHandling( String periodName ) {
		List<String> licCodes = getLicCodes( periodName );
		if ( licCodes == null || licCodes.size() < 1 ) {
			// This covers, for example, an expire-code period with no valid expire code, where
			// getLicCodes returns an empty list.
			licCodes = getLicCodesFromCol();
		}
		return licCodes;
	}

    private String getLicCodeProperty( String periodName, String key ) {
        if ( StringUtil.isNullOrEmpty( key ) ) {
            LOGGER.error( "getLicCodeProperty: empty key" );
            return null;
        }
		List<String> licCodes = getLicCodesForPropertyHandling( periodName );
		if ( licCodes == null || licCodes.size() < 1 ) {
			LOGGER.info( "getLicCodeProperty: no lic codes" );
			return null;
		}
        SHIINIFile configurationFile = LicCodeStore.getINIFile( super.getModelFacade().getConfiguration() );
        if ( configurationFile == null ) {
            LOGGER.error( "getLicCodeProperty: no ini file" );
            return null;
        }
        String encKey;
        String plainValue;
        for ( String currLicCode : licCodes ) {
            // The encoded key must be built exactly as in setLicCodeProperty, with the same
            // "key|code" form, or stored values are not found.
            encKey = SHIAESUtil.encode( key + "|" + currLicCode );
            plainValue  = configurationFile.getStringProperty( INIFILE_SECTION, encKey );
            if ( !StringUtil.isNullOrEmpty( plainValue ) ) {
                // make sure the value is stored for all current codes:
                setLicCodeProperty( periodName, key, plainValue );
				// The first code with a value wins. Writing it back copies the value to every
				// current code, so a newly added code inherits an existing start date or expired
				// mark.
				return plainValue;
            }
        }
        return null;
    }

    // ********************************
    // * (is | mark ) CodeExpired *
    // ********************************
    private boolean isCodeExpired( final String periodName ) {
        String isExpired = getLicCodeProperty( periodName, INIFILE_EXPIRED_KEY_PREFIX + periodName );
        // Only the presence of a value matters. The stored content, an encoded timestamp, is never
        // read back here.
        return ( !StringUtil.isNullOrEmpty( isExpired ) );
    }

    private void markCodeExpired( final String periodName ) {
        setLicCodeProperty( periodName, INIFILE_EXPIRED_KEY_PREFIX + periodName, encodeDate( DateUtil.getCurrentDate() ) );
    }

    private Date getFirstStartDate( final String periodName ) {
        // All periods read and write the same App.FRun. key, so they share one first-start moment.
        String encodedStartDate = getLicCodeProperty( periodName, INIFILE_FIRST_START_KEY_PREFIX );
        if ( StringUtil.isNullOrEmpty( encodedStartDate ) ) {
            this.isFirstStart = true;
            // no startdate recorded => this is probably the first start
            // for this user; create (currentDate encoded) startdate for this user:
            encodedStartDate = encodeDate( DateUtil.getCurrentDate() );
            // do not persist the start date on prestart:
            boolean isPrestart = StringUtil.getBoolean( super.getModelFacade().getParam( "prestart" ), super.getModelFacade().getConfiguration().getBoolean( "com.seldetia.solrbrowser.PRESTART_PARAM_DEFAULT", false ) );
            // In prestart mode nothing is written, so every call returns a fresh current date and
            // keeps isFirstStart true. The request parameter "prestart" decides, and the
            // configured default applies when it is absent.
            if ( !isPrestart ) {
            	setLicCodeProperty( periodName, INIFILE_FIRST_START_KEY_PREFIX, encodedStartDate );
            }
        }
        return decodeDate( encodedStartDate );
    }

    private String encodeDate( final Date dateToEncode ) {
        if ( dateToEncode == null ) {
            return null;
        }
        // The date is turned into its millisecond count as a decimal string before encoding, and
        // decodeDate reverses exactly this format.
        String clearDate = "" + dateToEncode.getTime();
        return SHIAESUtil.encode( clearDate );
    }

    private Date decodeDate( final String encodedDate ) {
        if ( encodedDate == null ) {
            return null;
        }
        String decodedDate = SHIAESUtil.decode( encodedDate );
        long longDate = 0;
        try {
            // A decoded value that is not a number yields null, which makes a FirstStart period
            // count as having no start date.
            longDate = Long.parseLong( decodedDate );
        }
        catch ( NumberFormatException e ) {
            return null;
        }
        return new Date( longDate );
    }

	// ********************************
    // * isOneLicensed *
    // ********************************
    private boolean isOneLicensed( String periodName, User user ) {
        // licensed if any code has a lic date or the user's code is allowed
    	Boolean isCodeAllowed = isCodeAllowed( user, null );
		// For expire-code periods, getLicCodeDate only sees the newest valid expire code, so older
		// expire codes do not count here.
		return getLicCodeDate( periodName ) != null ||
				( isCodeAllowed != null && isCodeAllowed );
    }

	// ********************************
    // * isFirstStart *
    // ********************************
    private boolean isFirstStart( String periodName ) {
        if ( this.isFirstStart == null ) {
            // sets isFirstStart as a side effect:
            getFirstStartDate( periodName );
            // Still null means getFirstStartDate found a stored start date, so this is not a first
            // start. It is called here even for periods whose start is not FirstStart, and it can
            // persist the shared start key.
            if ( this.isFirstStart == null ) {
                this.isFirstStart = false;
            }
        }
        return this.isFirstStart;
    }

}
