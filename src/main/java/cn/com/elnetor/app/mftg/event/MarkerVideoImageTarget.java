/*
 * Glide target that sets a loaded drawable on the activity's pictureImage view, reached through
 * the task runnable's markerTaskPlayer. A cleared load leaves the view unchanged.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.annotations.Nullable;

class MarkerVideoImageTarget extends CustomTarget<Drawable>
{

	private final MarkerTaskRunnable taskRunnable;

	MarkerVideoImageTarget(MarkerTaskRunnable taskRunnable)
	{
		this.taskRunnable = taskRunnable;
	}

	@Override
	public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
	{
		taskRunnable.markerTaskPlayer.activity.pictureImage.setImageDrawable(resource);
	}

	@Override
	public void onLoadCleared(@Nullable Drawable placeholder)
	{
	}

}
