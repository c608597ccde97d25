/*
 * Formats and parses the app's two date shapes, day-only and day-plus-time, adds days, and
 * compares or subtracts dates. Each call builds its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package cn.ms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。日期字符串为 yyyy-MM-dd（每日的key、令牌、定时日期都用它比较），
 * 时间字符串为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

    private static final String yyyyMMdd = "yyyy-MM-dd";
    private static final String yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";

    /** 今天，yyyy-MM-dd */
    public static String dateToStr() {
        return dateToStr(new Date());
    }

    /** yyyy-MM-dd */
    public static String dateToStr(Date date) {
        return dateToString(date, yyyyMMdd);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String dateToString(Date date) {
        return dateToString(date, yyyyMMddHHmmss);
    }

    /**
     * Uses the device's default locale and time zone.
     */
    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /** date加上day天，yyyy-MM-dd */
    public static String addDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls months and years over, so adding 1 to the last day of a month gives the
        // first day of the next; a negative day goes back.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return dateToStr(calendar.getTime());
    }

    /**
     * a是否晚于b。两个都能解析为日期时按日期比较，否则按字符串比较
     * （同为 yyyy-MM-dd 格式时两者结果相同）
     */
    public static boolean dateDaYu(String a, String b) {
        try {
            // An unparseable value makes stringToDate throw, which sends the comparison to the
            // string fallback.
            return stringToDate(a).after(stringToDate(b));
        } catch (Exception e) {
            return a.compareTo(b) > 0;
        }
    }

    /** 解析 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd */
    public static Date stringToDate(String str) {
        String s = str.trim();
        try {
            // The full pattern is tried first; a date-only string fails it and is then parsed by
            // the second pattern as midnight.
            return new SimpleDateFormat(yyyyMMddHHmmss).parse(s);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(yyyyMMdd).parse(s);
            } catch (ParseException e2) {
                throw new RuntimeException("日期格式错误：" + str, e2);
            }
        }
    }

    /** a比b晚多少天（不足一天不计），a早于b时为负数 */
    public static long diffTwoDateDay(Date a, Date b) {
        // Integer division truncates toward zero: 36 hours apart gives 1, and minus 36 hours gives
        // -1.
        return (a.getTime() - b.getTime()) / (1000L * 60 * 60 * 24);
    }
}
