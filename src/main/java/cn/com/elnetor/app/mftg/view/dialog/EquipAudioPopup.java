/*
 * Shows one equipment item in an XPopup confirm dialog with a JzvdStdMp3 audio player, the item's
 * name and description, a close or collect-to-bag button and an optional exchange button. onCreate
 * styles the dialog from the current skin when tripStyle is 1, and with white text and a fixed
 * drawable otherwise. It sizes every child from one base width and sets up playback through the
 * proxy of TraceActivity (style 2) or GrabTraceActivity (style 3). Between the EventBus register
 * in onCreate and the unregister in onDestroy, updateExchangeStatus switches the exchange button
 * to its redeemed look when an UpdateEquipExchangeEvent carries this team, trip and item's use
 * path. The player and its wave animation are released by the close button and again in onDestroy.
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
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.JzvdStdMp3;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.RequestHelper;

public class EquipAudioPopup extends ConfirmPopupView {
    private Context context;
    private int tripStyle;
    private TripBean tripBean;
    /**
     * The EquipBean being shown; updateExchangeStatus sets its active flag to false, so any other
     * code holding the same object also sees it as redeemed.
     */
    private EquipBean item;
    /**
     * Chooses the collect-to-bag label or skin for tv_close instead of the close one; when true,
     * onCreate attaches no click handler to tv_close.
     */
    private boolean showCollectToBag;
    private TextView tv_exchange;
    /**
     * Holds a player built in the constructor until onCreate swaps in the layout's jz_video view;
     * onDestroy releases the wave view of whichever one it then holds.
     */
    private JzvdStdMp3 jz_video;
    public EquipAudioPopup(@NonNull Context context, int themeResId, int tripStyle,TripBean tripBean,EquipBean item, boolean showCollectToBag) {
        super(context, themeResId);
        this.context=context;
        this.tripStyle=tripStyle;
        this.tripBean=tripBean;
        this.item=item;
        this.showCollectToBag=showCollectToBag;
        jz_video = new JzvdStdMp3(context);
        // Passes name and description to ConfirmPopupView with an empty third argument; onCreate
        // also writes both straight into tv_title and tv_content.
        setTitleContent(item.getName(), item.getDescription(), "");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_prop_audio_dialog;
    }

    /**
     * Every size derives from one base width: the smaller of 0.8 × ScreenUtils.getScreenWidth() and 342.4dp.
     * Example: 0.8 × 1080 = 864, and 342.4dp is 1027px at density 3, so the base is 864.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        // Must stay paired with the unregister in onDestroy; it is what lets updateExchangeStatus
        // receive events while the popup exists.
        EventBus.getDefault().register(this);
        //宽度取屏幕宽的0.8与342.4dp，按钮高度按 x1.01333333 后的宽度计算
        int widthPx = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int widthPxMax = XPopupUtils.dp2px(context, 342.4f);
        int newWidthPx = (int) (widthPx * 1.01333333);
        // Scaling both candidates by the same factor keeps their order, so min(newWidthPx,
        // newWidthPxMax) is about 1.0133 × the base; with base 864 that is 875 after truncation.
        int newWidthPxMax = (int) (widthPxMax * 1.01333333);
        // Only style 1 reads background and text styles from the skin; every other style gets
        // white text and a fixed drawable background.
        if (tripStyle==1){
            SkinBean skinBean = SkinResourceLoader.getSkinBean();//获取皮肤
            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac), skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
            SkinResourceLoader.applySkinTextStyle((TextView) findViewById(R.id.tv_title), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
            SkinResourceLoader.applySkinTextStyle((TextView) findViewById(R.id.tv_content), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        }else {
            ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView)findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
            findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }
        // Swaps in the player inflated from the layout, so the sizing, setUp and the release in
        // onDestroy all act on the visible view.
        jz_video = findViewById(R.id.jz_video);
        //设置JzvdStdMp3的布局参数
        RelativeLayout.LayoutParams jz_videoLayoutParams = (RelativeLayout.LayoutParams) jz_video.getLayoutParams();
        jz_videoLayoutParams.topMargin = XPopupUtils.dp2px(context, 20.26666666666667f);
        jz_videoLayoutParams.leftMargin = XPopupUtils.dp2px(context, 30.4f);
        jz_videoLayoutParams.rightMargin = XPopupUtils.dp2px(context, 30.4f);
        // The player box is 240/300 of the base wide and 120/300 high, a 2:1 shape; with base 864
        // that is 691 × 345 px, as integer division truncates each.
        jz_videoLayoutParams.width = (Math.min(widthPx, widthPxMax)*240)/300;
        jz_videoLayoutParams.height = (Math.min(widthPx, widthPxMax)*120)/300;
        jz_videoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中
        jz_video.setLayoutParams(jz_videoLayoutParams);
        // Content counts as present only when it is non-null, not the literal text "null" and not
        // empty; the close handler repeats this same test.
        if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {
            jz_video.setVisibility(View.VISIBLE);
            String imageUrl = item.getContent();
            // The scheme check ignores case; any other value is taken as a relative path and
            // prefixed with RequestHelper.imageUrl.
            if (!(imageUrl.toLowerCase().startsWith("http://") || imageUrl.toLowerCase().startsWith("https://"))) {
                imageUrl = RequestHelper.imageUrl + imageUrl;
            }
            //按行程类型通过代理获取播放地址
            String proxyUrl=null;
            // Style 2 gets the proxy URL from TraceActivity's instance and style 3 from
            // GrabTraceActivity's, so that activity's instance must exist; for any other style
            // proxyUrl stays null when passed to setUp.
            if (tripStyle==2){
                proxyUrl = TraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(imageUrl,null,-1));
            }else if (tripStyle==3){
                proxyUrl = GrabTraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(imageUrl,null,-1));
            }
            //设置播放地址（路径），参数为路径、标题和屏幕状态
            jz_video.setUp(proxyUrl,"",0);
            //不循环播放
            jz_video.jzDataSource.looping=false;
        } else {
            // INVISIBLE rather than GONE keeps the sized player box taking up its space in the
            // layout.
            jz_video.setVisibility(View.INVISIBLE);
        }

        //标题
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        // The title uses the player's margins, width and centering rule, so the two line up.
        tv_title.setText(item.getName());
        RelativeLayout.LayoutParams tv_titleLayoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        tv_titleLayoutParams.topMargin = XPopupUtils.dp2px(context, 20.26666666666667f);
        tv_titleLayoutParams.leftMargin = XPopupUtils.dp2px(context, 30.4f);
        tv_titleLayoutParams.rightMargin = XPopupUtils.dp2px(context, 30.4f);
        tv_titleLayoutParams.width = (Math.min(widthPx, widthPxMax)*240)/300;
        tv_titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中
        tv_title.setLayoutParams(tv_titleLayoutParams);
        //内容
        TextView tv_content = (TextView)findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());
        RelativeLayout.LayoutParams tv_contentLayoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        tv_contentLayoutParams.topMargin = XPopupUtils.dp2px(context, 5.066666666666667f);
        tv_contentLayoutParams.leftMargin = XPopupUtils.dp2px(context, 30.4f);
        tv_contentLayoutParams.rightMargin = XPopupUtils.dp2px(context, 30.4f);
        // The content text gets margins only; its width stays whatever the layout defines.
        tv_contentLayoutParams.bottomMargin = XPopupUtils.dp2px(context, 10.133333333333335f);
        tv_content.setLayoutParams(tv_contentLayoutParams);

        LinearLayout bottomLl = (LinearLayout)findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLlLayoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLlLayoutParams.leftMargin = XPopupUtils.dp2px(context, 30.4f);
        bottomLlLayoutParams.rightMargin = XPopupUtils.dp2px(context, 30.4f);
        bottomLlLayoutParams.bottomMargin = XPopupUtils.dp2px(context, 20.26666666666667f);
        bottomLlLayoutParams.width = (Math.min(widthPx, widthPxMax)*240)/300;
        // The button row is 14% of the scaled width high: with base 864, (int)(875 × 0.14) = 122
        // px; its width matches the player's 240/300 of the base.
        bottomLlLayoutParams.height = (int) (Math.min(newWidthPx, newWidthPxMax) * 0.14);
        bottomLlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部
        bottomLl.setLayoutParams(bottomLlLayoutParams);
        TextView tv_close = (TextView)findViewById(R.id.tv_close);
        // With no exchange button the close button stands alone, so it is inset by 37/300 of the
        // base on each side, 106 px each with base 864.
        if (!item.canExchange) {
            LinearLayout.LayoutParams tv_closeLayoutParams = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            tv_closeLayoutParams.leftMargin = (Math.min(widthPx, widthPxMax)*37)/300;
            tv_closeLayoutParams.rightMargin = (Math.min(widthPx, widthPxMax)*37)/300;
            tv_close.setLayoutParams(tv_closeLayoutParams);
            if (tripStyle==1){
                // Style 1 clears the text so only the skin image shows; a lone button uses the
                // one-button collect image or the large close image.
                tv_close.setText("");
                if (showCollectToBag){
                    SkinResourceLoader.setSkinBackground(tv_close,SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                }else {
                    SkinResourceLoader.setSkinBackground(tv_close,SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }
            }else {
                tv_close.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag){
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                }else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        }else{
            // Beside the exchange button, style 1 uses the paired collect image or the small close
            // image; other styles get the same drawable and text as the lone case.
            if (tripStyle==1){
                tv_close.setText("");
                if (showCollectToBag){
                    SkinResourceLoader.setSkinBackground(tv_close,SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                }else {
                    SkinResourceLoader.setSkinBackground(tv_close,SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
                }
            }else {
                tv_close.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag){
                    tv_close.setText(context.getString(R.string.collect_to_bag));
                }else {
                    tv_close.setText(context.getString(R.string.close));
                }
            }
        }
        tv_exchange = (TextView)findViewById(R.id.tv_exchange);
        // The exchange button appears only for exchangeable items; its click opens the QR-code
        // equipment dialog from PopupUtils for this trip and item.
        if (item.canExchange) {
            tv_exchange.setVisibility(View.VISIBLE);
            tv_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item);
                }
            });
            // active true shows the exchangeable look; false shows the redeemed look, the same one
            // updateExchangeStatus applies later.
            if (item.active) {
                //可交换
                if (tripStyle==1){
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                }else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }
            } else {
                //已交换
                if (tripStyle==1){
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                }else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_redeemed_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            }
        } else {
            tv_exchange.setVisibility(View.GONE);
        }

        //关闭
        if (!showCollectToBag){
            // Only the close variant gets a handler here; it stops playback before dismissing so
            // audio does not run on after the popup closes.
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getContent() != null && !"null".equals(item.getContent()) && !"".equals(item.getContent())) {
                        // 释放所有
                        Jzvd.releaseAllVideos();
                        // Looks up the same jz_video view the field holds after onCreate; the wave
                        // view may be null, so it is hidden, stopped and released only when
                        // present.
                        JzvdStdMp3 jzVideo = findViewById(R.id.jz_video);
                        //停止
                        View waveLine = jzVideo.waveLineView;
                        if (waveLine!=null){
                            waveLine.setVisibility(View.GONE);
                            jzVideo.waveLineView.stopAnim();
                            jzVideo.waveLineView.release();
                        }
                    }
                    dismiss();
                }
            });
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // EventBus keeps a reference to each registered subscriber, so without this the popup
        // would stay reachable and keep getting events after it is gone.
        EventBus.getDefault().unregister(this);
        // 释放播放器与波形动画
        Jzvd.releaseAllVideos();
        // Jzvd.releaseAllVideos() above is static and not tied to this player; the wave view is
        // stopped again here because the collect-to-bag variant has no close handler to do it.
        if (jz_video != null && jz_video.waveLineView != null) {
            jz_video.waveLineView.stopAnim();
            jz_video.waveLineView.release();
        }
    }

    //监听变动
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent event) {
        // Acts only when the event result equals this item's use path, built from team id, trip id
        // and item id; with team 7, trip 12 and item 3 it must equal
        // api/mobile/teamEquips/use/7/12/3. A null tripBean or item id skips the event.
        if (tripBean != null && item.getId()!=null && ("api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/" + tripBean.getId() + "/" + item.id).equals(event.getResult())) {
            //标记为已兑换
            if (item.canExchange) {
                // For an exchangeable item the button stays visible, the shared item is marked
                // inactive and the redeemed look from onCreate is applied again.
                tv_exchange.setVisibility(View.VISIBLE);
                item.active = false;
                if (tripStyle==1){
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange,SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                }else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_redeemed_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            } else {
                tv_exchange.setVisibility(View.GONE);
            }
        }
    }

}
