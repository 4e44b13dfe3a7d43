/*
 * Glide target for pictures loaded by MarkerTaskRunnable. The loaded drawable is set on the review
 * activity's pictureImage, reached through the runnable's player. Moving to the next task does not
 * depend on this load; it waits on the panel animation instead. A cleared load does nothing.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import io.reactivex.annotations.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

    class PreviewImageTarget extends CustomTarget<Drawable> {
        final MarkerTaskRunnable markerTaskRunnable;

        PreviewImageTarget(MarkerTaskRunnable markerTaskRunnable) {
            this.markerTaskRunnable = markerTaskRunnable;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                markerTaskRunnable.markerTaskPlayer.activity.pictureImage.setImageDrawable(resource);
        }

        @Override
        public void onLoadCleared(@io.reactivex.annotations.Nullable Drawable placeholder) {

        }
    }
