/*
 * Backs a user tracking view: it holds a selected user id and a date range and passes them to
 * SHIUserTracker for login entries, login and denied login counts, tracked time and documents. The
 * date setters widen the range to whole days, with the start taken to midnight and the end to the
 * last millisecond of its day. Query getters read the fields directly and return null or zero
 * until user id, start and end are all set; getTrackedDocumentCount queries with an empty user id
 * instead. The tracker must be injected with setUserTracker before any other method is called.
 */
package com.seldetia.solrbrowser.view.usertracker;

import com.seldetia.solrbrowser.control.usertracker.impl.SHIUserTracker;
import com.seldetia.solrbrowser.model.usertracker.SHIIntKeyValuePair;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.model.SelectItem;

public class SHIUserTrackerBackingBean {

    private static final long serialVersionUID = 449512007959653513L;

    private String currentUserId = null;

    private Date startDate = null;

    private Date endDate = null;

    private SHIUserTracker userTracker;

    public void setPropertyPrefix(String prefix) {
        userTracker.setPropertyPrefix(prefix);
    }

    public List<String> getAllUserIds() {
        return userTracker.getAllTrackedUserIds();
    }

    /**
     * Returns null when the tracker does, otherwise one SelectItem per tracked id, with the id as
     * its value.
     */
    public List<SelectItem> getAllUserIdsSelectItems() {
        List<String> userIds = userTracker.getAllTrackedUserIds();
        if (userIds == null) {
            return null;
        }
        List<SelectItem> selectItems = new ArrayList<SelectItem>(
                userIds.size());
        for (String id : userIds) {
            selectItems.add(new SelectItem(id));
        }
        return selectItems;
    }

    public List<SHIIntKeyValuePair> getTrackedLoginData() {
        if (!isParamsSet()) {
            return null;
        }
        return userTracker.getTrackedUserData(currentUserId, "LOGIN",
                startDate, endDate);
    }

    public int getTrackedLoginCount() {
        if (!isParamsSet()) {
            return 0;
        }
        return userTracker.getTrackedLoginCount(currentUserId, startDate,
                endDate);
    }

    public int getTrackedDeniedLoginCount() {
        if (!isParamsSet()) {
            return 0;
        }
        return userTracker.getTrackedDeniedLoginCount(currentUserId, startDate,
                endDate);
    }

    public long getTrackedLoginTime() {
        if (!isParamsSet()) {
            return 0L;
        }
        return userTracker.getTrackedTime(currentUserId, startDate, endDate);
    }

    /**
     * Splits milliseconds into hours and minutes and drops seconds. For example, 5,430,000 ms
     * gives 5,430,000 / 3,600,000 = 1 hour, and the remainder 1,830,000 / 60,000 = 30 minutes, so
     * "1h 30m". Zero or negative totals give "0h 0m".
     */
    public String getTrackedLoginTimeAsString() {
        long time = getTrackedLoginTime();
        if (time < 1) {
            return "0h 0m";
        }
        // time is in milliseconds
        return time / 3600000L + "h "
                + ((time % 3600000L)
                        / 60000L)
                + "m";
    }

    public List<String> getTrackedDocuments() {
        if (!isParamsSet()) {
            return null;
        }
        return userTracker.getTrackedDocuments(currentUserId, startDate,
                endDate);
    }

    /**
     * Without a full set of parameters, this queries with an empty user id and whichever dates are
     * set, which may be null.
     */
    public List<SHIIntKeyValuePair> getTrackedDocumentCount() {
        if (!isParamsSet()) {
            return userTracker.getTrackedDocumentCount("", startDate, endDate);
        }
        return userTracker.getTrackedDocumentCount(currentUserId, startDate,
                endDate);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public Date getStartDate() {
        // Reading the getter fills in the current date, normalized by setStartDate, so after the
        // page reads it, isParamsSet depends only on the user id and end date.
        if (startDate == null) {
            setStartDate(new Date());
        }
        return startDate;
    }

    public String getStartDateAsString() {
        // Unlike getStartDate, this applies no default and returns null while no start date is
        // set.
        if (startDate == null) {
            return null;
        }
        return DateUtil.formatDate(startDate, "dd.MM.yyyy");
    }

    public void setStartDate(Date startDate) {
        if (startDate != null) {
            DateUtil.setDateToMidnight(startDate, false);
        }
        this.startDate = startDate;
    }

    public Date getEndDate() {
        if (endDate == null) {
            setEndDate(new Date());
        }
        return endDate;
    }

    public String getEndDateAsString() {
        if (endDate == null) {
            return null;
        }
        return DateUtil.formatDate(endDate, "dd.MM.yyyy");

    }

    /**
     * The Date passed in is changed in place, here and in setStartDate, so the caller's object
     * ends up normalized too.
     */
    public void setEndDate(Date endDate) {
        if (endDate != null) {
            DateUtil.setDateToMidnight(endDate, true);
            // Midnight with the true flag minus one millisecond makes the end inclusive, so a
            // query ending on a given day covers all of it.
            endDate.setTime(endDate.getTime() - 1); // Set to Date to last
                                                    // millisecond of day
        }
        this.endDate = endDate;
    }

    /**
     * True only when checkForNull reports none of user id, start and end as null. Every query
     * getter checks this first.
     */
    public boolean isParamsSet() {
        return !SHIProgrammingUtil.checkForNull(true, currentUserId, startDate,
                endDate);
    }

    public void setUserTracker(SHIUserTracker userTracker) {
        this.userTracker = userTracker;
    }
}
