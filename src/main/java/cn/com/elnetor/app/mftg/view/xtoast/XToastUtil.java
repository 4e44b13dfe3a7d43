/*
 * Shows the app's game-event popups over an Activity with XToast. Each static method picks a
 * layout, position, duration and animation, fills the text and icon views, and usually vibrates
 * the device. Methods that take an image URL first download it on a new background thread through
 * loadImageFromNetWork. They then switch to the UI thread with runOnUiThread to build and show the
 * toast, passing the possibly null Drawable through a one-element array. When themeType is 1, a
 * second UI-thread pass restyles the shown toast from SkinResourceLoader's current skin bean;
 * showPlotToast always runs that pass and picks skinned or default styling. Several methods also
 * play a sound through SoundManager before the download starts.
 */
package cn.com.elnetor.app.mftg.view.xtoast;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.request.RequestOptions;

/**
 * Holds no state apart from the two duration fields. Every method is static and needs a live
 * Activity, and the methods that build views directly must be called on the UI thread.
 */
public class XToastUtil {
    /**
     * Duration passed to setDuration by the longer event toasts (the text, fugitive, tracker and
     * landmine ones); one change here alters all of them.
     */
    private static int showDuration = 6000;
    /**
     * Shorter duration shared by the task-complete, badge, plot and equipment toasts.
     */
    private static int taskShowDuration = 2500;

    /* 网络请求本地化 */
    private static Drawable loadImageFromNetWork(final String imageUrl) {
        Drawable drawable = null;
        // try-with-resources closes the stream whether decoding succeeds or throws; the second
        // argument is only a source name for the Drawable.
        try (InputStream inputStream = new URL(imageUrl).openStream()) {
            drawable = Drawable.createFromStream(inputStream, "image.jpg");
        } catch (IOException e) {
            Log.d("test", e.getMessage());
        }
        // Only logs whether decoding produced a drawable; the method returns normally either way.
        if (drawable == null) {
            Log.d("test", "null drawable");
        } else {
            Log.d("test", "not null drawable");
        }
        return drawable;
    }

    /**
     * Runs synchronously. It shows the text toast at the top, 200 down from the edge, then
     * vibrates for 1500 ms, and it must run on the UI thread because it creates views directly.
     */
    public static void showTextToast(Activity activity, String textMessage) {

        XToast xToast = new XToast(activity)
                .setDuration(showDuration)
                .setView(R.layout.xtoast_text_view)
                .setGravity(Gravity.TOP)
                .setXOffset(0)
                .setYOffset(200)
                .setAnimStyle(R.style.XToastAnimation)
                .setText(android.R.id.message, textMessage)
                .show();

        // getSystemService returns Object, hence the cast; VIBRATOR_SERVICE is a Context constant
        // reached through the instance, and vibrate(1500) buzzes for 1.5 seconds.
        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
        vibrator.vibrate(1500);
    }

    /**
     * Shows a trace tip anchored at the bottom, 400 up from the edge, with a fixed 2000 duration
     * and no vibration. The three-argument overload below is the same except that the caller picks
     * the duration.
     */
    public static void showTraceTextToast(Activity activity, String textMessage) {

        XToast xToast = new XToast(activity)
                .setDuration(2000)
                .setView(R.layout.xtoast_trace_text_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.BOTTOM)
                .setYOffset(400)
                .setText(android.R.id.message, textMessage)
                .show();
    }

    /**
     * durantion goes straight to setDuration with no range check, so the caller owns any bounds.
     */
    public static void showTraceTextToast(Activity activity, String textMessage, int durantion) {

        XToast xToast = new XToast(activity)
                .setDuration(durantion)
                .setView(R.layout.xtoast_trace_text_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.BOTTOM)
                .setYOffset(400)
                .setText(android.R.id.message, textMessage)
                .show();
    }

