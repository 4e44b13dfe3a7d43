/*
 * Shows a popup for one equipment item with its name, its description, an optional video preview,
 * a close or collect button and an exchange button. onCreate registers the popup on EventBus and
 * styles the views. When tripStyle is 1 the styling comes from the skin configuration; otherwise
 * it uses white text and fixed drawables. It sizes the views from the smaller of 80% of the screen
 * width and 342.4dp, and starts a thread that pulls a poster frame from the video.
 * updateExchangeStatus switches the exchange button to its redeemed look when an event's result
 * matches this item's use path, and onDestroy unregisters from EventBus.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.FullScreenVideoActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.TraceTaskDetailJzvdStd;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.RequestHelper;

public class EquipTraceVideoPopup extends ConfirmPopupView {
    /**
     * Value 1 selects skin-driven styling everywhere in this class, while 2 and 3 also route the
     * video URL through a proxy.
     */
    private int tripStyle;//1:其他 2:单人 3:多人
    /**
     * When true, the close button shows the collect-to-bag label or skin, and onCreate attaches no
     * click listener to it.
     */
    private boolean showCollectToBag;
    /**
     * Kept as a field because updateExchangeStatus changes this button after onCreate has
     * finished.
     */
    private TextView tv_exchange;
    private Context context;
    private TripBean tripBean;
    private EquipBean item;

    public EquipTraceVideoPopup(@NonNull Context context, int style, int tripStyle, TripBean tripBean, EquipBean item, boolean showCollectToBag) {
        super(context, style);
        this.context = context;
        this.tripStyle = tripStyle;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = showCollectToBag;
        // onCreate sets the title and description text on the views again after the layout is
        // inflated.
        setTitleContent(item.getName(), item.getDescription(), "");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.trace_xpopup_prop_video_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy; without it updateExchangeStatus never receives
        // events.
        EventBus.getDefault().register(this);
        // The width is 80% of the screen and the heights use a fixed 1.0133 ratio. For a
        // 1080px-wide screen, width is 864 and height is 875. The sizes below use Math.min of
        // these and the 342.4dp values, so on large screens the dp value caps them.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int width1 = XPopupUtils.dp2px(context, 342.4f);
        int height = (int) (width * 1.01333333);
        int height1 = (int) (width1 * 1.01333333);
        if (tripStyle == 1) {//其他--皮肤数据配置
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            View view = findViewById(R.id.dialog_bac);
            SkinResourceLoader.setSkinBackground(view, skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
            TextView tv_title = findViewById(R.id.tv_title);
            SkinResourceLoader.applySkinTextStyle(tv_title,
                    skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(),
                    skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
            TextView tv_content = findViewById(R.id.tv_content);
            SkinResourceLoader.applySkinTextStyle(tv_content,
                    skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(),
                    skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        } else {
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setTextColor(Color.WHITE);
            TextView tv_content = findViewById(R.id.tv_content);
            tv_content.setTextColor(Color.WHITE);
            View view = findViewById(R.id.dialog_bac);//背景
            view.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }
        final TraceTaskDetailJzvdStd jz_video = (TraceTaskDetailJzvdStd) findViewById(R.id.jz_video);
        RelativeLayout.LayoutParams jz_video_layoutParams = (RelativeLayout.LayoutParams) jz_video.getLayoutParams();
        jz_video_layoutParams.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        jz_video_layoutParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        jz_video_layoutParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // The integer multiply happens before the divide, giving a 2:1 box. With a minimum of 864,
        // the width is 691 and the height is 345.
        jz_video_layoutParams.width = Math.min(width, width1) * 240 / 300;
        jz_video_layoutParams.height = Math.min(width, width1) * 120 / 300;
        jz_video_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        jz_video.setLayoutParams(jz_video_layoutParams);
        final String finalUrl;
        // Content counts as absent when it is null, the literal text "null", or empty. In that
        // case the player is set INVISIBLE, so it still takes up its space in the layout.
        if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {
            jz_video.setVisibility(View.VISIBLE);
            // Absolute http or https addresses are used as they are; anything else is treated as a
            // relative path and prefixed with RequestHelper.imageUrl.
            if (item.getContent().toLowerCase().startsWith("http://") || item.getContent().toLowerCase().startsWith("https://")) {
                finalUrl = item.getContent();
            } else {
                finalUrl = RequestHelper.imageUrl + item.getContent();
            }
            Jzvd.setVideoImageDisplayType(3);
            String url1 = finalUrl;
            // Style 2 gets its proxy URL from TraceActivity and style 3 from GrabTraceActivity.
            // Any other style plays finalUrl directly.
            if (tripStyle == 2) {
                url1 = TraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(finalUrl, null, -1));
            } else if (tripStyle == 3) {
                url1 = GrabTraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(finalUrl, null, -1));
            }
            jz_video.setVisibility(View.VISIBLE);
            jz_video.setUp(url1, "", 0);
            jz_video.jzDataSource.looping = false;
            final String finalLocalVideo = url1;//仅为了需要final
            // Created here and used only on the background thread; the finally block releases it
            // whether extraction succeeds or fails.
            final android.media.MediaMetadataRetriever mediaMetadataRetriever = new android.media.MediaMetadataRetriever();
            // Reading metadata from a network source can block, so it runs off the main thread.
            // The bitmap is then handed back through jz_video.post, because Glide and view updates
            // must run on the UI thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // The proxied address is a network one; on older Android the plain
                        // overload opens file paths only.
                        if (finalLocalVideo.startsWith("http")) {
                            mediaMetadataRetriever.setDataSource(finalLocalVideo, new java.util.HashMap<>());
                        } else {
                            mediaMetadataRetriever.setDataSource(finalLocalVideo);
                        }
                        // If the rotation key is missing or not numeric, parseInt throws, and the
                        // catch below shows the error toast instead of setting a poster.
                        int rotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        // The time is given in microseconds, so this takes the sync frame nearest
                        // to 1ms into the video.
                        Bitmap thumb = mediaMetadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (rotation != 0) {
                            // Rotates the frame by the recorded angle so the poster matches how
                            // the video is displayed.
                            thumb = CommonUtil.adjustPhotoRotation(thumb, rotation);
                        }
                        final Drawable drawable = new BitmapDrawable(context.getResources(), thumb);
                        jz_video.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).load(drawable).into(jz_video.posterImageView);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.showCenterToast(context.getString(R.string.error_video_uri));
                    } finally {
                        // Runs on both the success and failure paths; the IOException that release
                        // can throw is only logged.
                        try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                    }
                }
            };
            thread.start();
            // Full screen plays the same URL as the inline player, including a proxied one, passed
            // under the "videoUrl" extra.
            jz_video.findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent(context, FullScreenVideoActivity.class);
                    videoIntent.putExtra("videoUrl", finalLocalVideo);
                    context.startActivity(videoIntent);
                }
            });
        } else {
            jz_video.setVisibility(View.INVISIBLE);
        }

        // Uses the same side margins and 240/300 width as the video, so the title lines up with
        // the player above it.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(item.getName());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        layoutParams.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        layoutParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams.width = Math.min(width, width1) * 240 / 300;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(layoutParams);
        tv_title.setText(item.getName());
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());
        layoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        layoutParams.topMargin = XPopupUtils.dp2px(context, 5.06666665f);
        layoutParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        layoutParams.bottomMargin = XPopupUtils.dp2px(context, 10.1333333f);
        tv_content.setLayoutParams(layoutParams);

        LinearLayout bottomLl = (LinearLayout) findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLlLayoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLlLayoutParams.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        bottomLlLayoutParams.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // Both values scale with the smaller height. For a height of 875, the bottom margin is 57
        // and the row height is 122.
        bottomLlLayoutParams.bottomMargin = (int) (Math.min(height, height1) * 0.065789);
        bottomLlLayoutParams.width = Math.min(width, width1) * 240 / 300;
        bottomLlLayoutParams.height = (int) (Math.min(height, height1) * 0.14);
        bottomLlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLlLayoutParams);

        TextView tv_close = (TextView) findViewById(R.id.tv_close);
        // Without exchange, the close button sits alone in the bottom row and gets 37/300 of the
        // width as each side margin. For a width of 864, that is 106px per side.
        if (!item.canExchange) {
            LinearLayout.LayoutParams close_layoutParams = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            close_layoutParams.leftMargin = Math.min(width, width1) * 37 / 300;
            close_layoutParams.rightMargin = Math.min(width, width1) * 37 / 300;
            tv_close.setLayoutParams(close_layoutParams);
            // Skin images carry their own label, so the text is cleared. The single-button
            // variants are used because no exchange button shares the row.
            if (tripStyle == 1) {//其他--皮肤样式
                tv_close.setText("");
                if (showCollectToBag) {
                    SkinResourceLoader.setSkinBackground(tv_close,
                            SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_close,
                            SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }
            } else {
                tv_close.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag) {
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        } else {
            // With exchange, the close button shares the row, so the smaller two-button skin
            // assets are used.
            if (tripStyle == 1) {//其他--皮肤样式
                tv_close.setText("");
                if (showCollectToBag) {
                    SkinResourceLoader.setSkinBackground(tv_close,
                            SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_close,
                            SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
                }
            } else {
                tv_close.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag) {
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        }
        tv_exchange = findViewById(R.id.tv_exchange);

        // The exchange button appears only for items that can be exchanged. Active means not yet
        // redeemed and shows the exchange look; inactive shows the redeemed look. The click
        // listener that opens the QR code dialog is attached in both cases.
        if (item.canExchange) {
            tv_exchange.setVisibility(View.VISIBLE);
            tv_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item);
                }
            });
            if (item.active) {
                if (tripStyle == 1) {//其他--皮肤样式
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,
                            SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }
            } else {
                if (tripStyle == 1) {//其他--皮肤样式
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,
                            SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_redeemed_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            }
        } else {
            tv_exchange.setVisibility(View.GONE);
        }
        // In collect-to-bag mode this code sets no listener, so tapping the button does not
        // dismiss the popup.
        if (!showCollectToBag) {
            tv_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed popup whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 修改兑换的状态显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent event) {
        // Events are ignored when the popup has no trip or the item has no id, because the path to
        // match cannot be built.
        if (tripBean == null) {
            return;
        }
        if (item.getId() == null) {
            return;
        }
        // The path is built from the team id, trip id and item id and must equal the event result
        // exactly. For example, team 7, trip 12 and item 3 give
        // "api/mobile/teamEquips/use/7/12/3".
        String sliceUrl = "api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/" + tripBean.getId() + "/" + item.id;
        if (sliceUrl.equals(event.getResult())) {
            if (item.canExchange) {
                tv_exchange.setVisibility(View.VISIBLE);
                // The passed-in item object itself is marked inactive, so any code holding the
                // same instance sees it as redeemed.
                item.active = false;
                if (tripStyle == 1) {//其他--皮肤样式
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,
                            SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_redeemed_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            } else {
                tv_exchange.setVisibility(View.GONE);
            }
        }
    }
}
