/*
 * Grid cell that flips in 3D between a picture in iv_logo and the text view tv_desc, with a
 * selector drawable as its background. Each flip runs in two halves of 150 ms: a rotation to
 * edge-on, then, from its end listener, a child swap and a fresh rotation back to face-on. onClick
 * can only open the cell and resetState can only close it, while isOpen records where the cell is
 * heading. The animations are created lazily so they use the centre found in onSizeChanged.
 */
package cn.com.elnetor.app.mftg.view.game.different;

import anim.Rotate3dAnimation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;

public class TraceRatateItemView extends RelativeLayout implements View.OnClickListener
{
    /**
     * 动画效果3D旋转
     */
    private Rotate3dAnimation openAnimation;
    private Rotate3dAnimation closeAnimation;
    /**
     * 动画执行时间
     */
    private int duration = 150;
    /**
     * Z轴的滚动的值
     */
    private int depthZ = 400;
    /**
     * 是否被翻起
     */
    private boolean isOpen;

    private ImageView iv_logo;
    private TextView tv_desc;

    /**
     * Pivot for every rotation, half the width and height: a 300 by 200 px cell pivots at 150,
     * 100. Animations copy these values when they are built.
     */
    private int centerX;
    private int centerY;

    private OnRadioItemClickListener mListener;

    public TraceRatateItemView(Context context)
    {
        this(context, null);
    }

    public TraceRatateItemView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TraceRatateItemView(Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.trace_layout_ratate_item_view, this);
        init();
    }

    private void init()
    {
        iv_logo = findViewById(R.id.iv_logo);
        tv_desc = findViewById(R.id.tv_desc);
        setBackgroundResource(R.drawable.bg_picture_selector);
    }

    private void initCloseAnim()
    {
        // First half of a close: 360 down to 270 degrees with acceleration, after which the
        // listener below takes over.
        closeAnimation = new Rotate3dAnimation(360, 270, centerX, centerY,
                depthZ, true);
        closeAnimation.setDuration(duration);
        // Keeps the end pose of the first half until the second one starts, so no frame shows the
        // cell back at its start angle.
        closeAnimation.setFillAfter(true);
        closeAnimation.setInterpolator(new AccelerateInterpolator());
        closeAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The picture comes back and the text hides between the halves, so the swap shows
                // only once the turn back begins.
                iv_logo.setVisibility(VISIBLE);
                tv_desc.setVisibility(GONE);

                // Built fresh on each close; 90 to 0 degrees with deceleration ends face-on, for
                // 150 + 150 = 300 ms in all.
                Rotate3dAnimation reverseAnimation = new Rotate3dAnimation(90,
                        0, centerX, centerY, depthZ, false);
                reverseAnimation.setDuration(duration);
                reverseAnimation.setFillAfter(true);
                reverseAnimation.setInterpolator(new DecelerateInterpolator());
                TraceRatateItemView.this.startAnimation(reverseAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
    }

    private void initOpenAnim()
    {
        openAnimation = new Rotate3dAnimation(0, 90, centerX, centerY, depthZ,
                true);
        openAnimation.setDuration(duration);
        openAnimation.setFillAfter(true);
        openAnimation.setInterpolator(new AccelerateInterpolator());
        openAnimation
                .setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Opening mirrors closing: the text replaces the picture between the
                        // halves.
                        iv_logo.setVisibility(GONE);
                        tv_desc.setVisibility(VISIBLE);

                        // 270 to 360 degrees ends at the same angle as a closed cell, with the
                        // other child showing.
                        Rotate3dAnimation reverseAnimation = new Rotate3dAnimation(
                                270, 360, centerX, centerY, depthZ, false);
                        reverseAnimation.setDuration(duration);
                        reverseAnimation.setFillAfter(true);
                        reverseAnimation
                                .setInterpolator(new DecelerateInterpolator());
                        TraceRatateItemView.this.startAnimation(reverseAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
    }

    public boolean isRatated()
    {
        return isOpen;
    }

    @Override
    public void onClick(View v)
    {
        // Created on the first tap, after layout has set centerX and centerY.
        if (openAnimation == null)
        {
            initOpenAnim();
        }
        if (closeAnimation == null)
        {
            initCloseAnim();
        }
        // Only a closed cell reacts; a second tap on an open one leaves it open until resetState.
        if (!isOpen)
        {
            // go to open state
            this.startAnimation(openAnimation);
            // isOpen changes when the flip starts, so a grid reading isRatated mid-flip sees the
            // new state.
            isOpen = !isOpen;
            if (mListener != null)
            {
                mListener.onItemClick(isOpen);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Text size tracks the width at one fifth, in pixels: a 250 px wide cell gets 50 px text.
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidth() / 5.0F);
    }

    public void resetState()
    {
        if (closeAnimation == null)
        {
            initCloseAnim();
        }
        // A close still in progress is left to finish, and the call returns without touching
        // isOpen.
        if (closeAnimation.hasStarted() && !closeAnimation.hasEnded())
        {
            return;
        } else
        {
            if (isOpen)
            {
                this.startAnimation(closeAnimation);
                isOpen = !isOpen;
            }
        }
    }

    public void setImage(DiffItemBean itemBean)
    {
        iv_logo.setImageBitmap(itemBean.getBitmap());
    }

    public void setOnRadioItemClickListener(OnRadioItemClickListener listener)
    {
        mListener = listener;
    }

    /**
     * Fired only after onClick opens the cell, so isSeleted is always true when it is called.
     */
    public interface OnRadioItemClickListener
    {
        void onItemClick(boolean isSeleted);
    }
}
