// Stand-in for Android-PickerView: bottom dialog with cancel/title/submit bar over the wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    protected final Dialog mDialog;
    protected final LinearLayout contentContainer;
    private View clickView;

    protected BasePickerView(PickerOptions pickerOptions) {
        mPickerOptions = pickerOptions;
        context = pickerOptions.context;
        int pad = (int) (context.getResources().getDisplayMetrics().density * 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(pickerOptions.bgColorWheel);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(pickerOptions.bgColorTitle);
        TextView cancel = new TextView(context);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setText(pickerOptions.textContentCancel != null ? pickerOptions.textContentCancel : context.getString(android.R.string.cancel));
        cancel.setTextColor(pickerOptions.textColorCancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(pickerOptions.textContentTitle);
        title.setTextColor(pickerOptions.textColorTitle);
        TextView submit = new TextView(context);
        submit.setPadding(pad, pad, pad, pad);
        submit.setText(pickerOptions.textContentConfirm != null ? pickerOptions.textContentConfirm : context.getString(android.R.string.ok));
        submit.setTextColor(pickerOptions.textColorConfirm);
        submit.setOnClickListener(v -> {
            returnData(clickView);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(contentContainer);
        // The picker is always shown as a Dialog at the bottom of the screen, whereas the library
        // by default adds its view to the activity's decor view unless it is set up as a dialog.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Only the center text color reaches the wheel: textColorOut and lineSpacingMultiplier are
        // unused in this stub, whereas the library's wheels draw unselected items in textColorOut
        // and space rows by the multiplier.
        wheel.setTextColor(mPickerOptions.textColorCenter);
        contentContainer.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    protected abstract void returnData(View clickView);

    public void show() {
        mDialog.show();
    }

    public void show(View v) {
        clickView = v;
        show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
