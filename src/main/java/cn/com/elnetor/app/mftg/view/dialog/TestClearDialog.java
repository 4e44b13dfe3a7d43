package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;

import cn.com.elnetor.app.mftg.R;

/**
 * Asks at the end of a test trip whether to keep or clear the test data. The caller looks up
 * text, ok_btn and clear_btn and sets their texts and clicks.
 */
public class TestClearDialog extends Dialog {

    public TestClearDialog(Context context) {
        super(context, R.style.CustomeDialog);
        setContentView(R.layout.dialog_test_clear);
    }
}
