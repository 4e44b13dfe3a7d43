/*
 * Shows a non-cancelable bad-connection warning whose text includes TraceActivity's offline time
 * and whose dots cycle through one, two and three every second. The animator is started in the
 * constructor, restarted in onStart only if it is not running, and cancelled in onStop.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;

public class NetWorkDialog extends Dialog {
    private TextView checkTextTv, count_down_tv;
    private ImageView checkIv;
    private RelativeLayout checkRl;
    private Context mContext;
    private ValueAnimator valueAnimator;
    private String[] dotText = new String[]{".", "..", "..."};
    /**
     * Copied once when the dialog is built, so later changes to TraceActivity.outLineTime do not
     * reach the text.
     */
    private int outLineTime = TraceActivity.outLineTime;

    public NetWorkDialog(Context context) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_net_work, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkIv = view.findViewById(R.id.check_icon);
        checkTextTv = view.findViewById(R.id.check_text);
        count_down_tv = view.findViewById(R.id.count_down_tv);
        checkRl = view.findViewById(R.id.checkRl);
        checkIv.setImageResource(R.mipmap.bad_connection);
        checkTextTv.setText(String.format(mContext.getString(R.string.gps_upload_warning), outLineTime));

        // 循环显示 "."、".."、"..." 的等待动画
        if (valueAnimator == null) {
            // Values run from 0 to 3 over 1000 ms. The modulo maps 3 back to index 0, so the end
            // value shows one dot instead of running past the three-item array.
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    count_down_tv.setText(dotText[animatedValue % dotText.length]);
                }
            });
        }
        valueAnimator.start();

        Window window = this.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 120 pixels of padding on each side narrow the content inside the full-width window.
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        // An empty listener makes the panel clickable, so taps on it are consumed and do nothing.
        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onBackPressed() {
        // Back still closes the dialog despite setCancelable(false), because cancel is called
        // directly.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isStarted check avoids restarting the animation that the constructor already began.
        // After onStop cancels it, the next show starts it again.
        if (valueAnimator != null && !valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

}
