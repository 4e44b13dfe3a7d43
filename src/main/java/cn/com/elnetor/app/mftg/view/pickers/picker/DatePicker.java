/*
 * Shows three wheels for year, month and day and keeps the selection in the fields year, month and
 * day, which onConfirm reports as strings with month and day padded to two digits. The range
 * start, range end and selected date must be set before show(), because makeWheels reads them once
 * to build the wheels. Picking a year refills the month wheel, and that refills the day wheel, so
 * each wheel lists only values inside the range for the choices to its left. Each refill clamps
 * the stored value into the new list.
 */
package cn.com.elnetor.app.mftg.view.pickers.picker;

import android.app.Activity;

import cn.com.elnetor.app.mftg.view.pickers.adapter.ArrayWheelAdapter;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.mftg.view.pickers.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Picks a year, month and day inside a range; months and days are two digits.
 */
public class DatePicker extends WheelPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    /**
     * Range bounds are inclusive; the start month and day limit only the start year, and the end
     * month and day limit only the end year.
     */
    private int startYear = 1970;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2050;
    private int endMonth = 12;
    private int endDay = 31;
    /**
     * Selected date; clamped into the range as the wheels are built and rewritten by each wheel's
     * pick listener.
     */
    private int year = 2000;
    private int month = 1;
    private int day = 1;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private OnYearMonthDayPickListener onDatePickListener;
    private OnWheelListener onWheelListener;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return two(month);
    }

    /**
     * Locale.ROOT keeps the digits ASCII; 7 becomes "07".
     */
    private static String two(int value) {
        return String.format(Locale.ROOT, "%02d", value);
    }

    private int firstMonth() {
        return year == startYear ? startMonth : 1;
    }

    private int lastMonth() {
        return year == endYear ? endMonth : 12;
    }

    private int firstDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    /**
     * Days in the selected month come from Calendar and are cut to endDay in the end month;
     * clear() drops the current time so only the set fields count. Example: year 2024 and month 2
     * give 29, and with a range end of 2024-02-10 the result is 10.
     */
    private int lastDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == endYear && month == endMonth ? Math.min(endDay, max) : max;
    }

    private static List<String> range(int from, int to, boolean twoDigits) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(twoDigits ? two(i) : String.valueOf(i));
        }
        return list;
    }

    private void fillMonths() {
        // Clamp first: setAdapter resets the wheel to item 0, so setCurrentItem must come after it
        // with an index inside the new list. Example: with a start of 2020-05 and year 2020, month
        // 3 becomes 5 at index 0.
        month = Math.max(firstMonth(), Math.min(month, lastMonth()));
        monthWheel.setAdapter(new ArrayWheelAdapter<>(range(firstMonth(), lastMonth(), true)));
        monthWheel.setCurrentItem(month - firstMonth());
        // A month change can shrink the day range, so days are rebuilt after every month rebuild.
        fillDays();
    }

    private void fillDays() {
        day = Math.max(firstDay(), Math.min(day, lastDay()));
        dayWheel.setAdapter(new ArrayWheelAdapter<>(range(firstDay(), lastDay(), true)));
        dayWheel.setCurrentItem(day - firstDay());
    }

    @Override
    protected List<WheelView> makeWheels() {
        year = Math.max(startYear, Math.min(year, endYear));
        yearWheel = newWheel();
        monthWheel = newWheel();
        dayWheel = newWheel();
        yearWheel.setAdapter(new ArrayWheelAdapter<>(range(startYear, endYear, false)));
        yearWheel.setCurrentItem(year - startYear);
        fillMonths();
        yearWheel.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // The year list starts at startYear, so the index maps straight onto it;
                // fillMonths then recomputes months and days for the new year.
                year = startYear + index;
                fillMonths();
                if (onWheelListener != null) {
                    onWheelListener.onYearWheeled(index, item);
                }
            }
        });
        monthWheel.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // The index is relative to the first listed month, which depends on the year
                // already stored.
                month = firstMonth() + index;
                fillDays();
                if (onWheelListener != null) {
                    onWheelListener.onMonthWheeled(index, item);
                }
            }
        });
        dayWheel.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                day = firstDay() + index;
                if (onWheelListener != null) {
                    onWheelListener.onDayWheeled(index, item);
                }
            }
        });
        return listOf(yearWheel, monthWheel, dayWheel);
    }

    @Override
    protected void onConfirm() {
        // Reports the stored fields, which change only when a wheel pick listener fires, not the
        // raw wheel positions.
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(String.valueOf(year), two(month), two(day));
        }
    }
}
