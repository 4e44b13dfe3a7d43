/*
 * Wraps a VideoView and a CustomVideoController in a RelativeLayout that plays one video at a time
 * and reports playback events to an OnVideoViewListener. setVideoPath inflates the layout on first
 * use, resolves the path through TripDownloader and starts a background frame probe that tells the
 * controller whether the video is portrait. start() waits for that probe: while portraitChecking
 * is set it only records waitingPlay, and the probe's posted UI-thread callback then starts
 * playback. Touches on the video or controller toggle the controller's visibility, and completion
 * hides the controller and notifies the listener.
 */
package cn.com.elnetor.app.mftg.view.dialog.equipView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.TripDownloader;
import cn.com.elnetor.app.mftg.view.game.CustomVideoController;

import java.util.HashMap;

public class DialogVideoView extends RelativeLayout {

    private String path;
    private VideoView mVideoView;
    private CustomVideoController mediaController;
    /**
     * Consumes every touch (returns true); only ACTION_DOWN is turned into a controller click,
     * which the click listener set in start() routes to touchVideo.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mediaController.performClick();
            }
            return true;
        }
    };
    private static final int GET_CURRENT_PROCESS_MESSAGE = 0;
    private static final int HIDE_CONTROL_LAYER_MESSAGE = 1;
    /**
     * Set at the end of initView; setVideoPath checks it so the layout is inflated into this view
     * only once.
     */
    private boolean inited;
    private Activity activity;
    private boolean showBack;
    private OnVideoViewListener mListener;
    /**
     * Remembered so initView can pass it to a controller created later; 0 means no height was
     * given.
     */
    private int defaultHeight;
    /**
     * portraitChecking and waitingPlay form a handshake between start() on the UI thread and the
     * frame probe: the probe clears the first and replays a start recorded in the second.
     */
    private boolean portraitChecking;
    private boolean waitingPlay;

    public DialogVideoView(Context context) {
        super(context);
    }
    public DialogVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DialogVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DialogVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The height is stored even before initView, and forwarded at once only if the controller
     * already exists.
     */
    public void adjuestHeigth(int heigth) {
        defaultHeight = heigth;
        if (mediaController != null) {
            mediaController.adjuestHeigth(heigth);
        }
    }
    
