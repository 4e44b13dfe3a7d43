package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's size or margins in px.
 */
public class ViewSizeUtil {

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            // Callers pass 0 for a side they leave to the layout (setSize(list, width, 0)).
            params.width = width > 0 ? width : params.width;
            params.height = height > 0 ? height : params.height;
        }
        view.setLayoutParams(params);
    }

    /**
     * parentType names the parent layout ("RelativeLayout" ...); any margin layout params will do.
     */
    public static void setMargins(String parentType, View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
