/*
 * Turns epoch milliseconds into display strings and parses fixed-pattern date text into epoch
 * milliseconds. The string overload parses its input and then delegates to the millisecond
 * overload. That overload prefixes the relative day words for today and yesterday, and uses a full
 * year-month-day pattern otherwise. Parse failures are printed and produce an empty string or zero
 * instead of throwing.
 */
package cn.net.evvotor.scu.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {
    public static String formatTime(long time){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar curCal = Calendar.getInstance();
        String before = null;
        // Day-of-year is compared only within the same calendar year, so a time late on the year's
        // last day viewed on the next year's first day gets the full date, not the yesterday word.
        // A future day gives a negative diff and also falls through.
        if(cal.get(Calendar.YEAR) == curCal.get(Calendar.YEAR)){
            int inDay = cal.get(Calendar.DAY_OF_YEAR);
            int curDay = curCal.get(Calendar.DAY_OF_YEAR);
            int diff = curDay - inDay;
            if(diff == 0){
                before = "今天";
            }else if(diff == 1){
                before = "昨天";
            }
        }
        String result;
        if (TextUtils.isEmpty(before)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            result = format.format(cal.getTime());
        }else{
            // The leading space separates the day word from the clock time. For example, today at
            // 09:05 becomes the today word followed by " 09:05".
            SimpleDateFormat format = new SimpleDateFormat(" HH:mm");
            result = before+format.format(cal.getTime());
        }

        return result;
    }

    public static String formatTime(String time){
        String result = "";
        // Input shorter than 16 characters returns the empty string. Exactly 16 characters, the
        // "yyyy-MM-dd HH:mm" form, gets ":00" appended so it matches the seconds pattern below.
        if (!TextUtils.isEmpty(time) && time.length() >= 16) {
            String tmp = time;
            if (time.length() == 16) {
                tmp += ":00";
            }
            try {
                SimpleDateFormat orign = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = orign.parse(tmp);
                result = formatTime(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static long milliseconds(String time, boolean isOffGmt) {
        long result = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // With isOffGmt the text is read as GMT; otherwise it is read in the device's
                // default zone. Empty or unparseable text returns 0.
                if (isOffGmt) {
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                }
                Date date = format.parse(time);
                result = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
