/*
 * Formats and parses timestamps with one of two fixed patterns, picked by isPreciseTime, in
 * Locale.CHINA and the device's default time zone, creating a new SimpleDateFormat on each call.
 */
package com.fenvelin.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与时间戳互转：带时间为 yyyy-MM-dd HH:mm，不带时间为 yyyy-MM-dd。
 */
public class DateFormatUtils {
    private static final String PATTERN_DATE = "yyyy-MM-dd";
    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm";

    public static String long2Str(long timestamp, boolean isPreciseTime) {
        return new SimpleDateFormat(isPreciseTime ? PATTERN_DATE_TIME : PATTERN_DATE, Locale.CHINA).format(new Date(timestamp));
    }

    /** 解析失败返回 0。 */
    public static long str2Long(String dateStr, boolean isPreciseTime) {
        try {
            // Parsing stops after the pattern, so trailing text such as seconds is ignored.
            return new SimpleDateFormat(isPreciseTime ? PATTERN_DATE_TIME : PATTERN_DATE, Locale.CHINA).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 星期几的汉字：日、一 … 六。 */
    public static String long2week(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, e.g. Wednesday (4) takes substring(3, 4).
        return "日一二三四五六".substring(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_WEEK));
    }
}
