/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: dates to and from text.
 */
package com.TZONE.Bluetooth.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    public static String ToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The date for the pattern, or null when the text does not match it. */
    public static Date ToData(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** Now, shifted so that the local time fields read the UTC time. */
    public static Date GetUTCTime() {
        long now = System.currentTimeMillis();
        return new Date(now - TimeZone.getDefault().getOffset(now));
    }
}
