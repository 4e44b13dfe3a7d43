/*
 * Ends a map camera move made for a marker reveal task, reaching every view through the task's
 * activity reference. When the move finishes, it hides the record, skip and back icons and calls
 * mapScreenShort. Half a second later, it fades the reward layout in and calls onReviewFinished.
 */
package cn.com.elnetor.app.mftg.event;

import android.view.View;
import android.view.animation.Animation;

import cn.com.elnetor.app.mftg.util.AnimationHelper;

import com.amap.api.maps.AMap;

/**
 * {@link AMap.CancelableCallback#onFinish}: hide the icons, take the map
 * screenshot and fade the reward view in half a second later
 */
class MapFinishCallback implements AMap.CancelableCallback
{

	private final MarkerRevealTask revealTask;

	MapFinishCallback(MarkerRevealTask revealTask)
	{
		this.revealTask = revealTask;
	}

	private void revealOverlay()
	{
		revealTask.activity.rewardLayout.setVisibility(View.VISIBLE);
		Animation alphaAnimation = AnimationHelper.createFadeAnimation(0.0F, 1.0F, 500);
		revealTask.activity.rewardLayout.startAnimation(alphaAnimation);
		revealTask.activity.onReviewFinished();
	}

	@Override
	public void onFinish()
	{
		revealTask.activity.recordIcon.setVisibility(View.INVISIBLE);
		revealTask.activity.skipIcon.setVisibility(View.INVISIBLE);
		revealTask.activity.backIcon.setVisibility(View.INVISIBLE);
		revealTask.activity.mapScreenShort();
		// The delayed post runs revealOverlay on the activity's main handler, after onFinish has
		// returned.
		revealTask.activity.mainHandler.postDelayed(this::revealOverlay, 500);
	}

	/**
	 * A cancelled camera move runs none of the end steps, so icons stay visible and the reward
	 * layout stays hidden.
	 */
	@Override
	public void onCancel()
	{
	}

}
