// Stand-in for Android-PickerView: one-wheel options picker.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        wheel = addWheel();
    }

    public void setPicker(List<T> optionsItems) {
        String[] names = new String[Math.max(1, optionsItems.size())];
        names[0] = "";
        for (int i = 0; i < optionsItems.size(); i++) {
            names[i] = String.valueOf(optionsItems.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    protected void returnData(View clickView) {
        if (mPickerOptions.optionsSelectListener != null) {
            // With a single wheel, options2 and options3 are always 0, while the library can
            // report up to three wheels.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, clickView);
        }
    }
}
