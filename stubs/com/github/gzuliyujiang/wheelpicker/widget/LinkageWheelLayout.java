// Stand-in for AndroidPicker: up to three linked wheels (NumberPicker) fed by a LinkageProvider.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;

import java.util.List;

public class LinkageWheelLayout extends LinearLayout {
    private final NumberPicker firstWheel;
    private final NumberPicker secondWheel;
    private final NumberPicker thirdWheel;
    private LinkageProvider provider;
    private Object firstValue;
    private Object secondValue;
    private Object thirdValue;
    private int textColor = 0xFF888888;
    private int selectedTextColor = 0xFF000000;
    private float textSize;
    private int curtainColor;
    private float curtainRadius;
    private boolean curtainEnabled;

    public LinkageWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        firstWheel = addWheel(context);
        secondWheel = addWheel(context);
        thirdWheel = addWheel(context);
        firstWheel.setOnValueChangedListener((p, o, n) -> fillSecond(0));
        secondWheel.setOnValueChangedListener((p, o, n) -> fillThird(0));
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setData(LinkageProvider provider) {
        this.provider = provider;
        firstWheel.setVisibility(provider.firstLevelVisible() ? VISIBLE : GONE);
        thirdWheel.setVisibility(provider.thirdLevelVisible() ? VISIBLE : GONE);
        fill(firstWheel, provider.provideFirstData(), provider.findFirstIndex(firstValue));
        fillSecond(provider.findSecondIndex(firstWheel.getValue(), secondValue));
    }

    public void setDefaultValue(Object first, Object second, Object third) {
        firstValue = first;
        secondValue = second;
        thirdValue = third;
        if (provider != null) {
            setData(provider);
        }
    }

    private void fillSecond(int index) {
        fill(secondWheel, provider.linkageSecondData(firstWheel.getValue()), index);
        fillThird(provider.findThirdIndex(firstWheel.getValue(), secondWheel.getValue(), thirdValue));
    }

    private void fillThird(int index) {
        if (provider.thirdLevelVisible()) {
            fill(thirdWheel, provider.linkageThirdData(firstWheel.getValue(), secondWheel.getValue()), index);
        }
    }

    private void fill(NumberPicker wheel, List<?> data, int index) {
        String[] names = new String[Math.max(1, data.size())];
        names[0] = "";
        for (int i = 0; i < data.size(); i++) {
            names[i] = String.valueOf(data.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Math.min(index, names.length - 1)));
        styleWheel(wheel);
    }

    private void styleWheel(NumberPicker wheel) {
        if (textSize > 0) {
            wheel.setTextSize(textSize);
        }
        wheel.setTextColor(selectedTextColor);
    }

    public Object getFirstWheelValue() {
        return provider.provideFirstData().isEmpty() ? null : provider.provideFirstData().get(firstWheel.getValue());
    }

    public Object getSecondWheelValue() {
        List<?> data = provider.linkageSecondData(firstWheel.getValue());
        return data.isEmpty() ? null : data.get(secondWheel.getValue());
    }

    public void setVisibleItemCount(int count) {
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        restyle();
    }

    public void setSelectedTextSize(float textSize) {
        this.textSize = textSize;
        restyle();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        restyle();
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        applyCurtain();
    }

    public void setCurtainRadius(float radius) {
        curtainRadius = radius;
        applyCurtain();
    }

    public void setCurtainEnabled(boolean enabled) {
        curtainEnabled = enabled;
        applyCurtain();
    }

    private void applyCurtain() {
        GradientDrawable curtain = null;
        if (curtainEnabled) {
            curtain = new GradientDrawable();
            curtain.setColor(curtainColor);
            curtain.setCornerRadius(curtainRadius);
        }
        firstWheel.setSelectionDividerHeight(curtainEnabled ? 0 : 2);
        secondWheel.setSelectionDividerHeight(curtainEnabled ? 0 : 2);
        thirdWheel.setSelectionDividerHeight(curtainEnabled ? 0 : 2);
        setBackground(curtain);
    }

    private void restyle() {
        styleWheel(firstWheel);
        styleWheel(secondWheel);
        styleWheel(thirdWheel);
    }
}
