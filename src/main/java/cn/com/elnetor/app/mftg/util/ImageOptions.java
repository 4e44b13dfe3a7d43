/*
 * Subclasses Glide's RequestOptions so that chained option calls return ImageOptions instead of
 * the base type. Each override passes its arguments to the inherited method and narrows the return
 * type with a cast, adding no state or behavior of its own. The class is final and declares no
 * constructor, so instances come from the implicit no-argument constructor or from clone.
 */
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
    public ImageOptions diskCacheStrategy(@NonNull DiskCacheStrategy cacheStrategyOptions) {
        return (ImageOptions) super.diskCacheStrategy(cacheStrategyOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        // DownsampleStrategy decides how far a bitmap is scaled down while it is decoded to the
        // target size.
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions error(@DrawableRes int resourceId) {
        // Both error overloads set what is shown when the load fails, one from a resource id and
        // one from a Drawable.
        return (ImageOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions error(@Nullable Drawable drawable) {
        return (ImageOptions) super.error(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
        // frameTimeMicros picks which video frame to decode, in microseconds; the annotation
        // requires 0 or more.
        return (ImageOptions) super.frame(frameTimeMicros);
    }

    @Override
    @NonNull
    public ImageOptions optionalCenterCrop() {
        // The optional* variants apply their transformation only to resource types that support it
        // and skip the others without throwing.
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions optionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions override(int overrideWidth, int overrideHeight) {
        // Sets a fixed target size in pixels instead of taking it from the view the image is
        // loaded into.
        return (ImageOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions placeholder(@DrawableRes int drawableResId) {
        return (ImageOptions) super.placeholder(drawableResId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions placeholder(@Nullable Drawable drawable) {
        return (ImageOptions) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> ImageOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Stores a typed option for decoders; the value type Y must match the Option it is stored
        // under.
        return (ImageOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions signature(@NonNull Key signature) {
        // The signature key is mixed into the cache key, so changing it makes Glide load again
        // instead of returning a cached result.
        return (ImageOptions) super.signature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // Scales the target size by a factor from 0 to 1; for example, 0.5 with a 200x100 target
        // loads at 100x50.
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions skipMemoryCache(boolean skip) {
        // With skip true, the in-memory cache is bypassed for this request, while the disk cache
        // still follows diskCacheStrategy.
        return (ImageOptions) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions useAnimationPool(boolean useAnimationPool) {
        return (ImageOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions apply(@NonNull BaseRequestOptions<?> o) {
        // Copies onto this object each option that o has explicitly set, so options set in o
        // override the ones already here.
        return (ImageOptions) super.apply(o);
    }

    @Override
    @NonNull
    public ImageOptions autoClone() {
        // After autoClone, a change to a locked options object returns a modified copy, which is
        // why callers must keep each returned value as @CheckResult asks.
        return (ImageOptions) super.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageOptions centerInside() {
        return (ImageOptions) super.centerInside();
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
    public ImageOptions decode(@NonNull Class<?> resourceClass) {
        // Sets the class the resource is decoded to before it is transcoded.
        return (ImageOptions) super.decode(resourceClass);
    }
}
