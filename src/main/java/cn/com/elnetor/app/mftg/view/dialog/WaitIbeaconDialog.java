/*
 * Shows a cancellable waiting dialog for the dialog_wait_ibeacon layout whose window is sized to
 * the full default display and centred. Back or any other cancel closes it.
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

import cn.com.elnetor.app.mftg.R;

public class WaitIbeaconDialog extends Dialog {

    /**
     * setCancelable(true) runs before initViews, so the default Back and cancel handling stay
     * enabled.
     */
    public WaitIbeaconDialog(Context context) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    @Override
    public void onBackPressed() {
        cancel();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    private void initViews(){
        View mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait_ibeacon, null);
        setContentView(mContentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The width and height come from the default display's current pixel size, so the window
        // is stretched to cover the whole screen, e.g. 1080 × 1920.
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Centre gravity with full-screen dimensions leaves no offset to apply.
        dialogWindow.setGravity(Gravity.CENTER);
        layoutParams.width = m.getDefaultDisplay().getWidth();
        layoutParams.height = m.getDefaultDisplay().getHeight();
        dialogWindow.setAttributes(layoutParams);

    }
}
