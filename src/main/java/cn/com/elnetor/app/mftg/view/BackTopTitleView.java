/*
 * Builds its three children in code instead of inflating a layout: a padded back icon pinned to
 * the start, a title centred in the whole bar, and a right text view that starts hidden. Setters
 * change text, size and visibility, and the getters hand out the icon and title for further
 * styling.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;

/**
 * Top bar: back icon on the left, centred title, optional text on the right.
 */
public class BackTopTitleView extends RelativeLayout {

    public interface BackClickListener {
        void onBackClick();
    }

    private ImageView leftIcon;
    private TextView title;
    private TextView rightText;

    public BackTopTitleView(Context context) {
        this(context, null);
    }

    public BackTopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp converted to px; the icon uses it on all sides and the right text uses it
        // horizontally.
        int padding = DensityUtil.dp2px(context, 12);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.ic_back_black);
        leftIcon.setPadding(padding, padding, padding, padding);
        // Full height makes the padded icon's tap area span the bar's height.
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconParams.addRule(ALIGN_PARENT_START);
        addView(leftIcon, iconParams);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the parent rather than between the side views, so a long title can run under
        // them.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        rightText = new TextView(context);
        rightText.setPadding(padding, 0, padding, 0);
        // Hidden until setRightTextVisible(true).
        rightText.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightText, rightParams);
    }

    public void setLeftBackClickListener(final BackClickListener listener) {
        // The click handler is installed even for a null listener, so the icon stays clickable but
        // does nothing.
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    /**
     * Takes sp, matching the 18sp default set in the constructor.
     */
    public void setTitleTextSize(int sp) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setLeftIconVisible(boolean visible) {
        leftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightTextVisible(boolean visible) {
        rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public TextView getTitle() {
        return title;
    }
}
