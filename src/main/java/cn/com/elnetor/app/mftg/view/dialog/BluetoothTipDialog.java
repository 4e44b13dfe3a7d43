/*
 * Shows a centred bluetooth prompt inflated from bluetooth_tip_layout. The constructor builds it
 * and turns both cancel paths off, yet back press still closes it through the onBackPressed
 * override, and dismissal otherwise rests with the caller.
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
 * @desc：蓝牙提示
 */
public class BluetoothTipDialog extends Dialog {
    private Activity mActivity;
    private TextView check_text;
    private Button ok_btn;


    public BluetoothTipDialog(Activity context) {
        super(context, R.style.CustomeDialog);
        mActivity = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bluetooth_tip_layout, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        check_text = view.findViewById(R.id.check_text);
        ok_btn = view.findViewById(R.id.ok_btn);
        // Passing null sets the default typeface, dropping any font style the layout gave this
        // text.
        check_text.setTypeface(null);


        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
    }

    /**
     * cancel() does not check the cancelable flag, so back press closes the dialog even though
     * setCancelable(false) was called.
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
    public void dismiss() {
        super.dismiss();
    }

}
