/*
 * Glide target that turns a loaded task icon into a map marker for MarkerTaskPlayer. The drawable
 * goes into the round image inside markerView, and the whole view is rendered as the marker icon
 * at the player's marker position. The new marker is kept in the activity's routeMarkers list and
 * passed to bounceMarker with the player's bounce flag.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import io.reactivex.annotations.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

class MarkerTarget extends CustomTarget<Drawable> {
    final MarkerTaskPlayer markerTaskPlayer;
    final RoundImageView iconImage;
    final View markerView;
    MarkerTarget(MarkerTaskPlayer markerTaskPlayer, RoundImageView iconImage, View markerView) {
        this.markerTaskPlayer = markerTaskPlayer;
        this.iconImage = iconImage;
        this.markerView = markerView;
    }

    @Override
    public void onResourceReady(@NonNull final Drawable drawable, @Nullable final Transition<? super Drawable> transition) {
        iconImage.setImageDrawable(drawable);
        // fromView captures markerView as it looks now, so the image must be set before this.
        // Anchor (0.5, 1.0) pins the icon's bottom centre to the position.
        MarkerOptions options = new MarkerOptions()
                .position(markerTaskPlayer.marker.getPosition())
                .zIndex(2.0F)
                .icon(BitmapDescriptorFactory.fromView(markerView))
                .anchor(0.5F, 1.0F)
                .visible(true);
        Marker icon = markerTaskPlayer.activity.aMap.addMarker(options);
        markerTaskPlayer.activity.routeMarkers.add(icon);
        markerTaskPlayer.activity.bounceMarker(icon, markerTaskPlayer.bounce);
    }

    @Override
    public void onLoadCleared(@io.reactivex.annotations.Nullable Drawable placeholder) {

    }
}
