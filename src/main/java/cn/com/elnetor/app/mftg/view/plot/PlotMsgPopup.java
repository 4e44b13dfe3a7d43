/*
 * Shows a small positioned popup that reports a change in score (tag 1) or in an equipment count
 * (tag 2). onCreate picks the background, text style and icon from the constructor's values. Style
 * 1 takes them from the current skin through SkinResourceLoader, and any other style uses the
 * built-in dialog background and drawables. In every branch the sign of num sets the text prefix,
 * and isHadChanged decides whether a second line says the team has obtained or deducted it.
 */
package cn.com.elnetor.app.mftg.view.plot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.PositionPopupView;

public class PlotMsgPopup extends PositionPopupView {

    /**
     * A value of 1 selects the skinned look; every other value falls back to the default
     * background and drawables.
     */
    private int style;
    private int tag; // 1：积分，2：装备
    private int num;
    /**
     * Drawable resource id that Glide shows as placeholder and error image for the equipment icon
     * (tag 2), in both styles.
     */
    private int intType;
    /**
     * Remote icon address; a skinned score popup ignores it and takes its icon from the skin
     * instead.
     */
    private String iconUrl;
    /**
     * When true and num is not zero, the second text line is shown; for num == 0 it is hidden
     * whatever this flag says.
     */
    private boolean isHadChanged;
    private Context context;

    public PlotMsgPopup(@NonNull Context context, int style, int tag, int num, int intType, String iconUrl, boolean isHadChanged) {
        super(context);
        this.context = context;
        this.style = style;
        this.tag = tag;
        this.num = num;
        this.intType = intType;
        this.iconUrl = iconUrl;
        this.isHadChanged = isHadChanged;
    }

