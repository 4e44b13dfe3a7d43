/*
 * A centered, cancelable dialog for typing a trip name. Confirm hides the keyboard, then shows a
 * toast for empty text; otherwise it gives the text to the listener set through
 * setOnDialoglistener and closes. Cancel and back only close it; if no listener is set, confirm
 * still closes.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;

public class SpotTripNameInputDialog extends Dialog {
    private OnConfirmDialogListener listener;
    private Button yes_btn, no_btn;
    private EditText input;
    private TextView title;

    public SpotTripNameInputDialog(Context context) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        // Inflated with no parent because the view becomes the dialog's whole content.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.spot_trip_name_input_layout, null);
        this.setContentView(view);

        input = view.findViewById(R.id.input_dialog_et);
        title = view.findViewById(R.id.input_dialog_title);
        yes_btn = view.findViewById(R.id.input_dialog_confirm_btn);
        no_btn = view.findViewById(R.id.input_dialog_cancel_btn);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard from whichever view has focus; if nothing has focus, this
                // step is skipped.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                String content = input.getText().toString();
                // Only a zero-length name is rejected, so a name of spaces is accepted. The
                // listener runs before dismiss, so it can still read the dialog's state.
                if (content.length() != 0) {
                    if (listener != null) {
                        listener.onInputConfirm(content);
                    }
                    dismiss();
                } else {
                    ToastHelper.showCenterToast(getContext().getString(R.string.pls_input_trip_name));
                }

            }
        });
        input.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        no_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_common_animation);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window receive the soft keyboard for the
        // EditText.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Leaves 68 dp of total side margin; for example, if 68 dp is 204 px, a 1080 px wide
        // screen gives a dialog 876 px wide.
        lp.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 68));
        dialogWindow.setAttributes(lp);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back calls cancel, which also closes the dialog without calling the listener.
        this.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Replaces any earlier listener; passing null makes confirm only close the dialog.
     */
    public void setOnDialoglistener(OnConfirmDialogListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmDialogListener {
        void onInputConfirm(String inputInfo);

    }

}
