package com.briritra.bookmarket.ChapterUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a book's update time for the detail page, e.g. "2018-05-21". A date that could not be
 * parsed arrives as null and shows as "".
 */
public class Date_format {
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
