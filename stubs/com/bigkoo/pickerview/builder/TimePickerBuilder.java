// Stand-in for Android-PickerView: builder of the time picker.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final PickerOptions mPickerOptions = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mPickerOptions.context = context;
        mPickerOptions.timeSelectListener = listener;
    }

    public TimePickerBuilder setTitleText(String value) {
        mPickerOptions.textContentTitle = value;
        return this;
    }

    public TimePickerBuilder setTitleColor(int value) {
        mPickerOptions.textColorTitle = value;
        return this;
    }

    public TimePickerBuilder setCancelText(String value) {
        mPickerOptions.textContentCancel = value;
        return this;
    }

    public TimePickerBuilder setCancelColor(int value) {
        mPickerOptions.textColorCancel = value;
        return this;
    }

    public TimePickerBuilder setSubmitText(String value) {
        mPickerOptions.textContentConfirm = value;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int value) {
        mPickerOptions.textColorConfirm = value;
        return this;
    }

    public TimePickerBuilder setBgColor(int value) {
        mPickerOptions.bgColorWheel = value;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int value) {
        mPickerOptions.bgColorTitle = value;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int value) {
        mPickerOptions.textColorCenter = value;
        return this;
    }

    public TimePickerBuilder setTextColorOut(int value) {
        mPickerOptions.textColorOut = value;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float value) {
        mPickerOptions.lineSpacingMultiplier = value;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        mPickerOptions.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mPickerOptions.startDate = startDate;
        mPickerOptions.endDate = endDate;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mPickerOptions);
    }
}
