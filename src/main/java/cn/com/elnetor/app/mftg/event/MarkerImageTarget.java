/*
 * Glide target for a marker reveal task. The loaded image goes into a round image view inside
 * markerView, and that whole view is then rendered into a map marker at the position of the task's
 * anchorMarker. The new marker is added to the activity's routeMarkers list and passed to
 * showBubbleMarker with the task's showBubble flag.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.annotations.Nullable;

class MarkerImageTarget extends CustomTarget<Drawable>
{

	private final MarkerRevealTask revealTask;

	private final RoundImageView imageView;

	private final View markerView;

	MarkerImageTarget(MarkerRevealTask revealTask, RoundImageView imageView, View markerView)
	{
		this.revealTask = revealTask;
		this.imageView = imageView;
		this.markerView = markerView;
	}

	/** Adds the anchor's marker, drawn from markerView, once its image is loaded */
	@Override
	public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
	{
		// The image must be set before BitmapDescriptorFactory.fromView renders markerView, so
		// that the icon includes the loaded picture.
		imageView.setImageDrawable(resource);

		// Anchor (0.5, 1.0) puts the bottom centre of the icon on the anchor position, and zIndex
		// 2 draws it above markers with a lower zIndex.
		MarkerOptions options = new MarkerOptions().position(revealTask.anchorMarker.getPosition()).zIndex(2.0f).icon(BitmapDescriptorFactory.fromView(markerView)).anchor(0.5f, 1.0f).visible(true);
		Marker marker = revealTask.activity.aMap.addMarker(options);
		revealTask.activity.routeMarkers.add(marker);
		revealTask.activity.showBubbleMarker(marker, revealTask.showBubble);
	}

	@Override
	public void onLoadCleared(@Nullable Drawable placeholder)
	{
	}

}
