package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;

import cn.com.elnetor.app.mftg.util.SoundManager;

/**
 * Plays sound 29 on the first task's entry animation, then hands
 * off to {@link ReviewSequencer#onTaskShown(String)} when the animation ends
 */
class TaskAnimatorListener implements Animator.AnimatorListener
{

	private final ReviewSequencer sequencer;

	private final String taskType;

	TaskAnimatorListener(ReviewSequencer sequencer, String taskType)
	{
		this.sequencer = sequencer;
		this.taskType = taskType;
	}

	@Override
	public void onAnimationStart(Animator animator)
	{
		// Later tasks start after taskIndex was incremented, so sound 29 plays once per sequence.
		if (sequencer.taskIndex == 0) {
			SoundManager.getInstance(sequencer.activity).playSoundId(29);
		}
	}

	@Override
	public void onAnimationEnd(Animator animator)
	{
		// This also fires for the zero-length animators of later tasks.
		sequencer.onTaskShown(taskType);
	}

	@Override
	public void onAnimationCancel(Animator animator)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animator)
	{
	}

}
