/*
 * Dialog built in code with a single-line text field and an OK button. OK trims the entered text,
 * hands it to the listener only when it is non-empty, and closes the dialog in every case. The
 * listener may be set after construction because the click reads it when it happens.
 */
package cn.com.elnetor.app.mftg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;

/**
 * Asks for a server address.
 */
public class ServerDialog extends Dialog {

    public interface OnInputDialogListener {
        void onInput(String text);
    }

    private OnInputDialogListener listener;

    public ServerDialog(Context context) {
        // Uses the app's CustomeDialog theme from resources.
        super(context, R.style.CustomeDialog);
        int padding = DensityUtil.dp2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("https://");
        root.addView(input);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (listener != null && !text.isEmpty()) {
                    listener.onInput(text);
                }
                // Dismisses even when nothing was entered or no listener is set, so an empty OK
                // just closes.
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    public void setOnDialoglistener(OnInputDialogListener listener) {
        this.listener = listener;
    }
}
