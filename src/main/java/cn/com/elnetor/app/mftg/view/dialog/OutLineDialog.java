/*
 * Shows a non-cancelable warning near the top of the screen whose text is built from outLineTime,
 * with an OK button that plays a sound and closes it. initViews builds everything from the
 * constructor, and updateOutLineTime runs it again to refresh the text. The new value must
 * therefore be stored in outLineTime before each build.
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
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

public class OutLineDialog extends Dialog {

    private Activity mActivity;
    private Button ok_btn;
    private TextView check_text;
    private int outLineTime;

    public OutLineDialog(Activity activity, int outLineTime) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        this.outLineTime = outLineTime;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.outline_dialog, null);
        setContentView(v);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        check_text = (TextView) v.findViewById(R.id.check_text);
        ok_btn = (Button) v.findViewById(R.id.ok_btn);

        // A null typeface makes the TextView fall back to the default typeface, replacing any
        // typeface set in the layout.
        check_text.setTypeface(null);
        // The format gets two arguments: 300 minus outLineTime, then outLineTime itself. For
        // outLineTime 60 they are 240 and 60.
        check_text.setText(String.format(mActivity.getString(R.string.exit_warning), 300 - outLineTime, outLineTime));

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sound 6 plays before the dialog closes.
                SoundManager.getInstance(mActivity).playSound(6);
                dismiss();
            }
        });
        //初始化界面
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The width is the smaller of 0.8 × ScreenUtils.getScreenWidth() and XPopupUtils.dp2px(getContext(), 375.96f), truncated to
        // int.
        attributes.width = (int) Math.min(ScreenUtils.getScreenWidth() * 0.8, XPopupUtils.dp2px(getContext(), 375.96f));
        // With TOP gravity, y is an offset down from the top edge, so the dialog sits 160 dp below
        // it; an x of 0 keeps it centred horizontally.
        attributes.x = DensityUtil.dp2px(getContext(), 0f);
        attributes.y = DensityUtil.dp2px(getContext(), 160f);
        dialogWindow.setAttributes(attributes);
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

    /**
     * Reruns the whole setup: a fresh layout is inflated and replaces the content view, the button
     * listener and window attributes are set again, and the text is rebuilt from the new value.
     */
    public void updateOutLineTime(int outLineTime) {
        this.outLineTime = outLineTime;
        initViews();
    }
}
