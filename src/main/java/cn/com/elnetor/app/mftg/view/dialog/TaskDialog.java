/*
 * Builds a full-screen dialog from dialog_task showing an equipment bean's name, description and
 * Glide-loaded image, whose path comes from CommonUtil. Tapping the image calls onItemClick. The
 * close button and back both go through cancel, which ends in the overridden dismiss and so
 * reaches onUse. The window takes the display's pixel size with a custom animation style.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TaskDialogDismiss;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import cn.com.elnetor.app.mftg.util.CommonUtil;

/**
 * Full-screen card of a chase equipment: its name, picture and description (the plain-mode twin
 * of InfectTaskDialog). Every dismissal calls onUse; the close button also posts TaskDialogDismiss.
 */
public class TaskDialog extends Dialog {

    private TraceEquipBean.DataBean dataBean;
    private OnEquipClickListener mListener;
    private int traceType;

    public interface OnEquipClickListener {
        void onUse();
        void onItemClick();
    }

    public TaskDialog(Context context, TraceEquipBean.DataBean dataBean, int traceType, OnEquipClickListener mListener) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
        this.mListener = mListener;
        this.dataBean = dataBean;
        this.traceType = traceType;
        // initViews runs in the constructor, so the listener and bean must already be assigned, as
        // they are just above.
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_task, null);
        setContentView(view);
        TextView titleTv = view.findViewById(R.id.title);
        ImageView equipIv = view.findViewById(R.id.equipIv);
        TextView descTv = view.findViewById(R.id.descTv);
        // A null bean leaves title, description and image empty and gives the image no click
        // handler.
        if (dataBean != null) {
            titleTv.setText(dataBean.getName());
            descTv.setText(dataBean.getDescription());
            Glide.with(getContext()).load(CommonUtil.getImagePath(dataBean.getImage(), null, -1)).into(equipIv);
            equipIv.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick();
                }
            });
        }
        ImageButton cancel_btn = view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(v -> {
            // cancel ends in dismiss, so onUse runs before the TaskDialogDismiss event is posted.
            onBackPressed();
            EventBus.getDefault().post(new TaskDialogDismiss());
        });
        Window window = getWindow();
        // Window setup happens after setContentView so the attributes apply to the inflated
        // layout.
        window.setWindowAnimations(R.style.task_dialog_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Width and height take the display size in pixels, so the dialog fills the screen.
        params.width = windowManager.getDefaultDisplay().getWidth();
        params.height = windowManager.getDefaultDisplay().getHeight();
        window.setAttributes(params);
    }

    @Override
    public void dismiss() {
        // onUse runs on every dismiss call, whether or not the dialog is still showing.
        if (mListener != null) {
            mListener.onUse();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel, so a cancel listener, if any, runs before dismiss.
        cancel();
    }
}
