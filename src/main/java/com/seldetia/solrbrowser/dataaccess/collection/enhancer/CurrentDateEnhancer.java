/*
 * Stamps each item with the current time in UTC as its date attribute, overwriting any previous
 * value.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class CurrentDateEnhancer implements IListItemEnhancer {

    @Override
    public void enhance(SHIListItem item) {
        // The US locale gives English day and month abbreviations, followed by the time, zone name
        // and year, in the layout Date.toString uses.
        String currentUTCDate = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy",Locale.US).format(LocalDateTime.now(ZoneId.of("UTC")).atZone(ZoneId.of("UTC"))).toString();
        item.getAttributes().put("date",new String[]{currentUTCDate});
    }

}
