package cn.com.elnetor.app.mftg.event;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import io.reactivex.annotations.Nullable;

import r1.c_2;

import s1.d_2;

    /**
     * Glide target for a marker task's picture that fills the shared review image view. Clearing
     * leaves the last drawable showing.
     */
    class PreviewImageTarget extends c_2<Drawable> {
        final MarkerTaskRunnable markerTaskRunnable;

        PreviewImageTarget(MarkerTaskRunnable markerTaskRunnable) {
            this.markerTaskRunnable = markerTaskRunnable;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable d_2<? super Drawable> transition) {
                markerTaskRunnable.markerTaskPlayer.activity.pictureImage.setImageDrawable(resource);
        }

        @Override
        public void onLoadCleared(@io.reactivex.annotations.Nullable Drawable placeholder) {

        }
    }
