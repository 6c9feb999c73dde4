/*
 * Static helpers for the app. They cover the lowercase hex MD5 of UTF-8 text, Chinese weekday
 * names, the calendar-day distance in the device's time zone, a check that an activity is still
 * alive, and reading a string from the app's manifest meta-data.
 */
package cn.net.evvotor.scu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtils {
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 32位小写MD5
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned and %02x pads it to two digits, so
                // byte 0x0a becomes "0a" and a 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Calendar.DAY_OF_WEEK 转为 周日...周六
     */
    public static String getWeekName(int dayOfWeek) {
        // The input follows Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. Any value
        // outside 1..7 returns an empty string.
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            return "";
        }
        return WEEK_NAMES[dayOfWeek - 1];
    }

    /**
     * 从今天到 date 的日历天数：今天 0，明天 1，昨天 -1（跨年也对）
     */
    public static int daysFromToday(Date date) {
        return localDay(date) - localDay(new Date());
    }

    private static int localDay(Date date) {
        // The UTC instant is shifted by the default zone's offset at that instant, then divided
        // into whole days. In UTC+8, 23:00 local on one day and 01:00 local the next are two hours
        // apart but land on consecutive day numbers, so they differ by 1.
        return (int) ((date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / (24 * 3600 * 1000L));
    }

    public static boolean isActivityFinishing(Activity a) {
        return a == null || a.isFinishing() || a.isDestroyed();
    }

    public static String getApplicationMetaDataValue(Context c, String key) {
        try {
            ApplicationInfo info = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
