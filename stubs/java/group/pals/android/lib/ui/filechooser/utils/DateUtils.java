// Stand-in for android-filechooser's DateUtils (group.pals.android.lib.ui.filechooser.utils):
// the calendar year and month (1 to 12) of a time in milliseconds, in the default time zone.
package group.pals.android.lib.ui.filechooser.utils;

import java.util.Calendar;

public class DateUtils {

    private DateUtils() {
    }

    public static int getYearByTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonthByTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MONTH) + 1;
    }
}
