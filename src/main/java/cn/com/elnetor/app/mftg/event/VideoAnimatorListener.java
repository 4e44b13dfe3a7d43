/*
 * Closes each marker task's panel animation and schedules the next step for MarkerTaskPlayer. When
 * the animation ends, a picture zooms to 120 percent over 4 s. The wait is 4 s, or a stored
 * positive duration for an official video. Then taskIndex advances, and after the wait the player
 * is posted again to show the next task or finish. Nothing is scheduled once the activity is
 * destroyed.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import cn.com.elnetor.app.mftg.funbase.GameOverReviewBean;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.jzvd.Jzvd;

class VideoAnimatorListener implements Animator.AnimatorListener  {
    final String taskType;
    final MarkerTaskRunnable markerTaskRunnable;
    VideoAnimatorListener(MarkerTaskRunnable markerTaskRunnable, String s) {
        this.markerTaskRunnable = markerTaskRunnable;
        this.taskType = s;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Played only for the first task, so once per playback.
        if (markerTaskRunnable.markerTaskPlayer.taskIndex == 0) {
            SoundManager.getInstance(markerTaskRunnable.markerTaskPlayer.activity).playSound(29);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        GameReviewActivity activity = this.markerTaskRunnable.markerTaskPlayer.activity;
        // Returning here ends the chain, because only this callback advances taskIndex and reposts
        // the player.
        if (activity.destroyed) {
            return;
        }
        if ("PICTURE".equalsIgnoreCase(taskType)) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAnimation.setDuration(4000L);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            markerTaskRunnable.markerTaskPlayer.activity.resourceLayout.startAnimation(scaleAnimation);
        }
        long playDuration = 4000L;
        if ("OFFICIAL_VIDEO".equalsIgnoreCase(taskType)) {
            MarkerTaskPlayer player = markerTaskRunnable.markerTaskPlayer;
            // The id is read before the increment below, so it is the id of the task just shown. A
            // missing or non-positive stored duration keeps the 4 s default.
            int taskId = ((GameOverReviewBean.Anchors.Tasks) player.taskList.get(player.taskIndex)).getTaskId();
            if (markerTaskRunnable.markerTaskPlayer.activity.durationByTask.containsKey(taskId)) {
                long duration = markerTaskRunnable.markerTaskPlayer.activity.durationByTask.get(taskId);
                if (duration > 0L) {
                    playDuration = duration;
                }
            }
        }
        markerTaskRunnable.markerTaskPlayer.taskIndex++;
        markerTaskRunnable.markerTaskPlayer.activity.mainHandler.postDelayed(this::resumeNext, playDuration);
    }
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
    private void resumeNext() {
        // The Jzvd call comes first. The player is then reposted, and its run chooses between the
        // next task and the end sequence.
        Jzvd.goOnPlayOnPause();
        markerTaskRunnable.markerTaskPlayer.activity.mainHandler.post(markerTaskRunnable.markerTaskPlayer);
    }

}
