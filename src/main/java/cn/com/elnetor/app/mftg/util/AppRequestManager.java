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
 * The overrides narrow return types to ImageRequestBuilder. Their casts hold only because a() is
 * the factory that makes every builder this manager creates.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Bitmap> b() {
        return (ImageRequestBuilder<Bitmap>)super.b();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> c() {
        return (ImageRequestBuilder<Drawable>)super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<GifDrawable> d() {
        return (ImageRequestBuilder<GifDrawable>)super.d();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<File> g() {
        return (ImageRequestBuilder<File>)super.g();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> k(@Nullable Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>)super.k(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> l(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<Drawable>)super.l(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> m(@Nullable File file) {
        return (ImageRequestBuilder<Drawable>)super.m(file);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> n(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (ImageRequestBuilder<Drawable>)super.n(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> o(@Nullable Object model) {
        return (ImageRequestBuilder<Drawable>)super.o(model);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<Drawable> p(@Nullable String string) {
        return (ImageRequestBuilder<Drawable>)super.p(string);
    }

    @NonNull
    @Override
    public synchronized AppRequestManager u(@NonNull RequestOptions options) {
        return (AppRequestManager)super.u(options);
    }

    @Override
    protected void v(@NonNull RequestOptions toAdd) {
        // Any options that are not already ImageRequestOptions are merged into a fresh
        // ImageRequestOptions, so the stored options are always of that type.
        if (toAdd instanceof ImageRequestOptions) {
            super.v(toAdd);
        } else {
            super.v(new ImageRequestOptions().b(toAdd));
        }
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Every builder made by this manager is an ImageRequestBuilder, which is what the casts in
        // b, c, d, g and k through p depend on.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }
}
