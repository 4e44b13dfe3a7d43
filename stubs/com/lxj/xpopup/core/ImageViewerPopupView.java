// Stand-in for XPopup: full-screen viewer showing one image; tap closes, long press reports.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.photoview.PhotoView;

public class ImageViewerPopupView extends BasePopupView {
    protected ImageView srcView;
    protected Object url;
    protected XPopupImageLoader imageLoader;
    protected OnImageViewerLongPressListener longPressListener;
    protected int bgColor = 0xFF000000;

    public ImageViewerPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        PhotoView photoView = new PhotoView(getContext());
        photoView.setOnClickListener(v -> dismiss());
        photoView.setOnLongClickListener(v -> {
            if (longPressListener != null) {
                longPressListener.onLongPressed(this, 0);
            }
            return true;
        });
        contentView = photoView;
        addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (imageLoader != null) {
            imageLoader.loadImage(0, url, photoView);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        setBackgroundColor(bgColor);
    }

    public ImageViewerPopupView setSingleSrcView(ImageView srcView, Object url) {
        this.srcView = srcView;
        this.url = url;
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewerPopupView setLongPressListener(OnImageViewerLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
        return this;
    }

    public ImageViewerPopupView setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }
}
