/*
 * Builds a GPS tip dialog from gps_tip_layout in the constructor and centers it. The dialog
 * ignores outside taps and disables default cancelling, but the overridden back handler still
 * cancels it.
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

/**
 * 用于GPS提示
 */

public class GpsTipDialog extends Dialog {

    private TextView check_text;
    private Button ok_btn;
    private Activity mActivity ;

    public GpsTipDialog(Activity mActivity) {
        super(mActivity, R.style.CustomeDialog);
        this.mActivity = mActivity ;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gps_tip_layout, null);
        setContentView(view);
        // Together with the next line, this stops outside taps and the default cancel path from
        // closing the dialog.
        setCancelable(false) ;
        setCanceledOnTouchOutside(false) ;
        check_text = view.findViewById(R.id.check_text);
        ok_btn = view.findViewById(R.id.ok_btn);
        check_text.setTypeface(null);
        Window mWindow = this.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setAttributes(mParams);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Calls cancel directly, so the back key closes the dialog even though
        // setCancelable(false) was set.
        this.cancel();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

}
