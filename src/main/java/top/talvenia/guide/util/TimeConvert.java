package top.talvenia.guide.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConvert {
    private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The date as "yyyy-MM-dd HH:mm:ss", the server's datetime form.
     */
    public static String getStringDate(Date date) {
        return new SimpleDateFormat(LONG_FORMAT).format(date);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not start with that form.
     */
    public static Date strToDateLong(String strDate) {
        return new SimpleDateFormat(LONG_FORMAT).parse(strDate, new ParsePosition(0));
    }

    /**
     * The number with one decimal place, e.g. 12.345 gives "12.3".
     */
    public static String getOneString(double d) {
        return String.format("%.1f", d);
    }
}