    /**
     * Same trace tip with a fixed 3000 duration; like the other trace tips it does not vibrate.
     */
    public static void showTraceTextLongToast(Activity activity, String textMessage) {

        XToast xToast = new XToast(activity)
                .setDuration(3000)
                .setView(R.layout.xtoast_trace_text_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.BOTTOM)
                .setYOffset(400)
                .setText(android.R.id.message, textMessage)
                .show();
    }

    /**
     * Shows a centred toast with zero offsets and no vibration. Both listener callbacks are empty,
     * so it behaves as a plain timed message.
     */
    public static void showNormalToast(Activity activity, String textMessage) {
        // Width is the smaller of 90% of ScreenUtils.getScreenWidth() and XPopupUtils.dp2px(activity, 256.8f).
        // Example: with getScreenWidth() at 1080 and dp2px() at 700, the width is 700. With dp2px() at 1000, the width
        // is 972.
        XToast xToast = new XToast(activity)
                .setDuration(2000)
                .setView(R.layout.xtoast_normal_view)
                .setAnimStyle(R.style.traceTipAnimation)
                .setGravity(Gravity.CENTER)
                .setWidth(Math.min((int) (ScreenUtils.getScreenWidth() * 0.9), XPopupUtils.dp2px(activity, 256.8f)))
                .setXOffset(0)
                .setYOffset(0)
                .setText(android.R.id.message, textMessage)
                .setOnToastListener(new OnToastListener() {
                    @Override
                    public void onShow(XToast<?> xToast) {
                    }

                    @Override
                    public void onDismiss(XToast<?> xToast) {
                    }
                }).show();
    }

    /**
     * Downloads the avatar at imageUrl on a new thread. On the UI thread it then shows userName,
     * desText and score in message, text1 and text2, crops the avatar round into icon and buzzes
     * for 50 ms. The method returns at once, and the toast appears only after the download
     * finishes or fails.
     */
    public static void showNormalCompleteTaskToast(final Activity activity, final int themeType, final String imageUrl, final String userName, final String desText, final String score) {
        // The one-element array lets the anonymous Runnables, which can only capture effectively
        // final locals, write and then read the downloaded drawable. The write finishes before the
        // UI runnable is posted.
        final Drawable[] drawables = {null};

        // The network fetch goes on a plain thread because Android throws
        // NetworkOnMainThreadException for network I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                drawables[0] = loadImageFromNetWork(imageUrl);

                // Views may only be built and touched on the UI thread, so every step after the
                // download hops back here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The download can outlast the activity. Returning here keeps a toast from
                        // being attached to a destroyed activity and keeps Glide.with from being
                        // called on one, which Glide rejects with an exception.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        // Same min rule as showNormalToast but with 342.4f. Example: getScreenWidth() at 1080
                        // gives a 972 cap.
                        XToast xToast = new XToast(activity)
                                .setDuration(taskShowDuration)
                                .setView(R.layout.xtoast_normal_complete_task_view)
                                .setGravity(Gravity.TOP)
                                .setWidth(Math.min((int) (ScreenUtils.getScreenWidth() * 0.9), XPopupUtils.dp2px(activity, 342.4f)))
                                .setXOffset(0)
                                .setYOffset(0)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, userName)
                                .setText(android.R.id.text1, desText)
                                .setText(android.R.id.text2, score)
                                .show();

