/*
 * Shows one permission explanation popup at a time at the top of an activity, held by a singleton
 * created on first use. Each show cancels the previous popup. A detach listener on the activity's
 * decor view cancels the popup when that window goes away, but only if no newer popup has replaced
 * it.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.xtoast.XToast;

public class PermissionDescToast {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PermissionDescToast instance;
    private XToast toast;

    private PermissionDescToast() {
    }

    public static PermissionDescToast getInstance() {
        if (instance == null) {
            synchronized (PermissionDescToast.class) {
                if (instance == null) {
                    instance = new PermissionDescToast();
                }
            }
        }
        return instance;
    }

    public void cancelToast() {
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }
    }

    public void showPermissionDesc(Activity activity, String permissionName, String permissionDesc) {
        cancelToast();
        this.toast = new XToast(activity)
                .setView(R.layout.xtoast_show_permission_desc_view)
                .setGravity(Gravity.TOP)
                .setXOffset(0)
                .setYOffset(10)
                .setAnimStyle(0)
                .setText(android.R.id.text1, permissionName)
                .setText(android.R.id.text2, permissionDesc)
                .show();
        // The detach handler uses this to tell whether a later showPermissionDesc replaced this
        // toast. Without it, a stale listener would cancel the newer popup.
        final XToast shown = this.toast;
        activity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (toast == shown) {
                    cancelToast();
                }
            }
        });
    }
}
