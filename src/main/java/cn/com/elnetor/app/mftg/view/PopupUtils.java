/*
 * Builds, shows and lays out the app's XPopup dialogs, each from one static call that returns the
 * shown BasePopupView so the caller can wire buttons or dismiss it. Most methods take 80% or 40%
 * of ScreenUtils.getScreenWidth() as the popup width, cap it with a dp value, derive heights from
 * fixed ratios, call show(), and then find views in the bound layout and rewrite their margins,
 * sizes, texts and backgrounds. Where a style argument exists, 1 pulls images, fonts and colors
 * from SkinResourceLoader.getSkinBean(), and any other value uses built-in drawables with white
 * text. The one piece of shared state is the static qrCodeEquipDialog, which showQrCodeEquipDialog
 * sets and updateDialogs restyles until a dismiss clears it. The image-viewer helpers cache
 * downloads under the app's external "resource/<tripModelId>" folder, reuse the cached file when
 * it exists, and copy fresh downloads into it.
 */
package cn.com.elnetor.app.mftg.view;

import com.bumptech.glide.request.transition.Transition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.ScanResultWebActivity;
import cn.com.elnetor.app.mftg.activity.SelectLanguageActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ImageLoadUtils;
import cn.com.elnetor.app.mftg.view.dialog.EquipAudioPopup;
import cn.com.elnetor.app.mftg.view.dialog.EquipCommonAudioPopup;
import cn.com.elnetor.app.mftg.view.dialog.EquipCommonNewAudioPopup;
import cn.com.elnetor.app.mftg.view.dialog.EquipCommonVideoPopup;
import cn.com.elnetor.app.mftg.view.dialog.EquipImagePopup;
import cn.com.elnetor.app.mftg.view.dialog.EquipScrollPopup;
import cn.com.elnetor.app.mftg.view.dialog.EquipTraceVideoPopup;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.util.SmartGlideImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.SimpleTarget;

import org.greenrobot.eventbus.EventBus;

/**
 * Static builders for the app's popups. Each popup sizes itself from ScreenUtils.getScreenWidth() and
 * XPopupUtils.dp2px(context, ...), then rescales its children from fixed design units. A design value
 * v becomes min(actual size, cap) * v / design size. All methods create and change views, so call
 * them on the main thread.
 */
public class PopupUtils {

    /**
     * 显示任务奖励成功对话框
     */
    public static BasePopupView showTaskSuccessDialog(Context context, boolean isGameOver, long score, String btnContent, int iconSize, int iconTopMargin) {
        // The popup is 80% of ScreenUtils.getScreenWidth() wide. The local "height" is passed as maxWidth
        // below, so it caps the width, not the height.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        // The cap is 342.4 dp, about 1027 px at density 3. On a 1080 px wide screen, width is 864.
        // The example uses these two values throughout, so min(width, height) is 864, and that
        // smaller value drives every horizontal size below.
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 300;
        int defaultHeight = 224;

        // Both heights keep the 224/300 design aspect (0.74667), once on the real width and once
        // on the cap. With 864 and 1027 they are 645 and 766, and the vertical sizes below use
        // their minimum, 645.
        int dialogHeight = (int) (width * 0.7466666666666667);
        int iconHeight = (int) (height * 0.7466666666666667);

        // The buttons are built with null listeners and autoDismiss(false), and outside touches
        // and the back key are both off. The popup therefore stays up until the returned view is
        // dismissed.
        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", String.valueOf(score), context.getString(R.string.cancel),
                        btnContent, null,
                        null, true, R.layout.xpopup_common_task_success_dialog);
        // All child lookups and layout changes below happen after show(), against the layout
        // passed to asConfirm.
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        // This dialog has no style switch. Its background is always the fixed xpopup drawable.
        roodLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        ImageView ivImage = popupView.getRootView().findViewById(R.id.image_iv);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
        // Icon values scale from the 224-unit design height. With a minimum height of 645,
        // iconTopMargin 20 gives 645*20/224 = 57 px. Multiplying before dividing matters in int
        // math, since 20/224 on its own would be 0.
        imageParams.topMargin = Math.min(dialogHeight, iconHeight) * iconTopMargin / defaultHeight;
        // Width and height both use iconSize over the design height, so the icon stays square on
        // any screen, for example 645*80/224 = 230 px each way.
        imageParams.width = Math.min(dialogHeight, iconHeight) * iconSize / defaultHeight;
        imageParams.height = Math.min(dialogHeight, iconHeight) * iconSize / defaultHeight;
        ivImage.setLayoutParams(imageParams);

        RelativeLayout contentRl = popupView.getRootView().findViewById(R.id.contentRl);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentRl.getLayoutParams();
        // Side margins are 30 of the 300 design units: 864*30/300 = 86 px on each side.
        contentLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        // The row height is 42 of 224 units, which is 645*42/224 = 120 px, matching the button
        // height set further down.
        contentLp.height = Math.min(dialogHeight, iconHeight) * 42 / defaultHeight;
        contentRl.setLayoutParams(contentLp);

        // A game-over result sets contentRl to GONE, so it takes no space in the RelativeLayout.
        // Otherwise the row is made visible explicitly, whatever the layout's own default is.
        if (isGameOver) {
            contentRl.setVisibility(View.GONE);
        } else {
            contentRl.setVisibility(View.VISIBLE);
        }

        //底部按钮
        TextView continueTv = popupView.getPopupContentView().findViewById(R.id.continueTv);
        RelativeLayout.LayoutParams secondClickLp = (RelativeLayout.LayoutParams) continueTv.getLayoutParams();
        // The margins use 68 units and the width 165 units, so the button is 475 px between
        // margins of 195 px at a width of 864. Together they nearly fill the 300-unit design
        // width.
        secondClickLp.leftMargin = Math.min(width, height) * 68 / defaultWidth;
        secondClickLp.rightMargin = Math.min(width, height) * 68 / defaultWidth;
        secondClickLp.bottomMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        secondClickLp.width = Math.min(width, height) * 165 / defaultWidth;
        secondClickLp.height = Math.min(dialogHeight, iconHeight) * 42 / defaultHeight;
        // ALIGN_PARENT_BOTTOM pins the button to the bottom edge, and bottomMargin (645*20/224 =
        // 57 px) lifts it off that edge.
        secondClickLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        continueTv.setLayoutParams(secondClickLp);
        // btnContent is written straight into the layout's button as well as being passed to
        // asConfirm as the confirm text, so the custom TextView shows it whichever field the
        // layout binds.
        continueTv.setText(btnContent);

