/*
 * Formats timestamps given in Unix seconds as dates, and counts the whole days left until one.
 */
package kr.ixtevio.lib.zoneplayer.service.database;

import java.util.Calendar;

public class ContentsDatabaseUtil {

    static public String getFormatDate(long time) {
        Calendar exp = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds.
        exp.setTimeInMillis(time * 1000);
        int year = exp.get(Calendar.YEAR);
        int month = exp.get(Calendar.MONTH);
        int day = exp.get(Calendar.DAY_OF_MONTH);
        return String.format("%04d.%02d.%02d", year, month + 1, day );
    }
    
    static public String getRemainTime(long time) {
    	long day = 60 * 60 * 24;
    	// Integer division truncates: 172800 s ahead gives "2", and 86399 s ahead gives "0".
    	return Long.toString( ((time - (System.currentTimeMillis() / 1000)) / day));
    }
}
