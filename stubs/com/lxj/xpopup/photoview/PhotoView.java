// Stand-in for XPopup's PhotoView: an ImageView whose scale can be read and set.
package com.lxj.xpopup.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        setScale(scale, false);
    }

    public void setScale(float scale, boolean animate) {
        this.scale = scale;
        if (animate) {
            animate().scaleX(scale).scaleY(scale).start();
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
