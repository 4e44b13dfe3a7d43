/*
 * Glide target that draws a downloaded bitmap into the avatar view of a trip-completion header. It
 * keeps the adapter and header given at construction, writes the bitmap when the load finishes,
 * and does nothing when the load is cleared.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

class HeaderBitmapTarget extends CustomTarget<Bitmap> {
    final CompleteOfficialTripBottomFragment.CompleteAdapter.ViewHolderHeader header;
    final CompleteOfficialTripBottomFragment.CompleteAdapter adapter;

    HeaderBitmapTarget(CompleteOfficialTripBottomFragment.CompleteAdapter adapter,
            CompleteOfficialTripBottomFragment.CompleteAdapter.ViewHolderHeader header) {
        this.adapter = adapter;
        this.header = header;
    }

    /**
     * Left empty, so clearing the request leaves the last bitmap in the avatar view rather than
     * blanking it.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        this.header.userAvatarView.setImageBitmap(bitmap);
    }
}
