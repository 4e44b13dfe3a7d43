/*
 * One settings row built in code: an optional one-pixel top divider, a title that takes the spare
 * width, a value text and an optional arrow, laid out horizontally. setData fills the texts and
 * toggles the divider and arrow. onLayout moves a visible divider across the top edge, since the
 * horizontal LinearLayout alone would place it as a zero-width child in the row.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a settings list: a title, a value on the right and an optional arrow.
 */
public class SettingGroupView extends LinearLayout {

    private final TextView titleText;
    private final TextView valueText;
    private final ImageView arrowImage;
    /**
     * Added as the first child with zero width, so the LinearLayout gives it no space in the row;
     * onLayout positions it instead.
     */
    private final View topLine;

    public SettingGroupView(Context context) {
        this(context, null);
    }

    public SettingGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        topLine = new View(context);
        topLine.setVisibility(GONE);
        topLine.setBackgroundColor(Color.LTGRAY);
        addView(topLine, new LayoutParams(0, 1));
        titleText = new TextView(context);
        // Weight 1 with zero width lets the title absorb all width left after the value and arrow.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueText = new TextView(context);
        addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowImage = new ImageView(context);
        addView(arrowImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(String title, String value, boolean showLine, boolean showArrow) {
        titleText.setText(title);
        valueText.setText(value);
        // Visibility changes request a new layout, which runs onLayout and places the divider.
        topLine.setVisibility(showLine ? VISIBLE : GONE);
        arrowImage.setVisibility(showArrow ? VISIBLE : GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the normal layout so this placement overrides it: the divider spans the full
        // row width at the top edge, 1 px tall, over the other children.
        if (topLine.getVisibility() != GONE) {
            topLine.layout(0, 0, r - l, 1);
        }
    }
}
