/*
 * Links TaskPlayer's bubble animation to its task sequence. At the start, sound 29 plays for the
 * first task only. At the end, onTaskFinished is called with the task type so the player waits and
 * then moves on.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;

import cn.com.elnetor.app.mftg.util.SoundManager;

class PlayAnimatorListener implements Animator.AnimatorListener {
    final TaskPlayer taskPlayer;
    final String taskType;
    PlayAnimatorListener(TaskPlayer taskPlayer, String taskType) {
        this.taskPlayer = taskPlayer;
        this.taskType = taskType;
    }

    public void onAnimationStart(Animator animation) {
        // Played only for the first task, so once per playback.
        if (this.taskPlayer.taskIndex == 0) SoundManager.getInstance(this.taskPlayer.activity).playSound(29);
    }

    public void onAnimationEnd(Animator animation) {
        this.taskPlayer.onTaskFinished(this.taskType);
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
