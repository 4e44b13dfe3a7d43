/*
 * Grid cell that flips in 3D between a picture in iv_logo and tv_desc, whose background is the
 * skin's confirm icon. Opening and closing each take two 150 ms halves. The first rotation turns
 * the cell edge-on, its end listener swaps which child is visible, then a second rotation turns it
 * back face-on. onClick only opens and resetState only closes, and isOpen holds the state being
 * moved to.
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
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;

public class RatateItemView extends RelativeLayout implements View.OnClickListener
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
	 * Rotation pivot at the view's centre, set in onSizeChanged. Each animation copies these
	 * values when it is built, so it must be built after the first size change.
	 */
	private int centerX;
	private int centerY;

	private OnRadioItemClickListener mListener;

	public RatateItemView(Context context)
	{
		this(context, null);
	}

	public RatateItemView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RatateItemView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.layout_ratate_item_view, this);
		init();
	}

	private void init()
	{
		iv_logo = findViewById(R.id.iv_logo);
		tv_desc = findViewById(R.id.tv_desc);
		SkinBean skinBean = SkinResourceLoader.getSkinBean();
		SkinResourceLoader.setSkinBackground(tv_desc,
				skinBean.getTaskUi().getAnswerUi()
						.getQuickspotUi().getConfirmIconPath());
	}

	private void initCloseAnim()
	{
		closeAnimation = new Rotate3dAnimation(360, 270, centerX, centerY,
				depthZ, true);
		closeAnimation.setDuration(duration);
		// Fill-after holds the edge-on pose until the listener starts the second half, so the cell
		// does not snap back to its start angle in between.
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
				// The swap is made between the two halves, so the new face shows only as the turn
				// back begins.
				iv_logo.setVisibility(VISIBLE);
				tv_desc.setVisibility(GONE);

				// A new animation on each close finishes the turn from 90 to 0 degrees,
				// decelerating to mirror the accelerating first half.
				Rotate3dAnimation reverseAnimation = new Rotate3dAnimation(90,
						0, centerX, centerY, depthZ, false);
				reverseAnimation.setDuration(duration);
				reverseAnimation.setFillAfter(true);
				reverseAnimation.setInterpolator(new DecelerateInterpolator());
				RatateItemView.this.startAnimation(reverseAnimation);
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
						iv_logo.setVisibility(GONE);
						tv_desc.setVisibility(VISIBLE);

						// The opening counterpart runs from 270 to 360 degrees, so an open cell
						// ends at the same angle as a closed one, with the other child showing.
						Rotate3dAnimation reverseAnimation = new Rotate3dAnimation(
								270, 360, centerX, centerY, depthZ, false);
						reverseAnimation.setDuration(duration);
						reverseAnimation.setFillAfter(true);
						reverseAnimation
								.setInterpolator(new DecelerateInterpolator());
						RatateItemView.this.startAnimation(reverseAnimation);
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
		// Built on the first tap rather than in the constructor, because centerX and centerY are
		// not yet known at construction.
		if (openAnimation == null)
		{
			initOpenAnim();
		}
		if (closeAnimation == null)
		{
			initCloseAnim();
		}
		// A tap on an open cell does nothing; only resetState closes it.
		if (!isOpen)
		{
			// go to open state
			this.startAnimation(openAnimation);
			// Set as the animation starts, not when it ends, so isRatated already reports the new
			// state during the flip.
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
		// Text size is one fifth of the width in pixels: a 200 px cell gets 40 px text.
		tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidth() / 5.0F);
	}

	public void resetState()
	{
		if (closeAnimation == null)
		{
			initCloseAnim();
		}
		// While a close is still running, a second reset is ignored, so the flip is not restarted
		// halfway.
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
	 * Called only after a tap opens the cell, so the argument is always true.
	 */
	public interface OnRadioItemClickListener
	{
		void onItemClick(boolean isSeleted);
	}
}
