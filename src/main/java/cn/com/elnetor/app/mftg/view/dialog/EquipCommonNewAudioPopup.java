/*
 * Shows one equipment item in a confirm popup: its name, its description, an optional audio panel
 * and a bottom bar with a close or collect-to-bag button and an exchange button. onCreate
 * registers the popup on the default EventBus, styles the views and attaches click handlers.
 * onDestroy unregisters it. While registered, updateExchangeStatus waits for an exchange result
 * for this team, trip and item, then switches the exchange button to its redeemed look. A
 * tripStyle of 1 takes backgrounds and text styles from the SkinBean supplied by
 * SkinResourceLoader. Any other value uses the app's built-in drawables and white text.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.RequestHelper;

public class EquipCommonNewAudioPopup extends ConfirmPopupView {

    private Context context;
    /**
     * Holds the constructor's styleTheme argument, not its style argument; a value of 1 selects
     * skin resources in onCreate and in updateExchangeStatus.
     */
    private int tripStyle;
    private TripBean tripBean;
    /**
     * Shared with the event handler, which sets active to false on this same object, so a popup
     * later built from this EquipBean instance opens in the redeemed state.
     */
    private EquipBean item;
    private boolean showCollectToBag; //是否 显示收集至背包

    /**
     * Kept as a field because updateExchangeStatus restyles it after onCreate has returned.
     */
    private TextView tv_exchange;


    public EquipCommonNewAudioPopup(@NonNull Context context, int style, int styleTheme, TripBean tripBean,
                                    EquipBean item, boolean isCollect) {
        super(context, style);
        this.context = context;
        this.tripStyle = styleTheme;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = isCollect;

        // The third argument is empty; onCreate sets the title and content texts again after the
        // layout is inflated.
        setTitleContent(item.getName(), item.getDescription(), "");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_common_audio_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Registration is undone in onDestroy; without that, the bus would keep a reference to the
        // closed popup and keep delivering events to it.
        EventBus.getDefault().register(this);

        // screenHeight is 80% of ScreenUtils.getScreenWidth(), and screenWidth is a fixed 342.4dp. The smaller of the
        // two drives the sizes below.
        int screenHeight = (int) (ScreenUtils.getScreenWidth() * 0.8);
        // Worked example, screen width 1080px at density 3: screenHeight is 864 and screenWidth is
        // about 1027, so the smaller value is 864 and every size below scales from 864.
        int screenWidth = XPopupUtils.dp2px(context, 342.4f);

        // scaled sizes, only used for the bottom bar height
        int scaledHeight = (int) (screenHeight * 1.01333333);
        // With the example numbers: scaledHeight is (int) 875.52, which is 875, and scaledWidth is
        // about 1040.
        int scaledWidth = (int) (screenWidth * 1.01333333);

        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            //对话框背景
            SkinResourceLoader.setSkinBackground(getRootView().findViewById(R.id.dialog_bac),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
            //title
            SkinResourceLoader.applySkinTextStyle((TextView) getRootView().findViewById(R.id.tv_title),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
            //描述文字
            SkinResourceLoader.applySkinTextStyle((TextView) getRootView().findViewById(R.id.tv_content),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(),
                            skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        } else {
            ((TextView) getRootView().findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) getRootView().findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
            getRootView().findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }


        RoundRectView roundRectView = findViewById(R.id.roundRectView);
        CommonAudioView audio_main_layout = findViewById(R.id.audio_main_layout);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)
                roundRectView.getLayoutParams();
        lp1.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        lp1.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        lp1.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // The media box is 240/300 of the smaller size wide and 120/300 of it high: 864*240/300 =
        // 691 and 864*120/300 = 345 (integer division).
        lp1.width = (Math.min(screenHeight, screenWidth) * 240) / 300;
        lp1.height = (Math.min(screenHeight, screenWidth) * 120) / 300;
        roundRectView.setLayoutParams(lp1);

        // A null, empty or literal "null" content means there is no media. INVISIBLE, not GONE,
        // keeps the box's space in the layout, and the audio view is then never initialized.
        if (item.getContent() == null || "null".equals(item.getContent()) || "".equals(item.getContent())) {
            roundRectView.setVisibility(View.INVISIBLE);
        } else {

            roundRectView.setVisibility(View.VISIBLE);

            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            // Color.parseColor throws IllegalArgumentException if the skin's line color string
            // cannot be parsed.
            roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
            roundRectView.setBorderWidthDp(skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth());
            roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
            roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
            roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
            roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners());
            // Padding equal to the stroke width on every side keeps the inner content from
            // covering the border.
            roundRectView.setPadding(skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth(),
                    skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth(),
                    skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth(),
                    skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth());

            String imgPath = item.getContent();

            // relative paths are resolved against the base URL
            if (imgPath != null && !(imgPath.toLowerCase().startsWith("http://") ||
                    imgPath.toLowerCase().startsWith("https://"))) {

                imgPath = RequestHelper.baseUrl + imgPath;
            }

            // Receives the trip model id and the resolved media path; this call is skipped when
            // there is no content.
            audio_main_layout.initAudioView(tripBean.getMyTripModelId(), imgPath);
        }


        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(item.getName());

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)
                tv_title.getLayoutParams();
        lp3.topMargin = XPopupUtils.dp2px(context, 20.2666666f);
        lp3.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        lp3.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        // Uses the same 240/300 width as the media box and the bottom bar, so the three line up on
        // one column.
        lp3.width = (Math.min(screenHeight, screenWidth) * 240) / 300;

        lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(lp3);


        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());

        RelativeLayout.LayoutParams lp33 = (RelativeLayout.LayoutParams)
                tv_content.getLayoutParams();
        lp33.topMargin = XPopupUtils.dp2px(context, 5.06666665f);
        lp33.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        lp33.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        lp33.bottomMargin = XPopupUtils.dp2px(context, 10.1333333f);
        tv_content.setLayoutParams(lp33);


        LinearLayout ll_bottom = findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams)
                ll_bottom.getLayoutParams();
        lp4.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        lp4.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        lp4.bottomMargin = XPopupUtils.dp2px(context, 20.2666666f);
        lp4.width = (Math.min(screenHeight, screenWidth) * 240) / 300;
        // Bar height is 14% of the smaller scaled size: 875 * 0.14 = 122.5, truncated to 122.
        lp4.height = (int) (Math.min(scaledHeight, scaledWidth) * 0.14);

        // Pins the bar to the popup's bottom edge, below the content text's bottom margin.
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll_bottom.setLayoutParams(lp4);

        /**
         * 取消按钮
         */
        TextView tv_cancel = findViewById(R.id.tv_close);
        // Without an exchange button, the close button is the only button in the bar and gets side
        // margins of 37/300 of the smaller size, 106px each in the example.
        if (!item.canExchange) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                    tv_cancel.getLayoutParams();
            lp.leftMargin = (Math.min(screenHeight, screenWidth) * 37) / 300;
            lp.rightMargin = (Math.min(screenHeight, screenWidth) * 37) / 300;
            tv_cancel.setLayoutParams(lp);

            //取消按钮 背景和文字颜色
            if (tripStyle == 1) {
                // In skin mode the text is cleared and only the skin image is shown; the
                // one-button and large images are used because the button stands alone here.
                tv_cancel.setText("");
                if (showCollectToBag) { //收集至背包
                    SkinResourceLoader.setSkinBackground(tv_cancel,
                                    SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_cancel,
                                    SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }
            } else {
                tv_cancel.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag) { //收集至背包
                    tv_cancel.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_cancel.setText(context.getString(R.string.close));
                }
            }
        } else {
            //取消按钮 背景和文字颜色
            if (tripStyle == 1) {
                // With an exchange button beside it, the skin's two-button collect image or small
                // close image is used instead.
                tv_cancel.setText("");
                if (showCollectToBag) { //收集至背包
                    SkinResourceLoader.setSkinBackground(tv_cancel,
                                    SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_cancel,
                                    SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
                }
            } else {
                tv_cancel.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag) { //收集至背包
                    tv_cancel.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_cancel.setText(context.getString(R.string.close));
                }
            }
        }

        /**
         * 兑换按钮
         */
        tv_exchange = findViewById(R.id.tv_exchange);
        // The exchange button appears only for exchangeable items, and tapping it opens the QR
        // code dialog whether or not the item is still active.
        if (item.canExchange) {
            tv_exchange.setVisibility(View.VISIBLE);

            tv_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item);
                }
            });

            // active true gives the normal exchange look; false gives the redeemed look, the same
            // one the event handler applies.
            if (item.active) {
                //兑换按钮 背景和文字颜色
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,
                                    SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }
            } else {
                if (tripStyle == 1) {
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


        // In collect-to-bag mode no click handler is attached to this button here, so a tap does
        // not dismiss the popup through this code.
        if (!showCollectToBag) {

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops playback before dismissing so the audio does not keep running after
                    // the popup closes.
                    if (audio_main_layout.getCanAudioPlay()) {
                        audio_main_layout.stopAudio();
                    }

                    dismiss();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, which allows the views to be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent event) {

        // Matches only when the result equals the path built from this trip's team id, trip id and
        // item id, for example team 5, trip 12, item 7 gives "api/mobile/teamEquips/use/5/12/7".
        // Results for other items are ignored.
        if (tripBean != null && item.getId() != null &&
                ("api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/"
                        + tripBean.getId() + "/" + item.id).equals(event.getResult())) {

            if (item.canExchange) {

                tv_exchange.setVisibility(View.VISIBLE);

                // Marks the item as used, so onCreate styles it as redeemed if the same object is
                // shown again.
                item.active = false;

                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,
                                    SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_redeemed_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }

            } else {
                // For a non-exchangeable item the matching event only keeps the button hidden, and
                // item.active is not changed.
                tv_exchange.setVisibility(View.GONE);
            }

        }
    }
}
