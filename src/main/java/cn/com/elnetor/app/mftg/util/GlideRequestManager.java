/*
 * Narrows Glide's RequestManager so that every request it starts comes back as the app's
 * ImageRequestBuilder instead of Glide's plain RequestBuilder. That keeps the app's own builder
 * type across chained calls. as() is the one place a builder is created. Glide's base
 * asBitmap/asDrawable/asGif/downloadOnly and load overloads build their requests through as(), so
 * each override here only calls super and casts the result. setRequestOptions makes sure the
 * options Glide stores are ImageOptions, whatever type the caller passed in.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(@NonNull Glide glide,
                               @NonNull Lifecycle lifecycle,
                               @NonNull RequestManagerTreeNode requestManagerTreeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> ImageRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Every typed request starts here. Because Glide's base methods obtain their builder from
        // as(), returning ImageRequestBuilder here is what makes all the casts below succeed.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * 加载已解码的图片
     */
    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Bitmap> asBitmap() {
        // The cast holds only because super.asBitmap() gets its builder from the overridden as().
        // If as() returned another builder type, this line would throw ClassCastException.
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    /**
     * 加载已解码的Drawable
     */
    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * 加载GIF图片
     */
    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>) super.asGif();
    }

    /**
     * 加载未解码的图片
     */
    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<File> downloadOnly() {
        // Glide's downloadOnly fetches the source into the disk cache and yields the cached File
        // rather than a decoded image.
        return (ImageRequestBuilder<File>) super.downloadOnly();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Bitmap resource) {
        return (ImageRequestBuilder<Drawable>) super.load(resource);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Drawable resource) {
        return (ImageRequestBuilder<Drawable>) super.load(resource);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable File resource) {
        return (ImageRequestBuilder<Drawable>) super.load(resource);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resource) {
        return (ImageRequestBuilder<Drawable>) super.load(resource);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Object model) {
        // Generic overload: Glide picks the loader by the runtime type of the model, for example a
        // Uri or a URL.
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    public synchronized GlideRequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
        // The covariant return type lets callers keep chaining on GlideRequestManager. The base
        // method does the actual update under the same lock.
        return (GlideRequestManager) super.setDefaultRequestOptions(options);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Both branches hand super an ImageOptions, so the stored options are always that type. A
        // plain RequestOptions is merged into a fresh ImageOptions instead of being stored as it
        // is.
        if (options instanceof ImageOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new ImageOptions().apply(options));
        }
    }
}
