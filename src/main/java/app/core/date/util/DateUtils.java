package app.core.date.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic and the date and time texts of the screens: yyyy-MM-dd and HH:mm:ss, which the
 * archive's date and time fields parse back. AppUtils extends it, so its callers reach the same
 * members.
 */
public class DateUtils {

    protected DateUtils() {
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The last millisecond of the day.
     */
    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date date1, Date date2) {
        return startOfDay(date1).getTime() == startOfDay(date2).getTime();
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }

    public static String formatTime(long timestampMs) {
        return formatTime(new Date(timestampMs));
    }

    public static String formatDateTime(long timestampMs) {
        return formatDate(new Date(timestampMs)) + " " + formatTime(timestampMs);
    }
}
