/*
 * Glide target for TaskPlayer's picture tasks: the loaded drawable is placed in the review
 * activity's pictureImage, replacing whatever was shown there, and clearing the load changes
 * nothing on screen.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import io.reactivex.annotations.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

class ImageTarget extends CustomTarget<Drawable> {
    final TaskPlayer taskPlayer;

    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            this.taskPlayer.activity.pictureImage.setImageDrawable(resource);
    }

    public void onLoadCleared(@io.reactivex.annotations.Nullable Drawable placeholder) {
    }
   ImageTarget(TaskPlayer taskPlayer) {
        this.taskPlayer = taskPlayer;
    }
}
