/*
 * Formats, parses and computes dates with SimpleDateFormat and Calendar in the device's default
 * time zone and locale. The period helpers start from the current time and move to the first or
 * last day of a year, month or quarter; the year helpers give midnight, the others keep the
 * current time of day. Other helpers render millisecond spans as Chinese day, hour, minute and
 * second text, either relative to a reference time or as an exact breakdown.
 */
package com.cyrofen.cams.helper;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 * SimpleDateFormat ：SimpleDateFormat类是一个以与语言环境有关的方式来格式化和解析日期的具体类。
 * SimpleDateFormat比较方便地实现了Date和String的转化
 */

public class TimeUtils {
    /**
     * Public and not final, so reassigning it changes the output of formatDate and
     * formatLong(long).
     */
    public static String DEFAULT_FORMAT = "yyyy-MM-dd";

    /**
     * 返回格式化日期 2019-01-01
     *
     * @param date a date
     * @return a formatted date
     */
    public static String formatDate(Date date) {
        // A formatter is built per call, which keeps concurrent callers apart, since
        // SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_FORMAT);
        return sdf.format(date);
    }

    /**================= 格式化时间戳的方法================*/
    public static String formatLong(long dateLong) {
        Date date = new Date(dateLong);
        return formatDate(date);
    }

    public static String formatLong(long dateLong, String format) {
        Date date = new Date(dateLong);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**================= 格式化时间戳的方法================*/


// 字符串转时间格式
// 日期字符串的格式必须与 pattern 相互匹配
    public static Date getDate(String dateString, String pattern) {

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        // Parsing with a ParsePosition does not throw: on a mismatch parse returns null, and
        // trailing text after a matching prefix is ignored.
        ParsePosition pos = new ParsePosition(0);

        // sdf的格式要与dateStr的格式一致

        Date strtodate = sdf.parse(dateString, pos);

        return strtodate;
    }

    /**
     * 获取当前年开始日期
     *
     * @return 2019-01-01
     */
    public static Date getCurrYearFirst() {

        return getYearFirst(Calendar.getInstance().get(Calendar.YEAR));
    }


    /**
     * @return 取得指定年份的第一天的Date
     */
    public static Date getYearFirst(int year) {

        Calendar calendar = Calendar.getInstance();

        // clear() resets every field, so the result is midnight on 1 January of the given year
        // instead of carrying the current month or time.
        calendar.clear();

        calendar.set(Calendar.YEAR, year);

        Date currYearFirst = calendar.getTime();

        return currYearFirst;

    }


    /**
     * @return 取得指定年份的最后一天的Date
     */
    public static Date getYearLast(int year) {

        Calendar calendar = Calendar.getInstance();

        calendar.clear();

        calendar.set(Calendar.YEAR, year);

        // Rolling DAY_OF_YEAR back by one from day 1 wraps within the same year to its last day
        // (365 or 366) without changing the year, where add would move into the previous year.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);

        Date currYearLast = calendar.getTime();

        return currYearLast;
    }

    /**
     * 当前月第一天
     *
     * @return 2019-01-01
     */
    public static Date getCurrentMonthStart() {
        // Only the day changes, so the current time of day is kept.
        Calendar c = Calendar.getInstance();
        // 当前月的第一天
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * 前perMonth个月的第一天
     *
     * @param perMonth 前perMonth个月
     * @return 2019-01-01
     */
    public static Date getPerMonthStart(int perMonth) {
        // Example: on 31 March with perMonth 1, add moves to 28 or 29 February because Calendar
        // clamps the day, then the day is set to 1, giving 1 February.
        Calendar c = Calendar.getInstance();
        // perMonth 前perMonth个月
        c.add(Calendar.MONTH, -perMonth);
        // 该月的第一天
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * 前perMonth个月的最后一天
     *
     * @param perMonth 前perMonth个月
     * @return 2019-01-01
     */
    public static Date getPerMonthEnd(int perMonth) {
        // getActualMaximum is read after the month shift, so it gives that month's length, such as
        // 30 for April or 28 or 29 for February.
        Calendar c = Calendar.getInstance();
        // month前月
        c.add(Calendar.MONTH, -perMonth);
        // 该月的最后一天
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /*====================== 季度=====================*/
    public static Date getCurrentQuarterStart() {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so 1 is added to compare against 1 to 12; each branch
        // sets the quarter's first month, so May (5) becomes index 3, April.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        if (currentMonth >= 1 && currentMonth <= 3)
            c.set(Calendar.MONTH, 0);
        else if (currentMonth >= 4 && currentMonth <= 6)
            c.set(Calendar.MONTH, 3);
        else if (currentMonth >= 7 && currentMonth <= 9)
            c.set(Calendar.MONTH, 6);
        else if (currentMonth >= 10 && currentMonth <= 12)
            c.set(Calendar.MONTH, 9);
        c.set(Calendar.DATE, 1);
        return c.getTime();
    }

    public static Date getCurrentQuarterEnd() {
        Calendar c = Calendar.getInstance();
        int currentMonth = c.get(Calendar.MONTH) + 1;
        // The day is set to 1 before the month changes so that a day such as 31 cannot spill over;
        // otherwise 31 May set to June would resolve to 1 July.
        c.set(Calendar.DATE, 1);
        if (currentMonth >= 1 && currentMonth <= 3) {
            c.set(Calendar.MONTH, 2);
        } else if (currentMonth >= 4 && currentMonth <= 6) {
            c.set(Calendar.MONTH, 5);
        } else if (currentMonth >= 7 && currentMonth <= 9) {
            c.set(Calendar.MONTH, 8);
        } else if (currentMonth >= 10 && currentMonth <= 12) {
            c.set(Calendar.MONTH, 11);
        }
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    // perQuarter:  0: 本季度开始 |  1:前一季度的开始 |2:前2季度的开始
    public static Date getPerQuarterStart(int perQuarter) {
        Date mDate = getCurrentQuarterStart();

        Calendar c = Calendar.getInstance();

        c.setTime(mDate);
        // Subtracting perQuarter * 3 months from the quarter's first day lands on the first day of
        // an earlier quarter, and a negative value moves forward.
        c.add(Calendar.MONTH, -perQuarter * 3);

        return c.getTime();
    }

    // perQuarter- 1: 前一季度的末尾 |2:前2季度的末尾
    public static Date getPerQuarterEnd(int perQuarter) {
        Date mDate = getCurrentQuarterEnd();

        Calendar c = Calendar.getInstance();

        c.setTime(mDate);
        c.add(Calendar.MONTH, -perQuarter * 3);
        // After the shift the day may not be the month's end: 30 June minus 3 months is 30 March,
        // so the day is reset to the month's maximum, 31.
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DAY_OF_MONTH));

        return c.getTime();
    }

    private final static long minute = 60 * 1000;// 1分钟
    private final static long hour = 60 * minute;// 1小时
    private final static long day = 24 * hour;// 1天

    /**
     * @return 友好时间：刚刚、x秒前、x分钟前、x小时前、x天前，超出范围时按 fmt 格式化
     */
    public static String showFriendlyTime(long now, long time, String fmt) {

        // A zero time is treated as unset and yields an empty string.
        if (time == 0) {
            return "";
        }
        // 假设 value 是时间戳 (即自 1970 年 1 月 1 日 00:00:00 GMT 以来的毫秒数)（秒的话 * 1000)
        if (fmt == null) {
            fmt = "MM-dd HH:mm";
        }
        // With the absolute difference, future times get the same wording as past ones. Example:
        // 90,000 ms is at least a minute and gives 1分钟前, while 45 days is past the 30-day limit
        // and is formatted with fmt.
        long diff = Math.abs(now - time);
        String ftime = "";
        if (diff < minute) {
            long sec = diff / 1000;
            ftime = (sec == 0) ? "刚刚" : (sec + "秒前");
        } else if (diff >= minute && diff < hour) {
            ftime = (diff / minute) + "分钟前";
        } else if (diff >= hour && diff < day) {
            ftime = (diff / hour) + "小时前";
        } else if (diff >= day && diff < 30 * day) {
            ftime = (diff / day) + "天前";
        } else {
            ftime = new SimpleDateFormat(fmt).format(new Date(time)).toString();
        }
        return ftime;
    }

    /**
     * 计算时间差 (时间戳)
     *
     * @param from 开始时间
     * @param to   结束时间
     */
    public static String dateDiff(long from, long to) {
        long diff = to - from;
        return dateDiff(diff);
    }


    // 获取时间差
    // 传进去的是毫秒数
    public static String dateDiff(long millis) {

        // 得到天数
        long days = millis / (1000 * 60 * 60 * 24);

        // 得到小时
        long hours = (millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

        // 得到分钟
        long minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);

        // 得到秒
        long seconds = (millis % (1000 * 60)) / 1000;

        // Each unit is the remainder left after the larger ones, so 90,061,000 ms gives
        // 1天1小时1分钟1秒; the day part is added only when it is at least 1.
        String timeStamp = hours + "小时" + minutes + "分钟" + seconds + "秒";

        if (days > 0) //当天数不为0
            timeStamp = days + "天" + timeStamp;
        // 转换成时间差，已经得到天 小时 分 秒

        return timeStamp;
    }

    // 获取时间差
    // 传进去的是毫秒数
    public static String dateDiffShort(long millis) {

        // 得到天数
        long days = millis / (1000 * 60 * 60 * 24);

        // 得到小时
        long hours = (millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

        // 得到分钟
        long minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);

        // 得到秒
        long seconds = (millis % (1000 * 60)) / 1000;

        String timeStamp;
        // Only the two largest units from the first non-zero one are shown: 3,725,000 ms gives
        // 1小时2分钟, and 45,000 ms gives 0分钟45秒.
        if (days > 0)
            timeStamp = days + "天" + hours + "小时";
        else if (hours > 0)
            timeStamp = hours + "小时" + minutes + "分钟";
        else if (minutes > 0)
            timeStamp = minutes + "分钟" + seconds + "秒";
        else timeStamp = "0分钟" + seconds + "秒";
        // 转换成时间差，已经得到天 小时 分 秒

        return timeStamp;
    }

    /**
     * 将字符串转为Date
     */
    public static Date stringToDate(String dateString, String pattern) {

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        Date date = null;

        try {
            // Unlike getDate, a mismatch throws ParseException here, which is logged and leaves
            // the result null.
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * 将字符串转为时间戳
     */
    public static long stringToLong(String dateString, String pattern) {

        Date date = stringToDate(dateString, pattern);
        // An unparseable string yields 0L instead of a timestamp.
        if (date == null) return 0L;
        return dateToLong(date);
    }

    /**
     * 将date转为时间戳
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

}
