package cn.com.elnetor.app.mftg.event;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import io.reactivex.annotations.Nullable;

import r1.c_2;

import s1.d_2;

/**
 * Glide target that puts the loaded picture into the review image view. Clearing leaves the
 * current drawable in place.
 */
class ImageTarget extends c_2<Drawable> {
    final TaskPlayer taskPlayer;

    public void onResourceReady(@NonNull Drawable resource, @Nullable d_2<? super Drawable> transition) {
            this.taskPlayer.activity.pictureImage.setImageDrawable(resource);
    }

    public void onLoadCleared(@io.reactivex.annotations.Nullable Drawable placeholder) {
    }
   ImageTarget(TaskPlayer taskPlayer2) {
        this.taskPlayer = taskPlayer2;
    }
}
