package cn.com.elnetor.app.mftg.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * 请求配置项
 */
public final class ImageOptions extends RequestOptions {

    /**
     * Every override here only calls the same method on RequestOptions and casts the result to ImageOptions,
     * so a chain of calls keeps this type. The cast throws ClassCastException if the super call
     * ever returns an object that is not an ImageOptions.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageOptions h(@NonNull DiskCacheStrategy cacheStrategyOptions) {
        return (ImageOptions) super.h(cacheStrategyOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions j(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageOptions) super.j(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions k(@DrawableRes int resourceId) {
        return (ImageOptions) super.k(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions l(@Nullable Drawable drawable) {
        return (ImageOptions) super.l(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions n(@IntRange(from = 0L) long timeoutMs) {
        return (ImageOptions) super.n(timeoutMs);
    }

    @Override
    @NonNull
    public ImageOptions R() {
        return (ImageOptions) super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions S() {
        return (ImageOptions) super.S();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions T() {
        return (ImageOptions) super.T();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions U() {
        return (ImageOptions) super.U();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions Y(int overrideWidth, int overrideHeight) {
        return (ImageOptions) super.Y(overrideWidth, overrideHeight);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions Z(@DrawableRes int drawableResId) {
        return (ImageOptions) super.Z(drawableResId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions a0(@Nullable Drawable drawable) {
        return (ImageOptions) super.a0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions b0(@NonNull com.bumptech.glide.Priority priority) {
        return (ImageOptions) super.b0(priority);
    }

    /**
     * Y ties value to the type of option, so a mismatched pair fails at compile time.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> ImageOptions g0(@NonNull Option<Y> option, @NonNull Y value) {
        return (ImageOptions) super.g0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions h0(@NonNull Key priority) {
        return (ImageOptions) super.h0(priority);
    }

    /**
     * The 0 to 1 range is only an annotation for lint. This method passes any float on unchanged.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageOptions i0(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (ImageOptions) super.i0(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions j0(boolean isCacheable) {
        return (ImageOptions) super.j0(isCacheable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions k0(@NonNull Transformation<Bitmap> transformation) {
        return (ImageOptions) super.k0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions p0(boolean isTransformationRequired) {
        return (ImageOptions) super.p0(isTransformationRequired);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions b(@NonNull BaseRequestOptions<?> o) {
        return (ImageOptions) super.b(o);
    }

    @Override
    @NonNull
    public ImageOptions c() {
        return (ImageOptions) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions e() {
        return (ImageOptions) super.e();
    }

    /**
     * The cast relies on RequestOptions's clone producing an ImageOptions.
     */
    @Override
    @CheckResult
    public ImageOptions clone() {
        return (ImageOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions g(@NonNull Class<?> resourceClass) {
        return (ImageOptions) super.g(resourceClass);
    }
}
