/*
 * Centred popup whose title is a team message bean's team name and whose body is its message, or
 * its action when the message is null. Either button first notifies the optional listener through
 * its matching callback, then dismisses the popup.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * Shows a team message (team name and text) with two buttons.
 */
public class XpopupTeamMsgDialog extends CenterPopupView {

    public interface OnTipClickListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * Must be non-null: onCreate reads it without a check.
     */
    private final MessageTeamBean messageTeamBean;
    private OnTipClickListener listener;

    public XpopupTeamMsgDialog(@NonNull Context context, MessageTeamBean messageTeamBean) {
        super(context);
        this.messageTeamBean = messageTeamBean;
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_team_msg_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView title = findViewById(R.id.tv_title);
        TextView content = findViewById(R.id.tv_content);
        TextView left = findViewById(R.id.tv_left);
        TextView right = findViewById(R.id.tv_right);
        title.setText(messageTeamBean.getTeamname());
        String message = messageTeamBean.getMessage();
        // A null message falls back to the action text.
        content.setText(message != null ? message : messageTeamBean.getAction());
        // The listener is read at click time, so one set after construction but before the click
        // still receives it.
        left.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick();
            }
            dismiss();
        });
        right.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick();
            }
            dismiss();
        });
    }
}