        // The popup is returned already shown. The caller owns closing it, because autoDismiss,
        // back and outside touch are all disabled.
        return popupView;
    }

    /**
     * 显示任务奖励失败对话框
     *
     * @param context
     * @param bacPath  背景图片
     * @param iconPath Icon图标
     */
    public static BasePopupView showTaskFailDialog(Context context, String bacPath, String iconPath) {
        // A small square popup. Its side is 40% of ScreenUtils.getScreenWidth(), capped by
        // XPopupUtils.dp2px(context, 171.2f), which is half the cap used by the large dialogs.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.40);
        // The cap is 171.2 dp, about 514 px at density 3. On a 1080 px screen the width is 432, so
        // the popup is a 432 px square.
        int height = XPopupUtils.dp2px(context, 171.2f);
        // popupHeight reuses width and maxHeight reuses the same cap, so the popup stays square on
        // every screen.
        BasePopupView popupView = new XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(width)
                .maxHeight(height)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false).autoDismiss(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", "", context.getString(R.string.cancel),
                        context.getString(R.string.i_got_it), null,
                        null, true, R.layout.xpopup_small_single_icon_dialog);
        popupView.show();

        // bacPath and iconPath go straight to SkinResourceLoader. This method applies no fallback
        // if a path is empty.
        SkinResourceLoader.setSkinBackground(popupView.findViewById(R.id.dialog_bac), bacPath);
        ImageView ivImage = popupView.getRootView().findViewById(R.id.iv_image);
        RelativeLayout.LayoutParams imageRlLp = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
        // The icon is half the popup's shorter side: 432 / 2 = 216 px square.
        imageRlLp.width = Math.min(width, height) / 2;
        imageRlLp.height = Math.min(width, height) / 2;
        ivImage.setLayoutParams(imageRlLp);

        SkinResourceLoader.setSkinImage(ivImage, iconPath);

        //一秒后隐藏弹窗
        Handler mHandler = new Handler();
        // The no-argument Handler binds to the calling thread's looper, so the call must come from
        // a looper thread such as main. The popup then closes itself 1000 ms after being shown,
        // because back and outside touch cannot close it.
        mHandler.postDelayed(() -> popupView.dismiss(), 1000);
        // The delayed dismiss is never removed, so it still fires one second later even if the
        // caller dismisses the popup sooner.
        return popupView;
    }


    /**
     * 显示带内容和底部按钮的dialog
     */
    public static BasePopupView showContentBtn(Context context, int style, String title, String content,
                                               boolean isShowIcon, String cancelText, String confirmText, int btnWidth, int btnMargin) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        // Same 864 px width and 1027 px cap as the other large dialogs, in the density-3 example.
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 300;
        int defaultHeight = 161;

        // 161/300 = 0.53667 is the design aspect. The heights become 463 and 551, and their
        // minimum, 463, scales every vertical value below over 161 units.
        int dialogHeight = (int) (width * 0.5366666666666667);
        int iconHeight = (int) (height * 0.5366666666666667);

        // Both listeners are empty, so the confirm and cancel taps only do whatever
        // ConfirmPopupView itself does with them. The style argument changes colors and
        // backgrounds only.
        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title,
                        content, cancelText, confirmText, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, isShowIcon, R.layout.xpopup_show_content_dialog);
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        TextView confirm = popupView.getRootView().findViewById(R.id.tv_confirm);
        // Style 1 keeps the layout's own text colors on the xpopup background. Every other value
        // switches the title and content to opaque white over the trace background and swaps the
        // confirm shape.
        if (style == 1) {
            roodLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        } else {
            TextView titleTxt = popupView.getRootView().findViewById(R.id.tv_title);
            titleTxt.setTextColor(0xffffffff);
            TextView contentTxt = popupView.getRootView().findViewById(R.id.tv_content);
            contentTxt.setTextColor(0xffffffff);

            roodLl.setBackgroundResource(R.drawable.trace_common_dialog_bac);
            confirm.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
        }

        ScrollView scrollView = popupView.getRootView().findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams scrollLp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The scroll area starts 463*20/161 = 57 px down, is 463*66/161 = 189 px tall and is inset
        // 86 px from each side.
        scrollLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        scrollLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        scrollLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        scrollLp.height = Math.min(dialogHeight, iconHeight) * 66 / defaultHeight;
        scrollView.setLayoutParams(scrollLp);

        // 底部两个按钮
        LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();

        // btnMargin and btnWidth are in the same 300-unit design width. For example, margin 68 and
        // width 165 give 195 px margins and a 475 px row at 864 px.
        bottomLp.leftMargin = Math.min(width, height) * btnMargin / defaultWidth;
        bottomLp.rightMargin = Math.min(width, height) * btnMargin / defaultWidth;
        // The row sits 463*20/161 = 57 px above the bottom and is 463*42/161 = 120 px tall.
        bottomLp.bottomMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        bottomLp.width = Math.min(width, height) * btnWidth / defaultWidth;
        bottomLp.height = Math.min(dialogHeight, iconHeight) * 42 / defaultHeight;
        // Without ALIGN_PARENT_BOTTOM the bottom margin would not anchor the row to the card's
        // lower edge.
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(bottomLp);
        return popupView;
    }


    /**
     * 显示只有一个内容的dialog
     *
     * @param context
     * @param content 内容
     */
    public static BasePopupView showOnlyContent(Context context, String content) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 300;

        // The height ratio 0.25333 is 76/300, so the popup is 218 px tall at 864 px wide. With
        // outside touch and back disabled, the popup only closes when the returned view is
        // dismissed.
        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * 0.2533333333333333))
                .maxHeight((int) (height * 0.2533333333333333))
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("",
                        content, context.getString(R.string.cancel), context.getString(R.string.i_got_it), null,
                        null, true, R.layout.xpopup_common_only_content_dialog);
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        roodLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView contentView = popupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // The 86 px side margins keep centered text off the card edges, and CENTER_IN_PARENT
        // places it in the middle of the short card both ways.
        contentViewLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentViewLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        contentViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentView.setLayoutParams(contentViewLp);

        LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        // The button row is removed from layout, so the card holds only the message text.
        bottom.setVisibility(View.GONE);

        return popupView;
    }

    /**
     * 显示位置任务弹窗
     *
     * @param context
     * @param tripBean
     * @param locationTaskBean
     */
    public static BasePopupView showLocationTaskDetailDialog(Context context, TripBean tripBean, LocationTaskBean locationTaskBean) {
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        // 1.5333 is 460/300. Heights are 1324 from the width and 1574 from the cap, and the
        // smaller, 1324, scales the vertical values inside the posted block.
        int popupHeight = (int) (popupWidth * 1.53333333);
        int maxHeight = (int) (maxWidth * 1.53333333);

        // Both asConfirm button texts are empty. Closing happens through the layout's own
        // tv_close, which gets a click handler below.
        BasePopupView popupView = new XPopup.Builder(context)
                .popupWidth(popupWidth)
                .maxWidth(maxWidth)
                .popupHeight(popupHeight)
                .maxHeight(maxHeight)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asConfirm(context.getString(R.string.task_mission_brief), locationTaskBean.getDescription(), "",
                        "", null, null, true, R.layout.xpopup_location_task_detail_dialog);
        popupView.show();

        // The rest is posted to the popup's view queue, so it runs on a later pass of the main
        // loop, after show() has started. The skin getter chains assume every nested skin object
        // is present.
        popupView.post(() -> {
            // One skin snapshot supplies the background, title, description and no-content styles,
            // so they all come from the same skin.
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinBackground(popupView.getRootView().findViewById(R.id.dialog_bac),
                    skinBean.getMapUi().getLocationDesUi().getBacResourceImagePath());
            SkinResourceLoader.applySkinTextStyle(popupView.getRootView().findViewById(R.id.tv_title),
                    skinBean.getMapUi().getLocationDesUi().getTitleText().getTextType(),
                    skinBean.getMapUi().getLocationDesUi().getTitleText().getTextColor());
            SkinResourceLoader.applySkinTextStyle(popupView.getRootView().findViewById(R.id.tv_content),
                    skinBean.getMapUi().getLocationDesUi().getDescText().getTextType(),
                    skinBean.getMapUi().getLocationDesUi().getDescText().getTextColor());

            ImageView ivImage = popupView.getRootView().findViewById(R.id.iv_image);
            TextView tvNoContentTxt = popupView.getPopupContentView().findViewById(R.id.tv_no_content);

            // A cover counts as missing when it is null, empty or the literal text "null". In that
            // case the picture is hidden and only the description area decides what shows.
            if (locationTaskBean.getCoverImg() == null || "null".equals(locationTaskBean.getCoverImg()) || "".equals(locationTaskBean.getCoverImg())) {
                ivImage.setVisibility(View.GONE);

                // The same three-way test on the description picks between the no_content
                // placeholder and the normal content text view.
                if (locationTaskBean.getDescription() == null || "null".equals(locationTaskBean.getDescription()) || "".equals(locationTaskBean.getDescription())) {
                    SkinResourceLoader.applySkinTextStyle(tvNoContentTxt, skinBean.getMapUi().getLocationDesUi().getDescText().getTextType(),
                            skinBean.getMapUi().getLocationDesUi().getDescText().getTextColor());
                    // The placeholder gets the description's skin font and color before its text
                    // is set, so it matches the content it replaces.
                    tvNoContentTxt.setText(R.string.no_content);
                    tvNoContentTxt.setVisibility(View.VISIBLE);
                } else {
                    // A real description shows in tv_content, so the placeholder is hidden to
                    // avoid two stacked texts.
                    tvNoContentTxt.setVisibility(View.GONE);
                }

            } else {
                ivImage.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams ivImageLp = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
                // With a cover, the image sits 1324*0.0217 = 28 px below the title with 864*0.047
                // = 40 px side insets. Its height is 1324*0.29565 = 391 px, which is 136 of the
                // 460 design units.
                ivImageLp.topMargin = (int) (Math.min(popupHeight, maxHeight) * 0.0217);
                ivImageLp.leftMargin = (int) (Math.min(popupWidth, maxWidth) * 0.047);
                ivImageLp.rightMargin = (int) (Math.min(popupWidth, maxWidth) * 0.047);
                ivImageLp.height = (int) (Math.min(popupHeight, maxHeight) * 0.2956521739130435);
                ivImage.setLayoutParams(ivImageLp);

                // The cover path is resolved through CommonUtil.getImagePath. The same skin
                // placeholder path is passed in both drawable slots, along with the trip model id.
                ImageLoadUtils.loadImageWithDrawables(context, tripBean.getMyTripModelId(), ivImage, CommonUtil.getImagePath(locationTaskBean.getCoverImg(), null, -1),
                        SkinResourceLoader.getSkinBean().getMapUi().getLocationDesUi().getPictureUi().getPlaceImagePath(),
                        SkinResourceLoader.getSkinBean().getMapUi().getLocationDesUi().getPictureUi().getPlaceImagePath(), 4);
            }

            //点击查看大图
            ivImage.setOnClickListener(v -> new XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .asImageViewer(ivImage, CommonUtil.getImagePath(locationTaskBean.getCoverImg(), null, -1),
                            false, Color.parseColor("#50f1f1f1"), -1, 4,
                            true, Color.BLACK, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                        // The long-press callback is empty, so a long press on the full-size
                        // viewer does nothing extra.
                        @Override
                        public void onLongPressed(BasePopupView view, int position) {

                        }
                    })
                    .show());

            // The title view is found through getPopupContentView, while the lookups above use
            // getRootView. Both reach the same inflated layout.
            TextView title = popupView.getPopupContentView().findViewById(R.id.tv_title);
            RelativeLayout.LayoutParams tipsLp = (RelativeLayout.LayoutParams) title.getLayoutParams();
            // 0.043478 is 20/460, so the title starts 1324*0.043478 = 57 px from the top.
            tipsLp.topMargin = (int) (Math.min(popupHeight, maxHeight) * 0.043478);
            // These margins use a fixed design value scaled through XPopupUtils.dp2px: 1.53333333 * 14
            // = 21.47.
            tipsLp.leftMargin = XPopupUtils.dp2px(context, (float) (1.53333333 * 14.0));
            tipsLp.rightMargin = XPopupUtils.dp2px(context, (float) (1.53333333 * 14.0));
            // The title is limited to 240 of 300 width units, 691 px at 864, and then centered
            // horizontally.
            tipsLp.width = Math.min(popupWidth, maxWidth) * 240 / 300;
            tipsLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            title.setLayoutParams(tipsLp);

            TextView contentView = popupView.getPopupContentView().findViewById(R.id.tv_content);
            RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            // The content box gets the same 28 px top and 40 px side insets as the image, a 57 px
            // bottom margin, and a fixed height of 1324*0.383 = 507 px.
            contentViewLp.topMargin = (int) (Math.min(popupHeight, maxHeight) * 0.0217);
            contentViewLp.leftMargin = (int) (Math.min(popupWidth, maxWidth) * 0.047);
            contentViewLp.rightMargin = (int) (Math.min(popupWidth, maxWidth) * 0.047);
            contentViewLp.bottomMargin = (int) (Math.min(popupHeight, maxHeight) * 0.043478);
            contentViewLp.height = (int) (Math.min(popupHeight, maxHeight) * 0.383);
            contentView.setLayoutParams(contentViewLp);

            // The placeholder text copies the content view's box exactly, so whichever of the two
            // is visible occupies the same spot.
            RelativeLayout.LayoutParams tvContentViewLp = (RelativeLayout.LayoutParams) tvNoContentTxt.getLayoutParams();
            tvContentViewLp.topMargin = (int) (Math.min(popupHeight, maxHeight) * 0.0217);
            tvContentViewLp.leftMargin = (int) (Math.min(popupWidth, maxWidth) * 0.047);
            tvContentViewLp.rightMargin = (int) (Math.min(popupWidth, maxWidth) * 0.047);
            tvContentViewLp.bottomMargin = (int) (Math.min(popupHeight, maxHeight) * 0.043478);
            tvContentViewLp.height = (int) (Math.min(popupHeight, maxHeight) * 0.383);
            tvNoContentTxt.setLayoutParams(tvContentViewLp);

            //点击关闭
            TextView closeView = popupView.getPopupContentView().findViewById(R.id.tv_close);
            LinearLayout.LayoutParams closeViewLp = (LinearLayout.LayoutParams) closeView.getLayoutParams();
            // Side margins of 864*0.227 = 196 px leave a close button about 472 px wide. Its
            // height is 1324*0.0869565 = 115 px, which is 40 of the 460 design units.
            closeViewLp.leftMargin = (int) (Math.min(popupWidth, maxWidth) * 0.227);
            closeViewLp.rightMargin = (int) (Math.min(popupWidth, maxWidth) * 0.227);
            closeViewLp.height = (int) (Math.min(popupHeight, maxHeight) * 0.0869565);
            closeView.setLayoutParams(closeViewLp);

            // The close button's look comes only from a skin background path. The text set in the
            // layout is left untouched.
            SkinResourceLoader.setSkinBackground(closeView,
                    SkinResourceLoader.getSkinBean().getMapUi().getLocationDesUi().getCloseBtnBacPath());
            // Outside touches cannot close this popup, so this tap is its in-layout way out.
            closeView.setOnClickListener(v -> popupView.dismiss());
        });

        // The method returns before the posted block runs, so a caller who inspects the views
        // right away sees them before skinning and sizing.
        return popupView;
    }


    /**
     * 显示带有Icon和内容的dialog
     *
     * @param context
     * @param imageRes 图片资源
     * @param content  内容
     */
    public static BasePopupView showIconContentPopup(Context context, int imageRes, String content) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        // This family of icon dialogs uses a 292 by 205 design box instead of the 300-unit width
        // used above.
        int defaultWidth = 292;
        int defaultHeight = 205;

        // The icon basis is 70% of both width and cap: 604 and 718 at 864 and 1027. Their minimum,
        // 604, drives the vertical values, each divided by 205.
        int iconWidth = (int) (width * 0.7);
        int iconHeight = (int) (height * 0.7);

        // Only maxHeight (718 px) is given, with no popupHeight, so unlike the fixed-ratio dialogs
        // no exact height is requested here.
        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("",
                        content, "", "", null,
                        null, true, R.layout.xpopup_icon_content_dialog);
        popupView.show();

        ImageView ivImage = popupView.getRootView().findViewById(R.id.image_iv);
        LinearLayout.LayoutParams ivImageLp = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
        ivImageLp.topMargin = Math.min(iconWidth, iconHeight) * 10 / defaultHeight;
        // The icon is 604*70/205 = 206 px square, sitting 604*10/205 = 29 px from the top.
        ivImageLp.width = Math.min(iconWidth, iconHeight) * 70 / defaultHeight;
        ivImageLp.height = Math.min(iconWidth, iconHeight) * 70 / defaultHeight;
        ivImage.setLayoutParams(ivImageLp);
        // Glide loads the resource id given by the caller. No placeholder or transform is applied.
        Glide.with(context).load(imageRes).into(ivImage);

        TextView contentTxt = popupView.getRootView().findViewById(R.id.tv_content);
        LinearLayout.LayoutParams contentTxtLp = (LinearLayout.LayoutParams) contentTxt.getLayoutParams();
        contentTxtLp.topMargin = Math.min(iconWidth, iconHeight) * 10 / defaultHeight;
        // The text insets are 30 of 292 units, which is 864*30/292 = 88 px on each side.
        contentTxtLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentTxtLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        contentTxt.setLayoutParams(contentTxtLp);

        LinearLayout bottom = popupView.getRootView().findViewById(R.id.bottomLl);
        LinearLayout.LayoutParams bottomLp = (LinearLayout.LayoutParams) bottom.getLayoutParams();

        // The button row uses 68 + 165 + 68 units: 201 px margins around a 488 px row at 864 px,
        // 129 px tall, with 47 px above and below.
        bottomLp.leftMargin = Math.min(width, height) * 68 / defaultWidth;
        bottomLp.rightMargin = Math.min(width, height) * 68 / defaultWidth;
        bottomLp.topMargin = Math.min(iconWidth, iconHeight) * 16 / defaultHeight;
        bottomLp.bottomMargin = Math.min(iconWidth, iconHeight) * 16 / defaultHeight;
        bottomLp.width = Math.min(width, height) * 165 / defaultWidth;
        bottomLp.height = Math.min(iconWidth, iconHeight) * 44 / defaultHeight;
        bottom.setLayoutParams(bottomLp);

        return popupView;
    }


    /**
     * 显示带有Icon、内容和左右按钮文案的dialog
     *
     * @param context
     * @param imageRes  图片资源
     * @param content   内容
     * @param leftText  左边按钮文案
     * @param rightText 右边按钮文案
     */
    public static BasePopupView showIconContentSinglePopup(Context context, int imageRes, String content, String leftText, String rightText) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 292;
        int defaultHeight = 205;

        int iconWidth = (int) (width * 0.7);
        int iconHeight = (int) (height * 0.7);

        // Neither popupHeight nor maxHeight is set, so only the width is fixed by the builder and
        // the card height comes from the layout.
        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("",
                        content, "",
                        "", null,
                        null, true, R.layout.xpopup_icon_content_single_btn_dialog);
        popupView.show();

        ImageView ivImage = popupView.getRootView().findViewById(R.id.image_iv);
        RelativeLayout.LayoutParams ivImageLp = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
        // With a basis of 604, the icon is 206 px square and sits 604*20/205 = 58 px down. The
        // text gets the same 58 px gap above it.
        ivImageLp.topMargin = Math.min(iconWidth, iconHeight) * 20 / defaultHeight;
        ivImageLp.width = Math.min(iconWidth, iconHeight) * 70 / defaultHeight;
        ivImageLp.height = Math.min(iconWidth, iconHeight) * 70 / defaultHeight;
        ivImage.setLayoutParams(ivImageLp);
        Glide.with(context).load(imageRes).into(ivImage);

        TextView contentTxt = popupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentTxtLp = (RelativeLayout.LayoutParams) contentTxt.getLayoutParams();
        contentTxtLp.topMargin = Math.min(iconWidth, iconHeight) * 20 / defaultHeight;
        contentTxtLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentTxtLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        contentTxt.setLayoutParams(contentTxtLp);

        LinearLayout bottom = popupView.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();

        // This row is wider than the single-button one: 240 of 292 units is 710 px, with 30-unit
        // (88 px) side margins and 47 px above and 29 px below.
        bottomLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        bottomLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        bottomLp.topMargin = Math.min(iconWidth, iconHeight) * 16 / defaultHeight;
        bottomLp.bottomMargin = Math.min(iconWidth, iconHeight) * 10 / defaultHeight;
        bottomLp.width = Math.min(width, height) * 240 / defaultWidth;
        bottomLp.height = Math.min(iconWidth, iconHeight) * 44 / defaultHeight;
        bottom.setLayoutParams(bottomLp);

        TextView tvLeft = popupView.getRootView().findViewById(R.id.tv_left);
        TextView tvRight = popupView.getRootView().findViewById(R.id.tv_right);
        // The left and right labels are written straight into the layout views, because the
        // builder received empty button texts.
        tvLeft.setText(leftText);
        tvRight.setText(rightText);

        return popupView;
    }

    /**
     * Broadcasts an UpdateEquipExchangeEvent, then restyles the currently shown QR popup in place.
     * It does this by decoding the QR image already drawn in it and marking it as exchanged when
     * the decoded text starts with qrContentPrefix.
     */
    public static void updateDialogs(int style, String qrContentPrefix) {
        // The event is posted first and unconditionally, so subscribers hear about the change even
        // when no QR popup is open.
        EventBus.getDefault().post(new UpdateEquipExchangeEvent(style, qrContentPrefix));

        // The field is cleared once the popup is dismissed. isShow() keeps a popup that is still
        // closing from being restyled.
        if (qrCodeEquipDialog != null && qrCodeEquipDialog.isShow()) {
            // The bitmap is read back from what Glide drew in iv_image, so this only works once
            // that image has loaded as a BitmapDrawable.
            ImageView ivImage = qrCodeEquipDialog.getRootView().findViewById(R.id.iv_image);
            ImageView iv_image_right_status = qrCodeEquipDialog.findViewById(R.id.iv_image_right_status);
            BitmapDrawable drawable = (BitmapDrawable) ivImage.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            // setPhotoMode(true) asks the HMS scanner to analyze a still bitmap rather than a
            // camera frame.
            HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(qrCodeEquipDialog.getContext(),
                    bitmap, new HmsScanAnalyzerOptions.Creator()
                            .setPhotoMode(true)
                            .create());
            // Only the first decoded code is checked, and it must have a non-empty original value.
            if (hmsScans != null && hmsScans.length > 0
                    && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {

                String originalValue = hmsScans[0].getOriginalValue();
                // The decoded text is logged at error level.
                LogUtils.e(originalValue);

                // The popup encodes "api/mobile/teamEquips/use/<team>/<trip>/<equip>/<user>". With
                // team 7, trip 8, equip 9 and user 10, the prefix
                // "api/mobile/teamEquips/use/7/8/9" matches.
                if (originalValue.startsWith(qrContentPrefix)) {
                    // A match fades the code to 20% alpha and reveals the status badge drawn over
                    // it.
                    ivImage.setAlpha(0.2f);
                    iv_image_right_status.setVisibility(View.VISIBLE);

                    // These are the same two badge images showQrCodeEquipDialog uses for an
                    // inactive equip, so a live update and a fresh open look alike.
                    if (style == 1) {
                        SkinResourceLoader.setSkinImage(iv_image_right_status,
                                SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
                    } else {
                        CommonUtil.showLocalImage(qrCodeEquipDialog.getContext(), iv_image_right_status,
                                R.drawable.already_exchanged_small);
                    }
                }
            }
        }
    }

    /**
     * Holds the QR popup most recently shown by showQrCodeEquipDialog, for updateDialogs to
     * restyle. Each new call overwrites it. The confirm tap clears it, and so does the dismiss
     * callback when the dismissed popup is the one it holds.
     */
    private static BasePopupView qrCodeEquipDialog;

    /**
     * 显示二维码道具信息Dialog
     *
     * @param context
     * @param style     模式
     * @param tripBean  行程
     * @param equipBean 道具
     */

    public static BasePopupView showQrCodeEquipDialog(Context context, int style, TripBean tripBean,
                                                      EquipBean equipBean) {

        //生成二维码
        String useData = "api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/" + tripBean.getId() + "/" + equipBean.id + "/" + UserInfoBean.getMyInfo().getId();

        // Same 864 px width and 1027 px cap in the density-3 example. The 1.01333 ratio gives
        // heights of 875 and 1040.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);

        //弹框比例
        double popupHScale = 1.01333333;

        // The field is assigned when the builder returns, before show(), so the callbacks and
        // updateDialogs can reach the popup as soon as it exists.
        qrCodeEquipDialog = new XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * popupHScale))
                .maxHeight((int) (height * popupHScale))
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        // The identity check keeps an older popup's late dismissal from clearing
                        // the field after a newer popup has replaced it.
                        if (qrCodeEquipDialog == popupView) {
                            qrCodeEquipDialog = null;
                        }
                    }
                })
                .asConfirm(equipBean.getName(),
                        equipBean.getDescription(),
                        context.getString(R.string.exchange_reward), context.getString(R.string.close),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The confirm button, whose text is R.string.close, closes the
                                // popup at once and clears the field. After that, updateDialogs
                                // stops restyling it while it animates out.
                                if (qrCodeEquipDialog != null && qrCodeEquipDialog.isShow()) {
                                    qrCodeEquipDialog.dismiss();
                                }
                                qrCodeEquipDialog = null;
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, true, R.layout.xpopup_qr_code_dialog);
        // The popup is shown before the posted layout block runs, so it appears first and is
        // styled on the next pass.
        qrCodeEquipDialog.show();

        // A zero delay defers the work to the next pass of the main loop. The block reads the
        // shared field, not a local, so it acts on whichever popup the field holds when it runs.
        qrCodeEquipDialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Style 1 takes the background and text styles from the prop dialog skin. Other
                // values use white text on the trace background.
                if (style == 1) {
                    SkinBean skinBean = SkinResourceLoader.getSkinBean();
                    SkinResourceLoader.setSkinBackground(qrCodeEquipDialog.getRootView().findViewById(R.id.dialog_bac),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
                    SkinResourceLoader.applySkinTextStyle(qrCodeEquipDialog.getRootView().findViewById(R.id.tv_title),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
                    SkinResourceLoader.applySkinTextStyle(qrCodeEquipDialog.getRootView().findViewById(R.id.tv_content),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
                } else {
                    TextView title = qrCodeEquipDialog.getRootView().findViewById(R.id.tv_title);
                    title.setTextColor(0xffffffff);
                    TextView contentTxt = qrCodeEquipDialog.getRootView().findViewById(R.id.tv_content);
                    contentTxt.setTextColor(0xffffffff);

                    View roodLl = qrCodeEquipDialog.getRootView().findViewById(R.id.dialog_bac);
                    roodLl.setBackgroundResource(R.drawable.trace_common_dialog_bac);
                }

                //二维码部分
                RelativeLayout ivImageRl = qrCodeEquipDialog.getRootView().findViewById(R.id.iv_image_rl);
                ImageView ivImage = qrCodeEquipDialog.getRootView().findViewById(R.id.iv_image);
                RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams) ivImageRl.getLayoutParams();
                // The QR box sits dp2px(20.27) ≈ 61 px down and is 864*120/300 = 345 px square.
                ivLayoutParams.topMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 20.0));
                ivLayoutParams.height = Math.min(width, height) * 120 / 300;
                ivLayoutParams.width = Math.min(width, height) * 120 / 300;
                ivImageRl.setLayoutParams(ivLayoutParams);

                ImageView iv_image_right_status = qrCodeEquipDialog.findViewById(R.id.iv_image_right_status);
                RelativeLayout.LayoutParams iv_image_right_status_Lp = (RelativeLayout.LayoutParams) iv_image_right_status.getLayoutParams();
                // Negative margins of about 30 px push the status badge out past the top-right
                // corner of the QR box.
                iv_image_right_status_Lp.rightMargin = -XPopupUtils.dp2px(context, (float) (1.01333333 * 10.0));
                iv_image_right_status_Lp.topMargin = -XPopupUtils.dp2px(context, (float) (1.01333333 * 10.0));
                iv_image_right_status.setLayoutParams(iv_image_right_status_Lp);

                // The QR image is loaded with a 25 px RoundedCorners bitmap transform.
                RoundedCorners transformation = new RoundedCorners(25);

                try {
                    // An inactive equip draws its code in black at alpha 0x20 instead of opaque
                    // black, so the code looks faded even before the badge appears.
                    int bitmapColor = equipBean.active ? Color.parseColor("#000000") : Color.parseColor("#20000000");
                    HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                            .setBitmapMargin(2)
                            .setBitmapColor(bitmapColor)
                            .setBitmapBackgroundColor(context.getResources().getColor(R.color.white))
                            .create();
                    //生成二维码图片
                    Bitmap qrCodeBitmap = ScanUtil.buildBitmap(useData, HmsScanBase.QRCODE_SCAN_TYPE, 700, 700, options);
                    RequestBuilder<Drawable> builder = Glide.with(context).load(qrCodeBitmap).fitCenter();
                    builder.apply(RequestOptions.bitmapTransform(transformation)).into(ivImage);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                TextView tvTips = qrCodeEquipDialog.getPopupContentView().findViewById(R.id.tv_title);
                RelativeLayout.LayoutParams tipsLp = (RelativeLayout.LayoutParams) tvTips.getLayoutParams();
                // Title insets are dp2px(20.27) ≈ 61 px on top and dp2px(30.4) ≈ 91 px on each
                // side. The width is 691 px, centered.
                tipsLp.topMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 20.0));
                tipsLp.leftMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30.0));
                tipsLp.rightMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30.0));
                tipsLp.width = Math.min(width, height) * 240 / 300;
                tipsLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvTips.setLayoutParams(tipsLp);

                TextView tvTipsContent = qrCodeEquipDialog.getPopupContentView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) tvTipsContent.getLayoutParams();
                // The description gets about 15 px above, 91 px on each side and 30 px below.
                contentLp.topMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 5.0));
                contentLp.leftMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30.0));
                contentLp.rightMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30.0));
                contentLp.bottomMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 10.0));
                tvTipsContent.setLayoutParams(contentLp);

                LinearLayout bottom = qrCodeEquipDialog.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
                bottomLp.leftMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30.0));
                bottomLp.rightMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 30.0));
                bottomLp.bottomMargin = XPopupUtils.dp2px(context, (float) (1.01333333 * 20.0));
                // The button row is 864*165/300 = 475 px by 864*42/300 = 120 px. Both values are
                // scaled from width, so the row keeps its shape whatever the height.
                bottomLp.width = Math.min(width, height) * 165 / 300;
                bottomLp.height = Math.min(width, height) * 42 / 300;
                bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottom.setLayoutParams(bottomLp);

                TextView tvConfirm = qrCodeEquipDialog.getPopupContentView().findViewById(R.id.tv_confirm);
                LinearLayout.LayoutParams tvConfirmLp = (LinearLayout.LayoutParams) tvConfirm.getLayoutParams();
                // Zeroing tv_confirm's margins lets the single visible button fill the row.
                tvConfirmLp.leftMargin = 0;
                tvConfirmLp.rightMargin = 0;
                tvConfirm.setLayoutParams(tvConfirmLp);

                // An inactive equip shows the exchanged badge as soon as the popup opens.
                // updateDialogs applies the same badge later to a popup that is already open.
                if (!equipBean.active) {
                    iv_image_right_status.setVisibility(View.VISIBLE);

                    if (style == 1) {
                        SkinResourceLoader.setSkinImage(iv_image_right_status,
                                SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
                    } else {
                        CommonUtil.showLocalImage(context, iv_image_right_status,
                                R.drawable.already_exchanged_small);
                    }
                }

                // Under style 1 the close button is a skin image, so its text is cleared. Other
                // values use a drawable shape with the close string.
                if (style == 1) {
                    SkinResourceLoader.setSkinBackground(tvConfirm,
                            SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                    tvConfirm.setText("");
                } else {
                    tvConfirm.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                    tvConfirm.setText(context.getString(R.string.close));
                }
            }
        }, 0);

        // The same instance stored in the field is returned, so the caller and updateDialogs share
        // one popup.
        return qrCodeEquipDialog;
    }

    /**
     * Shared by most popups here: starts invisible, slides 80 px up while fading in over 200 ms,
     * and slides down while fading out. translationY values are pixels, so the distance does not
     * scale with density.
     */
    public static class TranslationAnimator extends PopupAnimator {

        @Override
        public void animateShow() {
            // Starting from translationY 0 and alpha 0 set in initAnimator, the popup rises to -80
            // and fades in. Its resting place is therefore 80 px above its laid-out position.
            targetView.animate().translationY(-80)
                    .alpha(1f * 1)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setDuration(200)
                    .start();
        }

        @Override
        public void animateDismiss() {
            // On dismiss the popup travels from -80 to +80 while fading out, 160 px in all, using
            // the same 200 ms FastOutSlowIn curve.
            targetView.animate().translationY(80)
                    .alpha(1f * 0)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setDuration(200)
                    .start();
        }

        @Override
        public void initAnimator() {
            // This sets the starting state before animateShow runs, so the first frame is fully
            // transparent at the laid-out position.
            targetView.setTranslationY(0);
            targetView.setAlpha(0f);
        }
    }


    /**
     * Sizes a popup at 864 by 875 px (cap 1027 by 1040 at density 3) and shows EquipAudioPopup in
     * it. All content and behavior live in that class, and this builder only adds sizing,
     * animation and the no-outside-touch rule.
     */
    public static BasePopupView showAudioEquipDialog(Context context, int style, TripBean tripBean, EquipBean equipBean,
                                                     boolean fakeStatus) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        //弹框比例
        double popupHScale = 1.01333333;

        return new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * popupHScale))
                .maxHeight((int) (height * popupHScale))
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipAudioPopup(context, R.layout.xpopup_prop_audio_dialog, style, tripBean, equipBean,
                        fakeStatus)).show();
    }

    /**
     * Same sizing and animation as showAudioEquipDialog, but hosts EquipCommonAudioPopup with its
     * own layout.
     */
    public static BasePopupView showCommonAudioEquipDialog(Context context, int style, TripBean tripBean,
                                                           EquipBean equipBean, boolean fakeStatus) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        //弹框比例
        double popupHScale = 1.01333333;

        return new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * popupHScale))
                .maxHeight((int) (height * popupHScale))
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipCommonAudioPopup(context, R.layout.xpopup_common_prop_audio_dialog, style, tripBean,
                        equipBean, fakeStatus)).show();
    }

    /**
     * Same sizing again, hosting EquipCommonNewAudioPopup with the xpopup_common_audio_dialog
     * layout.
     */
    public static BasePopupView showCommonNewAudioEquipDialog(Context context, int style, TripBean tripBean,
                                                              EquipBean equipBean,
                                                              boolean fakeStatus) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        //弹框比例
        double popupHScale = 1.01333333;

        return new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * popupHScale))
                .maxHeight((int) (height * popupHScale))
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipCommonNewAudioPopup(context, R.layout.xpopup_common_audio_dialog, style, tripBean,
                        equipBean, fakeStatus)).show();
    }

    /**
     * Hosts EquipCommonVideoPopup at the same 1.01333 aspect. Dragging is off, and the dismiss
     * callback stops video playback.
     */
    public static BasePopupView showCommonVideoEquipDialog(Context context, int style, TripBean tripBean,
                                                           EquipBean equipBean, boolean fakeStatus) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        //弹框比例
        double popupHScale = 1.01333333;

        return new XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * popupHScale))
                .maxHeight((int) (height * popupHScale))
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .customAnimator(new TranslationAnimator())
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        // Jzvd.releaseAllVideos releases every Jzvd player, not only the one in
                        // this popup, so any other playing video stops too.
                        Jzvd.releaseAllVideos();
                    }
                })
                .asCustom(new EquipCommonVideoPopup(context, R.layout.xpopup_prop_video_dialog, style, tripBean,
                        equipBean, fakeStatus)).show();
    }

    /**
     * Hosts EquipImagePopup at the same size and animation. Unlike the video popups, it has no
     * dismiss callback.
     */
    public static BasePopupView showPictureEquipDialog(Context context, int style, TripBean tripBean,
                                                       EquipBean equipBean,
                                                       boolean fakeStatus) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        //弹框比例
        double popupHScale = 1.01333333;

        return new XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * popupHScale))
                .maxHeight((int) (height * popupHScale))
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipImagePopup(context, R.layout.xpopup_prop_picture_dialog, style, tripBean,
                        equipBean, fakeStatus)).show();
    }

    /**
     * Hosts EquipTraceVideoPopup with the trace video layout. It keeps the drag lock and releases
     * all Jzvd videos on dismiss, like showCommonVideoEquipDialog.
     */
    public static BasePopupView showVideoEquipDialog(Context context, int style, TripBean tripBean,
                                                     EquipBean equipBean,
                                                     boolean fakeStatus) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        //弹框比例
        double popupHScale = 1.01333333;

        return new XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * popupHScale))
                .maxHeight((int) (height * popupHScale))
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .customAnimator(new TranslationAnimator())
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        Jzvd.releaseAllVideos();
                    }
                })
                .asCustom(new EquipTraceVideoPopup(context, R.layout.trace_xpopup_prop_video_dialog, style, tripBean,
                        equipBean, fakeStatus)).show();
    }

    /**
     * Hosts EquipScrollPopup in a taller card. The 1.25667 ratio gives 1085 px at a width of 864.
     */
    public static BasePopupView showScrollEquipDialog(Context context, int style, TripBean tripBean,
                                                      EquipBean equipBean, boolean fakeStatus) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        //弹框比例
        double popupHScale = 1.256666666666667;

        // This popup sets back-press dismissal to true, so unlike most popups here it can be
        // closed with the back key.
        return new XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight((int) (width * popupHScale))
                .maxHeight((int) (height * popupHScale))
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(true)
                .customAnimator(new TranslationAnimator())
                .asCustom(new EquipScrollPopup(context, R.layout.xpopup_task_special_dialog, style, tripBean,
                        equipBean, fakeStatus)).show();
    }

    /**
     * 显示开始采集弹窗
     *
     * @param context
     */
    public static BasePopupView showCollectionPoint(Context context, String content) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 292;
        int defaultHeight = 315;

        // The 1.88 ratio makes a tall card: 1624 from the width and 1930 from the cap. The
        // minimum, 1624, scales every vertical value over 315 units.
        int dialogHeight = (int) (width * 1.88);
        int iconHeight = (int) (height * 1.88);
        // Typed as ConfirmPopupView, the popup is returned to the caller with that type so the
        // caller keeps its API.
        ConfirmPopupView view = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", content, "",
                        "", null,
                        null, true, R.layout.xpopup_colletion_point_dialog);

        view.show();
        RelativeLayout rootViewLl = view.getRootView().findViewById(R.id.dialog_bac);
        rootViewLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView tvTipsTitle = view.getRootView().findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams tipsTitleLp = (RelativeLayout.LayoutParams) tvTipsTitle.getLayoutParams();
        // The title sits 1624*20/315 = 103 px down with 864*33/292 = 97 px side insets.
        tipsTitleLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        tipsTitleLp.leftMargin = Math.min(width, height) * 33 / defaultWidth;
        tipsTitleLp.rightMargin = Math.min(width, height) * 33 / defaultWidth;
        tvTipsTitle.setLayoutParams(tipsTitleLp);

        ScrollView scrollView = view.getRootView().findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams scrollViewBgLp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The scroll area starts 1624*11/315 = 56 px below the title.
        scrollViewBgLp.topMargin = Math.min(dialogHeight, iconHeight) * 11 / defaultHeight;
        scrollViewBgLp.leftMargin = Math.min(width, height) * 33 / defaultHeight;
        scrollViewBgLp.rightMargin = Math.min(width, height) * 23 / defaultHeight;
        scrollView.setLayoutParams(scrollViewBgLp);

        LinearLayout llBottom = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLlLp = (RelativeLayout.LayoutParams) llBottom.getLayoutParams();
        bottomLlLp.topMargin = Math.min(dialogHeight, iconHeight) * 10 / defaultHeight;
        bottomLlLp.leftMargin = Math.min(width, height) * 33 / defaultWidth;
        bottomLlLp.rightMargin = Math.min(width, height) * 33 / defaultWidth;
        bottomLlLp.bottomMargin = Math.min(dialogHeight, iconHeight) * 10 / defaultHeight;
        bottomLlLp.width = Math.min(width, height) * 240 / defaultWidth;
        // The button row is 710 px wide and 1624*25/315 = 128 px tall, with 51 px above and below.
        bottomLlLp.height = Math.min(dialogHeight, iconHeight) * 25 / defaultHeight;
        llBottom.setLayoutParams(bottomLlLp);

        TextView tvChat = view.getPopupContentView().findViewById(R.id.tv_refuse);
        TextView tvStartCollect = view.getPopupContentView().findViewById(R.id.tv_agree);
        // tv_refuse reads cancel and tv_agree reads start_collecting. No click handlers are
        // attached here.
        tvChat.setText(context.getString(R.string.cancel));
        tvStartCollect.setText(context.getString(R.string.start_collecting));

        return view;
    }

    /**
     * 显示加载进度弹窗
     *
     * @param context
     */
    public static BasePopupView showLoadingProgress(Context context) {

        // This is a small square like showTaskFailDialog: 432 px on a 1080 px screen, capped near
        // 514 px.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.40);
        int height = XPopupUtils.dp2px(context, 171.2f);
        // No customAnimator is set, so this popup uses XPopup's own animation rather than
        // TranslationAnimator.
        BasePopupView loadingProgress = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(width)
                .maxHeight(height)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false).autoDismiss(false)
                .asConfirm("", "", context.getString(R.string.cancel),
                        context.getString(R.string.i_got_it), null,
                        null, true, R.layout.xpopup_small_circle_progress_view);
        loadingProgress.show();

        CircleProgressView circleProgressView = loadingProgress.findViewById(R.id.circleProgress);
        RelativeLayout.LayoutParams circleViewLp = (RelativeLayout.LayoutParams) circleProgressView.getLayoutParams();
        // The ring is 45% of the shorter side, 432*0.45 = 194 px square, placed 432*15/150 = 43 px
        // from the top.
        circleViewLp.width = (int) (Math.min(width, height) * 0.45);
        circleViewLp.height = (int) (Math.min(width, height) * 0.45);
        circleViewLp.topMargin = Math.min(width, height) * 15 / 150;
        circleProgressView.setLayoutParams(circleViewLp);
        // The track color comes from a color resource, and the four progress colors are given in
        // mirrored order: start, end, end, start.
        circleProgressView.setNormalColor(context.getColor(R.color.dialog_progress_normal_color));
        circleProgressView.setProgressColor(0xffffAA00, 0xffff8B00, 0xffff8B00, 0xffffAA00);
        circleProgressView.setShowTick(false);

        circleProgressView.setOnChangeListener(new CircleProgressView.OnChangeListener() {
            @Override
            public void onProgressChanged(float value, float maxValue) {
                // Progress closes the popup only when a value of exactly 100 is reported. Progress
                // that stops short leaves it open until the cancel text is tapped.
                if (value == 100) {
                    loadingProgress.dismiss();
                }
            }
        });

        TextView tv_text = loadingProgress.getRootView().findViewById(R.id.tv_text);
        RelativeLayout.LayoutParams tvTextLp = (RelativeLayout.LayoutParams) tv_text.getLayoutParams();
        tvTextLp.topMargin = Math.min(width, height) * 15 / 150;
        // The cancel label matches the ring's 194 px width, is 432*0.18 = 77 px tall and sits 43
        // px below the ring.
        tvTextLp.width = (int) (Math.min(width, height) * 0.45);
        tvTextLp.height = (int) (Math.min(width, height) * 0.18);
        tv_text.setLayoutParams(tvTextLp);
        tv_text.setText(context.getString(R.string.cancel));

        // Back and outside touch are off, so this tap and reaching 100 are the popup's own ways to
        // close.
        tv_text.setOnClickListener(v -> loadingProgress.dismiss());

        return loadingProgress;
    }

    /**
     * 显示皮肤包加载进度弹窗
     *
     * @param context
     */
    public static BasePopupView showSkinLoadingProgress(Context context) {

        // Same 432 px square and small-dialog layout as showLoadingProgress, but every color and
        // image comes from the skin bean.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.40);
        int height = XPopupUtils.dp2px(context, 171.2f);
        BasePopupView skinLoadingProgress = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(width)
                .maxHeight(height)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false).autoDismiss(false)
                .asConfirm("", "", context.getString(R.string.cancel),
                        context.getString(R.string.i_got_it), null,
                        null, true, R.layout.xpopup_small_circle_progress_view);
        skinLoadingProgress.show();

        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        // The skin background goes on rootViewBacRl, the layout's outer container.
        SkinResourceLoader.setSkinBackground(skinLoadingProgress.findViewById(R.id.rootViewBacRl),
                skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getBacPath());

        TextView tv_text = skinLoadingProgress.findViewById(R.id.tv_text);
        // The cancel control is drawn as a skin icon, so its text is blanked before and after
        // layout.
        tv_text.setText("");
        SkinResourceLoader.setSkinBackground(tv_text,
                skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getCancelIconPath());

        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so the skin
        // must supply valid color strings such as "#RRGGBB".
        String centerBacColor = skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getProgressBacColor();

        String startColor = skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getProgressFrontColor().getStartColor();
        String endColor = skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getProgressFrontColor().getEndColor();

        CircleProgressView circleProgressView = skinLoadingProgress.findViewById(R.id.circleProgress);
        RelativeLayout.LayoutParams circleViewLp = (RelativeLayout.LayoutParams) circleProgressView.getLayoutParams();
        circleViewLp.width = (int) (Math.min(width, height) * 0.45);
        circleViewLp.height = (int) (Math.min(width, height) * 0.45);
        circleViewLp.topMargin = Math.min(width, height) * 15 / 150;
        circleProgressView.setLayoutParams(circleViewLp);
        // The percent label's color and font also come from the skin, unlike the built-in version.
        circleProgressView.setLabelTextColor(Color.parseColor(skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getPercentText().getTextColor()));
        circleProgressView.setLabelTextFont(skinBean.getCommonUi().getDialogUi().getProgressDialogUi().getPercentText().getTextType());
        circleProgressView.setNormalColor(Color.parseColor(centerBacColor));

        // The skin's start and end colors are passed in the same mirrored order as the built-in
        // version: start, end, end, start.
        circleProgressView.setProgressColor(Color.parseColor(startColor), Color.parseColor(endColor),
                Color.parseColor(endColor), Color.parseColor(startColor));
        circleProgressView.setShowTick(false);

        circleProgressView.setOnChangeListener(new CircleProgressView.OnChangeListener() {
            @Override
            public void onProgressChanged(float value, float maxValue) {
                if (value == 100) {
                    // This uses the same exact-100 rule as showLoadingProgress.
                    skinLoadingProgress.dismiss();
                }
            }
        });

        RelativeLayout.LayoutParams tvTextLp = (RelativeLayout.LayoutParams) tv_text.getLayoutParams();
        tvTextLp.topMargin = Math.min(width, height) * 15 / 150;
        tvTextLp.width = (int) (Math.min(width, height) * 0.45);
        tvTextLp.height = (int) (Math.min(width, height) * 0.18);
        tv_text.setLayoutParams(tvTextLp);
        tv_text.setText("");

        tv_text.setOnClickListener(v -> skinLoadingProgress.dismiss());

        return skinLoadingProgress;
    }


    /**
     * 录制提示弹框
     *
     * @param context
     */
    public static BasePopupView showRecordPopup(Context context, int style, String content) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);

        // A ratio of 1.0 makes the card square: 864 by 864, capped at 1027.
        int dialogHeight = (int) (width * 1.0);
        int iconHeight = (int) (height * 1.0);

        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", content, "", "",
                        new OnConfirmListener() {
                            // Both listeners are empty, and the flag before the layout is false
                            // here, unlike most dialogs in this class.
                            @Override
                            public void onConfirm() {
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, false, R.layout.popup_record_layout);
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        // The background, icon, text style and button images all come from the record tip section
        // of the skin's game-over UI.
        SkinResourceLoader.setSkinBackground(roodLl, skinBean.getGameOverUi().getReviewVideoPageUi().getRecordTipNewDialogUi().getBac());

        ImageView iv = popupView.getRootView().findViewById(R.id.image_iv);
        RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // The icon sits 864*20/161 = 107 px down and is 864*70/205 = 295 px square, borrowing the
        // 161 and 205 design heights of the other dialogs.
        ivLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / 161;
        ivLp.width = Math.min(dialogHeight, iconHeight) * 70 / 205;
        ivLp.height = Math.min(dialogHeight, iconHeight) * 70 / 205;
        iv.setLayoutParams(ivLp);
        SkinResourceLoader.setSkinImage(iv, skinBean.getGameOverUi().getReviewVideoPageUi().getRecordTipNewDialogUi().getIcon());

        TextView tvContent = popupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams tvContentLp = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
        // The text insets are 86 px on each side.
        tvContentLp.leftMargin = Math.min(width, height) * 30 / 300;
        tvContentLp.rightMargin = Math.min(width, height) * 30 / 300;
        tvContent.setLayoutParams(tvContentLp);
        SkinResourceLoader.applySkinTextStyle(tvContent, skinBean.getGameOverUi().getReviewVideoPageUi().getRecordTipNewDialogUi().getDescText().getTextType(),
                skinBean.getGameOverUi().getReviewVideoPageUi().getRecordTipNewDialogUi().getDescText().getTextColor());

        LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        // The row sits 864*17/300 = 48 px below the text and is 475 by 120 px.
        bottomLp.topMargin = Math.min(dialogHeight, iconHeight) * 17 / 300;
        bottomLp.width = Math.min(width, height) * 165 / 300;
        bottomLp.height = Math.min(dialogHeight, iconHeight) * 42 / 300;
        bottom.setLayoutParams(bottomLp);

        TextView tvLeft = popupView.getPopupContentView().findViewById(R.id.tv_left);
        // The left button is hidden, so only the right one shows. Both labels are blanked and both
        // get the skin button image.
        tvLeft.setVisibility(View.GONE);
        TextView tvRight = popupView.getPopupContentView().findViewById(R.id.tv_right);
        tvLeft.setText("");
        tvRight.setText("");
        SkinResourceLoader.setSkinBackground(tvLeft, skinBean.getGameOverUi().getReviewVideoPageUi().getRecordTipNewDialogUi().getBtn());
        SkinResourceLoader.setSkinBackground(tvRight, skinBean.getGameOverUi().getReviewVideoPageUi().getRecordTipNewDialogUi().getBtn());

        return popupView;
    }

    /**
     * 录制提示弹框
     *
     * @param context
     */
    public static BasePopupView showRecordTipDialog(Context context, String content) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 300;

        // A 0.56 ratio gives 483 and 575, and the minimum, 483, drives the vertical values.
        int dialogHeight = (int) (width * 0.56);
        int iconHeight = (int) (height * 0.56);

        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", content, "", "",
                        null, null, false, R.layout.popup_record_tip_layout);
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        // This tip uses the fixed xpopup background with no skin lookup.
        roodLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView contentView = popupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentViewLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentViewLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        contentView.setLayoutParams(contentViewLp);

        LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        // The vertical values here divide by the 300 width units: 483*20/300 = 32 px above, and a
        // height of 483*42/300 = 67 px.
        bottomLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultWidth;
        bottomLp.width = Math.min(width, height) * 165 / defaultWidth;
        bottomLp.height = Math.min(dialogHeight, iconHeight) * 42 / defaultWidth;
        bottom.setLayoutParams(bottomLp);

        TextView tvLeft = popupView.getPopupContentView().findViewById(R.id.tv_left);
        // Only the right button stays visible, labeled go_record_it. No click handler is attached
        // here.
        tvLeft.setVisibility(View.GONE);
        TextView tvRight = popupView.getPopupContentView().findViewById(R.id.tv_right);
        tvLeft.setText("");
        tvRight.setText(context.getString(R.string.go_record_it));

        return popupView;
    }

    /**
     * Shows a two-button confirm that tells the user point score will be deducted, with a score
     * icon inline. The card uses the 161-unit layout of showContentBtn.
     */
    public static BasePopupView tipConfirmDialog(Context context, int style, TripBean tripBean, int point, String msgId, String msg) {

        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 300;
        int defaultHeight = 161;

        // The heights are 463 and 551, the same as showContentBtn.
        int dialogHeight = (int) (width * 0.5366666666666667);
        int iconHeight = (int) (height * 0.5366666666666667);

        ConfirmPopupView view = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", "", "", "",
                        null, null, false, R.layout.confirm_tip_dialog);
        view.show();
        // Style 1 takes the background from the task confirm skin and the text style from the prop
        // dialog skin. Other values use white text on the trace background.
        if (style == 1) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinBackground(view.getRootView().findViewById(R.id.dialog_bac),
                    skinBean.getTaskUi().getConfirmTipDialog().getBacResourceImagePath());

            TextView textView = view.getRootView().findViewById(R.id.confirm_content);
            SkinResourceLoader.applySkinTextStyle(textView,
                    skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(),
                    skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        } else {
            TextView title = view.getRootView().findViewById(R.id.tv_title);
            title.setTextColor(0xffffffff);
            TextView contentTxt = view.getRootView().findViewById(R.id.confirm_content);
            contentTxt.setTextColor(0xffffffff);

            View roodLl = view.getRootView().findViewById(R.id.dialog_bac);
            roodLl.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }

        TextView contentView = view.getRootView().findViewById(R.id.confirm_content);
        RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentViewLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        contentViewLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentViewLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        // The text box is 463*66/161 = 189 px tall, starting 57 px down with 86 px side insets.
        contentViewLp.height = Math.min(dialogHeight, iconHeight) * 66 / defaultHeight;
        contentView.setLayoutParams(contentViewLp);

        if (style == 1) {
            Bitmap bitmap = SkinResourceLoader.getSkinBitmap(
                    SkinResourceLoader.getSkinBean().getTaskUi().getConfirmTipDialog().getScoreIcon());
            // SpanUtils writes the whole message into contentView: prompt_deduct, then the point
            // value and a space, then the skin score image, then oh, a line break and sure_prompt.
            // With point 5 the first line carries "5 " followed by the icon.
            SpanUtils.with(contentView)
                    .append(context.getString(R.string.prompt_deduct)).append(point + " ").appendImage(bitmap)
                    .append(context.getString(R.string.oh)).appendLine()
                    .append(context.getString(R.string.sure_prompt)).create();
        } else {
            // Other styles build the same message with the built-in score drawable instead of a
            // skin bitmap.
            SpanUtils.with(contentView)
                    .append(context.getString(R.string.prompt_deduct)).append(point + " ").appendImage(R.drawable.score)
                    .append(context.getString(R.string.oh)).appendLine()
                    .append(context.getString(R.string.sure_prompt)).create();
        }

        LinearLayout bottom = view.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        bottomLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        bottomLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        bottomLp.bottomMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        bottomLp.width = Math.min(width, height) * 240 / defaultWidth;
        // The row is 691 px wide between 86 px margins and 463*44/161 = 126 px tall, pinned 57 px
        // above the bottom.
        bottomLp.height = Math.min(dialogHeight, iconHeight) * 44 / defaultHeight;
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(bottomLp);

        TextView tvCancel = view.getPopupContentView().findViewById(R.id.tv_tip_cancel);
        TextView tvConfirm = view.getPopupContentView().findViewById(R.id.tv_tip_confirm);

        // Style 1 turns both buttons into skin images with blank text. Other values show cancel
        // and look_detail on drawable shapes. No click handlers are set here.
        if (style == 1) {
            tvCancel.setText("");
            tvConfirm.setText("");

            SkinResourceLoader.setSkinBackground(tvCancel,
                    SkinResourceLoader.getSkinBean().getTaskUi().getConfirmTipDialog().getCancelTipIconPath());
            SkinResourceLoader.setSkinBackground(tvConfirm,
                    SkinResourceLoader.getSkinBean().getTaskUi().getConfirmTipDialog().getConfirmTipIconPath());
        } else {
            tvCancel.setText(context.getString(R.string.cancel));
            tvConfirm.setText(context.getString(R.string.look_detail));

            tvCancel.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
            tvConfirm.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
        }

        return view;
    }


    /**
     * Shows a tip with an optional picture and optional text. It falls back to the no_tips message
     * when both are empty, and it styles everything in a posted block after show().
     */
    public static BasePopupView tipContentDialog(Context context, int style, TripBean tripBean, String imgUrl,
                                                 String content) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);

        //弹框比例
        double popupHScale = 1.01333333;
        int dialogHeight = (int) (width * popupHScale);
        // 1.01333 gives 875 and 1040, and the vertical values use 875.
        int iconHeight = (int) (height * popupHScale);

        BasePopupView popupView = new XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asConfirm("", content, context.getString(R.string.i_got_it),
                        context.getString(R.string.i_got_it), null,
                        null, true, R.layout.tip_content_dialog);
        popupView.show();

        // Styling and sizing run in a posted block, so the method returns before any of it is
        // applied.
        popupView.post(() -> {
            if (style == 1) {
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.setSkinBackground(popupView.getRootView().findViewById(R.id.dialog_bac),
                        skinBean.getTaskUi().getTipContentDialog().getBacResourceImagePath());
                SkinResourceLoader.applySkinTextStyle(popupView.getRootView().findViewById(R.id.tv_title),
                        skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(),
                        skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(popupView.getRootView().findViewById(R.id.tv_content),
                        skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(),
                        skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
            } else {
                TextView title = popupView.getRootView().findViewById(R.id.tv_title);
                title.setTextColor(0xffffffff);
                TextView contentTxt = popupView.getRootView().findViewById(R.id.tv_content);
                contentTxt.setTextColor(0xffffffff);

                View roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
                roodLl.setBackgroundResource(R.drawable.trace_common_dialog_bac);
            }

            ImageView ivImage = popupView.getRootView().findViewById(R.id.iv_image);
            TextView proInfo = popupView.getPopupContentView().findViewById(R.id.tv_content);
            // StringUtils.isEmpty decides each case. With both empty, the image is hidden and the
            // content view shows no_tips instead of the blank text.
            if (StringUtils.isEmpty(imgUrl) && StringUtils.isEmpty(content)) {
                ivImage.setVisibility(View.GONE);
                proInfo.setVisibility(View.VISIBLE);

                proInfo.setText(R.string.no_tips);

            } else {//图片和文字至少有一个不为空
                // With at least one present, the image and the text are each shown or hidden on
                // their own.
                if (StringUtils.isEmpty(imgUrl)) {
                    ivImage.setVisibility(View.GONE);
                } else {
                    ivImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams ivImageLp = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                    // 0.065789 is 20/304 of height, giving 875*0.065789 = 57 px above and below
                    // the image, with 86 px side insets.
                    ivImageLp.topMargin = (int) (Math.min(dialogHeight, iconHeight) * 0.065789);
                    ivImageLp.leftMargin = (int) (Math.min(width, height) * 0.1);
                    ivImageLp.rightMargin = (int) (Math.min(width, height) * 0.1);
                    ivImageLp.bottomMargin = (int) (Math.min(dialogHeight, iconHeight) * 0.065789);
                    ivImage.setLayoutParams(ivImageLp);

                    if (style == 1) {
                        // Style 1 passes the skin's picture placeholder in both slots. Other
                        // values pass empty strings. The final 25 is passed in both cases.
                        ImageLoadUtils.loadImageWithDrawables(context, tripBean.getMyTripModelId(), ivImage,
                                CommonUtil.getImagePath(imgUrl, null, -1),
                                SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getPlacePictureImagePath(),
                                SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getPlacePictureImagePath(), 25);
                    } else {
                        ImageLoadUtils.loadImageWithDrawables(context, tripBean.getMyTripModelId(), ivImage,
                                CommonUtil.getImagePath(imgUrl, null, -1),
                                "", "", 25);
                    }
                    //点击查看大图
                    ivImage.setOnClickListener(v ->
                            new XPopup.Builder(context)
                                    .isDestroyOnDismiss(true)
                                    .asImageViewer(ivImage, CommonUtil.getImagePath(imgUrl, null, -1),
                                            false, Color.parseColor("#f1f1f1"), -1, 0,
                                            true, Color.BLACK, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                                // The long-press hook is empty, so the viewer only
                                                // shows the picture.
                                                @Override
                                                public void onLongPressed(BasePopupView view, int position) {

                                                }
                                            }).show());
                }

                if (StringUtils.isEmpty(content)) {
                    proInfo.setVisibility(View.GONE);
                } else {
                    LinearLayout.LayoutParams proInfoLPs = (LinearLayout.LayoutParams) proInfo.getLayoutParams();
                    // With no image above it, the text gets its own top margin of dp2px(10.13) ≈
                    // 30 px. With an image, the image's 57 px bottom margin provides the gap.
                    if (StringUtils.isEmpty(imgUrl)) {
                        proInfoLPs.topMargin = XPopupUtils.dp2px(context, (float) (popupHScale * 10.0));
                    }
                    // The side insets are about 91 px and the bottom inset about 30 px, all scaled
                    // through dp2px rather than screen width.
                    proInfoLPs.leftMargin = XPopupUtils.dp2px(context, (float) (popupHScale * 30.0));
                    proInfoLPs.rightMargin = XPopupUtils.dp2px(context, (float) (popupHScale * 30.0));
                    proInfoLPs.bottomMargin = XPopupUtils.dp2px(context, (float) (10.0 * popupHScale));
                    proInfo.setLayoutParams(proInfoLPs);
                }
            }
            LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
            RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
            bottomLp.leftMargin = XPopupUtils.dp2px(context, (float) (popupHScale * 30.0));
            bottomLp.rightMargin = XPopupUtils.dp2px(context, (float) (popupHScale * 30.0));
            bottomLp.bottomMargin = XPopupUtils.dp2px(context, (float) (20.0 * popupHScale));
            bottomLp.width = Math.min(width, height) * 240 / 300;
            // The row is 691 px wide and 875*0.14 = 122 px tall, pinned about 61 px above the
            // bottom.
            bottomLp.height = (int) (Math.min(dialogHeight, iconHeight) * 0.14);
            bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottom.setLayoutParams(bottomLp);

            TextView tvCancel = popupView.getPopupContentView().findViewById(R.id.tv_close);
            LinearLayout.LayoutParams canelLp = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
            // The close button gets 864*37/300 = 106 px margins inside the row.
            canelLp.leftMargin = Math.min(width, height) * 37 / 300;
            canelLp.rightMargin = Math.min(width, height) * 37 / 300;
            tvCancel.setLayoutParams(canelLp);

            // Style 1 makes close a skin image with no text. Other values show i_got_it on the
            // confirm shape.
            if (style == 1) {
                tvCancel.setText("");
                SkinResourceLoader.setSkinBackground(tvCancel,
                        SkinResourceLoader.getSkinBean().getTaskUi().getTipContentDialog().getCloseIconPath());
            } else {
                tvCancel.setText(context.getString(R.string.i_got_it));
                tvCancel.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
            }

            // Tapping close dismisses the popup. Outside touches cannot.
            tvCancel.setOnClickListener(v -> popupView.dismiss());
        });

        return popupView;
    }

    /**
     * Shows a notice with title, scrolling text and a single button labeled btn, using a 300 by
     * 313 design box.
     */
    public static BasePopupView showInsideNoticeDialog(Context context, String title, String content, String btn) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 300;
        int defaultHeight = 313;

        int dialogHeight = (int) (width * 1.043333333333333);
        // 1.04333 gives 901 and 1071, so vertical values are 901 over 313.
        int iconHeight = (int) (height * 1.043333333333333);

        BasePopupView popupView = new XPopup.Builder(context)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, "", btn, null,
                        null, true, R.layout.xpopup_notice_inside_dialog);
        popupView.show();

        RelativeLayout titleLl = popupView.getPopupContentView().findViewById(R.id.titleLl);
        RelativeLayout.LayoutParams tipsLp = (RelativeLayout.LayoutParams) titleLl.getLayoutParams();
        tipsLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        tipsLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        // The title row starts 901*12/313 = 34 px down with 86 px side insets.
        tipsLp.topMargin = Math.min(dialogHeight, iconHeight) * 12 / defaultHeight;
        titleLl.setLayoutParams(tipsLp);

        ImageView ivChatTips = popupView.getPopupContentView().findViewById(R.id.iv);
        RelativeLayout.LayoutParams ivChatTipsLp = (RelativeLayout.LayoutParams) ivChatTips.getLayoutParams();
        ivChatTipsLp.rightMargin = Math.min(width, height) * 5 / defaultWidth;
        // The small icon is 901*15/313 = 43 px square, with 864*5/300 = 14 px to its right.
        ivChatTipsLp.width = Math.min(dialogHeight, iconHeight) * 15 / defaultHeight;
        ivChatTipsLp.height = Math.min(dialogHeight, iconHeight) * 15 / defaultHeight;
        ivChatTips.setLayoutParams(ivChatTipsLp);

        TextView noticeTimeTv = popupView.getRootView().findViewById(R.id.notice_time_tv);
        TextView contentView = popupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentViewLp.topMargin = Math.min(dialogHeight, iconHeight) * 10 / defaultHeight;
        contentViewLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentViewLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        // The content is 901*192/313 = 552 px tall, starting 28 px below the title.
        contentViewLp.height = Math.min(dialogHeight, iconHeight) * 192 / defaultHeight;
        contentView.setLayoutParams(contentViewLp);

        TextView tvContinue = popupView.getPopupContentView().findViewById(R.id.tv_continue);
        RelativeLayout.LayoutParams tv_continueLP = (RelativeLayout.LayoutParams) tvContinue.getLayoutParams();
        tv_continueLP.leftMargin = Math.min(width, height) * 68 / defaultWidth;
        tv_continueLP.rightMargin = Math.min(width, height) * 68 / defaultWidth;
        tv_continueLP.bottomMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        tv_continueLP.width = Math.min(width, height) * 165 / defaultWidth;
        // The button is 475 by 120 px with 195 px margins, pinned 57 px above the bottom.
        tv_continueLP.height = Math.min(dialogHeight, iconHeight) * 42 / defaultHeight;
        tv_continueLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvContinue.setLayoutParams(tv_continueLP);

        // The label is written into tv_continue itself, not only passed to asConfirm.
        tvContinue.setText(btn);
        return popupView;
    }

    /**
     * 显示带可复制内容和底部按钮的dialog
     */
    public static BasePopupView showContentCopyBtn(Context context, String title, String content, int btnWidth, int btnMargin) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 300;
        int defaultHeight = 161;

        int dialogHeight = (int) (width * 0.5466666666666667);
        // 0.54667 gives 472 and 561. The vertical values still divide by 161, so they come out
        // slightly larger than in showContentBtn.
        int iconHeight = (int) (height * 0.5466666666666667);

        // Only maxHeight (561 px) is set, with no popupHeight, so the card is not forced to a
        // fixed height.
        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, "", "", null,
                        null, true, R.layout.xpopup_common_copy_content_button_dialog);
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        roodLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView contentView = popupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentViewLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentViewLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        // A non-empty title gets a small 472*10/161 = 29 px gap and leaves the height to the
        // layout. With no title, the text moves down 58 px and gets a fixed 472*66/161 = 193 px
        // box.
        if (title != null && !"".equals(title)) {
            contentViewLp.topMargin = Math.min(dialogHeight, iconHeight) * 10 / defaultHeight;
        } else {
            contentViewLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
            contentViewLp.height = Math.min(dialogHeight, iconHeight) * 66 / defaultHeight;
        }
        contentView.setLayoutParams(contentViewLp);

        LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        // The buttons sit 58 px below the text and above the bottom, 123 px tall, with width and
        // margins from btnWidth and btnMargin in 300-unit design values.
        bottomLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        bottomLp.leftMargin = Math.min(width, height) * btnMargin / defaultWidth;
        bottomLp.rightMargin = Math.min(width, height) * btnMargin / defaultWidth;
        bottomLp.bottomMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        bottomLp.width = Math.min(width, height) * btnWidth / defaultWidth;
        bottomLp.height = Math.min(dialogHeight, iconHeight) * 42 / defaultHeight;
        bottom.setLayoutParams(bottomLp);

        return popupView;
    }

    /**
     * 显示带标题、内容和底部按钮的dialog
     */
    public static BasePopupView showTitleContentBtn(Context context, String title, String content, int btnWidth, int btnMargin) {
        // Same 463/551 heights as showContentBtn, with a fixed popupHeight, unlike
        // showContentCopyBtn.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 300;
        int defaultHeight = 161;

        int dialogHeight = (int) (width * 0.5366666666666667);
        int iconHeight = (int) (height * 0.5366666666666667);

        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, "", "", null,
                        null, true, R.layout.xpopup_common_copy_title_content_button_dialog);
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        roodLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView contentView = popupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // The content always starts 463*10/161 = 28 px below the title, since this variant assumes
        // a title is present.
        contentViewLp.topMargin = Math.min(dialogHeight, iconHeight) * 10 / defaultHeight;
        contentViewLp.leftMargin = Math.min(width, height) * 30 / defaultWidth;
        contentViewLp.rightMargin = Math.min(width, height) * 30 / defaultWidth;
        contentView.setLayoutParams(contentViewLp);

        LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        // btnMargin and btnWidth scale over 300 units. The row is pinned 57 px above the bottom
        // and is 120 px tall.
        bottomLp.leftMargin = Math.min(width, height) * btnMargin / defaultWidth;
        bottomLp.rightMargin = Math.min(width, height) * btnMargin / defaultWidth;
        bottomLp.bottomMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        bottomLp.width = Math.min(width, height) * btnWidth / defaultWidth;
        bottomLp.height = Math.min(dialogHeight, iconHeight) * 42 / defaultHeight;
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(bottomLp);

        return popupView;
    }

    /**
     * 显示权限被拒绝的提示弹窗
     *
     * @param context
     * @param permissions 被拒绝的权限
     * @param never       是否被永久拒绝
     */
    public static BasePopupView showPermissionRefuseDialog(Context context, List<String> permissions, boolean never) {
        // 拼接被拒绝权限的名称，以顿号分隔
        StringBuilder builder = new StringBuilder();
        // Each permission adds at most one label, and each label is followed by the separator
        // character.
        for (String permission : permissions) {
            if (("android.permission.ACCESS_FINE_LOCATION".equals(permission)
                    || "android.permission.ACCESS_COARSE_LOCATION".equals(permission))
                    && !builder.toString().contains(context.getString(R.string.permission_location))) {
                builder.append(context.getString(R.string.permission_location));
                builder.append("\u3001");
            }
            // The read and write storage permissions share one label through the same contains
            // check.
            if (("android.permission.READ_EXTERNAL_STORAGE".equals(permission)
                    || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission))
                    && !builder.toString().contains(context.getString(R.string.permission_file_storage))) {
                builder.append(context.getString(R.string.permission_file_storage));
                builder.append("\u3001");
            }
            if ("android.permission.ACTIVITY_RECOGNITION".equals(permission)
                    && !builder.toString().contains(context.getString(R.string.permission_fitness_exercise))) {
                builder.append(context.getString(R.string.permission_fitness_exercise));
                builder.append("\u3001");
            }
            if ("android.permission.CAMERA".equals(permission)
                    && !builder.toString().contains(context.getString(R.string.permission_camera))) {
                builder.append(context.getString(R.string.permission_camera));
                builder.append("\u3001");
            }
            if ("android.permission.RECORD_AUDIO".equals(permission)
                    && !builder.toString().contains(context.getString(R.string.permission_microphone))) {
                builder.append(context.getString(R.string.permission_microphone));
                builder.append("\u3001");
            }
            if ("android.permission.CALL_PHONE".equals(permission)
                    && !builder.toString().contains(context.getString(R.string.permission_phone))) {
                builder.append(context.getString(R.string.permission_phone));
                builder.append("\u3001");
            }
        }
        // Trimming drops the final separator. This assumes at least one listed permission matched,
        // because an empty builder leaves nothing to trim.
        String title = builder.substring(0, builder.toString().length() - 1)
                + context.getString(R.string.permission_grant_failed);
        // never picks the "turn it on by hand" wording. Otherwise the plain request wording wraps
        // the same label list.
        String content = never
                ? context.getString(R.string.permission_pls_hand_turn_on)
                + builder.substring(0, builder.toString().length() - 1)
                + context.getString(R.string.permission_grant)
                : context.getString(R.string.permission_pls_turn_on)
                + builder.substring(0, builder.toString().length() - 1)
                + context.getString(R.string.permission_grant);

        int btnWidth;
        int btnMargin;
        // A permanent denial gets two buttons in a 240-unit row with 30-unit margins. Otherwise
        // one button gets 165 units with 68-unit margins. Both pairs add up to about 300 units.
        if (never) {
            btnWidth = 240;
            btnMargin = 30;
        } else {
            btnWidth = 165;
            btnMargin = 68;
        }

        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        // A 0.6 ratio gives 518 and 616, and the vertical values use 518 over a 200-unit height.
        int dialogHeight = (int) (width * 0.6);
        int iconHeight = (int) (height * 0.6);

        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(dialogHeight)
                .maxHeight(iconHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, content, "", "", null,
                        null, true, R.layout.xpopup_permission_refuse_dialog);
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        roodLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView contentView = popupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // The content starts 518*10/200 = 25 px down with 86 px side insets.
        contentViewLp.topMargin = Math.min(dialogHeight, iconHeight) * 10 / 200;
        contentViewLp.leftMargin = Math.min(width, height) * 30 / 300;
        contentViewLp.rightMargin = Math.min(width, height) * 30 / 300;
        contentView.setLayoutParams(contentViewLp);

        LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        bottomLp.leftMargin = Math.min(width, height) * btnMargin / 300;
        bottomLp.rightMargin = Math.min(width, height) * btnMargin / 300;
        // At 864 px wide, the never case makes a 691 px row with 86 px margins, and the other case
        // a 475 px row with 195 px margins. Both are 518*42/200 = 108 px tall.
        bottomLp.width = btnWidth * Math.min(width, height) / 300;
        bottomLp.height = Math.min(dialogHeight, iconHeight) * 42 / 200;
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(bottomLp);

        TextView tvLeft = popupView.findViewById(R.id.tv_left);
        TextView tvRight = popupView.findViewById(R.id.tv_right);
        // For a permanent denial, the left button closes and the right one opens the system
        // permission page through XXPermissions.
        if (never) {
            tvLeft.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            tvLeft.setText(R.string.msg_app_not_setting);
            tvRight.setText(R.string.msg_app_setting);
            tvLeft.setOnClickListener(v -> popupView.dismiss());
            tvRight.setOnClickListener(v -> {
                // The list is passed when present, so the settings page can focus on the denied
                // permissions.
                if (permissions != null) {
                    XXPermissions.startPermissionActivity(context, permissions);
                } else {
                    XXPermissions.startPermissionActivity(context);
                }
                // The popup closes right after the settings page starts.
                popupView.dismiss();
            });
        } else {
            // Otherwise only the right button shows, as i_got_it, and it just closes the popup.
            tvLeft.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(context.getString(R.string.i_got_it));
            tvRight.setOnClickListener(v -> popupView.dismiss());
        }

        return popupView;
    }

    /**
     * 显示带语言切换和同意、拒绝按钮的dialog
     */
    public static BasePopupView showPrimaryBtn(Context context, String title) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        int height = XPopupUtils.dp2px(context, 342.4f);
        int defaultWidth = 292;
        int defaultHeight = 315;

        // 1.07877 is 315/292, giving 932 and 1107. The minimum, 932, drives the vertical values
        // over 315.
        int dialogHeight = (int) (width * 1.078767123287671);
        int iconHeight = (int) (height * 1.078767123287671);

        // The popup itself uses ScreenUtils.getScreenWidth() and ScreenUtils.getScreenHeight() for both its size and its
        // caps. The visible card is sized separately on dialog_bac below.
        BasePopupView popupView = new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .popupWidth(ScreenUtils.getScreenWidth())
                .popupHeight(ScreenUtils.getScreenHeight())
                .maxWidth(ScreenUtils.getScreenWidth())
                .maxHeight(ScreenUtils.getScreenHeight())
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .customAnimator(new TranslationAnimator())
                .asConfirm(title, "", "", "", null,
                        null, true, R.layout.xpopup_primary_dialog);
        popupView.show();

        RelativeLayout roodLl = popupView.getRootView().findViewById(R.id.dialog_bac);
        // The popup itself spans the full screen, so the visible card is the dialog_bac view,
        // sized just below.
        roodLl.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        // 以屏幕宽度和最大宽度中较小者确定背景大小
        if (width >= height) {
            // The card is as wide as the smaller of width and cap, and 1.15 times that tall: 864
            // by 993 px in the example.
            ViewSizeUtil.setSize(roodLl, height, (int) (height * 1.15));
        } else {
            ViewSizeUtil.setSize(roodLl, width, (int) (width * 1.15));
        }

        TextView languageTv = popupView.getRootView().findViewById(R.id.language_tv);
        // An app-applied language wins over the system one. A Chinese language code shows the
        // escaped label, and every other language shows "English".
        if (LanguageUtils.isAppliedLanguage()) {
            if (Locale.CHINESE.getLanguage().equalsIgnoreCase(LanguageUtils.getAppliedLanguage().getLanguage())) {
                languageTv.setText("\u7b80\u4f53\u4e2d\u6587");
            } else {
                languageTv.setText("English");
            }
        } else if (Locale.CHINESE.getLanguage().equalsIgnoreCase(LanguageUtils.getSystemLanguage().getLanguage())) {
            languageTv.setText("\u7b80\u4f53\u4e2d\u6587");
        } else {
            languageTv.setText("English");
        }

        LinearLayout languageLl = popupView.getRootView().findViewById(R.id.language_ll);
        // Tapping the language row opens SelectLanguageActivity, and the popup stays up
        // underneath.
        languageLl.setOnClickListener(v -> context.startActivity(new Intent(context, SelectLanguageActivity.class)));

        TextView tvTitle = popupView.getRootView().findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // The title sits 932*20/315 = 59 px down with 97 px side insets.
        titleLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        titleLp.leftMargin = Math.min(width, height) * 33 / defaultWidth;
        titleLp.rightMargin = Math.min(width, height) * 33 / defaultWidth;
        tvTitle.setLayoutParams(titleLp);

        ScrollView scrollView = popupView.getRootView().findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams scrollLp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        scrollLp.topMargin = Math.min(dialogHeight, iconHeight) * 11 / defaultHeight;
        scrollLp.leftMargin = Math.min(width, height) * 31 / defaultHeight;
        scrollLp.rightMargin = Math.min(width, height) * 29 / defaultHeight;
        // The scroll area is 932*192/315 = 568 px tall, starting 932*11/315 = 32 px below the
        // title.
        scrollLp.height = Math.min(dialogHeight, iconHeight) * 192 / defaultHeight;
        scrollView.setLayoutParams(scrollLp);

        LinearLayout bottom = popupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        bottomLp.topMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        bottomLp.leftMargin = Math.min(width, height) * 33 / defaultWidth;
        bottomLp.rightMargin = Math.min(width, height) * 33 / defaultWidth;
        bottomLp.bottomMargin = Math.min(dialogHeight, iconHeight) * 20 / defaultHeight;
        // The row is 710 px wide and 124 px tall, with 59 px above and below.
        bottomLp.width = Math.min(width, height) * 240 / defaultWidth;
        bottomLp.height = Math.min(dialogHeight, iconHeight) * 42 / defaultHeight;
        bottom.setLayoutParams(bottomLp);

        TextView tvRefuse = popupView.getPopupContentView().findViewById(R.id.tv_refuse);
        TextView tvAgree = popupView.getPopupContentView().findViewById(R.id.tv_agree);
        // The buttons get reject and agree labels. No click handlers are attached here, and
        // autoDismiss is off.
        tvRefuse.setText(R.string.reject);
        tvAgree.setText(R.string.agree);

        return popupView;
    }

    /**
     * 查看大图，优先使用本地缓存的图片
     */
    @SuppressLint("CheckResult")
    public static void showSingleImage(Context context, ImageView srcView, String url, long tripModelId) {
        // A tripModelId of 0 skips the local cache and opens the viewer on the URL directly.
        if (tripModelId == 0L) {
            loadSingleImage(context, srcView, url);
        } else {
            String imagePath = CommonUtil.getImagePath(url, null, -1);
            // The file name is everything after the last slash of the resolved path. For
            // ".../img/cover.png" with trip model 42 the cache file is "<external
            // files>/resource/42/cover.png".
            String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            String resourcePath = context.getExternalFilesDir("resource").getPath() + "/" + tripModelId;
            String localPath = resourcePath + "/" + imageName;
            File file = new File(localPath);
            // A cached file is shown straight from disk with no network request.
            if (FileUtils.isFileExists(file)) {
                loadSingleImage(context, srcView, file);
            } else {
                // Otherwise Glide downloads the file first. A failed download only calls the
                // default handler, so no viewer opens and nothing is shown to the user.
                Glide.with(context).download(imagePath).into(new SimpleTarget<File>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // The viewer opens on the downloaded file before the copy, so a failed
                        // copy does not block viewing.
                        loadSingleImage(context, srcView, resource);
                        // The copy puts the file where the cache check above looks, so the next
                        // call for the same trip model and name skips the download.
                        saveImageToSDCard(resource, resourcePath, imageName);
                    }
                });
            }
        }
    }

    /**
     * Opens XPopup's image viewer over srcView for a URL string or a File, with a black
     * background, a SmartGlideImageLoader placeholder and an empty long-press hook.
     */
    private static void loadSingleImage(Context context, ImageView srcView, Object image) {
        new XPopup.Builder(context)
                .asImageViewer(srcView, image, false, Color.parseColor("#50f1f1f1"), -1, 0,
                        true, Color.BLACK, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                            @Override
                            public void onLongPressed(BasePopupView view, int position) {

                            }
                        }).show();
    }

    /**
     * Decodes a QR code in the given image, then offers a bottom menu whose entries depend on the
     * decode result. Saving to the album needs storage permission and uses the local trip-model
     * cache when a copy exists.
     */
    private static void longPressScanQRCode(Context context, Object image, long tripModelId) {
        CommonUtil.decodeQRCodeOnLongPress(context, image, new CommonUtil.QrDecodeCallback() {
            @Override
            public void onDecodeResult(int resultCode, HmsScan hmsScan) {
                // A result code of 1000 adds the recognize entry before the save entry. Any other
                // code offers saving only.
                String[] items = resultCode == 1000
                        ? new String[]{context.getString(R.string.recognize_qr_code),
                        context.getString(R.string.save_album)}
                        : new String[]{context.getString(R.string.save_album)};
                new XPopup.Builder(context)
                        .isDestroyOnDismiss(true)
                        .enableDrag(false)
                        .asCustom(new XpopupBottomLongPressScanQRCodeDialog(context, items,
                                new XpopupBottomLongPressScanQRCodeDialog.OnTipClickListener() {
                                    @Override
                                    public void onSavePhotoClick() {
                                        XXPermissions.with(context)
                                                .permission("android.permission.READ_EXTERNAL_STORAGE")
                                                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                                .request(new OnPermissionCallback() {
                                                    @Override
                                                    public void onDenied(List<String> permissions, boolean never) {
                                                        OnPermissionCallback.super.onDenied(permissions, never);
                                                        // A denial shows showPermissionRefuseDialog with the
                                                        // denied list and the permanent flag.
                                                        showPermissionRefuseDialog(context, permissions, never);
                                                    }

                                                    @Override
                                                    public void onGranted(List<String> permissions, boolean all) {
                                                        // Saving goes ahead only when every requested
                                                        // permission was granted.
                                                        if (!all) {
                                                            return;
                                                        }
                                                        // The image must be a String URL here, since it is
                                                        // cast and then split at its last slash to find the
                                                        // cached file name.
                                                        String url = (String) image;
                                                        String imageName = url.substring(url.lastIndexOf("/") + 1);
                                                        String resourcePath = context.getExternalFilesDir("resource").getPath() + "/" + tripModelId;
                                                        String localPath = resourcePath + "/" + imageName;
                                                        if (FileUtils.isFileExists(new File(localPath))) {
                                                            // The cached copy is decoded to a Bitmap and saved
                                                            // to the album as JPEG.
                                                            ImageUtils.save2Album(BitmapFactory.decodeFile(localPath),
                                                                    Bitmap.CompressFormat.JPEG);
                                                            ToastHelper.showToast(context.getString(R.string.save_photo_success));
                                                        } else {
                                                            // If there is no cached copy, the file is downloaded
                                                            // with RequestOptions skipMemoryCache(true) and then saved.
                                                            // Failure shows the "save failed" toast.
                                                            RequestOptions options = new RequestOptions().skipMemoryCache(true);
                                                            Glide.with(context).download(url).apply(options).into(new SimpleTarget<File>() {
                                                                @Override
                                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                                    super.onLoadFailed(errorDrawable);
                                                                    ToastHelper.showToast(context.getString(R.string.save_photo_failed));
                                                                }

                                                                @Override
                                                                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                                                    ImageUtils.save2Album(BitmapFactory.decodeFile(resource.getAbsolutePath()),
                                                                            Bitmap.CompressFormat.JPEG);
                                                                    ToastHelper.showToast(context.getString(R.string.save_photo_success));
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onScanQRCodeClick() {
                                        // The recognize entry opens ScanResultWebActivity with the
                                        // decoded text under "url_key" and a flag that is true
                                        // only when the HMS scan type is URL_FORM.
                                        boolean isUrl = hmsScan.getScanTypeForm() == HmsScan.URL_FORM;
                                        context.startActivity(new Intent(context, ScanResultWebActivity.class)
                                                .putExtra("url_key", hmsScan.originalValue).putExtra("isUrl", isUrl));
                                    }
                                })).show();
            }
        });
    }

    /**
     * Copies file into dirPath/fileName in 1 KB chunks, overwriting any existing file of that
     * name.
     */
    private static void saveImageToSDCard(File file, String dirPath, String fileName) {
        File targetFile = new File(dirPath, fileName);
        try (InputStream inputStream = new FileInputStream(file);
             OutputStream outputStream = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[1024];
            while (true) {
                // read returns -1 at end of stream, which ends the loop. Each positive count is
                // written as-is, so a short final chunk is copied exactly.
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            // The explicit flush and closes run before try-with-resources closes both streams
            // again.
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            // Any exception, such as an unwritable or absent folder, is printed and swallowed. The
            // cache then has no file, so the next showSingleImage call downloads again.
            e.printStackTrace();
        }
    }
}
