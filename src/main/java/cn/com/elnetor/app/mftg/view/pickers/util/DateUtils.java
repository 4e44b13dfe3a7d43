package cn.com.elnetor.app.mftg.view.pickers.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.net.RequestHelper;

/**
 * Date formatting for lists, the constellation of a birth date, and the server's clock.
 */
public class DateUtils {

    public static String ConverDateToStringGMT(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String ConverDateToStringWithoutHHMM(Date date) {
        return ConverDateToStringGMT(date, "yyyy-MM-dd");
    }

    /**
     * Western zodiac sign of a "yyyy-MM-dd HH:mm:ss" date, "" when it cannot be read.
     */
    public static String getConstellation(String dateTime) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(dateTime);
        } catch (ParseException e) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int[] firstDays = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
        String[] signs = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer",
                "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};
        return day < firstDays[month] ? signs[month] : signs[month + 1];
    }

    /**
     * Date header of the server's reply, or null when it cannot be reached. Call off the main
     * thread.
     */
    public static Date getWebsiteDatetime() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(RequestHelper.baseUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            long date = connection.getDate();
            connection.disconnect();
            return date > 0 ? new Date(date) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
