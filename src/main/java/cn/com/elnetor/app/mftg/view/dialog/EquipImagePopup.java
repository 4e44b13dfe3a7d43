/*
 * Shows one equipment item in a confirm-style popup: its name, description and an optional
 * picture, with a close button and an optional exchange button. Sizes come from 80% of the screen
 * width and a fixed 342.4dp height, and styling comes from the skin resources when tripStyle is 1
 * or from built-in drawables otherwise. onCreate registers with EventBus, then sizes and fills
 * every view and wires the picture to a full-screen viewer and the exchange button to a QR-code
 * dialog. While registered, updateExchangeStatus waits for a matching exchange result, flips the
 * shared item's active flag and redraws the exchange button as redeemed.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UpdateEquipExchangeEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ImageLoadUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipImagePopup extends ConfirmPopupView {
    private Context context;
    private EquipBean item;
    private int tripStyle;
    /**
     * Assigned in onCreate and reused by updateExchangeStatus, so the handler expects onCreate to
     * have run.
     */
    private TextView tv_exchange;
    private TripBean tripBean;
    /**
     * When true, the close button shows the collect-to-bag look and text, and onCreate attaches no
     * dismiss listener to it.
     */
    private boolean showCollectToBag;

    public EquipImagePopup(@NonNull Context context, int popupStyle, int tripStyle, TripBean tripBean, EquipBean item, boolean showCollectToBag) {
        super(context, popupStyle);
        this.context = context;
        this.tripStyle = tripStyle;
        this.tripBean = tripBean;
        this.item = item;
        this.showCollectToBag = showCollectToBag;
        // The base class receives the name as title, the description as content and an empty third
        // argument; onCreate sets the title and content text again on the same views.
        setTitleContent(item.getName(), item.getDescription(), "");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_prop_picture_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Balanced by the unregister in onDestroy; EventBus rejects registering the same
        // subscriber twice, so the registration must stay in this pair.
        EventBus.getDefault().register(this);
        // Example on a 1080px-wide screen at density 3: pw = 864, ph is about 1027, scaledWidth =
        // 875 and scaledHeight = 1040, so the smaller scaled side is 875.
        int pw = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int ph = XPopupUtils.dp2px(context, 342.4f);
        int scaledWidth = (int) (pw * 1.01333333);
        int scaledHeight = (int) (ph * 1.01333333);

        // With skin style 1, the background and the title and description text styles all come
        // from the skin's prop dialog settings; otherwise the text is white on a fixed drawable.
        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinBackground(findViewById(R.id.dialog_bac), skinBean.getCommonUi().getPropUi().getPropDialogUi().getBacNormalResourceImagePath());
            SkinResourceLoader.applySkinTextStyle(((TextView) findViewById(R.id.tv_title)), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getTitleText().getTextColor());
            SkinResourceLoader.applySkinTextStyle(((TextView) findViewById(R.id.tv_content)), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextType(), skinBean.getCommonUi().getPropUi().getPropDialogUi().getDescText().getTextColor());
        } else {
            ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.tv_content)).setTextColor(Color.WHITE);
            findViewById(R.id.dialog_bac).setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }

        RelativeLayout rl_image = findViewById(R.id.rl_image);
        ImageView ivImage = findViewById(R.id.iv_image);
        ImageView iv_fd = findViewById(R.id.iv_fd);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_image.getLayoutParams();
        // With the example sizes: top margin 0.065789 * 875 = 57, side margins 0.1 * 864 = 86, and
        // the image box and the image both get a height of 0.3947 * 875 = 345.
        lp.topMargin = (int) (0.065789 * Math.min(scaledWidth, scaledHeight));
        lp.leftMargin = (int) (0.1 * Math.min(pw, ph));
        lp.rightMargin = (int) (0.1 * Math.min(pw, ph));
        lp.height = (int) (0.3947368421052632 * Math.min(scaledWidth, scaledHeight));
        rl_image.setLayoutParams(lp);
        FrameLayout.LayoutParams imageParam = (FrameLayout.LayoutParams) ivImage.getLayoutParams();
        imageParam.height = (int) (0.3947368421052632 * Math.min(scaledWidth, scaledHeight));
        ivImage.setLayoutParams(imageParam);
        // Content that is null, the literal text "null" or empty means there is no picture.
        // INVISIBLE rather than GONE keeps the box's space, so the title below stays in the same
        // place.
        if (item.getContent() == null || "null".equals(item.getContent()) || "".equals(item.getContent())) {
            rl_image.setVisibility(View.INVISIBLE);
        } else {
            rl_image.setVisibility(View.VISIBLE);
            if (tripStyle == 1) {
                SkinResourceLoader.setSkinImage(iv_fd, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getPicFdPath());
                // The skin placeholder path is passed for both drawable arguments. The non-skin
                // branch passes empty strings instead.
                ImageLoadUtils.loadImageWithDrawables(context, tripBean.getMyTripModelId(), ivImage, CommonUtil.getImagePath(item.getContent(), null, -1), SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getPlacePictureImagePath(), SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getPlacePictureImagePath(), 25);
            } else {
                ImageLoadUtils.loadImageWithDrawables(context, tripBean.getMyTripModelId(), ivImage, CommonUtil.getImagePath(item.getContent(), null, -1), "", "", 25);
            }

            rl_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture opens the same image path in a full-screen viewer that
                    // is destroyed when dismissed; the long-press callback does nothing.
                    new XPopup.Builder(context).isDestroyOnDismiss(true).asImageViewer(ivImage, CommonUtil.getImagePath(item.getContent(), null, -1), false, Color.parseColor("#f1f1f1"), -1, 0, true, Color.BLACK, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                        @Override
                        public void onLongPressed(BasePopupView popupView, int position) {
                        }
                    }).show();
                }
            });
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(item.getName());
        RelativeLayout.LayoutParams ltParam = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        ltParam.topMargin = XPopupUtils.dp2px(context, 20.2666666f);//20.2666666
        ltParam.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);//30.3999999
        ltParam.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);//30.3999999
        // Integer math multiplies before dividing, giving 80% of the smaller side; with the
        // example, 864 * 240 / 300 = 691.
        ltParam.width = Math.min(pw, ph) * 240 / 300;
        ltParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_title.setLayoutParams(ltParam);

        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText(item.getDescription());
        RelativeLayout.LayoutParams lcParam = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        lcParam.topMargin = XPopupUtils.dp2px(context, 5.06666665f);//5.06666665
        lcParam.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);
        lcParam.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);
        lcParam.bottomMargin = XPopupUtils.dp2px(context, 10.1333333f);//10.1333333
        tv_content.setLayoutParams(lcParam);

        LinearLayout ll_bottom = findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams llParam = (RelativeLayout.LayoutParams) ll_bottom.getLayoutParams();
        llParam.leftMargin = XPopupUtils.dp2px(context, 30.3999999f);//30.3999999
        llParam.rightMargin = XPopupUtils.dp2px(context, 30.3999999f);//30.3999999
        llParam.bottomMargin = XPopupUtils.dp2px(context, 20.2666666f);//20.2666666
        llParam.width = Math.min(pw, ph) * 240 / 300;
        // The button row is 14% of the smaller scaled side, 122px in the example, and is pinned to
        // the bottom of the parent.
        llParam.height = (int) (0.14 * Math.min(scaledWidth, scaledHeight));
        llParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll_bottom.setLayoutParams(llParam);

        TextView tv_close = findViewById(R.id.tv_close);
        // Without an exchange button, the close button is the only button, so it gets side margins
        // of 37/300 of the smaller side (106px in the example). With the skin, the button is an
        // image with empty text, chosen by showCollectToBag between a one-button image and a large
        // close image.
        if (!item.canExchange) {
            LinearLayout.LayoutParams cParam = (LinearLayout.LayoutParams) tv_close.getLayoutParams();
            cParam.leftMargin = Math.min(pw, ph) * 37 / 300;
            cParam.rightMargin = Math.min(pw, ph) * 37 / 300;
            tv_close.setLayoutParams(cParam);

            if (tripStyle == 1) {
                tv_close.setText("");
                if (showCollectToBag) {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbOneBthPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseLargePath());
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
            // With an exchange button beside it, the skin branch uses the narrower images: a
            // button image for collect-to-bag or a small close image.
            if (tripStyle == 1) {
                tv_close.setText("");
                if (showCollectToBag) {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getSrbbBtnPath());
                } else {
                    SkinResourceLoader.setSkinBackground(tv_close, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getCloseSmallPath());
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
        // Kept in a field so that updateExchangeStatus can restyle the same view later.
        tv_exchange = findViewById(R.id.tv_exchange);
        if (item.canExchange) {
            tv_exchange.setVisibility(View.VISIBLE);

            tv_exchange.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set whether or not the item has already been exchanged, so
                    // the redeemed-looking button still opens the QR-code dialog.
                    PopupUtils.showQrCodeEquipDialog(context, tripStyle, tripBean, item);
                }
            });

            // active true means not yet exchanged and gives the normal exchange look; false gives
            // the redeemed look, the same one that updateExchangeStatus applies.
            if (item.active) {
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangePath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward);
                }
            } else {//如果这个道具兑换过了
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

        // In collect-to-bag mode no listener is set here, so tapping this button does not dismiss
        // the popup from this code.
        if (!showCollectToBag) {
            tv_close.setOnClickListener(new OnClickListener() {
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
        // Runs after the base teardown and stops event delivery to this destroyed popup.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 兑换道具更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateExchangeStatus(UpdateEquipExchangeEvent event) {
        // An event belongs to this popup only if its result string equals
        // "api/mobile/teamEquips/use/" followed by the trip's team id, the trip id and the item
        // id, joined with slashes. For example, team 7, trip 12 and item 3 give ".../use/7/12/3".
        // Any other result is ignored.
        if (tripBean != null && item.getId() != null && ("api/mobile/teamEquips/use/" + tripBean.getMyTeamId() + "/" + tripBean.getId() + "/" + item.id).equals(event.getResult())) {
            if (item.canExchange) {
                tv_exchange.setVisibility(View.VISIBLE);
                // Marks the shared item as exchanged, so anything else that later reads
                // item.active sees the redeemed state.
                item.active = false;
                if (tripStyle == 1) {
                    tv_exchange.setText("");
                    SkinResourceLoader.setSkinBackground(tv_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPropUi().getPropDialogUi().getExchangedPath());
                } else {
                    tv_exchange.setBackgroundResource(R.drawable.tv_redeemed_jszz_shape);
                    tv_exchange.setText(R.string.exchange_reward_unenable);
                }
            } else {
                // An item that cannot be exchanged keeps its exchange button hidden even when its
                // result arrives.
                tv_exchange.setVisibility(View.GONE);
            }
        }
    }
}