    /**
     * Without a controller there is nothing to tell, so portraitChecking stays false and start()
     * plays immediately.
     */
    private void checkVideoPortrait() {
    	if(mediaController == null) {
    		return;
    	}
    	portraitChecking = true;
		final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Both sizes start at 0, so a failed extraction or a null frame leaves 0 <= 0 and
				// the video is treated as portrait.
				float nWidth = 0l;
				float nHeight = 0l;
				try{
					// Local files use the plain path overload; other paths use the overload that
					// takes a header map, which is empty here.
					if(CommonUtil.isLocalFilePath(path)){
						mediaMetadataRetriever.setDataSource(path);
					} else {
						mediaMetadataRetriever.setDataSource(path,new HashMap<String, String>());
					}
					Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();//获得视频第一帧的Bitmap对象
					if(bitmap != null) {
						nWidth = bitmap.getWidth();
						nHeight = bitmap.getHeight();
					}
				}catch(Exception e){
					e.printStackTrace();
				} finally {
					// A 720×1280 frame gives portrait, 1920×1080 landscape, and a square frame
					// counts as portrait.
					if(nWidth <= nHeight) {
						mediaController.setPortraitVideo(true);
					} else {
						mediaController.setPortraitVideo(false);
					}
					try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
				}
				// post() runs the hand-off on the UI thread, where start() and the flags are
				// otherwise touched.
				post(() -> {
					portraitChecking = false;
					if(waitingPlay) {
						waitingPlay = false;
						DialogVideoView.this.start();
					}
				});
			}
			
		}.start();
    }

    public void appear() {
    	if(mVideoView != null) {
    		mVideoView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * stop() calls back into this method; after stopPlayback isPlaying() is false, so that call
     * does not loop back into stop().
     */
    public void disAppear() {
    	if(mVideoView != null) {
    		if(mVideoView.isPlaying()) {
    			stop();
    		}
    		mVideoView.setVisibility(View.GONE);
             // mediaController is created alongside mVideoView in initView, so it is non-null
             // whenever this branch runs.
             mediaController.disappear();
            setVisibility(View.GONE);
    	}
    }

    public Activity getActivity() {
        return activity;
    }

    public int getCurrentPosition() {
        if(mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }
    	return 0;
    }
    
    public String getVideoPath() {
      return path;
    }
    
    /**
     * The layout is inflated into this view, so the VideoView becomes a child of it. showBack and
     * defaultHeight may have been set before the controller existed, so they are copied onto it
     * here.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_video_view, this);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setVisibility(View.VISIBLE);
        mediaController = new CustomVideoController(getContext());
        mediaController.setMediaPlayer(mVideoView);
        mediaController.setShowBack(showBack);

        if(defaultHeight != 0){
            mediaController.adjuestHeigth(defaultHeight);
        }
        mediaController.setOnControllerListener(new CustomVideoController.OnControllerListener() {

            @Override
            public void onCancel() {
                disAppear();
            }

            @Override
            public void onFullScreenClick(boolean isFullScreen) {
                if(mListener != null) {
                    mListener.onFullScreenClick(isFullScreen);
                }
            }

            @Override
            public void onBack() {
                if(mListener != null) {
                    mListener.onBack();
                }
            }
        });
        mVideoView.setMediaController(mediaController);
        // Puts the video surface above the window, so it draws over the dialog's other views.
        mVideoView.setZOrderOnTop(true);

        inited = true;
    }
    
    public boolean isFullScreen() {
    	if(mediaController != null) {
    		return mediaController.isFullScreen();
    	}
    	return false;
    }

    public boolean isPlaying() {
        if(mVideoView != null) {
            return mVideoView.isPlaying();
        }
        return false;
    }

    public Boolean isPortraitVideo() {
    	if(mediaController != null) {
    		return mediaController.isPortraitVideo();
    	}
    	return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    public void pause() {
    	if(mVideoView != null) {
    		mVideoView.pause();
    	}
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    public void setOnVideoViewListener(OnVideoViewListener listener) {
    	this.mListener = listener;
    }
    
    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
        if(mediaController != null) {
            mediaController.setShowBack(showBack);
        }
    }

    /**
     * The order matters: the view is initialised, the path resolved and made visible, and the
     * probe started, which sets portraitChecking synchronously, before the VideoView gets the
     * path. A start() right after this call is therefore deferred until the probe ends.
     */
    public void setVideoPath(String path) {
        if(!inited) {
            initView();
        }
        this.path = TripDownloader.resolveResourceUrl(0L,path);
    	if(mVideoView.getVisibility() != View.VISIBLE) {
    		mVideoView.setVisibility(View.VISIBLE);
    	}

    	checkVideoPortrait();
        mVideoView.setVideoPath(this.path);
    }
    
    /**
     * initView must have run first; before that mediaController is null.
     */
    public void showControler() {
    	mediaController.show(0);
    }
    
    /**
     * A start requested mid-probe is not lost: waitingPlay makes the probe's callback call this
     * method again, which then plays from position 0.
     */
    public void start() {
    	if(portraitChecking) {
    		waitingPlay = true;
    	} else {
    		start(0);
    	}
    }

    /**
     *
     * @param pos 播放开始位置
     *
     * */
    public void start(final int pos) {
        if(mVideoView == null){
            return;
        }
        mVideoView.start();
        mediaController.setOnClickListener(v1 -> {
			touchVideo();
		});
        mediaController.setOnTouchListener(mTouchListener);
        mVideoView.setOnTouchListener(mTouchListener);
        setOnClickListener(v1 -> {
			mediaController.performClick();
		});
        // For local files onStart fires here at once, and the info listener below fires it again
        // when the first frame renders.
        if(CommonUtil.isLocalFilePath(path)){
            if(mListener != null) {
                mListener.onStart();
            }
        }
        mVideoView.setOnPreparedListener(mediaPlayer -> {
			mediaPlayer.setOnInfoListener((player, what, extra) -> {
				boolean result = false;
				// Only the first-frame event is handled: the background is cleared so the rendered
				// video shows through, and true marks the event as consumed.
				if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					mVideoView.setBackgroundColor(Color.TRANSPARENT);
					if(mListener != null) {
						mListener.onStart();
					}
					result = true;
				}
				return result;
			});
			mVideoView.seekTo(pos);
		});
		// forcehide is used on completion so the controller is hidden at the end of playback
		// before the listener is told.
		mVideoView.setOnCompletionListener(player -> {
			mediaController.forcehide();
			if(mListener != null) {
				mListener.onPlayEnd();
			}
		});
    }

    /**
     * stopPlayback releases the player, and disAppear then hides the controller and this view; a
     * new setVideoPath is needed before playing again.
     */
    public void stop() {
    	if(mVideoView != null) {
    		mVideoView.stopPlayback();
    	}
    	disAppear();
    }

    /**
     * Toggles the controller; when shown this way it gets a 5000 ms timeout rather than the
     * open-ended show(0).
     */
    public void touchVideo() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show(5000);
        }
    }

    /**
     * onStart may arrive more than once per play for local files; onBack and onFullScreenClick are
     * forwarded from the controller's buttons.
     */
    public interface OnVideoViewListener {
        void onStart();
        void onPlayEnd();
        void onBack();
        void onFullScreenClick(boolean isFullScreen);
    }
}
