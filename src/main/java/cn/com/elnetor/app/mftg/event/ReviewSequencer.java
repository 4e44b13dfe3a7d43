/*
 * Each run() posts showTask for the task at taskIndex. showTask loads a picture through Glide or
 * starts a video, then animateTaskIn grows resourceLayout from the screen centre to full screen.
 * When that animation ends, TaskAnimatorListener calls onTaskShown, which advances taskIndex and
 * reposts this runnable after the display time. Once taskIndex passes the end of the list, the
 * task view is hidden and the end steps run only when finishAfterZoom is true.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.activity.JZReviewExo;
import cn.com.elnetor.app.mftg.funbase.GameOverReviewBean;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows each task of the list in turn with a grow animation, then hides the
 * task view and, if requested, moves the map camera over all anchors before
 * the end-of-review steps run
 */
class ReviewSequencer implements Runnable
{

	final GameReviewActivity activity;

	/**
	 * Raw list whose elements are cast to GameOverReviewBean.Anchors.Tasks. If it is null, run()
	 * goes straight to the end steps.
	 */
	final List tasks;

	/**
	 * When false, reaching the end of the list only hides the task view; no camera move,
	 * screenshot or reward overlay follows.
	 */
	final boolean finishAfterZoom;

	/**
	 * Index of the task shown next. A value of 0 marks the first task, which gets the 500 ms start
	 * delay, the 500 ms grow animation and the sound in TaskAnimatorListener.
	 */
	int taskIndex;

	ReviewSequencer(GameReviewActivity activity, List tasks, boolean finishAfterZoom)
	{
		this.activity = activity;
		this.tasks = tasks;
		this.finishAfterZoom = finishAfterZoom;
		this.taskIndex = 0;
	}

	/**
	 * Local copy of a task's file: PICTURE, VIDEO and OFFICIAL_VIDEO live in
	 * "resource", everything else in "Captures"
	 */
	private String resolveLocalPath(String taskType, String url)
	{
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		String localPath = null;
		if ("PICTURE".equalsIgnoreCase(taskType) || "VIDEO".equalsIgnoreCase(taskType) || "OFFICIAL_VIDEO".equalsIgnoreCase(taskType)) {
			// Only the file name after the last '/' is kept: url "x/img/a.jpg" with tripModelId 7
			// gives "<resource dir>/7/a.jpg". A url with no '/' keeps the whole string, because
			// lastIndexOf returns -1.
			localPath = activity.getExternalFilesDir("resource").getPath() + "/" + activity.tripModelId + "/" +
					url.substring(url.lastIndexOf("/") + 1);
		} else {
			String folder = "Captures";
			localPath = activity.getExternalFilesDir(folder).getPath() + "/" + activity.tripModelId + "/" +
					url.substring(url.lastIndexOf("/") + 1);
		}
		return localPath;
	}

