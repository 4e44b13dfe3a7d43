/*
 * Shows a centered, non-cancelable bad-connection warning. Its text includes
 * GrabTraceActivity.outLineTime, read once when the dialog is built. A ValueAnimator cycles a
 * one-to-three-dot indicator. The animator is created and started in initViews, restarted in
 * onStart if it is not running, and cancelled in dismiss().
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;

public class GrabNetWorkDialog extends Dialog {
    private Context mContext;
    private RelativeLayout checkRl;
    private ImageView checkIv;
    private TextView checkTextTv;
    private TextView count_down_tv;
    private int outLineTime;
    private String[] dotText = new String[]{".", "..", "..."};
    private ValueAnimator valueAnimator;

    public GrabNetWorkDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        // This is a copy taken at construction; later changes to the static value do not reach
        // this dialog's text.
        outLineTime = GrabTraceActivity.outLineTime;
        initViews();
    }

    private void initViews() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_grab_net_work, null);
        setContentView(mView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkIv = mView.findViewById(R.id.check_icon);
        checkTextTv = mView.findViewById(R.id.check_text);
        count_down_tv = mView.findViewById(R.id.count_down_tv);
        checkRl = mView.findViewById(R.id.checkRl);
        checkIv.setImageResource(R.mipmap.bad_connection);
        checkTextTv.setText(String.format(mContext.getString(R.string.gps_upload_warning), outLineTime));
        if (valueAnimator == null) {
            // ofInt(0, 3) yields 0 to 3 each second. The modulo maps 3 back to index 0, so 3 % 3 =
            // 0 shows a single dot.
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (int) animation.getAnimatedValue();
                    count_down_tv.setText(dotText[currentValue % dotText.length]);
                }
            });
        }
        valueAnimator.start();
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Pads the decor view by 120 px on each side, keeping the full-width card off the screen
        // edges.
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    public void dismiss() {
        valueAnimator.cancel();
        super.dismiss();
    }

    /**
     * The back key still closes the dialog through cancel(), despite setCancelable(false).
     */
    @Override
    public void onBackPressed() {
        cancel();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the dots when the dialog is shown again after dismiss() cancelled them.
        if (!valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }
}
