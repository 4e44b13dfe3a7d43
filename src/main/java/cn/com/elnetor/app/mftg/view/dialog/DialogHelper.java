/*
 * Builds and shows fixed-size XPopup loading popups with a translucent black shadow; neither back
 * press nor outside taps dismiss them, dragging is off, and each is destroyed on dismiss. One
 * shared instance is created lazily through double-checked locking on a volatile field.
 * getLoadingDialog, getSkinLoadingDialog and getTraceLoadingDialog share one small size and differ
 * in the layout they inflate, with getLoadingDialog also turning off the status bar shadow.
 * getLoadingWithTextDialog shows a larger popup, then rescales the cancel button, text and
 * progress circle of its layout from the box and popup sizes. Every method shows the popup before
 * returning it, so callers keep the reference only to dismiss it.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.CircleProgressView;
import cn.com.elnetor.app.mftg.view.MarqueeTextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import com.lxj.xpopup.XPopup;

public class DialogHelper {

    /**
     * volatile makes a fully built instance visible to other threads once the unlocked null check
     * sees a non-null value.
     */
    private static volatile DialogHelper mInstance;

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        // The second check inside the lock stops two threads that both passed the first check from
        // each creating an instance.
        if (mInstance == null) {
            synchronized (DialogHelper.class) {
                if (mInstance == null) {
                    mInstance = new DialogHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Width is 24% of ScreenUtils.getScreenWidth() and height is 102.72 dp. Example: 1080 gives width (int) 259.2 =
     * 259. Back press and outside taps never dismiss it, and it is destroyed on dismiss.
     */
    public LoadingPopupView getLoadingDialog(Context context) {
        int height = XPopupUtils.dp2px(context, 102.72f);
        int width = (int) (ScreenUtils.getScreenWidth() * 0.24);

        XPopup.Builder builder = new XPopup.Builder(context)
                .maxWidth(width)
                .maxHeight(height)
                .popupWidth(width)
                .popupHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"));

        LoadingPopupView loadingPopupView = (LoadingPopupView)builder.hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .asLoading(null, R.layout.xpopup_loading_dialog)
                .show();
        return loadingPopupView;
    }

    /**
     * The outer box is 80% of ScreenUtils.getScreenWidth() wide and 342.4 dp high. The popup is 0.74666 of each side.
     * Child sizes scale from the smaller side against reference units of 300 and 224.
     */
    public BasePopupView getLoadingWithTextDialog(Context context) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int height = XPopupUtils.dp2px(context, 342.4f);

        // Example: a box of 864 x 1027 px gives a popup of (int) 645.1 = 645 by (int) 766.8 = 766.
        int progressWidth = (int) (width * 0.7466666666666667);
        int progressHeight = (int) (height * 0.7466666666666667);

        // 构造器
        XPopup.Builder builder = new XPopup.Builder(context)
                .maxWidth(width)
                .maxHeight(height)
                .popupWidth(progressWidth)
                .popupHeight(progressHeight)
                .shadowBgColor(Color.parseColor("#40000000"));

        BasePopupView loadingPopupView = builder.dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .asLoading(null, R.layout.xpopup_loading_with_text_layout)
                .show();
        loadingPopupView.show();
        //取消按钮
        TextView tvCancel = loadingPopupView.getPopupContentView().findViewById(R.id.tv_cancel_1);
        RelativeLayout.LayoutParams cancelLayoutParams = (RelativeLayout.LayoutParams) tvCancel
                .getLayoutParams();
        // Multiplying before dividing keeps integer precision. With the box 864 x 1027 and the
        // popup 645 x 766: side margins are 68 * 864 / 300 = 195, width 165 * 864 / 300 = 475, top
        // margin 20 * 645 / 224 = 57 and height 42 * 645 / 224 = 120.
        cancelLayoutParams.leftMargin = 68 * Math.min(width, height) / 300;
        cancelLayoutParams.rightMargin = 68 * Math.min(width, height) / 300;
        cancelLayoutParams.topMargin = 20 * Math.min(progressWidth,
                progressHeight) / 224;
        cancelLayoutParams.width = 165 * Math.min(width, height) / 300;
        cancelLayoutParams.height = 42 * Math.min(progressWidth,
                progressHeight) / 224;
        // The params are changed in place; setLayoutParams makes the view lay out again with the
        // new values.
        tvCancel.setLayoutParams(cancelLayoutParams);
        //文字
        MarqueeTextView tvContent = loadingPopupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) tvContent
                .getLayoutParams();
        // Example: 30 * 864 / 300 = 86 px on each side.
        contentParams.leftMargin = 30 * Math.min(width, height) / 300;
        contentParams.rightMargin = 30 * Math.min(width, height) / 300;
        tvContent.setLayoutParams(contentParams);
        //圆圈
        CircleProgressView circleProgressView = loadingPopupView.getRootView().findViewById(R.id.circleProgress);
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) circleProgressView
                .getLayoutParams();
        // The top margin is 11.16% of the popup's smaller side, for example (int) (645 * 0.1116) =
        // 71, and the circle is square at 70 * 645 / 224 = 201 px.
        progressParams.topMargin = (int) (Math.min(progressWidth,
                progressHeight) * 0.1116);
        progressParams.width = 70 * Math.min(progressWidth,
                progressHeight) / 224;
        progressParams.height = 70 * Math.min(progressWidth,
                progressHeight) / 224;
        circleProgressView.setLayoutParams(progressParams);
        return loadingPopupView;
    }

    /**
     * Same size, shadow and dismiss rules as getLoadingDialog, but it inflates
     * xpopup_skip_loading_dialog and does not call hasStatusBarShadow(false).
     */
    public LoadingPopupView getSkinLoadingDialog(Context context) {
        int height = XPopupUtils.dp2px(context, 102.72f);
        int width = (int) (ScreenUtils.getScreenWidth() * 0.24);

        XPopup.Builder builder = new XPopup.Builder(context)
                .maxWidth(width)
                .maxHeight(height)
                .popupWidth(width)
                .popupHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"));


        LoadingPopupView popupView = (LoadingPopupView) builder.dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .asLoading(null, R.layout.xpopup_skip_loading_dialog)
                .show();

        return popupView;
    }


    /**
     * Identical to getSkinLoadingDialog except for the layout it inflates,
     * xpopup_trace_loading_dialog.
     */
    public LoadingPopupView getTraceLoadingDialog(Context context) {
        int height = XPopupUtils.dp2px(context, 102.72f);
        int width = (int) (ScreenUtils.getScreenWidth() * 0.24);

        XPopup.Builder builder = new XPopup.Builder(context)
                .maxWidth(width)
                .maxHeight(height)
                .popupWidth(width)
                .popupHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"));


        LoadingPopupView popupView = (LoadingPopupView) builder.dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .asLoading(null, R.layout.xpopup_trace_loading_dialog)
                .show();

        return popupView;
    }

}