	private void zoomToTasks()
	{
		// The camera only fits the anchors when autoStart is set, showRegion is empty and there
		// are at least two anchors. Otherwise the end steps run at once, with no camera move.
		if (activity.autoStart && StringUtils.isEmpty(activity.showRegion) && activity.anchors.size() > 1) {
			LatLngBounds latLngBounds = null;
			LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
			for (GameOverReviewBean.Anchors anchor : activity.anchors) {
				boundBuilder.include(new LatLng(anchor.getLat(), anchor.getLon()));
			}
			latLngBounds = boundBuilder.build();
			// Bounds are padded 100 px left and right, plus 120 dp top and 100 dp bottom converted
			// to px. The move takes 600 ms and reports to MapCameraCallback.
			activity.aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, 100, 100,
					DensityUtil.dp2px(activity, 120),
					DensityUtil.dp2px(activity, 100)), 600, new MapCameraCallback(this));
		} else {
			hideOverlaysAndZoomOut();
		}
	}

	private void zoomThenFinish(boolean finishAfterZoom)
	{
		if (finishAfterZoom) {
			zoomToTasks();
		}
	}

	private void showTask(List tasks)
	{
		// Because tasks is a raw list, an element that is not a Tasks instance throws
		// ClassCastException here.
		GameOverReviewBean.Anchors.Tasks task = (GameOverReviewBean.Anchors.Tasks) tasks.get(taskIndex);
		String taskType = task.getTaskType();
		String url = task.getUrl();
		// Shown before the type check, so a task type other than the four handled ones still gets
		// an empty view animated in.
		activity.resourceLayout.setVisibility(View.VISIBLE);
		String localPath = resolveLocalPath(taskType, url);
		if ("PICTURE".equalsIgnoreCase(taskType)) {
			showPicture(localPath, url);
		} else if ("VIDEO".equalsIgnoreCase(taskType) | "AR".equalsIgnoreCase(taskType) | "OFFICIAL_VIDEO".equalsIgnoreCase(taskType)) {
			showVideo(localPath, url);
		}
		animateTaskIn(taskType);
	}

	private void applyExpandFrame(int screenWidth, int screenHeight, int initX, int initY, ValueAnimator anim)
	{
		// The layout grows from the centre point at scale 0 to full screen at the origin at scale
		// 1. For example, on a 1080x1920 screen at scale 0.5, the layout becomes 540x960 placed at
		// x=270, y=480.
		float scale = (Float) anim.getAnimatedValue();
		float offsetAll = 1 - scale;
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.resourceLayout.getLayoutParams();
		params.width = (int) (screenWidth * scale);
		params.height = (int) (screenHeight * scale);
		activity.resourceLayout.setLayoutParams(params);
		activity.resourceLayout.setX((int) (initX * offsetAll));
		activity.resourceLayout.setY((int) (initY * offsetAll));
	}

	private void scheduleNext()
	{
		activity.mainHandler.post(this);
	}

	private void showOverlayFadeIn()
	{
		activity.rewardLayout.setVisibility(View.VISIBLE);
		Animation alphaAnimation = AnimationHelper.createFadeAnimation(0.0F, 1.0F, 500);
		activity.rewardLayout.startAnimation(alphaAnimation);
		activity.onReviewFinished();
	}

	private void showPicture(String localPath, String url)
	{
		activity.pictureView.setVisibility(View.VISIBLE);
		activity.videoView.setVisibility(View.GONE);
		// Uses localPath when FileUtils.isFileExists accepts it, otherwise the path from
		// CommonUtil.getImagePath.
		String iconUri = FileUtils.isFileExists(localPath) ? localPath : CommonUtil.getImagePath(url, null, -1);
		((RequestBuilder) Glide.with(activity).load(iconUri).diskCacheStrategy(DiskCacheStrategy.ALL)).into(new ImageReadyTarget(this));
	}

	private void showVideo(String localPath, String url)
	{
		activity.pictureView.setVisibility(View.GONE);
		// Drops the previous task's picture while the video is shown.
		activity.pictureView.setImageDrawable(null);
		activity.videoView.setVisibility(View.VISIBLE);
		String iconUri = FileUtils.isFileExists(localPath) ? localPath : CommonUtil.getImagePath(url, null, -1);
		activity.videoView.setUp(iconUri, "");
		activity.videoView.setMediaInterface(JZReviewExo.class);
		// Looping is off, so the video plays once even when the display time is longer than the
		// clip.
		activity.videoView.jzDataSource.looping = false;
		activity.videoView.startVideo();
	}

	private void animateTaskIn(String taskType)
	{
		int screenWidth = ScreenUtils.getScreenWidth();
		int screenHeight = ScreenUtils.getScreenHeight();
		int initX = screenWidth / 2;
		int initY = screenHeight / 2;
		// Starts at the centre, matching what applyExpandFrame gives at scale 0.
		activity.resourceLayout.setX(initX);
		activity.resourceLayout.setY(initY);
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		// Only the first task animates over 500 ms. Later tasks get a 0 ms animator, which still
		// ends and calls TaskAnimatorListener, so the chain continues.
		anim.setDuration(taskIndex == 0 ? 500 : 0);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.addUpdateListener(animation -> applyExpandFrame(screenWidth, screenHeight, initX, initY, animation));
		anim.addListener(new TaskAnimatorListener(this, taskType));
		anim.start();
	}

	/**
	 * Runs after the entry animation ends: zooms pictures slowly, then moves on
	 * to the next task after 4 s or the stored duration of an official video
	 */
	final void onTaskShown(String taskType)
	{
		if ("PICTURE".equalsIgnoreCase(taskType)) {
			final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			scaleAnimation.setDuration(4000);
			scaleAnimation.setInterpolator(new DecelerateInterpolator());
			activity.resourceLayout.startAnimation(scaleAnimation);
		}
		// For example, an OFFICIAL_VIDEO with taskId 12 and taskDurations mapping 12 to 9000 waits
		// 9000 ms. A missing entry, or a value of 0 or less, keeps 4000 ms.
		long delay = 4000;
		if ("OFFICIAL_VIDEO".equalsIgnoreCase(taskType)) {
			int taskId = ((GameOverReviewBean.Anchors.Tasks) tasks.get(taskIndex)).getTaskId();
			if (activity.taskDurations.containsKey(taskId)) {
				long taskDuration = activity.taskDurations.get(taskId);
				if (taskDuration > 0) {
					delay = taskDuration;
				}
			}
		}
		// Must come after the taskId lookup above, which needs the index of the task just shown.
		// The next run() then reads the following task.
		++taskIndex;
		activity.mainHandler.postDelayed(this::scheduleNext, delay);
	}

	/**
	 * Hide the icons, take the map screenshot and fade the reward view in
	 * half a second later
	 */
	final void hideOverlaysAndZoomOut()
	{
		activity.recordIcon.setVisibility(View.INVISIBLE);
		activity.skipIcon.setVisibility(View.INVISIBLE);
		activity.backIcon.setVisibility(View.INVISIBLE);
		activity.mapScreenShort();
		activity.mainHandler.postDelayed(this::showOverlayFadeIn, 500);
	}

	@Override
	public void run()
	{
		// Every step of the chain passes through here, so a destroyed or finished activity stops
		// the review before the next task is shown.
		if (activity.destroyed || activity.finished) {
			return;
		}
		if (tasks != null && taskIndex < tasks.size()) {
			// The first task waits 500 ms, and later tasks are posted with no delay.
			activity.mainHandler.postDelayed(() -> showTask(tasks), taskIndex == 0 ? 500 : 0);
			return;
		}
		activity.resourceLayout.setVisibility(View.GONE);
		activity.resourceLayout.setScaleX(1.0f);
		activity.resourceLayout.setScaleY(1.0f);
		zoomThenFinish(finishAfterZoom);
	}

}
