/*
 * Shows a list of image URLs as circular avatars, laid out as equal squares in one row, each
 * shifted two thirds of a side from the one before. The row can be anchored at the left or the
 * right edge. setUrls rebuilds the children and starts a Glide load for each. onMeasure takes the
 * square side from the height and adds up the width, and onLayout places the squares using the
 * same step.
 */
package cn.com.elnetor.app.mftg.cathchmore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * A row of round avatars, each overlapping the one before it by a third.
 */
public class FugitivePileLayout extends ViewGroup {

    private boolean rightToLeft;

    public FugitivePileLayout(Context context) {
        this(context, null);
    }

    public FugitivePileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
        requestLayout();
    }

    public void setUrls(List<String> urls) {
        // Each call replaces every avatar; a null list just empties the row.
        removeAllViews();
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            Glide.with(getContext()).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // A zero or unspecified height falls back to 32dp, so a wrapped row still gets a size.
        if (size == 0 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = (int) (32 * getResources().getDisplayMetrics().density);
        }
        int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int count = getChildCount();
        // With side 96 and three avatars the width is 96 + 2*96*2/3 = 224. The integer division
        // comes after the multiplication, as it does in onLayout, so the steps there add up to
        // this width.
        int width = count == 0 ? 0 : size + (count - 1) * size * 2 / 3;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i * size * 2 / 3;
            // Mirroring against the measured width puts the first avatar at the right: the lefts
            // 0, 64, 128 from the example become 128, 64, 0. Later children still draw on top of
            // earlier ones.
            if (rightToLeft) {
                left = getMeasuredWidth() - size - left;
            }
            child.layout(left, 0, left + size, size);
        }
    }
}
