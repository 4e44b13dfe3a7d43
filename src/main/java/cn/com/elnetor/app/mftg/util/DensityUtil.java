/*
 * Converts between dp and px with the current display density, and reads the screen size from the
 * system resources without a Context.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px and the screen size in px.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 1.5 dp at density 3 gives 4.5 + 0.5, so
        // 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
