package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import cn.com.elnetor.app.mftg.R;

/**
 * Loading spinner shown while a trace trip is checked.
 */
public class TraceLoadingDialog extends Dialog {

    public TraceLoadingDialog(Context context) {
        super(context, R.style.CustomeDialog);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
