package cn.com.elnetor.app.mftg.util;

import android.view.View;

/**
 * Drops a second tap on the same view within the given time.
 */
public class ClickUtils {

    private static int lastViewId = View.NO_ID;
    private static long lastClickTime;

    public static boolean isFastClick(View view, long intervalMillis) {
        long now = System.currentTimeMillis();
        int id = view == null ? View.NO_ID : view.getId();
        boolean fast = id == lastViewId && now - lastClickTime < intervalMillis;
        lastViewId = id;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }
}
