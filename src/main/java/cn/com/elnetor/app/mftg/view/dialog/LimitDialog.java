/*
 * Builds a 323 dp wide message dialog with a title, optional body text, an optional image and one
 * or two buttons that report to an OnTipClickListener before closing. Nothing is inflated in the
 * constructor. uploadData calls initViews, which reads needConfirm, the button texts and the
 * listener at that moment, so those setters must be called first. Each uploadData inflates a fresh
 * content view and then sizes the window again once the image's visibility is known.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;

public class LimitDialog extends Dialog {
    protected TextView title0, title1;
    protected Button ok_btn, no_btn;
    protected ImageView imageView;
    /**
     * Mirror of the cancel flag, kept by the setCancelable override so that onBackPressed can
     * check it.
     */
    private boolean cancelable;
    protected String whiteBtntext;
    protected String greenBtntext;
    protected boolean needConfirm;
    /**
     * Window height in pixels, used only while the image is hidden; 0 means wrap content.
     */
    public int height;

    public LimitDialog(Context context) {
        super(context, R.style.CustomeDialog);
        // This goes through the override below, so the cancelable mirror also starts true.
        setCancelable(true);
    }

    private void showDialoginWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtil.dp2px(getContext(), 323);

        // For example, a height of 600 with no image gives a 600-pixel window, while a visible
        // image always gives wrap content whatever height holds.
        if (imageView.getVisibility() == View.GONE) {
            if (height == 0) {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = height;
            }
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_limit, null);
        setContentView(view);
        title0 = view.findViewById(R.id.title0);
        title1 = view.findViewById(R.id.title1);
        ok_btn = view.findViewById(R.id.ok_btn);
        no_btn = view.findViewById(R.id.no_btn);
        imageView = view.findViewById(R.id.iv_dialog_img_type0);
        // With confirm on, the green button always shows and the white one shows only if white
        // text was given. With confirm off, the green button is hidden and the white one keeps its
        // layout visibility, labelled with the given text or the "got it" string.
        if (needConfirm) {
            ok_btn.setVisibility(View.VISIBLE);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onGreenButtonClick();
                    }
                    dismiss();
                }
            });
            if (!TextUtils.isEmpty(greenBtntext)) {
                ok_btn.setText(greenBtntext);
            } else {
                ok_btn.setText(getContext().getString(R.string.ok_text));
            }

            if (!TextUtils.isEmpty(whiteBtntext)) {
                no_btn.setText(whiteBtntext);
                no_btn.setVisibility(View.VISIBLE);
            } else {
                no_btn.setText(getContext().getString(R.string.no_text));
                no_btn.setVisibility(View.GONE);
            }
        } else {
            ok_btn.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(whiteBtntext)) {
                no_btn.setText(whiteBtntext);
            } else {
                no_btn.setText(getContext().getString(R.string.i_got_it));
            }
        }
        // Both buttons call the listener first, when one is set, and then dismiss.
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onWhiteButtonClick();
                }
                dismiss();
            }
        });
        // This sizing uses the image visibility from the fresh layout. uploadData sizes the window
        // again after it sets the image, and that later call decides.
        showDialoginWindow();
    }

    @Override
    public void onBackPressed() {
        // Back closes this dialog only when it is cancelable, unlike the other dialogs here, which
        // call cancel unconditionally.
        if (cancelable) {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    private OnTipClickListener mListener;

    public void setOnTipClickListener(OnTipClickListener listener) {
        mListener = listener;
    }

    /**
     * The first argument is the white button's text and the second the green one's, the reverse of
     * the assignment order below.
     */
    public void setDialogButtonText(String white, String green) {
        greenBtntext = green;
        whiteBtntext = white;
    }

    public void uploadData(String title0Str, String content, int imgResId) {
        uploadData(title0Str, content, imgResId, false);
    }


    public void uploadData(String title0Str, String content, int imgResId, boolean title0Bootom) {
        initViews();
        // When true, title0 is white and title1 blue; when false, the colours swap.
        if (title0Bootom) {
            title0.setTextColor(getContext().getResources().getColor(R.color.white));
            title1.setTextColor(getContext().getResources().getColor(R.color.blue_44A7E4));
        } else {
            title1.setTextColor(getContext().getResources().getColor(R.color.white));
            title0.setTextColor(getContext().getResources().getColor(R.color.blue_44A7E4));
        }

        // An empty title clears title0 but keeps it shown, whereas empty content hides title1.
        if (TextUtils.isEmpty(title0Str)) {
            title0.setText("");
        } else {
            title0.setText(title0Str);
        }
        if (TextUtils.isEmpty(content)) {
            title1.setVisibility(View.GONE);
        } else {
            title1.setText(content);
            title1.setVisibility(View.VISIBLE);
        }
        // A resource id of 0 means no image. Hiding it lets the height field apply in
        // showDialoginWindow.
        if (imgResId != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imgResId);
        } else {
            imageView.setVisibility(View.GONE);
        }
        showDialoginWindow();
    }

    public interface OnTipClickListener {
        void onWhiteButtonClick();

        void onGreenButtonClick();

    }
}
