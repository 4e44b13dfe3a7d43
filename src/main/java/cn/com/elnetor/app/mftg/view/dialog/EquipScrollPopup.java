/*
 * Shows one equipment item's name and description in a scroll-styled confirm popup. The title,
 * description area and button row are sized from the screen width, capped at a fixed dp width.
 * When tripStyle is 1 they are styled from the loaded skin; otherwise they use built-in drawables
 * and white text. onCreate registers the popup on EventBus and onDestroy unregisters it, so
 * updateExchangeStatus receives UpdateEquipExchangeEvent only while the popup is alive. When that
 * event's result matches the use path built from the trip and item ids, the item is marked used
 * and the exchange button switches to its redeemed look.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *   类描述 ： 装备dialog
 */
@SuppressLint("ViewConstructor")
public class EquipScrollPopup extends ConfirmPopupView {
    private Context context;
    private int tripStyle;// 冒险样式，1 使用皮肤资源
    /**
     * Supplies the team and trip ids for the path that updateExchangeStatus matches, and is handed
     * on to the QR code dialog. When it is null, event matching is skipped.
     */
    private TripBean tripBean;
    private EquipBean item;// 装备道具内容
    private TextView tv_exchange;// 兑换装备
    private boolean showCollectToBag;// 是否是打开转入背包弹框

    /**
     * item must be non-null, because its name and content are read here, before onCreate runs.
     */
    public EquipScrollPopup(@NonNull Context context, int themeResId, int tripStyle, TripBean tripBean, EquipBean item, boolean showCollectToBag) {
        super(context, themeResId);
        this.context = context;
        this.tripStyle = tripStyle;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = showCollectToBag;
        this.setTitleContent(item.getName(), item.getContent(), "");
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate() {
        super.onCreate();
        // Pairs with the unregister in onDestroy. EventBus throws if the same subscriber is
        // registered twice without an unregister between the calls.
        EventBus.getDefault().register(this);
        // Width of the background art in its own units. The side margins of the button row take 30
        // of these 300 units from the capped width.
        int originalImageWidth = 300; // 原图宽
        // Every size below scales from Math.min(displayWidth, maxWidth), which caps the layout on
        // wide screens. Example: if ScreenUtils.getScreenWidth() gives 1080, displayWidth is 864; at density 3,
        // maxWidth is about 1027, so 864 is used.
        int displayWidth = (int) (ScreenUtils.getScreenWidth() * 0.8); // 图片显示宽度
        int maxWidth = XPopupUtils.dp2px(context, 342.4f);
        double scaleRatio;
        int displayHeight;// 图片显示高度
        int maxHeight;
        // 图片高宽比
        scaleRatio = 1.256666666666667;
        // Height follows width at the fixed ratio. With displayWidth 864, displayHeight is
        // (int)(864 × 1.25667) = 1085, and with maxWidth 1027, maxHeight is 1290. Both values are
        // used only for the button height.
        displayHeight = (int) (displayWidth * scaleRatio);
        maxHeight = (int) (maxWidth * scaleRatio);
        // The skin branch only sets the background and the text fonts and colours. Title and
        // content text are filled after both branches, so each style gets the same text.
        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            //背景
            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac), skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacScrollResourceImagePath());
            //标题的样式
            TextView tv_title = findViewById(R.id.tv_title);
            SkinResourceLoader.applySkinTextStyle(tv_title, skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());

