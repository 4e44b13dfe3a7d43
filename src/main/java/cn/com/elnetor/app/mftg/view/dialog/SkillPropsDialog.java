/*
 * Shows a modal dialog near the top of the screen with an equipment item's icon and description,
 * and lets the user back out or use the item. Tapping the action button plays a sound, shows a
 * loading dialog and posts a UseEquipEvent on the default EventBus, while this dialog stays open.
 * The dialog subscribes to the bus from show() until onStop(). During that time a
 * DismissSkillDialogEvent closes both dialogs and, for a DETECT item whose event asks for it,
 * posts a ShowScanBoxEvent.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.DismissSkillDialogEvent;
import cn.com.elnetor.app.mftg.funbase.ShowScanBoxEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UseEquipEvent;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 技能配置弹框
 */

public class SkillPropsDialog extends Dialog {

    private ImageView propIv;
    private TextView checkTextTv;
    private Button cancelBtn;
    private Button placeBtn;
    private TeamInfoBean mTeam;
    private TraceLoadingDialog loadingDialog;

    /**
     * Must be non-null when constructed, since initViews reads its type straight away; the type
     * string picks the icon, the button label and whether desc applies.
     */
    private TraceEquipBean.DataBean dataBean;
    private TripBean mTrip;
    private Context mContext;
    /**
     * Optional override text, consulted only for WIRETAP items.
     */
    private String desc;

    public SkillPropsDialog(Context context, TraceEquipBean.DataBean dataBean) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.dataBean = dataBean;
        // initViews reads dataBean, so the field must be assigned before this call.
        initViews();
    }

    public SkillPropsDialog(Context context, TraceEquipBean.DataBean dataBean, String desc) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.dataBean = dataBean;
        this.desc = desc;
        // desc is assigned before initViews so the WIRETAP branch can see it.
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_skill_props_dialog, null);
        setContentView(contentView);
        setCancelable(false);

        propIv = contentView.findViewById(R.id.check_icon);
        checkTextTv = contentView.findViewById(R.id.check_text);
        cancelBtn = contentView.findViewById(R.id.cancelBtn);
        placeBtn = contentView.findViewById(R.id.placeBtn);

        // Any type other than the three listed, DETECT included, falls to the last branch and gets
        // the jammer icon with the "use" label.
        if (dataBean.getType().equals("JAMMER")) {
            propIv.setImageResource(R.drawable.ic_people_invisible);
            placeBtn.setText(R.string.use);
        } else if (dataBean.getType().equals("MINE")) {
            propIv.setImageResource(R.drawable.ic_bomb);
            placeBtn.setText(R.string.place);
        } else if (dataBean.getType().equals("WIRETAP")) {
            propIv.setImageResource(R.mipmap.eavesdrop);
            placeBtn.setText(R.string.use);
        } else {
            propIv.setImageResource(R.drawable.ic_jammer);
            placeBtn.setText(R.string.use);
        }

        if (dataBean.getType().equals("WIRETAP")) {
            // A null or empty desc falls back to the item description, as other types do.
            if (desc != null && !desc.equals("")) {
                checkTextTv.setText(desc);
            } else {
                // Turns literal backslash-n pairs in the description into real line breaks.
                checkTextTv.setText(dataBean.getDescription().replace("\\n", "\n"));
            }
        } else {
            checkTextTv.setText(dataBean.getDescription().replace("\\n", "\n"));
        }
        checkTextTv.setTypeface(null);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Width is 80% of the screen, capped at 375.96dp; on a 1080px screen at density 3 that is
        // min(864, about 1128), so 864px.
        lp.width = Math.min((int)(ScreenUtils.getScreenWidth() * 0.8), XPopupUtils.dp2px(getContext(), 375.96f));
        lp.x = DensityUtil.dp2px(getContext(), 0.0f);
        // With TOP gravity this places the dialog 160dp below the top of the window.
        lp.y = DensityUtil.dp2px(getContext(), 160.0f);

        dialogWindow.setAttributes(lp);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mContext).playSound(6);
                dismiss();
            }
        });

        placeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on this button within 800 ms of each other are ignored, so the event is not
                // posted twice.
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }

                SoundManager.getInstance(mContext).playSound(6);
                // The loading dialog is created once and reused on later taps.
                if (null == loadingDialog) {
                    loadingDialog = new TraceLoadingDialog(mContext);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);

                // The dialog and loader stay up until a DismissSkillDialogEvent arrives.
                EventBus.getDefault().post(new UseEquipEvent(dataBean));
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in show(), so the dialog stops receiving events once it is
        // no longer visible.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it dismisses views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissSkillDialogEvent(DismissSkillDialogEvent event) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        dismiss();
        if (event.isShowScan()) {
            // The scan box is requested only for DETECT items, and only when the event asks for
            // it.
            if (null != dataBean && dataBean.getType().equals("DETECT")) {
                EventBus.getDefault().post(new ShowScanBoxEvent());
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Subscribes after the window is shown, so the dismiss event can only reach a visible
        // dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // The back key still closes the dialog through cancel(), even though setCancelable(false)
        // was called.
        this.cancel();
    }

    public interface userEquipListener {
        void useEquip(int id);
    }
}
