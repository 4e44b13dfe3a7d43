/*
 * Restyles Android's MediaController by using reflection to swap its private widgets for those of
 * a custom layout with a seek bar, time labels, and play/pause, back and full-screen buttons.
 * setAnchorView builds the stock controller first, and initControllerView then replaces its
 * content, so the stock progress and time updates land in the custom views. Full-screen state is
 * carried by the visibility of the full-screen button, and toFullScreen and toSmallScreen resize
 * the custom root after a short delay. The showBack flag switches show, hide and isShowing between
 * the stock popup behaviour and a mode where the popup stays up and a handler message hides only
 * the inner controller bar.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;

import java.lang.reflect.Field;

public class CustomVideoController extends MediaController{
	private MediaPlayerControl mPlayer;
	private ViewGroup mNewRoot;
	private ImageButton fullscreen_btn;
    private boolean showBack;
    private OnControllerListener mListener;
    private ImageButton playpause_btn;
    private LinearLayout controller;
    private ImageView back;
    /**
     * Set only by the two-argument constructor; decides whether initControllerView ends in full or
     * small screen.
     */
    private boolean isDefaultFull;
	public CustomVideoController(Context context,AttributeSet atrrs) {
		super(context, atrrs);
	}
	
	public CustomVideoController(Context context) {
		super(context);
	}

	public CustomVideoController(Context context, boolean isDefaultFull) {
		super(context);
		this.isDefaultFull = isDefaultFull;
	}
	
	public void setOnControllerListener(OnControllerListener listener){
		mListener = listener;
	}
	
	public interface OnControllerListener{
		public void onFullScreenClick(boolean isFull);

        public void onBack();

        public void onCancel();
    }

	/**
	 * Small-screen height of the custom root in pixels; 0 means the 150 dp default.
	 */
	private int defaultHeight;
	/**
	 * Stays null until setPortraitVideo is called, so the getter can return null.
	 */
	private Boolean isPortraitVideo;

	public Boolean isPortraitVideo() {
		return isPortraitVideo;
	}

	public void setPortraitVideo(boolean isPortraitVideo) {
		this.isPortraitVideo = isPortraitVideo;
	}

	/**
	 * Stores the height used by initControllerView and toSmallScreen, and applies it at once if
	 * the custom root already exists.
	 */
	public void adjuestHeigth(int height) {
		defaultHeight = height;
		if (mNewRoot != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mNewRoot.getLayoutParams();
			layoutParams.height = height;
			mNewRoot.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void setAnchorView(View view) {
		// super.setAnchorView builds the stock controller view that initControllerView then
		// replaces, so it must run first; each anchor change rebuilds the custom layout.
		super.setAnchorView(view);
		initControllerView();
	}
	
	public boolean isFullScreen(){
		// Full screen is inferred from the hidden full-screen button; before setup the button is
		// null, and this reports false.
		return fullscreen_btn != null && fullscreen_btn.getVisibility() != View.VISIBLE;
	}
	
	
	/**
	 * 初始化自定义控制栏
	 */
	private void initControllerView() {
		// Any reflection failure is only printed. Setup may stop partway, and the screen mode
		// below is then not applied.
		try {
			// mRoot is the stock controller layout; its children are removed and the custom layout
			// takes their place.
			Field field_mRoot = MediaController.class.getDeclaredField("mRoot");
			field_mRoot.setAccessible(true);
			ViewGroup mRoot = (ViewGroup) field_mRoot.get(this);
			// 初始化自定义控制条
			mNewRoot = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_video_controller, null);
			mRoot.setVisibility(View.VISIBLE);
			mRoot.removeAllViews();
			mRoot.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Without a call to adjuestHeigth the custom root is 150 dp tall.
			if(defaultHeight == 0) {
				lParams.height = DensityUtil.dp2px(getContext(), 150.0F);
			}else{
				lParams.height = defaultHeight;
			}

			mRoot.addView(mNewRoot, lParams);

			back = (ImageView) mNewRoot.findViewById(R.id.back);
			fullscreen_btn = (ImageButton) mNewRoot.findViewById(R.id.fullscreen_btn);

			// Looked up in mRoot, which by this point holds only the custom layout.
			playpause_btn = (ImageButton) mRoot.findViewById(R.id.playpause_btn);
			controller = (LinearLayout) mRoot.findViewById(R.id.controller);
			playpause_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updatePausePlayStatus();
				}
			});
			// Back goes through the same path as the hardware back key, and the full-screen button
			// tells the listener before it switches.
			back.setOnClickListener(v -> excuteBack());
			fullscreen_btn.setOnClickListener(v -> {
				if(mListener != null){
					mListener.onFullScreenClick(true);
				}
				toFullScreen();
			});
			
			// Hides the row holding the stock pause button; the custom playpause_btn takes over
			// its role.
			Field field_mRoot_mPauseButton = MediaController.class.getDeclaredField("mPauseButton");
			field_mRoot_mPauseButton.setAccessible(true);
			ImageButton mPauseButton = (ImageButton) field_mRoot_mPauseButton.get(this);
			//暂停按钮不显示
			((ViewGroup)mPauseButton.getParent()).setVisibility(View.GONE);
            CommonUtil.showLocalImage(getContext(),mPauseButton, R.drawable.btn_playpause);

			
			
			// The stock seek bar is detached and hidden, and the mProgress field is pointed at the
			// custom seek bar, so the stock progress updates drive the custom one.
			Field field_mRoot_mProgress = MediaController.class.getDeclaredField("mProgress");
			field_mRoot_mProgress.setAccessible(true);
			ProgressBar mProgress = (ProgressBar)field_mRoot_mProgress.get(this);
			//取消带样式的进度条
			((SeekBar)mProgress).setOnSeekBarChangeListener(null);
			//不显示带样式的进度条
			((ViewGroup)mProgress.getParent()).setVisibility(View.GONE);
			
			//替换为自定义的进度条
			field_mRoot_mProgress.set(this, mNewRoot.findViewById(R.id.seekbar));
			
			// The stock seek listener moves to the custom bar with the same 0 to 1000 range the
			// stock code maps onto the duration; for example, progress 500 on a 60,000 ms video
			// seeks to 30,000 ms.
			Field field_mRoot_mSeekListener = MediaController.class.getDeclaredField("mSeekListener");
			field_mRoot_mSeekListener.setAccessible(true);
			SeekBar.OnSeekBarChangeListener listener = (SeekBar.OnSeekBarChangeListener)field_mRoot_mSeekListener.get(this);
			
			((ProgressBar)field_mRoot_mProgress.get(this)).setMax(1000);
			((SeekBar)field_mRoot_mProgress.get(this)).setOnSeekBarChangeListener(listener);

			//快进键  ， 快退键
			Field field_mRoot_mFfwdButton = MediaController.class.getDeclaredField("mFfwdButton");
			field_mRoot_mFfwdButton.setAccessible(true);
			ImageButton mFfwdButton = (ImageButton)field_mRoot_mFfwdButton.get(this);
			mFfwdButton.setVisibility(View.GONE);
			
			Field field_mRoot_mRewButton = MediaController.class.getDeclaredField("mRewButton");
			field_mRoot_mRewButton.setAccessible(true);
			ImageButton mRewButton = (ImageButton)field_mRoot_mRewButton.get(this);
			mRewButton.setVisibility(View.GONE);

			//下一个按钮
			Field field_mRoot_mNextButton = MediaController.class.getDeclaredField("mNextButton");
			field_mRoot_mNextButton.setAccessible(true);
			ImageButton mNextButton = (ImageButton)field_mRoot_mNextButton.get(this);
			mNextButton.setVisibility(View.GONE);
			
			Field field_mRoot_mPrevButton = MediaController.class.getDeclaredField("mPrevButton");
			field_mRoot_mPrevButton.setAccessible(true);
			ImageButton mPrevButton = (ImageButton)field_mRoot_mPrevButton.get(this);
			mPrevButton.setVisibility(View.GONE);
			
			//替换时长TextView
			Field field_mRoot_mEndTime = MediaController.class.getDeclaredField("mEndTime");
			field_mRoot_mEndTime.setAccessible(true);
			TextView mEndTime = (TextView) field_mRoot_mEndTime.get(this);
			mEndTime.setVisibility(View.VISIBLE);
			((ViewGroup)mEndTime.getParent()).setVisibility(View.GONE);
			
			field_mRoot_mEndTime.set(this, mNewRoot.findViewById(R.id.tv_video_controller_end_time));

			Field field_mRoot_mCurrentTime = MediaController.class.getDeclaredField("mCurrentTime");
			field_mRoot_mCurrentTime.setAccessible(true);
			TextView mCurrentTime = (TextView) field_mRoot_mCurrentTime.get(this);
			mCurrentTime.setVisibility(View.VISIBLE);
			((ViewGroup)mCurrentTime.getParent()).setVisibility(View.GONE);
			field_mRoot_mCurrentTime.set(this, mNewRoot.findViewById(R.id.tv_video_controller_current_time));

			// mPlayer is read only here, so setMediaPlayer must be called before setAnchorView, or
			// play/pause taps do nothing.
			Field field_mRoot_mPlayer = MediaController.class.getDeclaredField("mPlayer");
			field_mRoot_mPlayer.setAccessible(true);
			mPlayer = (MediaPlayerControl) field_mRoot_mPlayer.get(this);

			// Clears the touch listener on the controller's window decor, removing the stock touch
			// handling there.
			Field field_mDecor = MediaController.class.getDeclaredField("mDecor");
			field_mDecor.setAccessible(true);
			((View)field_mDecor.get(this)).setOnTouchListener(null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The starting mode follows the constructor flag.
		if(isDefaultFull){
			toFullScreen();
		}else{
			toSmallScreen();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the delayed hide posted by show in showBack mode; it hides only the
			// controller bar, only in full screen, and leaves the popup up.
			if (msg.what == 1) {
				if(controller != null && isFullScreen()){
					controller.setVisibility(View.INVISIBLE);
					mNewRoot.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release and consumed, so it never reaches the stock handler.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			excuteBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * With showBack set in small screen, back goes to the listener's onBack. Otherwise, or with no
	 * listener, the controller reports onFullScreenClick(false) and returns to small screen.
	 */
	private void excuteBack(){
		if(showBack && !isFullScreen()){
			if (mListener != null) {
				mListener.onBack();
				return;
			}
		}
		if (mListener != null) {
			mListener.onFullScreenClick(false);
		}
		toSmallScreen();
	}
	/**
	 * 切换为全屏
	 */
	private void toFullScreen() {
		// Setup is retried if it never ran; if the button is still null, reflection failed, and
		// nothing is changed.
		if(mNewRoot == null){
			initControllerView();
		}
		if(fullscreen_btn == null){
			return;
		}
		fullscreen_btn.setVisibility(GONE);
		back.setVisibility(VISIBLE);
		hide();
		// 200 ms later, on the button's handler, the root takes the full parent height and a
		// transparent background.
		fullscreen_btn.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mNewRoot.getLayoutParams();
				lParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				mNewRoot.setBackgroundColor(Color.TRANSPARENT);
				mNewRoot.setLayoutParams(lParams);
			}
		}, 200);
	}
	/**
	 * 切换为小屏
	 */
	private void toSmallScreen() {
		if(mNewRoot == null){
			initControllerView();
		}
		if(fullscreen_btn == null){
			return;
		}
		fullscreen_btn.setVisibility(VISIBLE);
		// Without showBack the back button is hidden and the controller hides; with showBack the
		// controller is shown with no timeout.
		if(!showBack){
			back.setVisibility(GONE);
			hide();
		}else{
			show(0);
		}
		fullscreen_btn.postDelayed(() -> {
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mNewRoot.getLayoutParams();
			if (defaultHeight == 0) {
				lParams.height = DensityUtil.dp2px(getContext(), 150.0F);
			} else {
				lParams.height = defaultHeight;
			}
			mNewRoot.setBackgroundResource(R.drawable.new_cover_foreground);
			mNewRoot.setLayoutParams(lParams);
		}, 200);
	}
	
	/**
	 * 切换播放与暂停
	 */
	protected void updatePausePlayStatus() {
		if(mPlayer == null){
			return ;
		}
		// Pausing keeps the controller up with no timeout, while starting shows it for 3000 ms;
		// the button's selected state follows playback.
		if(mPlayer.isPlaying()){
			mPlayer.pause();
			playpause_btn.setSelected(false);
			show(0);
		}else{
			mPlayer.start();
			playpause_btn.setSelected(true);
			show(3000);
		}
	}


	/**
	 * 显示控制栏
	 *
	 */
	public void setShowBack(boolean back){
		// Turning this on after setup shows the controller at once.
		showBack = back;
		if (mNewRoot != null && showBack) {
			show(0);
		}
	}

	@Override
	public void show(int timeout) {
		// A GONE controller is never shown.
		if(getVisibility() == GONE){
			return;
		}
		// Without showBack this is the stock timed show, with an extra untimed show while paused.
		// With showBack the popup stays up untimed, and any pending message 1 is replaced, so
		// after the timeout only the bar hides, and only in full screen.
		if(!showBack){
			if (mPlayer != null && !mPlayer.isPlaying()) {
				super.show(0);
			}
			super.show(timeout);
		}else{
			super.show(0);
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, timeout);
			if (controller != null) {
				controller.setVisibility(View.VISIBLE);
				mNewRoot.setBackgroundResource(R.drawable.new_cover_foreground);
			}
		}
		
	}

	@Override
	public boolean isShowing() {
		// In showBack mode visibility is judged by the controller bar, since the popup itself
		// stays up.
		if(!showBack){
			return super.isShowing();
		}else{
			return controller.getVisibility() == VISIBLE;
		}
	}

	/**
	 * Hides the stock popup in either mode and drops any pending bar hide.
	 */
	public void disappear() {
        super.hide();
		mHandler.removeMessages(1);
	}

	public void forcehide() {
		// Unlike hide, this hides the popup even while paused; in showBack mode it hides the bar
		// only in full screen.
		if(!showBack){
			super.hide();
		}else{
			if(isFullScreen()){
				controller.setVisibility(View.INVISIBLE);
				mNewRoot.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
		}
	}
	
	@Override
	public void hide() {
		// Without showBack a paused player keeps the controller visible; with showBack only the
		// bar is hidden, and the popup stays.
		if(!showBack) {
			if (mPlayer != null && !mPlayer.isPlaying()) {
				return;
	        }
			super.hide();
		}else {
			controller.setVisibility(View.INVISIBLE);
			mNewRoot.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

}