            //描述文本字体
            TextView tvContent = findViewById(R.id.tv_content);
            SkinResourceLoader.applySkinTextStyle(tvContent, skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        } else {
            //标题文本字体
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setTextColor(Color.WHITE);
            //描述文本字体
            TextView tvContent = findViewById(R.id.tv_content);
            tvContent.setTextColor(Color.WHITE);
            findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.parchment);
        }

        TextView tv_title = findViewById(R.id.tv_title);// 标题文本
        tv_title.setText(item.getName());
        // 动态设置margin:top
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();// 获取标题文本的LayoutParams
        // The title sits about a fifth of the capped width down the scroll, below its rolled top
        // edge. With width 864 this is (int)(864 × 0.1936) = 167 px.
        relativeParams.topMargin = (int) (Math.min(displayWidth, maxWidth) * 0.1936);// 设置top外边距
        relativeParams.leftMargin = XPopupUtils.dp2px(context, 37.7f);// 设置左外边距
        relativeParams.rightMargin = XPopupUtils.dp2px(context, 37.7f);// 设置右外边距
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);// 设置居中水平
        tv_title.setLayoutParams(relativeParams);// 设置文本的LayoutParams

        // 描述
        ScrollView sv_content = findViewById(R.id.scrollView);// 描述文本的ScrollView
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) sv_content.getLayoutParams();// 获取滚动视图的LayoutParams
        contentParams.topMargin = XPopupUtils.dp2px(context, 12.56666666666667f);// 设置top外边距
        contentParams.leftMargin = XPopupUtils.dp2px(context, 56.55000000000002f);// 设置左外边距
        contentParams.rightMargin = XPopupUtils.dp2px(context, 18.850000000000005f);// 设置右外边距
        // The multiplication runs before the integer division, so 864 × 240 / 300 gives 691.
        // Dividing 240 / 300 first would give zero.
        contentParams.width = Math.min(displayWidth, maxWidth) * 240 / 300;// 设置宽度
        // The height is fixed in dp, unlike the width, so on a narrow screen the description
        // scrolls sooner than on a wide one.
        contentParams.height = XPopupUtils.dp2px(context, 194.78333333333340f);// 设置高度
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);// 设置居中水平布局
        sv_content.setLayoutParams(contentParams);// 设置ScrollView的LayoutParams

        // 文本
        TextView tv_content = findViewById(R.id.tv_content);// 描述文本
        tv_content.setText(item.getContent());
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) tv_content.getLayoutParams();// 获取当前LayoutParams
        contentLayoutParams.rightMargin = XPopupUtils.dp2px(context, 10.053333333333336f);// 设置右边距
        tv_content.setLayoutParams(contentLayoutParams);// 设置TextView的LayoutParams

        // 按钮
        LinearLayout ll_bottom = findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) ll_bottom.getLayoutParams();
        bottomParams.topMargin = XPopupUtils.dp2px(context, 20.1066666666666730f);// 距离描述文本
        // With width 864 each side margin is (int)(864 × 0.1) = 86 px.
        bottomParams.rightMargin = (int) (Math.min(displayWidth, maxWidth) * (30.0 / originalImageWidth));// 距离描述文本右边距
        bottomParams.leftMargin = (int) (Math.min(displayWidth, maxWidth) * (30.0 / originalImageWidth));// 距离描述文本左边距
        // With width 864 the bottom margin is (int)(864 × 0.159) = 137 px.
        bottomParams.bottomMargin = (int) (Math.min(displayWidth, maxWidth) * 0.159);// 距离底图下边距
        // The height uses the smaller of displayHeight and maxHeight, so with 1085 and 1290 the
        // buttons are (int)(1085 × 0.14) = 151 px tall.
        bottomParams.height = (int) (Math.min(displayHeight, maxHeight) * 0.14);// 按钮高度
        ll_bottom.setLayoutParams(bottomParams);
        TextView tv_cancel = findViewById(R.id.tv_close);// 关闭
        tv_exchange = findViewById(R.id.tv_exchange);// 兑换装备

        // 兑换按钮不存在，关闭按钮居中
        if (!item.canExchange) {
            // 修改关闭按钮的边距
            LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) tv_cancel.getLayoutParams();
            // With one button, equal margins of 864 × 37 / 300 = 106 px on both sides keep the
            // close button centred in the row.
            cancelParams.leftMargin = Math.min(displayWidth, maxWidth) * 37 / 300;
            cancelParams.rightMargin = Math.min(displayWidth, maxWidth) * 37 / 300;
            tv_cancel.setLayoutParams(cancelParams);
            if (tripStyle == 1) {
                //设置皮肤风格的背景
                tv_cancel.setText("");
                // In the skin style the image carries the label, so the text is cleared first.
                // showCollectToBag chooses the single-button collect image over the large close
                // image.
                if (showCollectToBag) {
                    SkinResourceLoader.setSkinBackground(tv_cancel, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_cancel, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
                }
            } else {
                tv_cancel.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag) {
                    tv_cancel.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_cancel.setText(context.getString(R.string.close));
                }
            }
        } else {
            // 修改关闭按钮的边距
            LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) tv_cancel.getLayoutParams();
            // With two buttons, only the facing sides get margins: 864 × 5 / 300 = 14 px each,
            // which leaves a 28 px gap between the buttons.
            cancelParams.rightMargin = Math.min(displayWidth, maxWidth) * 5 / 300;
            tv_cancel.setLayoutParams(cancelParams);

            // 修改兑换按钮的边距
            LinearLayout.LayoutParams isExchangeParams = (LinearLayout.LayoutParams) tv_exchange.getLayoutParams();
            isExchangeParams.leftMargin = Math.min(displayWidth, maxWidth) * 5 / 300;
            tv_exchange.setLayoutParams(isExchangeParams);

            // This uses the small close and collect images, because the button shares the row with
            // the exchange button.
            if (tripStyle == 1) {
                //设置皮肤风格的背景
                tv_cancel.setText("");
                if (showCollectToBag) {
                    SkinResourceLoader.setSkinBackground(tv_cancel, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_cancel, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
                }
            } else {
                tv_cancel.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                if (showCollectToBag) {
                    tv_cancel.setText(context.getString(R.string.collect_to_bag));
                } else {
                    tv_cancel.setText(context.getString(R.string.close));
                }
            }

        }

        // canExchange decides whether the exchange button is shown at all. active then chooses the
        // exchangeable look or the redeemed look. The click listener that opens the QR code dialog
        // is attached in both cases.
        if (item.canExchange) {
            tv_exchange.setVisibility(View.VISIBLE);
            tv_exchange.setOnClickListener(v -> PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item));
            if (item.active) {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }
            } else {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_redeemed_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            }
        } else {
            tv_exchange.setVisibility(View.GONE);
        }

        // Only the plain close case gets a dismiss listener here. In the collect-to-bag case,
        // click handling is left to whatever listener was attached earlier.
        if (!showCollectToBag) {
            tv_cancel.setOnClickListener(v -> EquipScrollPopup.this.dismiss());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent result) {
        //判断不为空的情况下 且对应的url存在
        if (tripBean != null && item.getId() != null) {
            // With team 7, trip 3 and item 12, this builds "api/mobile/teamEquips/use/7/3/12".
            // Events carrying any other result are ignored.
            String exchange = "api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/" + tripBean.getId() + "/" + item.id;

            //相等的情况下
            if (exchange.equals(result.getResult())) {
                //更新兑换的状态
                if (item.canExchange) {
                    tv_exchange.setVisibility(View.VISIBLE);
                    // item is the caller's object, so clearing active here also shows it as
                    // redeemed to any later popup built from the same bean.
                    item.active = false;
                    if (tripStyle == 1) {
                        tv_exchange.setText("");
                        SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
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

    @Override
    protected int getImplLayoutId() {
        // The layout must contain every id looked up in onCreate, including dialog_bac,
        // scrollView, bottomLl, tv_close and tv_exchange.
        return R.layout.xpopup_task_special_dialog;
    }
}
