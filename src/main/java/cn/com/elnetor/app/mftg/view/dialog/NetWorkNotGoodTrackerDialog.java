/*
 * Shows a non-cancelable, centred notice that the network is poor, with one retry row whose click
 * is passed to the caller's OnTipClickListener. The constructor runs initViews at once, so views,
 * texts, window size and the click handler are all ready before show(). The caller decides what
 * retry does and when to dismiss the dialog.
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

public class NetWorkNotGoodTrackerDialog extends Dialog {

    private Context mContext;
    private ImageView checkIv;
    private RelativeLayout checkRl;
    private TextView checkTextTv;
    private OnTipClickListener mListener;
    private TextView aa;
    private int style;

    /**
     * The listener is called without a null check when the retry row is clicked, so callers must
     * pass a non-null one; style is only stored.
     */
    public NetWorkNotGoodTrackerDialog(Context context, int style, OnTipClickListener onTipClickListener) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.mListener = onTipClickListener;
        this.style = style;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_tracker_not_good_net_work, null);
        setContentView(v);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        checkIv = (ImageView) v.findViewById(R.id.check_icon);
        checkTextTv = (TextView) v.findViewById(R.id.check_text);
        checkRl = (RelativeLayout) v.findViewById(R.id.checkRl);
        aa = (TextView) v.findViewById(R.id.aa);
        checkIv.setImageResource(R.mipmap.bad_connection);
        checkTextTv.setText(R.string.net_work_bad_retry);
        aa.setText(R.string.retry);
        //初始化界面
        Window dialogWindow = getWindow();
        // -1 is MATCH_PARENT, and the 120 px side padding on the decor view narrows the content,
        // so a 1080 px wide window gives an 840 px wide card.
        dialogWindow.setLayout(-1, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.getDecorView().setPadding(120, 0, 120, 0);
        //设置居中
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemRetry();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnTipClickListener {
        void onItemRetry();
    }

    /**
     * Dialog.cancel() closes the dialog whatever the cancelable flag says, so calling it directly
     * lets the back key dismiss this dialog while outside touches still cannot.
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
