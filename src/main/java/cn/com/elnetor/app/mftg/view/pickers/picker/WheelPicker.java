/*
 * Builds a bottom-aligned dialog that holds a title bar with an OK button and a row of wheels
 * supplied by a subclass. newWheel copies the style fields into each wheel, so they must be set
 * before show(); the same LineConfig object goes to every wheel. Each show() builds a fresh layout
 * and calls makeWheels again. The OK button dismisses the dialog before it calls onConfirm.
 */
package cn.com.elnetor.app.mftg.view.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.view.pickers.common.LineConfig;
import cn.com.elnetor.app.mftg.view.pickers.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with a title, a row of wheels and a confirm button.
 */
public abstract class WheelPicker {

    protected final Activity activity;
    /**
     * Defaults applied to each wheel that newWheel creates; changing them later leaves existing
     * wheels unchanged.
     */
    protected boolean canLoop = true;
    protected int textSize = 16;
    protected int selectedTextColor = 0xFF000000;
    protected int unSelectedTextColor = 0xFF999999;
    protected final LineConfig lineConfig = new LineConfig();
    /**
     * Weights per wheel column, left to right; wheels past the end of the array get weight 1.
     */
    protected float[] columnWeights;
    private int topPadding;
    private String titleText;
    private TextView titleView;
    private Dialog dialog;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setLineVisible(boolean visible) {
        lineConfig.setVisible(visible);
    }

    public void setShadowVisible(boolean visible) {
        lineConfig.setShadowVisible(visible);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setWeightEnable(boolean enable) {
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setColumnWeight(float... weights) {
        columnWeights = weights;
    }

    /**
     * Stored for the next show(), and also pushed into the title view if one has already been
     * built.
     */
    public void setTitleText(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Subclasses call this inside makeWheels so each wheel starts with the picker's current style
     * settings.
     */
    protected WheelView newWheel() {
        WheelView wheel = new WheelView(activity);
        wheel.setCanLoop(canLoop);
        wheel.setTextSize(textSize);
        wheel.setSelectedTextColor(selectedTextColor);
        wheel.setUnSelectedTextColor(unSelectedTextColor);
        wheel.setLineConfig(lineConfig);
        return wheel;
    }

    /**
     * The wheels to show, left to right.
     */
    protected abstract List<WheelView> makeWheels();

    /**
     * Called after the dialog is dismissed by the OK button; subclasses report their selection
     * here.
     */
    protected abstract void onConfirm();

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(0, topPadding, 0, 0);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(activity);
        titleView.setText(titleText);
        titleView.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the title fill whatever space the OK button leaves.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(activity);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned further down in show(), before the dialog can appear and the
                // button can be clicked.
                dialog.dismiss();
                onConfirm();
            }
        });
        bar.addView(confirm);
        root.addView(bar);
        LinearLayout wheelRow = new LinearLayout(activity);
        List<WheelView> wheels = makeWheels();
        for (int i = 0; i < wheels.size(); i++) {
            // Example: weights {2} with three wheels give 2, 1, 1; each wheel gets zero width, so
            // the weights alone split the row.
            float weight = columnWeights != null && i < columnWeights.length ? columnWeights[i] : 1;
            wheelRow.addView(wheels.get(i), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        }
        root.addView(wheelRow);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow() may return null, so the full-width bottom layout is applied only when a
        // window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    protected static List<WheelView> listOf(WheelView... wheels) {
        List<WheelView> list = new ArrayList<>();
        for (WheelView wheel : wheels) {
            list.add(wheel);
        }
        return list;
    }
}
