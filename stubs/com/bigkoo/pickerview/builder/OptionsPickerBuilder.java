// Stand-in for Android-PickerView: builder of the options picker.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions mPickerOptions = new PickerOptions();

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mPickerOptions.context = context;
        mPickerOptions.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setTitleText(String value) {
        mPickerOptions.textContentTitle = value;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int value) {
        mPickerOptions.textColorTitle = value;
        return this;
    }

    public OptionsPickerBuilder setCancelText(String value) {
        mPickerOptions.textContentCancel = value;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int value) {
        mPickerOptions.textColorCancel = value;
        return this;
    }

    public OptionsPickerBuilder setSubmitText(String value) {
        mPickerOptions.textContentConfirm = value;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int value) {
        mPickerOptions.textColorConfirm = value;
        return this;
    }

    public OptionsPickerBuilder setBgColor(int value) {
        mPickerOptions.bgColorWheel = value;
        return this;
    }

    public OptionsPickerBuilder setTitleBgColor(int value) {
        mPickerOptions.bgColorTitle = value;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int value) {
        mPickerOptions.textColorCenter = value;
        return this;
    }

    public OptionsPickerBuilder setTextColorOut(int value) {
        mPickerOptions.textColorOut = value;
        return this;
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float value) {
        mPickerOptions.lineSpacingMultiplier = value;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(mPickerOptions);
    }
}
