/*
 * Subclasses Glide's RequestBuilder so that a load chain keeps returning ImageRequestBuilder with
 * its TranscodeType, the type of resource the request delivers. Almost every override calls the
 * inherited method and casts the result to a raw ImageRequestBuilder, which the compiler accepts
 * as an unchecked conversion back to ImageRequestBuilder<TranscodeType>. The one exception,
 * getDownloadOnlyRequest, builds a new File-typed builder from this one. Both constructors are
 * package-private, so only code in this package can create builders.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * 请求配置项
 */
public class ImageRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> {

    /**
     * getDownloadOnlyRequest below uses this constructor to derive a File request from this builder's settings.
     */
    ImageRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull com.bumptech.glide.RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    ImageRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // Unlike the copy constructor above, this one starts from the given Glide, RequestManager,
        // transcode class and Context instead of from another builder.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The cast holds as long as the inherited method returns this builder or a clone of it;
        // Object.clone keeps the runtime class, so such clones are ImageRequestBuilder too.
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (ImageRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder) super.transform(transformation);
    }

    /**
     * This override takes raw Transformation varargs and returns a raw ImageRequestBuilder. Callers lose
     * TranscodeType and get unchecked warnings when they assign the result.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder transform(@NonNull Transformation... transformations) {
        return (ImageRequestBuilder) super.transform(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> transition(@NonNull com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The ? super TranscodeType bound accepts transition options written for a supertype of
        // the delivered resource.
        return (ImageRequestBuilder) super.transition(transitionOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (ImageRequestBuilder) super.useAnimationPool(useAnimationPool);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // addListener adds to the listeners already set, while listener further down replaces them
        // all with the one given.
        return (ImageRequestBuilder) super.addListener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> o) {
        // Merges the options set in o into this builder's options; an ImageOptions can be passed
        // here.
        return (ImageRequestBuilder) super.apply(o);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> centerCrop() {
        return (ImageRequestBuilder) super.centerCrop();
    }

    @Override
    @CheckResult
    public ImageRequestBuilder<TranscodeType> clone() {
        // Returns an independent copy, so one configured builder can start several loads without
        // their later calls changing each other.
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategyOptions) {
        return (ImageRequestBuilder) super.diskCacheStrategy(strategyOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        // dontAnimate turns off the transition when the resource is shown, including the animation
        // of animated images.
        return (ImageRequestBuilder) super.dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageRequestBuilder) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (ImageRequestBuilder) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        return (ImageRequestBuilder) super.error(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> fitCenter() {
        return (ImageRequestBuilder) super.fitCenter();
    }

    /**
     * getDownloadOnlyRequest does not cast a super result. It builds a new File builder from this one and applies
     * RequestBuilder.DOWNLOAD_ONLY_OPTIONS to it through apply. The result is typed File whatever this builder's
     * TranscodeType is.
     */
    @Override
    @CheckResult
    @NonNull
    protected ImageRequestBuilder<File> getDownloadOnlyRequest() {
        // The raw new ImageRequestBuilder makes apply return a raw type, so the assignment to
        // ImageRequestBuilder<File> is unchecked.
        return (new ImageRequestBuilder(File.class, this)).apply(com.bumptech.glide.RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder) super.listener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        // Each load overload sets the model the request fetches; a later load call replaces the
        // model set by an earlier one.
        return (ImageRequestBuilder) super.load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (ImageRequestBuilder) super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (ImageRequestBuilder) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (ImageRequestBuilder) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // The Integer is a resource id, and the annotations allow either a drawable or a raw
        // resource.
        return (ImageRequestBuilder) super.load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // load(Object) takes any model object, while the typed overloads above narrow it to Bitmap,
        // Drawable, Uri, File, Integer or String.
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> load(@Nullable String string) {
        // Glide's model loaders interpret a String as a URL, a file path or a content URI.
        return (ImageRequestBuilder) super.load(string);
    }

    @Override
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (ImageRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ImageRequestBuilder) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> override(int size) {
        // override(size) is the square case, so override(100) asks for the same target as
        // override(100, 100).
        return (ImageRequestBuilder) super.override(size);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (ImageRequestBuilder) super.override(overrideWidth, overrideHeight);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholder(@DrawableRes int drawableResId) {
        return (ImageRequestBuilder) super.placeholder(drawableResId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (ImageRequestBuilder) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> priority(@NonNull com.bumptech.glide.Priority priority) {
        // Priority orders this request against others waiting to run; it does not cancel or stop
        // any of them.
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> ImageRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // The value type Y must match the Option, as in the set method of ImageOptions.
        return (ImageRequestBuilder) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        // Changing the signature key changes the cache key, so a cached result for the same model
        // is not reused.
        return (ImageRequestBuilder) super.signature(signature);
    }
}
