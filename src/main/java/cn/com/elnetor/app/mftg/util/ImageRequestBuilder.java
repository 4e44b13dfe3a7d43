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
     * x0 below uses this constructor to derive a File request from this builder's settings.
     */
    ImageRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull com.bumptech.glide.RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Both constructors are package-private, so only code in this package can create these
     * builders. The arguments go unchanged to Glide's RequestBuilder.
     */
    ImageRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override calls the same method on RequestBuilder and casts the result, so chained calls
     * keep this subclass type. The raw cast is unchecked and throws ClassCastException if the
     * super call returns another builder class.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> i0(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (ImageRequestBuilder) super.i0(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> j0(boolean isCacheable) {
        return (ImageRequestBuilder) super.j0(isCacheable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> k0(@NonNull Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder) super.k0(transformation);
    }

    /**
     * This override takes raw Transformation varargs and returns a raw ImageRequestBuilder. Callers lose
     * TranscodeType and get unchecked warnings when they assign the result.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder o0(@NonNull Transformation... transformations) {
        return (ImageRequestBuilder) super.o0(transformations);
    }

    /**
     * The transition options accept any supertype of TranscodeType, so one options object can
     * serve several result types.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> U0(@NonNull com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder) super.U0(transitionOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> p0(boolean isTransformationRequired) {
        return (ImageRequestBuilder) super.p0(isTransformationRequired);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> q0(@Nullable RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder) super.q0(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> b(@NonNull BaseRequestOptions<?> o) {
        return (ImageRequestBuilder) super.b(o);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> d() {
        return (ImageRequestBuilder) super.d();
    }

    /**
     * The cast relies on RequestBuilder's clone producing an instance of this class.
     */
    @Override
    @CheckResult
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> g(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder) super.g(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> h(@NonNull DiskCacheStrategy strategyOptions) {
        return (ImageRequestBuilder) super.h(strategyOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> i() {
        return (ImageRequestBuilder) super.i();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> j(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageRequestBuilder) super.j(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> k(@DrawableRes int resourceId) {
        return (ImageRequestBuilder) super.k(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> l(@Nullable Drawable drawable) {
        return (ImageRequestBuilder) super.l(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> m() {
        return (ImageRequestBuilder) super.m();
    }

    /**
     * x0 does not cast a super result. It builds a new File builder from this one and applies
     * RequestBuilder.O to it through b. The result is typed File whatever this builder's
     * TranscodeType is.
     */
    @Override
    @CheckResult
    @NonNull
    protected ImageRequestBuilder<File> x0() {
        return (new ImageRequestBuilder(File.class, this)).b(com.bumptech.glide.RequestBuilder.O);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> G0(@Nullable RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder) super.G0(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> H0(@Nullable Bitmap bitmap) {
        return (ImageRequestBuilder) super.H0(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> I0(@Nullable Drawable drawable) {
        return (ImageRequestBuilder) super.I0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> J0(@Nullable Uri uri) {
        return (ImageRequestBuilder) super.J0(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> K0(@Nullable File file) {
        return (ImageRequestBuilder) super.K0(file);
    }

    /**
     * The resource id may be null, and it is marked as either a drawable or a raw resource.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> L0(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (ImageRequestBuilder) super.L0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> M0(@Nullable Object model) {
        // M0 takes any model object, while the typed overloads above narrow it to Bitmap,
        // Drawable, Uri, File, Integer or String.
        return (ImageRequestBuilder) super.M0(model);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> N0(@Nullable String string) {
        return (ImageRequestBuilder) super.N0(string);
    }

    @Override
    @NonNull
    public ImageRequestBuilder<TranscodeType> R() {
        return (ImageRequestBuilder) super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> S() {
        return (ImageRequestBuilder) super.S();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> T() {
        return (ImageRequestBuilder) super.T();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> U() {
        return (ImageRequestBuilder) super.U();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> X(int size) {
        return (ImageRequestBuilder) super.X(size);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> Y(int overrideWidth, int overrideHeight) {
        return (ImageRequestBuilder) super.Y(overrideWidth, overrideHeight);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> Z(@DrawableRes int drawableResId) {
        return (ImageRequestBuilder) super.Z(drawableResId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> a0(@Nullable Drawable drawable) {
        return (ImageRequestBuilder) super.a0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> b0(@NonNull com.bumptech.glide.Priority priority) {
        return (ImageRequestBuilder) super.b0(priority);
    }

    /**
     * Y ties value to the type of option, so a mismatched pair fails at compile time.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> ImageRequestBuilder<TranscodeType> g0(@NonNull Option<Y> option, @NonNull Y value) {
        return (ImageRequestBuilder) super.g0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> h0(@NonNull Key priority) {
        return (ImageRequestBuilder) super.h0(priority);
    }
}
