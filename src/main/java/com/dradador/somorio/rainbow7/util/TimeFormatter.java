/*
 * Formats an hour and minute as clock text that follows the device's 12- or 24-hour setting.
 */
package com.dradador.somorio.rainbow7.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    public static String hourMinuteFormatFrom(Context context, int hour, int minute) {
        String timeFormat = "";

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        Date date = cal.getTime();

        boolean is24 = DateFormat.is24HourFormat(context);
        if(is24) {
            // For example 9 and 5 give "9:05" with no leading zero on the hour. Here the values
            // are printed exactly as given.
            timeFormat = String.format("%d:%02d", hour, minute);
        }
        else {
            timeFormat = "hh:mm a";
            // The Calendar carries today's date with the given hour and minute, so 21 and 5 print
            // as "09:05" with the locale's PM marker.
            timeFormat = (String) DateFormat.format(timeFormat, date);
        }
        return timeFormat;
    }
}
