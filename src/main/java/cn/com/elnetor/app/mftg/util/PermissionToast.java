package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.xtoast.XToast;

/**
 * 权限自定义的弹出框
 */
public class PermissionToast {

    private XToast toast;
    private static volatile PermissionToast instance;
    private PermissionToast() {}
    /**
     * The singleton keeps no context itself; the activity goes only to each XToast.
     */
    public static PermissionToast getInstance() {
        if (instance == null) {
            synchronized (PermissionToast.class) {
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
        // The field is cleared after cancelling, so a second call does nothing.
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 显示权限说明的弹出框
     */
    public void showPermissionDesc(Activity activity, String textOne, String textTwo) {
        // 每次弹出前先取消上一个
        cancelToast();

        // The new toast is kept so the next call or cancelToast can dismiss it.
        toast = new XToast<>(activity)
                .setView(R.layout.xtoast_show_permission_desc_view)
                .setGravity(Gravity.TOP)
                .setXOffset(0)
                .setYOffset(10)
                .setAnimStyle(0)
                .setText(android.R.id.text1, textOne)
                .setText(android.R.id.text2, textTwo)
                .show();
        releaseOnDestroy(activity, toast);
    }

    /**
     * 所属页面销毁时取消并释放该弹出框
     */
    private void releaseOnDestroy(final Activity owner, final XToast shown) {
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity a) {}

            @Override
            public void onActivityResumed(Activity a) {}

            @Override
            public void onActivityPaused(Activity a) {}

            @Override
            public void onActivityStopped(Activity a) {}

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a != owner) {
                    return;
                }
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (toast == shown) {
                    cancelToast();
                }
            }
        });
    }

}
