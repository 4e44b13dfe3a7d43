/*
 * Shows toast messages with one shared style, a background drawable and white 16-size text;
 * showCenterToast also centers the toast.
 */
package cn.com.elnetor.app.mftg.util;

import android.graphics.Color;
import android.view.Gravity;

import cn.com.elnetor.app.mftg.R;

import com.blankj.utilcode.util.ToastUtils;

public class ToastHelper {
    public static void showCenterToast(String msg){

        // Same style chain as showToast, plus the leading setGravity(Gravity.CENTER, 0, 0) call.
        ToastUtils.make().setGravity(Gravity.CENTER,0,0)
                .setBgResource(R.drawable.xtoast_normal_toast_bg)
                .setTextColor(Color.WHITE).setTextSize(16)
                .show(msg);
    }
    /**
     * Gravity is left to ToastUtils's default.
     */
    public static void showToast(String msg){
        ToastUtils.make().setBgResource(R.drawable.xtoast_normal_toast_bg)
                .setTextColor(Color.WHITE).setTextSize(16)
                .show(msg);
    }
}
