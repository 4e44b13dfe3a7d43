/*
 * On the first construction in the process, stores the value from CommonUtil.isNavigationBarShow
 * and records in the static navBarChecked whether that value was zero. Every construction also
 * finds the first child of the Activity's content frame. It attaches a global-layout listener to
 * that child, and the listener removes itself on the first layout pass. attach and attachWithFlag
 * both only create an instance.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class NavigationBarHelper {

    public static Boolean navBarChecked;
    /**
     * Set only on the instance created while navBarChecked was still null; later instances leave
     * it at 0.
     */
    public int navigationBarHeight;
    private View contentChild;
    private Activity activity;

    /**
     * 私有构造函数
     */
    private NavigationBarHelper(final Activity act) {
        activity = act;
        if (navBarChecked == null) {
            navigationBarHeight = CommonUtil.isNavigationBarShow(activity);
            // True when the returned value is zero. Because the field is static and no longer
            // null, the check never runs again.
            navBarChecked = navigationBarHeight != 0 ? false : true;
        }
        View vg = activity.findViewById(android.R.id.content);
        if (vg instanceof FrameLayout) {
            contentChild = ((FrameLayout) vg).getChildAt(0);
            if (contentChild != null) {
                contentChild.getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // Removing itself right away means this callback runs at
                                        // most once per instance.
                                        contentChild
                                                .getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    }
                                });
            }
        }
    }

    public static void attach(Activity act) {
        new NavigationBarHelper(act);
    }

    public static void attachWithFlag(Activity act, boolean flag) {
        new NavigationBarHelper(act);
    }
}
