package cn.com.elnetor.app.mftg.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Re-declares each inherited chained method with this class as the return type so call chains keep
 * the type. Every override only delegates to super and casts. The casts hold only while super
 * returns an instance of this class, otherwise ClassCastException.
 */
public final class ImageRequestOptions extends RequestOptions {
    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions h(@NonNull DiskCacheStrategy option) {
        return (ImageRequestOptions) super.h(option);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions j(@NonNull DownsampleStrategy option) {
        return (ImageRequestOptions) super.j(option);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions k(@DrawableRes int resourceId) {
        return (ImageRequestOptions) super.k(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions l(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.l(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions n(@IntRange(from = 0L) long value) {
        // value must be 0 or more.
        return (ImageRequestOptions) super.n(value);
    }

    @Override
    @NonNull
    public ImageRequestOptions R() {
        return (ImageRequestOptions) super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions S() {
        return (ImageRequestOptions) super.S();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions T() {
        return (ImageRequestOptions) super.T();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions U() {
        return (ImageRequestOptions) super.U();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions Y(int width, int height) {
        return (ImageRequestOptions) super.Y(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions Z(@DrawableRes int resourceId) {
        return (ImageRequestOptions) super.Z(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions a0(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.a0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions b0(@NonNull Priority value) {
        return (ImageRequestOptions) super.b0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> ImageRequestOptions g0(@NonNull Option<Y> option, @NonNull Y value) {
        return (ImageRequestOptions) super.g0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions h0(@NonNull Key value) {
        return (ImageRequestOptions) super.h0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions i0(@FloatRange(from = 0.0, to = 1.0) float value) {
        // value must lie in 0.0..1.0.
        return (ImageRequestOptions) super.i0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions j0(boolean flag) {
        return (ImageRequestOptions) super.j0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions l0(@NonNull Transformation<Bitmap> value) {
        return (ImageRequestOptions) super.l0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions p0(boolean flag) {
        return (ImageRequestOptions) super.p0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions b(@NonNull BaseRequestOptions<?> other) {
        return (ImageRequestOptions) super.b(other);
    }

    @Override
    @NonNull
    public ImageRequestOptions c() {
        return (ImageRequestOptions) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions e() {
        return (ImageRequestOptions) super.e();
    }

    /**
     * The cast holds only if super.clone() keeps the runtime class.
     */
    @Override
    @CheckResult
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestOptions g(@NonNull Class<?> type) {
        return (ImageRequestOptions) super.g(type);
    }
}
