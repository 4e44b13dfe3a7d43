/*
 * Shows a non-cancelable tip near the top of the screen, whose OK button plays sound 6 and closes
 * it. All setup, including the window position, runs in the constructor, so the caller only needs
 * to call show.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;

public class InterceptTipDialog extends Dialog {
    private Button ok_btn;
    private TextView check_text;
    private Activity mActivity;

    public InterceptTipDialog(Activity context) {
        super(context, R.style.CustomeDialog);
        mActivity = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.intercept_tip_dialog, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        check_text = view.findViewById(R.id.check_text);
        ok_btn = view.findViewById(R.id.ok_btn);
        // A null typeface makes the text use the default typeface instead of any typeface set in
        // the layout.
        check_text.setTypeface(null);
        // The sound plays before the dialog closes, so it is heard on every OK
        // tap.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity).playSound(6);
                dismiss();
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With top gravity, y is the offset down from the top edge, so the dialog sits 160 dp
        // below the top. An x of 0 dp keeps it centered across.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.x = DensityUtil.dp2px(getContext(), 0);
        params.y = DensityUtil.dp2px(getContext(), 160);
        window.setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back still closes the dialog despite setCancelable(false), because cancel is called
        // directly instead of going through the default check.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
