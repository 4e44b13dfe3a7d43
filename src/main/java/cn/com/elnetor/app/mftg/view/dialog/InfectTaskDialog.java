/*
 * Shows a full-screen dialog with an introduction image chosen from traceType and a cancel button.
 * Every dismissal first calls the listener's onUse. The TaskDialogDismiss event is posted only
 * from the cancel button, not when the dialog is closed with back.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TaskDialogDismiss;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;

import org.greenrobot.eventbus.EventBus;

public class InfectTaskDialog extends Dialog {

    private TraceEquipBean.DataBean dataBean;
    private OnEquipClickListener mListener;
    private int traceType;

    public interface OnEquipClickListener {
        void onUse();
        void onItemClick();
    }

    /**
     * The views are built at once, so traceType has to be passed here; it cannot be changed
     * afterwards.
     */
    public InfectTaskDialog(Context context, TraceEquipBean.DataBean dataBean, int traceType, OnEquipClickListener mListener) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
        this.mListener = mListener;
        this.dataBean = dataBean;
        this.traceType = traceType;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_infect_task, null);
        setContentView(view);
        TextView titleTv = view.findViewById(R.id.title);
        ImageView introduceIv = view.findViewById(R.id.introduceIv1);
        // traceType 1 shows the fugitive introduction; any other value, such as 0 or 2, shows the
        // hunter one.
        if (traceType == 1) {
            introduceIv.setImageResource(R.drawable.infect_fugutive_intro);
        }else {
            introduceIv.setImageResource(R.drawable.infect_hunter_intro);
        }

        ImageButton cancel_btn = view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through cancel and then dismiss, so the listener's onUse runs before
                // the TaskDialogDismiss event is posted.
                onBackPressed();
                EventBus.getDefault().post(new TaskDialogDismiss());
            }
        });
        Window window = getWindow();
        // The window takes the display's full width and height in pixels, centred, with the task
        // dialog animations.
        window.setWindowAnimations(R.style.task_dialog_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        params.width = windowManager.getDefaultDisplay().getWidth();
        params.height = windowManager.getDefaultDisplay().getHeight();
        window.setAttributes(params);

    }

    /**
     * Every close path ends here, so onUse is called on each dismiss, whether it came from the
     * button, back or code.
     */
    @Override
    public void dismiss() {
        if (mListener != null) {
            mListener.onUse();
        }
        super.dismiss();
    }

    /**
     * Back cancels, which still reaches dismiss and onUse but posts no TaskDialogDismiss.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
