/*
 * Animator listener for a task's entry animation in the marker reveal flow, reaching shared state
 * through taskRunnable.revealTask. On start it plays sound 29 for the first task only. On end it
 * zooms pictures from 1.0 to 1.2 over 4 s and chooses the display time: 4 s, or a positive stored
 * duration for an official video. It then advances revealTask.index and, after that delay, calls
 * Jzvd.goOnPlayOnPause and reposts revealTask on the main handler.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import cn.com.elnetor.app.mftg.funbase.GameOverReviewBean;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.jzvd.Jzvd;

class TaskAnimationEndListener implements Animator.AnimatorListener
{

	private final MarkerTaskRunnable taskRunnable;

	private final String taskType;

	TaskAnimationEndListener(MarkerTaskRunnable taskRunnable, String taskType)
	{
		this.taskRunnable = taskRunnable;
		this.taskType = taskType;
	}

	@Override
	public void onAnimationStart(Animator animator)
	{
		if (taskRunnable.revealTask.index == 0) {
			SoundManager.getInstance(taskRunnable.revealTask.activity).playSoundId(29);
		}
	}

	@Override
	public void onAnimationEnd(Animator animator)
	{
		// A destroyed activity stops the chain here: the index is not advanced and nothing is
		// posted.
		if (taskRunnable.revealTask.activity.destroyed) {
			return;
		}
		if ("PICTURE".equalsIgnoreCase(taskType)) {
			final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			scaleAnimation.setDuration(4000);
			scaleAnimation.setInterpolator(new DecelerateInterpolator());
			taskRunnable.revealTask.activity.resourceLayout.startAnimation(scaleAnimation);
		}
		long delay = 4000;
		if ("OFFICIAL_VIDEO".equalsIgnoreCase(taskType)) {
			// Reads the task at the current index, which is why the increment below must come
			// after this lookup.
			int taskId = ((GameOverReviewBean.Anchors.Tasks) taskRunnable.revealTask.tasks.get(taskRunnable.revealTask.index)).getTaskId();
			if (taskRunnable.revealTask.activity.taskDurations.containsKey(taskId)) {
				// For example, taskId 5 mapped to 7000 waits 7000 ms, while a mapping of 0 keeps
				// the 4000 ms default.
				long taskDuration = taskRunnable.revealTask.activity.taskDurations.get(taskId);
				if (taskDuration > 0) {
					delay = taskDuration;
				}
			}
		}
		taskRunnable.revealTask.index++;
		taskRunnable.revealTask.activity.mainHandler.postDelayed(this::resumeNextTask, delay);
	}

	@Override
	public void onAnimationCancel(Animator animator)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animator)
	{
	}

	private void resumeNextTask()
	{
		Jzvd.goOnPlayOnPause();
		taskRunnable.revealTask.activity.mainHandler.post(taskRunnable.revealTask);
	}

}