                        // Skin styling applies only when themeType is 1; any other value keeps the
                        // layout's own look. This block is already on the UI thread, so
                        // runOnUiThread runs the lambda immediately and the skin is applied before
                        // the avatar load and the vibration below.
                        if(themeType==1){
                            activity.runOnUiThread(()->{
                                LinearLayout layout = (LinearLayout) xToast.findViewById(android.R.id.background);

                                //背景皮肤化
                                SkinResourceLoader.setSkinBackground(layout, SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getBacPath());

                                ImageView imageViewIcon = (ImageView) xToast.findViewById(android.R.id.icon1);

                                try {
                                    // Fixes the coin icon at 60x60 raw pixels, not dp. An
                                    // exception here is printed and skipped, so the rest of the
                                    // skinning still runs.
                                    LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(60, 60);
                                    imageViewIcon.setLayoutParams(linearParams1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //金币图标皮肤化
                                SkinResourceLoader.setSkinImage(imageViewIcon, SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getScoreIconPath());

                                // message, text1 and text2 hold userName, desText and score; the
                                // name gets the user-name text style, and the other two share the
                                // description style.
                                TextView tv1 = (TextView) xToast.findViewById(android.R.id.message);
                                TextView tv2 = (TextView) xToast.findViewById(android.R.id.text1);
                                TextView tv3 = (TextView) xToast.findViewById(android.R.id.text2);

                                //用户名字文字皮肤化
                                SkinResourceLoader.applySkinTextStyle(tv1,
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getUserNameText().getTextType(),
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getUserNameText().getTextColor());
                                //文字皮肤化
                                SkinResourceLoader.applySkinTextStyle(tv2,
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getDescText().getTextType(),
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getDescText().getTextColor());
                                SkinResourceLoader.applySkinTextStyle(tv3,
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getDescText().getTextType(),
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getDescText().getTextColor());

                            });
                        }

                        // The avatar goes in through Glide rather than setImageDrawable so it can
                        // be circle-cropped; drawables[0] is null when the download or decode
                        // failed.
                        ImageView imageView = (ImageView) xToast.findViewById(android.R.id.icon);
                        Glide.with(activity)
                                .load(drawables[0])
                                .apply(RequestOptions.circleCropTransform())
                                .into(imageView);

                        // Short 50 ms buzz, unlike the 1500 ms used by the event toasts.
                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                });
            }
        }).start();
    }

    /**
     * Plays sound 9 at once on the caller's thread, then downloads the image. It shows the
     * rule-break toast with userName, desText and the uncropped drawable, then buzzes for 1500 ms.
     */
    public static void showFigutiveBreakRuleToast(final Activity activity, final String imageUrl, final String userName, final String desText) {

        SoundManager.getInstance(activity).playSound(9);
        final Drawable[] drawables = {null};


        new Thread(new Runnable() {
            @Override
            public void run() {
                drawables[0] = loadImageFromNetWork(imageUrl);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setImageDrawable receives drawables[0] as it is, which is null when
                        // loadImageFromNetWork failed.
                        XToast xToast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.xtoast_figutive_break_rule_view)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, userName)
                                .setText(android.R.id.text1, desText)
                                .setImageDrawable(android.R.id.icon, drawables[0])
                                .show();

                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(1500);
                    }
                });

            }
        }).start();
    }

    /**
     * Follows the same download-then-UI flow as the task toast, with badgeName as the only text
     * and the icon circle-cropped into android.R.id.icon. themeType is not declared final but is
     * captured because it is effectively final.
     */
    public static void showBadgeToast(final Activity activity, int themeType, final String iconUrl, final String badgeName) {
        final Drawable[] drawables = {null};
        new Thread(new Runnable() {
            @Override
            public void run() {
                drawables[0] = loadImageFromNetWork(iconUrl);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Same destroyed-activity guard as the task toast, for the same reason.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        XToast xToast = new XToast(activity)
                                .setDuration(taskShowDuration)
                                .setView(R.layout.badge_toast)
                                .setGravity(Gravity.TOP)
                                .setWidth(Math.min((int) (ScreenUtils.getScreenWidth() * 0.9), XPopupUtils.dp2px(activity, 342.4f)))
                                .setXOffset(0)
                                .setYOffset(0)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, badgeName)
                                .show();

                        // For themeType 1 the skin covers only the background and the badge name,
                        // which reuses the user-name text style. The lambda runs inline because
                        // this code is already on the UI thread.
                        if(themeType==1){
                            activity.runOnUiThread(()->{
                                LinearLayout layout = (LinearLayout) xToast.findViewById(android.R.id.background);

                                //背景皮肤化
                                SkinResourceLoader.setSkinBackground(layout, SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getBacPath());

                                TextView tv1 = (TextView) xToast.findViewById(android.R.id.message);

                                //用户名字皮肤化
                                SkinResourceLoader.applySkinTextStyle(tv1,
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getUserNameText().getTextType(),
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getUserNameText().getTextColor());

                            });
                        }

                        // The badge icon is round-cropped from the downloaded drawable, then a 50
                        // ms buzz follows.
                        ImageView imageView = (ImageView) xToast.findViewById(android.R.id.icon);
                        Glide.with(activity)
                                .load(drawables[0])
                                .apply(RequestOptions.circleCropTransform())
                                .into(imageView);
                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                });
            }
        }).start();
    }

    /**
     * Has two paths that share the layout, the texts and the fugitive background on text1. A
     * missing URL shows the toast at once on the calling thread with no icon; any other string
     * takes the download path. A string that is not a valid URL still ends up showing the toast,
     * with a null icon.
     */
    public static void showAddFigitiveToast(final Activity activity, final String imageUrl, final String userName, final String desText) {
        // The literal text "null" and the empty string count as missing, just like a null
        // reference. Example: imageUrl "null" skips the download entirely.
        if (imageUrl == null || imageUrl.equals("null") || imageUrl.equals("")) {
            XToast xToast = new XToast(activity)
                    .setDuration(showDuration)
                    .setView(R.layout.atoast_add_trace_view_1)
                    .setGravity(Gravity.TOP)
                    .setXOffset(0)
                    .setYOffset(200)
                    .setAnimStyle(R.style.XToastAnimation)
                    .setText(android.R.id.message, userName)
                    .setText(android.R.id.text1, desText)
                    .show();
            // text1 is looked up after show() and given the fugitive background shape. The layout
            // is shared with showAddTrackerToast1, which sets the tracker shape instead.
            TextView tv = (TextView) xToast.findViewById(android.R.id.text1);
            tv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

            Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
            vibrator.vibrate(1500);
        } else {
            // Same download-then-UI pattern as the other image toasts; the icon is set from
            // whatever loadImageFromNetWork returned.
            final Drawable[] drawables = {null};
            new Thread(new Runnable() {
                @Override
                public void run() {
                    drawables[0] = loadImageFromNetWork(imageUrl);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            XToast xToast = new XToast(activity)
                                    .setDuration(showDuration)
                                    .setView(R.layout.atoast_add_trace_view_1)
                                    .setGravity(Gravity.TOP)
                                    .setXOffset(0)
                                    .setYOffset(200)
                                    .setAnimStyle(R.style.XToastAnimation)
                                    .setText(android.R.id.message, userName)
                                    .setText(android.R.id.text1, desText)
                                    .setImageDrawable(android.R.id.icon, drawables[0])
                                    .show();
                            TextView tv = (TextView) xToast.findViewById(android.R.id.text1);
                            tv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

                            Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                            vibrator.vibrate(1500);
                        }
                    });

                }
            }).start();

        }
    }

    /**
     * Synchronous, text-only tracker toast: oidCode is shown as it is in the message view and the
     * device buzzes for 1500 ms. Call it on the UI thread.
     */
    public static void showAddTrackerToast(Activity activity, String oidCode) {
        XToast xToast = new XToast(activity)
                .setDuration(showDuration)
                .setView(R.layout.xtoast_add_trace_view)
                .setGravity(Gravity.TOP)
                .setXOffset(0)
                .setYOffset(200)
                .setAnimStyle(R.style.XToastAnimation)
                .setText(android.R.id.message, oidCode)
                .show();

        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
        vibrator.vibrate(1500);
    }

    /**
     * Mirrors showAddFigitiveToast on the same atoast_add_trace_view_1 layout, with the same two
     * paths. The only difference is the tracker background shape on text1, so keep the two in step
     * when changing that layout.
     */
    public static void showAddTrackerToast1(final Activity activity, final String imageUrl, final String userName, final String desText) {

        // Null, the text "null" or an empty string selects the immediate path, which shows no
        // icon.
        if (imageUrl == null || imageUrl.equals("null") || imageUrl.equals("")) {
            XToast xToast = new XToast(activity)
                    .setDuration(showDuration)
                    .setView(R.layout.atoast_add_trace_view_1)
                    .setGravity(Gravity.TOP)
                    .setXOffset(0)
                    .setYOffset(200)
                    .setAnimStyle(R.style.XToastAnimation)
                    .setText(android.R.id.message, userName)
                    .setText(android.R.id.text1, desText)
                    .show();
            TextView tv = (TextView) xToast.findViewById(android.R.id.text1);
            tv.setBackgroundResource(R.drawable.oid_tracker_bac_shape);

            Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
            vibrator.vibrate(1500);

        } else {
            final Drawable[] drawables = {null};
            new Thread(new Runnable() {
                @Override
                public void run() {
                    drawables[0] = loadImageFromNetWork(imageUrl);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            XToast xToast = new XToast(activity)
                                    .setDuration(showDuration)
                                    .setView(R.layout.atoast_add_trace_view_1)
                                    .setGravity(Gravity.TOP)
                                    .setXOffset(0)
                                    .setYOffset(200)
                                    .setAnimStyle(R.style.XToastAnimation)
                                    .setText(android.R.id.message, userName)
                                    .setText(android.R.id.text1, desText)
                                    .setImageDrawable(android.R.id.icon, drawables[0])
                                    .show();
                            TextView tv = (TextView) xToast.findViewById(android.R.id.text1);
                            tv.setBackgroundResource(R.drawable.oid_tracker_bac_shape);

                            Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                            vibrator.vibrate(1500);
                        }
                    });

                }
            }).start();

        }
    }

    /**
     * Shows a compact top toast sized from the screen, with content in text2 and an icon chosen by
     * tag. Tag 1 shows the score coin; tag 2 shows the image downloaded from imageUrl, with
     * drawableId as placeholder and error fallback. Any other tag leaves the icon as the layout
     * defines it. The download runs for every tag, but only tag 2 uses it.
     */
    public static void showPlotToast(final Activity activity, final int themeType, final int tag, final int drawableId, final String imageUrl, final String content) {
        final Drawable[] drawables = {null};
        new Thread(new Runnable() {
            @Override
            public void run() {
                drawables[0] = loadImageFromNetWork(imageUrl);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same destroyed-activity guard as the task and badge toasts.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        //对话框根据手机尺寸变化
                        int pWidth = (int) (ScreenUtils.getScreenWidth() * 0.45);
                        // Example: if ScreenUtils.getScreenWidth() returns 1080, pWidth is 486. The width is
                        // 486 unless XPopupUtils.dp2px(activity, 342.4f) is smaller.
                        int width = Math.min(pWidth, XPopupUtils.dp2px(activity, 342.4f));
                        // Height is half the width, truncated by integer division: a width of 486
                        // gives 243, and a width of 485 gives 242.
                        int height = width / 2;


                        XToast xToast = new XToast(activity)
                                .setDuration(taskShowDuration)
                                .setView(R.layout.plot_view)
                                .setGravity(Gravity.TOP)
                                .setWidth(width)
                                .setHeight(height)
                                .setXOffset(0)
                                .setYOffset(0)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.text2, content)
                                .show();

                        // Runs inline, since this code is already on the UI thread, so the icon
                        // size, background and icon are set right after show(). Unlike the other
                        // skinned toasts, this pass runs for every themeType.
                        activity.runOnUiThread(() -> {
                            LinearLayout layout = (LinearLayout) xToast.findViewById(android.R.id.background);
                            ImageView imageView = (ImageView) xToast.findViewById(android.R.id.icon);

                            //调整图片布局参数
                            try {
                                // Fixes the icon at 60x60 raw pixels before any image is loaded
                                // into it. An exception here is printed, and the styling below
                                // still runs.
                                FrameLayout.LayoutParams linearParams1 = new FrameLayout.LayoutParams(60, 60);
                                imageView.setLayoutParams(linearParams1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //动态应用皮肤应用
                            if (themeType == 1) {

                                //对话框背景皮肤化
                                SkinResourceLoader.setSkinBackground(layout,SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getGetPropUi().getDeductPropBacPath() );

                                //对话框图标皮肤化
                                if (tag == 1) {
                                    //金币样式
                                    SkinResourceLoader.setSkinImage(imageView, SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getScoreIconPath());
                                } else if (tag == 2) {
                                    //徽章样式
                                    Glide.with(activity)
                                            .load(drawables[0])
                                            .placeholder(drawableId)
                                            .error(drawableId)
                                            .into(imageView);
                                }

                                //内容文字皮肤化
                                TextView tv = (TextView) xToast.findViewById(android.R.id.text2);
                                // text2 takes the description style; the default branch below
                                // keeps the layout's own text style.
                                SkinResourceLoader.applySkinTextStyle(tv,
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getDescText().getTextType(),
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getDescText().getTextColor());

                            } else {
                                //非皮肤化

                                //对话框背景设置
                                layout.setBackgroundResource(R.drawable.dialog_trace_toast_bg);

                                // Default styling uses the bundled R.drawable.score coin decoded
                                // as a Bitmap for tag 1. For tag 2 it uses the downloaded drawable
                                // with the same drawableId fallbacks as the skinned path.
                                if (tag == 1) {
                                    Glide.with(activity)
                                            .asBitmap()
                                            .load(R.drawable.score)
                                            .into(imageView);
                                } else if (tag == 2) {
                                    Glide.with(activity)
                                            .load(drawables[0])
                                            .placeholder(drawableId)
                                            .error(drawableId)
                                            .into(imageView);
                                }
                            }


                        });


                        // The 50 ms buzz comes after the inline styling pass has already run.
                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                });
            }
        }).start();
    }

    /**
     * The int named imageUrl is handed to Glide as a resource id, so nothing is downloaded and the
     * worker thread only posts the UI runnable. equipDesText goes into text1 and, under themeType
     * 1, gets the description style.
     */
    public static void showNormalGetEquipToast(final Activity activity, final int themeType, final int imageUrl, final String equipDesText) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        XToast xToast = new XToast(activity)
                                .setDuration(taskShowDuration)
                                .setView(R.layout.xtoast_normal_notice_get_equip_view)
                                .setGravity(Gravity.TOP)
                                .setWidth(Math.min((int) (ScreenUtils.getScreenWidth() * 0.9), XPopupUtils.dp2px(activity, 342.4f)))
                                .setXOffset(0)
                                .setYOffset(0)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.text1, equipDesText)
                                .show();

                        // The skin pass covers only the background and text1; the icon is set
                        // below whatever the theme.
                        if(themeType==1){
                            activity.runOnUiThread(()->{
                                LinearLayout layout = (LinearLayout) xToast.findViewById(android.R.id.background);

                                //背景皮肤化
                                SkinResourceLoader.setSkinBackground(layout, SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getBacPath());


                                TextView tv2 = (TextView) xToast.findViewById(android.R.id.text1);

                                //文字皮肤化
                                SkinResourceLoader.applySkinTextStyle(tv2,
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getDescText().getTextType(),
                                        SkinResourceLoader.getSkinBean().getCommonUi().getToastUi().getDescText().getTextColor());

                            });
                        }

                        ImageView imageView = (ImageView) xToast.findViewById(android.R.id.icon);

                        Glide.with(activity)
                                .load(imageUrl)
                                .into(imageView);

                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                });
            }
        }).start();
    }

    /**
     * Plays sound 9, then runs the shared download-then-show flow on xtoast_figutive_view.
     * userName and desText go to message and text1, the uncropped drawable goes to icon, and a
     * 1500 ms buzz follows.
     */
    public static void showFigutiveEscapeToast(final Activity activity, final String imageUrl, final String userName, final String desText) {

        SoundManager.getInstance(activity).playSound(9);

        final Drawable[] drawables = {null};

        new Thread(new Runnable() {
            @Override
            public void run() {
                drawables[0] = loadImageFromNetWork(imageUrl);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        XToast xToast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.xtoast_figutive_view)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, userName)
                                .setText(android.R.id.text1, desText)
                                .setImageDrawable(android.R.id.icon, drawables[0])
                                .show();
                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(1500);
                    }
                });
            }
        }).start();

    }

    /**
     * Same as the escape toast but uses the caught layout and gives text1 the fugitive background
     * shape after show().
     */
    public static void showFigutiveCaughtToast(final Activity activity, final String imageUrl, final String userName, final String desText) {

        SoundManager.getInstance(activity).playSound(9);

        final Drawable[] drawables = {null};

        new Thread(new Runnable() {
            @Override
            public void run() {
                drawables[0] = loadImageFromNetWork(imageUrl);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        XToast xToast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.xtoast_figutive_caught_view)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, userName)
                                .setText(android.R.id.text1, desText)
                                .setImageDrawable(android.R.id.icon, drawables[0])
                                .show();

                        // findViewById looks in the shown toast, so it must come after show(); the
                        // cast expects text1 to be a TextView in this layout.
                        TextView textView = (TextView) xToast.findViewById(android.R.id.text1);
                        textView.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(1500);
                    }
                });

            }
        }).start();


    }

    /**
     * Same flow as showFigutiveCaughtToast; only the layout differs, and it still plays sound 9
     * first and buzzes for 1500 ms.
     */
    public static void showInfectFugitiveCaughtToast(final Activity activity, final String imageUrl, final String userName, final String desText) {

        SoundManager.getInstance(activity).playSound(9);

        final Drawable[] drawables = {null};

        new Thread(new Runnable() {
            @Override
            public void run() {
                drawables[0] = loadImageFromNetWork(imageUrl);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        XToast xToast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.xtoast_infect_figutive_caught_view)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, userName)
                                .setText(android.R.id.text1, desText)
                                .setImageDrawable(android.R.id.icon, drawables[0])
                                .show();

                        TextView textView = (TextView) xToast.findViewById(android.R.id.text1);
                        textView.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(1500);

                    }
                });
            }
        }).start();

    }

    /**
     * Builds the message from userName followed by the localized stepped_landmine string. The buzz
     * is 1000 ms rather than 1500, and the sound and download order match the fugitive toasts.
     */
    public static void traceMineTeamNotTraceOtherEvent(final Activity activity, final String imageUrl, final String userName, final String desText) {

        SoundManager.getInstance(activity).playSound(9);

        final Drawable[] drawables = {null};


        new Thread(new Runnable() {
            @Override
            public void run() {
                drawables[0] = loadImageFromNetWork(imageUrl);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The string resource is read here on the UI thread, so the text is in the
                        // locale in effect when the download finishes.
                        XToast xToast = new XToast(activity)
                                .setDuration(showDuration)
                                .setView(R.layout.tracemine_team_not_trace_other)
                                .setGravity(Gravity.TOP)
                                .setXOffset(0)
                                .setYOffset(200)
                                .setAnimStyle(R.style.XToastAnimation)
                                .setText(android.R.id.message, userName + activity.getString(R.string.stepped_landmine))
                                .setText(android.R.id.text1, desText)
                                .setImageDrawable(android.R.id.icon, drawables[0])
                                .show();

                        Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
                        vibrator.vibrate(1000);

                    }
                });
            }
        }).start();

    }
}
