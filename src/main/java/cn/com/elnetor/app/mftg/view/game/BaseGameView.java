/*
 * Base for in-game full-screen views that keeps one static stack shared by every instance, so the
 * top entry is the view on screen and the one below it the previous page. appear runs init lazily,
 * plays an entry animation when the view is not yet visible, pushes itself once and notifies the
 * listener. disappear plays the exit animation, drops itself from the stack, remembers itself as
 * the removed view and tells the listener 200 ms later. Subclasses customise through the empty
 * before/after hooks, and the animation origin follows whatever view was passed to activeView.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.dialog.equipView.DialogVideoView;
import cn.com.elnetor.app.mftg.view.interfaces.OnViewAppearListener;

import java.util.ArrayList;
import java.util.List;

/*
 * Description：所有游戏内页面的视图基类，为了实现View的统一管理
 * 可监听view的显现和隐藏 
 */
public class BaseGameView extends RelativeLayout implements AnimationHelper.AnimationEndListener {

	protected View activeView; // 该变量用于记录view在打开时是从哪个view打开的
	/**
	 * Static, so it is shared by all instances and outlives any single view; only clearViewStack
	 * empties it.
	 */
	protected static List<BaseGameView> sMviewStack = new ArrayList<BaseGameView>();
	/**
	 * Sent to the appear listener and returned by getViewTag; subclasses can overwrite it.
	 */
	protected int GAME_VIEW_TAG = 2;

	protected OnViewAppearListener mViewAppearListener;

	protected DialogVideoView mVideoView;
	protected boolean mIsInited;

	/**
	 * Last view taken off the stack by disappear or disappearWithoutAnimation; it is replaced only
	 * when the view was actually on the stack.
	 */
	protected static BaseGameView removedView;

	public static void clearViewStack() {
		if (sMviewStack != null)
			sMviewStack.clear();
	}

	/**
	 * 获取当前显示页
	 */
	public static BaseGameView getCurrentView() {
		// Returns null on an empty stack rather than throwing.
		if (sMviewStack.size() > 0)
			return sMviewStack.get(sMviewStack.size() - 1);
		else {
			return null;
		}
	}

	/**
	 * 获取上一页
	 */
	public static BaseGameView getLastView() {
		// Needs at least two entries; with one view open there is no previous page.
		if (sMviewStack.size() > 1)
			return sMviewStack.get(sMviewStack.size() - 2);
		else {
			return null;
		}
	}

	/**
	 * 获取刚关闭的页面
	 */
	public static BaseGameView getRemovedView() {
		return removedView;
	}

	/**
	 * 视图出现时自动加入stack
	 */
	public void appear() {
		// init runs on the first appear; an override that skips super leaves mIsInited false and
		// runs again on every appear.
		if(!mIsInited) {
			init();
		}
		// A view already showing is not animated again, so a repeated appear only re-notifies and
		// reactivates the video.
		if (getVisibility() != View.VISIBLE) {
			beforeAppearAnimation();

			appearAnimation();
		}
		// Guards against pushing the same view twice; a view already in the stack keeps its
		// position and is not moved to the top.
		if (!sMviewStack.contains(this)) {
			sMviewStack.add(this);
		}
		if (mViewAppearListener != null) {
			mViewAppearListener.onViewAppear(GAME_VIEW_TAG);
		}

		activeVideoView();
	}

	/**
	 * 关闭一个视图
	 */
	public void disappear() {
		// A view that is already gone is neither animated nor removed from the stack again.
		if (getVisibility() == View.GONE) {
			return;
		}

		beforeDisappearAnimation();

		disappearAnimation();

		// Removes this view from the stack, wherever it is, and keeps it for getRemovedView.
		if (sMviewStack.remove(this)) {
			removedView = this;
		}

		// If the view is not GONE when this runs 200 ms later, onViewDisappear is never sent from
		// here.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getVisibility() == View.GONE) {
					if (mViewAppearListener != null) {
						mViewAppearListener.onViewDisappear(GAME_VIEW_TAG);
					}
				}
			}
		}, 200);

		// Runs at once, without waiting for the exit animation or the delayed listener call.
		afterDisappear();
	}

	protected void beforeDisappearAnimation() {
	}

	protected void afterDisappear() {

	}

	protected void beforeAppearAnimation() {
	}

	protected void afterAppearAnimation() {
	}

	/**
	 * Reached only from the appear animations, which pass this as their listener; the disappear
	 * animations pass none.
	 */
	@Override
	public void onAnmiationEnd() {
		afterAppearAnimation();
	}

	/**
	 * 只移除掉视图不执行任何动画
	 */
	public void disappearWithoutAnimation() {
		// Same stack removal as disappear, but hides immediately and notifies the listener
		// synchronously.
		if (getVisibility() == View.GONE) {
			return;
		}
		if (sMviewStack.remove(this)) {
			removedView = this;
		}

		setVisibility(View.GONE);
		if (mViewAppearListener != null)
			mViewAppearListener.onViewDisappear(GAME_VIEW_TAG);

		afterDisappear();
	}

	public void activeVideoView() {
		// A video view that is not visible is left as it is.
		if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
			mVideoView.appear();
		}
	}

	public void inactiveVideoView() {
		if (mVideoView != null) {
			mVideoView.disAppear();
		}
	}

	public int getViewTag() {
		return GAME_VIEW_TAG;
	}

	public void setOnViewAppearListener(OnViewAppearListener l) {
		this.mViewAppearListener = l;
	}

	public BaseGameView(Context context) {
		super(context);
	}

	public BaseGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseGameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public BaseGameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	protected void init() {
		mIsInited = true;
	}

	/**
	 * Scales in from the opener's position as fractions of the screen: an opener at left 270 on a
	 * 1080 wide display gives rx = 0.25. Without an opener the view slides up from the bottom over
	 * 500 ms.
	 */
	protected void appearAnimation() {
		if (activeView != null) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			float rx = (float) activeView.getLeft() / wm.getDefaultDisplay().getWidth();
			float ry = (float) activeView.getTop() / wm.getDefaultDisplay().getHeight();
			AnimationHelper.scaleInView(this, rx, ry, 300, this);
		} else {
			AnimationHelper.showFromBottomWithDuration(this, 500, this);
		}
	}

	/**
	 * Uses the same origin as appearAnimation, so the view shrinks back toward the view that
	 * opened it.
	 */
	protected void disappearAnimation() {
		if (activeView != null) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			float rx = (float) activeView.getLeft() / wm.getDefaultDisplay().getWidth();
			float ry = (float) activeView.getTop() / wm.getDefaultDisplay().getHeight();
			AnimationHelper.scaleOutAndHide(this, rx, ry, 300);
		} else {
			AnimationHelper.hideToBottomWithDuration(this, 500);
		}
	}

	/**
	 * Sets the opener used as scale origin; null falls back to the bottom slide.
	 */
	public void activeView(View view) {
		this.activeView = view;
	}

	public void onPause() {

	}
}
