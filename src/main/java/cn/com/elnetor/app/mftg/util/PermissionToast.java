/*
 * Shows a permission explanation toast through a lazily created singleton, with at most one toast
 * held at a time. Each show call cancels the previous toast before building a new one at the top
 * of the screen. A detach listener on the activity's decor view cancels that toast when the window
 * goes away.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.xtoast.XToast;

/**
 * 权限自定义的弹出框
 */
public class PermissionToast {

    private XToast toast;
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PermissionToast instance;
    private PermissionToast() {}
    public static PermissionToast getInstance() {
        if (instance == null) {
            synchronized (PermissionToast.class) {
                // Checked again inside the lock, so two threads racing past the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new PermissionToast();
                }
            }
        }
        return instance;
    }

    /**
     * 取消弹出框
     */
    public void cancelToast() {
        if (null != toast) {
            toast.cancel();
            // Clearing the field makes later cancel calls do nothing until a new toast is shown.
            toast = null;
        }
    }

    /**
     * 显示权限说明的弹出框
     */
    public void showPermissionDesc(Activity activity, String textOne, String textTwo) {
        // 每次弹出前先取消上一个
        cancelToast();

        toast = new XToast<>(activity)
                .setView(R.layout.xtoast_show_permission_desc_view)
                .setGravity(Gravity.TOP)
                .setXOffset(0)
                .setYOffset(10)
                .setAnimStyle(0)
                .setText(android.R.id.text1, textOne)
                .setText(android.R.id.text2, textTwo)
                .show();
        // Captured so the listener cancels only the toast it was registered with; a newer toast
        // from a later show call is left alone.
        final XToast shown = toast;
        activity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removed first so that each listener runs once per detach.
                v.removeOnAttachStateChangeListener(this);
                if (toast == shown) {
                    cancelToast();
                }
            }
        });
    }

}
