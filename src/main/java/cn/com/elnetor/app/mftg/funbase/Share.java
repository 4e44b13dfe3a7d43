/*
 * A mutable holder filled by setters before a share: the title, app name, description, image
 * address, page link and thumbnail. Each field stays null until its setter runs, so a reader must
 * handle any part that was never set.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.graphics.Bitmap;

/**
 * A web page to share to WeChat.
 */
public class Share {

    private String title;
    private String appName;
    private String description;
    private String imageUrl;
    private String url;
    /**
     * Holds the caller's Bitmap by reference, so later changes to that Bitmap object show here
     * too.
     */
    private Bitmap thumbBitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }
}