    /**
     * Runs after XPopup inflates popup_plot_msg, so the four views looked up here must exist in
     * that layout. A tag other than 1 or 2 only gets its background set, and text, icon and the
     * second line stay as the layout defines them.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView iconIv = findViewById(R.id.scoreIv);
        TextView textTv = findViewById(R.id.textTv);
        TextView changeEquipDescTv = findViewById(R.id.change_equip_desc);
        RelativeLayout container = findViewById(R.id.container);
        if (style == 1) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            // The skinned background is applied before the tag split, so score and equipment
            // popups share it.
            SkinResourceLoader.setSkinBackground(container, skinBean.getCutoffPlotUi().getScoreChangeBacPath());
            if (tag == 1) {
                SkinResourceLoader.applySkinTextStyle(textTv, SkinResourceLoader.getSkinBean().getCutoffPlotUi().getScoreDialogText().getTextType(), SkinResourceLoader.getSkinBean().getCutoffPlotUi().getScoreDialogText().getTextColor());
                // The second line is always white, whatever colour the skin gives the main text.
                SkinResourceLoader.applySkinTextStyle(changeEquipDescTv, SkinResourceLoader.getSkinBean().getCutoffPlotUi().getScoreDialogText().getTextType(), "#FFFFFF");
                // Positive values get an explicit plus sign, so num = 5 shows "+5"; negative
                // values already carry their minus, so -3 shows "-3".
                if (num > 0) {
                    textTv.setText("+" + num);
                    if (isHadChanged) {
                        changeEquipDescTv.setVisibility(View.VISIBLE);
                        changeEquipDescTv.setText(R.string.team_has_obtained_it);
                    } else {
                        changeEquipDescTv.setVisibility(View.GONE);
                    }
                } else if (num < 0) {
                    textTv.setText(String.valueOf(num));
                    if (isHadChanged) {
                        changeEquipDescTv.setVisibility(View.VISIBLE);
                        changeEquipDescTv.setText(R.string.team_has_deducted_it);
                    } else {
                        changeEquipDescTv.setVisibility(View.GONE);
                    }
                } else {
                    // Zero has no sign and no team line: it shows just "0".
                    textTv.setText(String.valueOf(num));
                    changeEquipDescTv.setVisibility(View.GONE);
                }
                // The skinned score icon comes from the skin path, not from iconUrl.
                SkinResourceLoader.setSkinImage(iconIv, skinBean.getCutoffPlotUi().getScoreChangeIconPath());
            } else if (tag == 2) {
                SkinResourceLoader.applySkinTextStyle(textTv, SkinResourceLoader.getSkinBean().getCutoffPlotUi().getEquipDialogText().getTextType(), SkinResourceLoader.getSkinBean().getCutoffPlotUi().getEquipDialogText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(changeEquipDescTv, SkinResourceLoader.getSkinBean().getCutoffPlotUi().getScoreDialogText().getTextType(), "#FFFFFF");
                if (num > 0) {
                    // The equipment text puts the localised quantity label first: num = 2 gives
                    // label + "+2", and num = -1 gives label + "-1".
                    textTv.setText(context.getString(R.string.quantity) + "+" + num);
                    if (isHadChanged) {
                        changeEquipDescTv.setVisibility(View.VISIBLE);
                        changeEquipDescTv.setText(R.string.team_has_obtained_it);
                    } else {
                        changeEquipDescTv.setVisibility(View.GONE);
                    }
                } else if (num < 0) {
                    textTv.setText(context.getString(R.string.quantity) + num);
                    if (isHadChanged) {
                        changeEquipDescTv.setVisibility(View.VISIBLE);
                        changeEquipDescTv.setText(R.string.team_has_deducted_it);
                    } else {
                        changeEquipDescTv.setVisibility(View.GONE);
                    }
                } else {
                    textTv.setText(context.getString(R.string.quantity) + num);
                    changeEquipDescTv.setVisibility(View.GONE);
                }
                // intType is shown until the image loads and again if loading fails.
                Glide.with(context).load(iconUrl).placeholder(intType).error(intType).into(iconIv);
            }
        } else {
            // Unskinned popups keep the layout's own text styling; only the background is
            // replaced.
            container.setBackgroundResource(R.drawable.trace_common_dialog_bac);
            if (tag == 1) {
                if (num > 0) {
                    textTv.setText("+" + num);
                    if (isHadChanged) {
                        changeEquipDescTv.setVisibility(View.VISIBLE);
                        changeEquipDescTv.setText(R.string.team_has_obtained_it);
                    } else {
                        changeEquipDescTv.setVisibility(View.GONE);
                    }
                } else if (num < 0) {
                    textTv.setText(String.valueOf(num));
                    if (isHadChanged) {
                        changeEquipDescTv.setVisibility(View.VISIBLE);
                        changeEquipDescTv.setText(R.string.team_has_deducted_it);
                    } else {
                        changeEquipDescTv.setVisibility(View.GONE);
                    }
                } else {
                    textTv.setText(String.valueOf(num));
                    changeEquipDescTv.setVisibility(View.GONE);
                }
                // Unlike the skinned score popup, this branch loads iconUrl and falls back to the
                // bundled score drawable.
                Glide.with(context).load(iconUrl).placeholder(R.drawable.score).error(R.drawable.score).into(iconIv);
            } else if (tag == 2) {
                if (num > 0) {
                    textTv.setText(context.getString(R.string.quantity) + "+" + num);
                    if (isHadChanged) {
                        changeEquipDescTv.setVisibility(View.VISIBLE);
                        changeEquipDescTv.setText(R.string.team_has_obtained_it);
                    } else {
                        changeEquipDescTv.setVisibility(View.GONE);
                    }
                } else if (num < 0) {
                    textTv.setText(context.getString(R.string.quantity) + num);
                    if (isHadChanged) {
                        changeEquipDescTv.setVisibility(View.VISIBLE);
                        changeEquipDescTv.setText(R.string.team_has_deducted_it);
                    } else {
                        changeEquipDescTv.setVisibility(View.GONE);
                    }
                } else {
                    textTv.setText(context.getString(R.string.quantity) + num);
                    changeEquipDescTv.setVisibility(View.GONE);
                }
                Glide.with(context).load(iconUrl).placeholder(intType).error(intType).into(iconIv);
            }
        }
    }

    /**
     * Layout that XPopup inflates for this popup; it supplies the ids that onCreate looks up.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_plot_msg;
    }

}
