/*
 * Shows a camera permission prompt with two title lines and one or two buttons. The setters
 * setNeedConfirm and setDialogButtonText must run before uploadData, because initViews reads their
 * fields once at that point. uploadData is also the only path that sets the content view, colours,
 * texts and window position, so it must come before the dialog is shown. Each button notifies an
 * OnTipClickListener and then dismisses the dialog. Back press cancels only while the tracked
 * cancelable flag is true.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;

public class CamerPermissionDialog extends Dialog {

    protected TextView title0, title1;
    protected Button ok_btn, no_btn;
    protected String whiteBtntext;
    protected String redBtntext;
    protected boolean needConfirm;
    private OnTipClickListener mListener;
    public int height;
    /**
     * Mirrors the last value passed to setCancelable, since Dialog offers no getter; onBackPressed
     * reads it.
     */
    private boolean cancelable;

    public CamerPermissionDialog(Context context) {
        super(context, R.style.CustomeDialog);
        // Goes through the override below, so the tracked flag starts true.
        setCancelable(true);
    }

    /**
     * Fixes the width at 323 dp and, with TOP gravity, places the window 240 dp below the top
     * edge, centred horizontally.
     */
    private void showDialogWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.width = DensityUtil.dp2px(getContext(), 323.0f);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        layoutParams.y = DensityUtil.dp2px(getContext(), 240.0f);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            cancel();
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Each call inflates a new layout and replaces the content view and button fields. With
     * needConfirm, ok_btn shows and falls back to the app-settings text; without it, ok_btn is
     * gone and only no_btn remains. Null or empty button texts fall back to the default strings.
     */
    protected void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission_camera, null);
        setContentView(view);

        title0 = (TextView) view.findViewById(R.id.title0);
        title1 = (TextView) view.findViewById(R.id.title1);
        ok_btn = (Button) view.findViewById(R.id.ok_btn);
        no_btn = (Button) view.findViewById(R.id.no_btn);

        if (needConfirm) {
            ok_btn.setVisibility(View.VISIBLE);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onRedButtonClick();
                    dismiss();
                }
            });
            if (!TextUtils.isEmpty(redBtntext))
                ok_btn.setText(redBtntext);
            else
                ok_btn.setText(getContext().getString(R.string.msg_app_setting));

            if (!TextUtils.isEmpty(whiteBtntext))
                no_btn.setText(whiteBtntext);
            else
                no_btn.setText(getContext().getString(R.string.msg_no_thanks));
        } else {
            ok_btn.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(whiteBtntext))
                no_btn.setText(whiteBtntext);
            else
                no_btn.setText(getContext().getString(R.string.msg_no_thanks));
        }
        // no_btn is wired the same way in both modes.
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onWhiteButtonClick();
                dismiss();
            }
        });
    }

    public void uploadData(String text1, String text2, final int height) {
        uploadData(text1, text2, height, false);
    }

    /**
     * isRed picks white and green title colours, otherwise main black over grey. A null or empty
     * text clears its line, because TextUtils.isEmpty treats null as empty.
     */
    public void uploadData(String text1, String text2, final int height, boolean isRed) {
        initViews();
        if (isRed) {
            title0.setTextColor(getContext().getResources().getColor(R.color.white));
            title1.setTextColor(getContext().getResources().getColor(R.color.main_green));
        } else {
            title1.setTextColor(getContext().getResources().getColor(R.color.black_787878));
            title0.setTextColor(getContext().getResources().getColor(R.color.main_black));
        }

        if (TextUtils.isEmpty(text1))
            title0.setText("");
        else
            title0.setText(text1);

        if (TextUtils.isEmpty(text2))
            title1.setText("");
        else
            title1.setText(text2);

        showDialogWindow();
    }

    public interface OnTipClickListener {
        public void onWhiteButtonClick();

        public void onRedButtonClick();
    }


    public void setOnTipClickListener(OnTipClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only stores the texts; they take effect at the next initViews, reached through uploadData.
     */
    public void setDialogButtonText(String whiteText, String redText) {
        redBtntext = redText;
        whiteBtntext = whiteText;
    }

    /**
     * Read in initViews, so it takes effect only if set before uploadData.
     */
    public void setNeedConfirm(boolean need) {
        needConfirm = need;
    }
}
