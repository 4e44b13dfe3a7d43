/*
 * Modal dialog that shows a given message with one confirm button, which dismisses it. The content
 * is built in the constructor, so the text is set before show is called. Touching outside does not
 * close it, but the back key cancels it through its own override.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;

/**
 * 无法删除提示Dialog
 */
public class SpotCanNotDeleteDialog extends Dialog {

    private Context mContext;
    private TextView sureTv, textTv;


    public SpotCanNotDeleteDialog(Context context, String text) {
        // The custom style is passed to the Dialog constructor, and the text is bound at once.
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        initViews(text);
    }

    private void initViews(String text) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.spot_can_not_delete_layout,
                null, false);
        setContentView(mView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        sureTv = mView.findViewById(R.id.sureTv);
        textTv = mView.findViewById(R.id.text);
        textTv.setText(text);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // dialog位置
        Window mWindow = this.getWindow();
        // The window spans the full width, and the 120 px side padding on the decor view makes the
        // card 240 px narrower than the screen.
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Gravity is set on the window, and the attributes fetched just before are written back.
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Calling cancel directly closes the dialog on back even though setCancelable(false) was
        // set in initViews.
        this.cancel();
    }
}
