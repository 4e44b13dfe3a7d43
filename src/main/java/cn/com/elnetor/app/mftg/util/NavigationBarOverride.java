/*
 * Keeps process-wide navigation bar state in static fields. Each static setter first updates
 * navBarOverride and then builds a throwaway instance for the given activity. That instance
 * measures the navigation bar only while navBarHidden is still null. It also attaches a one-shot
 * global layout listener to the first child of the activity's content frame.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 获取导航栏显示状态
 */
public class NavigationBarOverride {
    /**
     * Null means no override is set; setNavBarOverride stores the flag and clearNavBarOverride
     * puts back null.
     */
    public static Boolean navBarOverride = null;
    /**
     * Stays null until the first instance is built, then holds true when the measured bar height
     * was 0; this class never resets it.
     */
    public static Boolean navBarHidden = null;

    //导航栏高度
    public int navBarHeight;

    private Activity activity;
    private View contentView;

    private NavigationBarOverride(Activity activity) {
        this.activity = activity;
        if (navBarHidden == null) {
            int height = CommonUtil.isNavigationBarShow(activity);
            // The height is stored only on the run that first fills navBarHidden, so instances
            // built later keep navBarHeight at 0.
            navBarHeight = height;
            navBarHidden = (height == 0);
        }
        View root = activity.findViewById(android.R.id.content);
        if (root instanceof FrameLayout) {
            FrameLayout rootLayout = (FrameLayout) root;
            contentView = rootLayout.getChildAt(0);
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself during the first layout pass, so it runs
                        // once.
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * 清除，全局共享的覆盖标志，恢复默认
     */
    public static void clearNavBarOverride(Activity activity) {
        navBarOverride = null;
        new NavigationBarOverride(activity);
    }

    /**
     * 设置，是否覆盖导航栏，全局共享的覆盖标志
     */
    public static void setNavBarOverride(Activity activity, boolean override) {
        navBarOverride = override;
        new NavigationBarOverride(activity);
    }

}
