/*
 * Shows an equipment item in a confirm-style popup: its name, its description and, when the item
 * has content, a video preview. The video's poster frame is extracted on a worker thread. onCreate
 * builds the whole view. It registers with EventBus, sizes parts from the screen width and a fixed
 * dp width, and styles them with skin resources when tripStyle is 1 or built-in drawables
 * otherwise. It then sets up the close and exchange buttons from canExchange, active and
 * showCollectToBag. updateExchangeStatus restyles the exchange button when a matching exchange
 * event arrives, and onDestroy undoes the registration made in onCreate.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.FullScreenVideoActivity;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

import app.net.RequestHelper;

public class EquipCommonVideoPopup extends ConfirmPopupView {
    /**
     * Kept as a field because updateExchangeStatus restyles it after onCreate has assigned it.
     */
    private TextView tv_exchange;
    private Context context;
    private int tripStyle;
    private TripBean tripBean;
    /**
     * The same EquipBean passed in by the caller; updateExchangeStatus writes its active flag.
     */
    private EquipBean item;
    private boolean showCollectToBag;

    public EquipCommonVideoPopup(@NonNull Context context, int style, int tripStyle, TripBean tripBean, EquipBean item, boolean showCollectToBag) {
        super(context, style);
        this.context = context;
        this.tripStyle = tripStyle;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = showCollectToBag;

        // The third argument is empty; onCreate sets the title and content texts again on the
        // layout's own views.
        setTitleContent(item.getName(),
                item.getDescription(), "");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_prop_video_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Must stay paired with the unregister in onDestroy; the subscriber method dereferences
        // tv_exchange, which is only assigned later in this method.
        EventBus.getDefault().register(this);

        // Eighty percent of ScreenUtils.getScreenWidth(); for example 1000 gives 800.
        int maxWith = (int) (ScreenUtils.getScreenWidth() * 0.8);

        // dialog_height scales maxWith by 1.01333333, e.g. 800 gives 810; dialog_min_width scales
        // dialog_width the same way, e.g. 1027 gives 1040. The bottom bar is sized from the
        // smaller of the two.
        int dialog_width = XPopupUtils.dp2px(context, 342.4f);
        int dialog_height = (int) (maxWith * 1.01333333);
        int dialog_min_width = (int) (dialog_width * 1.01333333);

        // Only tripStyle 1 reads skin paths and text styles from SkinResourceLoader; every other
        // value uses white text and the fixed dialog background.
        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac), skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
            SkinResourceLoader.applySkinTextStyle((TextView) findViewById(R.id.tv_title), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
            SkinResourceLoader.applySkinTextStyle((TextView) findViewById(R.id.tv_content), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        } else {
            ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
            findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }

        RelativeLayout videoRl = (RelativeLayout) findViewById(R.id.videoRl);
        final TaskDetailJzvdStd jz_video = (TaskDetailJzvdStd) findViewById(R.id.jz_video);


        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
        videoParams.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        videoParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        videoParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // The box takes 240/300 of the smaller of maxWith and dialog_width for its width and
        // 120/300 for its height, giving a 2:1 box. With a minimum of 800 it is 640 by 320.
        videoParams.width = 240 * Math.min(maxWith, dialog_width) / 300;
        videoParams.height = 120 * Math.min(maxWith, dialog_width) / 300;
        videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoRl.setLayoutParams(videoParams);


        String path = null;
        // Content counts as present only when it is non-null, not the literal text "null" and not
        // empty. Otherwise the box is made INVISIBLE, which still holds its place in the layout.
        if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {
            videoRl.setVisibility(View.VISIBLE);

            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            // Skin corner and stroke sizes are scaled by display density, e.g. a corner of 8 at
            // density 3.0 gives 24 pixels.
            final int corners = (int) (skinBean.getTaskUi().getMediaUi().getCorners() * context.getResources().getDisplayMetrics().density);
            int lineWidth = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth() * context.getResources().getDisplayMetrics().density);
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setCornerRadius(corners);
            gd.setGradientRadius(corners);
            gd.setStroke(lineWidth, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
            videoRl.setBackground(gd);

            // Padding equal to the stroke width keeps the player inside the drawn border instead
            // of covering it.
            videoRl.setPadding(lineWidth, lineWidth, lineWidth, lineWidth);
            jz_video.setRadius(corners);

            if (!item.getContent().toLowerCase().startsWith("http://") && !item.getContent().toLowerCase().startsWith("https://")) {
                path = RequestHelper.imageUrl + item.getContent();
            } else {
                path = item.getContent();
            }

            Jzvd.setVideoImageDisplayType(3);

            String localVideo = null;
            // The path goes through CommonUtil.getImagePath and then the proxy held by
            // GameNewActivity.getInstance(), which must return a live instance here or this line
            // throws.
            if (tripBean.getUiVersion() == 1) {
                localVideo = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(path, null, -1));
            } else {
                localVideo = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(path, null, -1));
            }

            jz_video.setVisibility(View.VISIBLE);
            // The player and the poster extraction use the same proxied address, and looping is
            // turned off after setUp so playback stops at the end.
            jz_video.setUp(localVideo, "", 0);
            jz_video.jzDataSource.looping = false;

            // Created here but used and released only inside the worker thread below.
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            final String finalLocalVideo = localVideo;
            // Extract a poster frame off the main thread
            new Thread() {
                public void run() {

                    try {
                        // The proxied address is a network one; on older Android the plain
                        // overload opens file paths only.
                        if (finalLocalVideo.startsWith("http")) {
                            mediaMetadataRetriever.setDataSource(finalLocalVideo, new HashMap<>());
                        } else {
                            mediaMetadataRetriever.setDataSource(finalLocalVideo);
                        }
                        // The rotation metadata is parsed as an integer. A missing value makes
                        // parseInt throw, which lands in the catch and shows the error toast
                        // instead of a poster.
                        int videoRotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

                        // The time is in microseconds, so this asks for the sync frame nearest 1
                        // ms into the video.
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                        // Only a non-zero rotation such as 90 triggers the rotate step; 0 keeps
                        // the frame as extracted.
                        if (videoRotation != 0)
                            bitmap = CommonUtil.adjustPhotoRotation(bitmap, videoRotation);

                        final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);

                        // Posting to the player view moves the Glide load onto the UI thread,
                        // since this code runs on the worker thread.
                        jz_video.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context)
                                        .load(drawable)
                                        .into(jz_video.posterImageView);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in opening, parsing or extracting ends here, so the popup
                        // stays open without a poster.
                        ToastHelper.showCenterToast(context.getString(R.string.error_video_uri));
                    } finally {
                        // Runs on both the success and failure paths; an exception from release
                        // itself is ignored.
                        try { mediaMetadataRetriever.release(); } catch (Exception ignored) { }
                    }
                }
            }.start();

            final String finalLocalVideo1 = localVideo;
            // The fullscreen control opens FullScreenVideoActivity with the same proxied address
            // under the "videoUrl" extra.
            jz_video.findViewById(R.id.fullscreen).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullScreenVideoActivity.class);
                    intent.putExtra("videoUrl", finalLocalVideo1);
                    context.startActivity(intent);
                }
            });

        } else
            videoRl.setVisibility(View.INVISIBLE);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        // The title uses the same top and side margins and the same 240/300 width as the video
        // box, so the two line up.
        titleParams.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        titleParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        titleParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        titleParams.width = 240 * Math.min(maxWith, dialog_width) / 300;
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(titleParams);
        tv_title.setText(item.getName());

        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        // The content text has only margins set; its width is left as the layout defines it.
        contentParams.topMargin = XPopupUtils.dp2px(context, 5.06666665f);
        contentParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        contentParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        contentParams.bottomMargin = XPopupUtils.dp2px(context, 10.1333333f);
        tv_content.setLayoutParams(contentParams);

        LinearLayout bottomLl = (LinearLayout) findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        bottomParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // With a minimum of 810, the bottom margin is 53 pixels (0.065789 of it) and the bar
        // height is 113 pixels (0.14 of it).
        bottomParams.bottomMargin = (int) (Math.min(dialog_height, dialog_min_width) * 0.065789);
        bottomParams.width = 240 * Math.min(maxWith, dialog_width) / 300;
        bottomParams.height = (int) (Math.min(dialog_height, dialog_min_width) * 0.14);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomParams);

        final TextView tv_close = (TextView) findViewById(R.id.tv_close);
        // Without an exchange button the close button sits alone, so it gets side margins of
        // 37/300 of the minimum width, e.g. 98 pixels each for 800.
        if (!item.canExchange) {
            LinearLayout.LayoutParams closeParams = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            closeParams.leftMargin = 37 * Math.min(maxWith, dialog_width) / 300;
            closeParams.rightMargin = 37 * Math.min(maxWith, dialog_width) / 300;
            tv_close.setLayoutParams(closeParams);

            // With a skin the button text is cleared and the image carries the label.
            // showCollectToBag picks the collect image over the large close image.
            if (tripStyle == 1) {
                tv_close.setText("");
                if (showCollectToBag)
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                else
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
            } else {
                tv_close.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag)
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                else
                    tv_close.setText(context.getString(R.string.close));
            }

        } else {
            // Here the close button shares the bar with the exchange button, so the skin supplies
            // narrower images: the collect button or the small close image.
            if (tripStyle == 1) {
                tv_close.setText("");
                if (showCollectToBag)
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                else
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
            } else {
                tv_close.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag)
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                else
                    tv_close.setText(context.getString(R.string.close));
            }
        }

        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        // The exchange button appears only for items that can be exchanged. Its click opens the QR
        // code dialog whether or not the item is still active.
        if (item.canExchange) {

            tv_exchange.setVisibility(View.VISIBLE);
            tv_exchange.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item);
                }
            });

            // active picks the exchange style; an inactive item gets the exchanged style and the
            // unavailable text.
            if (item.active) {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }

            } else {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_cancel_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            }
        } else {
            tv_exchange.setVisibility(View.GONE);
        }

        // The dismissing listener is attached only when showCollectToBag is false; with it true,
        // this method gives the close button no click handler.
        if (!showCollectToBag)
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass cleanup and undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Runs on the main thread so it can change tv_exchange directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent updateEvent) {

        // Reacts only to the event whose result equals this item's use path. With team 5, trip 12
        // and item 7 that is "api/mobile/teamEquips/use/5/12/7". Events for other items leave the
        // popup unchanged.
        if (tripBean != null && item.getId() != null && ("api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/" + tripBean.getId() + "/" + item.id).equals(updateEvent.getResult())) {

            if (item.canExchange) {

                tv_exchange.setVisibility(View.VISIBLE);

                // Writing active on the shared EquipBean means later popups built from the same
                // object open in the exchanged state.
                item.active = false;

                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    // Without a skin the redeemed shape is used here, while onCreate uses
                    // tv_cancel_shape for the same inactive state.
                    tv_exchange.setBackgroundResource(R.drawable.tv_redeemed_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            } else {
                tv_exchange.setVisibility(View.GONE);
            }
        }
    }
}
