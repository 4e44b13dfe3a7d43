/*
 * Builds one circular avatar per URL, each on a coloured ring, and lines them up so each starts
 * one radius after the previous one, overlapping by half a diameter. initDatas gives each view an
 * oval coloured background and padding that leaves a ring showing around the image. onMeasure and
 * onLayout both size every child to twice the radius. setRadius triggers a new layout, but the
 * ring width is fixed when the views are created, so set the radius before calling initDatas.
 */
package cn.com.elnetor.app.mftg.cathchmore.view.discussionavatar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Round avatars side by side, each overlapping the one before it, with a ring in the given colour.
 */
public class DiscussionAvatarView extends ViewGroup {

    /**
     * In pixels; each avatar's side is twice this value.
     */
    private int radius = 40;

    public DiscussionAvatarView(Context context) {
        this(context, null);
    }

    public DiscussionAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void initDatas(List<String> avatars, String colorHex) {
        removeAllViews();
        if (avatars == null) {
            return;
        }
        // The ring width is a twentieth of the radius and never less than one pixel: radius 40
        // gives 2.
        int border = Math.max(1, radius / 20);
        for (String avatar : avatars) {
            ImageView imageView = new ImageView(getContext());
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // colorHex must be a valid colour such as #RRGGBB.
            ring.setColor(Color.parseColor(colorHex));
            imageView.setBackground(ring);
            imageView.setPadding(border, border, border, border);
            addView(imageView);
            Glide.with(getContext()).load(avatar).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = radius * 2;
        int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int count = getChildCount();
        // Radius 40 with three avatars gives 80 + 2*40 = 160 wide, and onLayout puts their left
        // edges at 0, 40 and 80.
        int width = count == 0 ? 0 : size + (count - 1) * radius;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = radius * 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i * radius;
            child.layout(left, 0, left + size, size);
        }
    }
}
