/*
 * Grid of RatateItemView cells in which one cell at a time stays flipped open. A tap is refused
 * with a toast unless answering was enabled through setOnRadioItemClickListener. Otherwise the
 * cell at the previous tap position is closed, a sound plays and the tapped cell runs its own
 * onClick. The listener hears only taps on a cell that was already open.
 */
package cn.com.elnetor.app.mftg.view.game.different;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ToastHelper;

/**
 * 自定义的单选GridView
 */
public class RadioGridView extends GridView implements AdapterView.OnItemClickListener
{
	/**
	 * 判断点击的区域
	 */
	private int currentPosition = 0;
	/**
	 * 判断是否是当前的点击
	 */
	private RatateItemView lastChildView;
	private OnRadioItemClickListener mListener;
	private boolean canAnswer;

	public interface OnRadioItemClickListener
	{
		void onItemClick(boolean isRated, int position);
	}

	public RadioGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs)
	{
		setOnItemClickListener(this);
	}

	public void setImage(DiffItemBean itemBean)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// canAnswer starts false, so until setOnRadioItemClickListener passes true every tap only
		// shows the toast.
		if (!canAnswer)
		{
			ToastHelper.showCenterToast(getContext().getString(R.string.only_leader_can_answer));
			return;
		}
		int lastPosition = currentPosition;
		currentPosition = position;
		RatateItemView currentView = (RatateItemView) view;
		// getChildAt indexes the visible children and returns null outside them, hence the null
		// check below.
		lastChildView = (RatateItemView) parent.getChildAt(lastPosition);
		if (position != lastPosition)
		{
			if (lastChildView != null)
			{
				lastChildView.resetState();
			}
		}
		// Read before currentView.onClick runs, so true means the cell was open before this tap.
		if (currentView.isRatated())
		{
			try
			{
				SoundManager.getInstance(getContext()).playSound(22);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (mListener != null)
			{
				mListener.onItemClick(true, position);
			}
		} else
		{
			try
			{
				SoundManager.getInstance(getContext()).playSound(22);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		currentView.onClick(view);
	}

	public void resetAllItem()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			((RatateItemView) getChildAt(i)).resetState();
		}
	}

	public void setOnRadioItemClickListener(OnRadioItemClickListener listener, boolean canAnswer)
	{
		this.canAnswer = canAnswer;
		mListener = listener;
	}
}
