// Stand-in for AndroidPicker: bottom dialog with cancel/title/ok bar over a LinkageWheelLayout.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout;

public class LinkagePicker extends Dialog implements DialogInterface.OnDismissListener {
    protected Activity activity;
    protected TextView cancelView;
    protected TextView titleView;
    protected TextView okView;
    protected View topLineView;
    protected LinkageWheelLayout wheelLayout;
    private LinearLayout rootLayout;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.BOTTOM;
    private GradientDrawable background;

    public LinkagePicker(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        setOnDismissListener(this);
        onInit(null);
    }

    protected void onInit(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (activity.getResources().getDisplayMetrics().density * 16);
        cancelView = new TextView(activity);
        cancelView.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        okView = new TextView(activity);
        okView.setPadding(pad, pad, pad, pad);
        bar.addView(cancelView);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(okView);
        rootLayout.addView(bar);
        topLineView = new View(activity);
        topLineView.setBackgroundColor(0xFFDDDDDD);
        rootLayout.addView(topLineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        wheelLayout = new LinkageWheelLayout(activity);
        rootLayout.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        cancelView.setOnClickListener(v -> dismiss());
        okView.setOnClickListener(v -> dismiss());
        setContentView(rootLayout);
        initData();
        applyWindow();
    }

    protected void initData() {
    }

    public void setWidth(int width) {
        this.width = width;
        applyWindow();
    }

    public void setHeight(int height) {
        this.height = height;
        applyWindow();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        applyWindow();
    }

    /** style: 0 no rounded corners, 1 rounded top corners, 2 all corners; radius in dp. */
    public void setBackgroundColor(int style, int radius, int color) {
        float r = radius * activity.getResources().getDisplayMetrics().density;
        background = new GradientDrawable();
        background.setColor(color);
        if (style == 1) {
            background.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        } else if (style == 2) {
            background.setCornerRadius(r);
        }
        if (rootLayout != null) {
            rootLayout.setBackground(background);
        }
    }

    private void applyWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, height);
        window.setGravity(gravity);
        if (rootLayout != null && background != null) {
            rootLayout.setBackground(background);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
