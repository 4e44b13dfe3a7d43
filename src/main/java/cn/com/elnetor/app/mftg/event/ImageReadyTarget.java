/*
 * Receives the drawable Glide loads for a picture task started by ReviewSequencer.showPicture and
 * sets it on the activity's pictureView, reaching the activity through the sequencer it was built
 * with.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.annotations.Nullable;

/** Glide target that just puts the decoded drawable into pictureView */
class ImageReadyTarget extends CustomTarget<Drawable>
{

	private final ReviewSequencer sequencer;

	ImageReadyTarget(ReviewSequencer sequencer)
	{
		this.sequencer = sequencer;
	}

	@Override
	public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
	{
		sequencer.activity.pictureView.setImageDrawable(resource);
	}

	/**
	 * A cleared load applies no placeholder, so the view keeps whatever drawable it last showed.
	 */
	@Override
	public void onLoadCleared(@Nullable Drawable placeholder)
	{
	}

}
