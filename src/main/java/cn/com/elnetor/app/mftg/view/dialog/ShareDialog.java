/*
 * Bottom sheet for sharing an invite, whose layout is set in onCreate, so its views exist only
 * once the dialog is first shown. Both buttons go through onClick: iv_weichat reports type 2 and
 * any other view reports -1 to the optional OnInviteClickListener, then the dialog always
 * dismisses.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import cn.com.elnetor.app.mftg.R;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private String mQrImgUrl;
    private String mTeamName;
    private OnInviteClickListener listener;

    public ShareDialog(@NonNull Context context) {
        this(context, R.style.AutoDialog);
    }

    public ShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Does not pass AutoDialog, so the dialog takes its default theme from the context.
     */
    protected ShareDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView() {
        TextView iv_weichat = findViewById(R.id.iv_weichat);
        Button btn_setting_save = findViewById(R.id.btn_setting_save);
        iv_weichat.setOnClickListener(this);
        btn_setting_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays -1 for btn_setting_save, the only other view that routes here.
        int type=-1;
        switch (view.getId()){
            case R.id.iv_weichat:
                 type=2;
                break;
        }

        if (listener != null ) {
            listener.OnInviteClick(type);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_share);
        initView();
        Window window = getWindow();
        // Slides in from the bottom using bottom_menu_animation.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // With FLAG_ALT_FOCUSABLE_IM cleared, the window's own focusability decides whether it can
        // interact with the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void setInviteClickListener(OnInviteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives 2 for iv_weichat or -1 for the save button, just before the dialog dismisses.
     */
    public interface OnInviteClickListener {
        void OnInviteClick(int source);
    }

}
