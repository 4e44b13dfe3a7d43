/*
 * Shows a non-cancelable, centred notice that the network has been disconnected, with a reconnect
 * row whose click goes to an optional OnCheckNetListener. Window size, texts and the click handler
 * are all set from the constructor, so the dialog is ready before show(). Closing it after a
 * successful check is left to the caller.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;

public class NetWorkTrackerDialog extends Dialog {

    private Context mContext;
    private OnCheckNetListener listener;
    private ImageView checkIv;
    private RelativeLayout checkRl;
    private TextView checkTextTv;
    private TextView aa;

    /**
     * listener may be null; a click then does nothing and the dialog stays open.
     */
    public NetWorkTrackerDialog(Context context, OnCheckNetListener listener) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_tracker_net_work, null);
        setContentView(v);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        checkIv = (ImageView) v.findViewById(R.id.check_icon);
        checkTextTv = (TextView) v.findViewById(R.id.check_text);
        checkRl = (RelativeLayout) v.findViewById(R.id.checkRl);
        aa = (TextView) v.findViewById(R.id.aa);
        checkIv.setImageResource(R.mipmap.bad_connection);
        checkTextTv.setText(R.string.detected_network_disconnection);
        aa.setText(R.string.reconnect);
        //初始化界面
        Window dialogWindow = getWindow();
        // Width is MATCH_PARENT less 120 px of decor padding on each side, so a 1080 px wide
        // window leaves 840 px for content; height follows the layout.
        dialogWindow.setLayout(-1, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.getDecorView().setPadding(120, 0, 120, 0);
        //设置居中
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnCheckNetClick();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnCheckNetListener {
        void OnCheckNetClick();
    }

    /**
     * Calling cancel() directly skips the cancelable check, so the back key closes the dialog even
     * though setCancelable(false) was set and outside taps are ignored.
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
