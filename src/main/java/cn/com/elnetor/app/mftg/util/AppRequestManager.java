/*
 * Glide request manager that makes every builder and default option set it hands out the app's own
 * subclasses, ImageRequestBuilder and ImageRequestOptions. The typed entry points asBitmap,
 * asDrawable, asGif, downloadOnly and the load overloads go through Glide's RequestManager, which
 * creates each builder by calling the as override. Default options always pass through
 * setRequestOptions, which converts plain RequestOptions into ImageRequestOptions.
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
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.manager.Lifecycle;

/**
 * The overrides narrow return types to ImageRequestBuilder. Their casts hold only because as() is
 * the factory that makes every builder this manager creates.
 */
public class AppRequestManager extends RequestManager {

    /**
     * Hands all four collaborators unchanged to RequestManager, which ties starting, pausing and
     * clearing requests to the given lifecycle.
     */
    public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>)super.asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>)super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>)super.asGif();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<File> downloadOnly() {
        return (ImageRequestBuilder<File>)super.downloadOnly();
    }

    /**
     * In Glide's RequestManager each load overload is asDrawable().load(model), so the result is
     * the builder made by as with Drawable as its resource type.
     */
    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>)super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<Drawable>)super.load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> load(@Nullable File file) {
        return (ImageRequestBuilder<Drawable>)super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // Same Drawable pipeline as the other load overloads; the annotations admit either a
        // drawable or a raw resource id.
        return (ImageRequestBuilder<Drawable>)super.load(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> load(@Nullable Object model) {
        return (ImageRequestBuilder<Drawable>)super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> load(@Nullable String string) {
        return (ImageRequestBuilder<Drawable>)super.load(string);
    }

    @NonNull
    @Override
    public synchronized AppRequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
        // RequestManager returns this after storing the options, so the cast targets the same
        // object and lets callers keep chaining with the narrower type.
        return (AppRequestManager)super.setDefaultRequestOptions(options);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toAdd) {
        // Stored defaults are always an ImageRequestOptions: one given as that type is kept, and
        // anything else is copied onto a fresh ImageRequestOptions through apply, so its settings
        // survive while the type changes.
        if (toAdd instanceof ImageRequestOptions) {
            super.setRequestOptions(toAdd);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(toAdd));
        }
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every builder made by this manager is an ImageRequestBuilder, which is what the casts in
        // asBitmap, asDrawable, asGif, downloadOnly and load depend on.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }
}
