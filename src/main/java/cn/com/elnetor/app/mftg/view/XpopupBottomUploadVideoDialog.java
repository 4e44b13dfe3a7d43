/*
 * Shows a bottom sheet with two item rows and a cancel row, labels the first item from a string
 * array, and forwards item clicks to the listener given at construction. Only the cancel row
 * closes the popup; item clicks leave it showing, so the listener decides when to dismiss.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomUploadVideoDialog extends BottomPopupView {
    private TextView cancelTv;
    private TextView item1;
    private TextView item2;
    private OnTipClickListener mListener;
    public interface OnTipClickListener {
        void onItem1Click();
        void onItem2Click();
    }


    public XpopupBottomUploadVideoDialog(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = findViewById(R.id.cancelTv);
        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        // Only index 1 is read, so the array needs at least two entries; item2's text is not set
        // here.
        String[] tips = getResources().getStringArray(R.array.video_crop_or_upload);
        item1.setText(tips[1]);
        cancelTv.setOnClickListener(view -> {
            dismiss();
        });
        item1.setOnClickListener(view -> {
            // A null listener makes either item click throw NullPointerException.
            mListener.onItem2Click();
        });
        item2.setOnClickListener(view -> {
            mListener.onItem1Click();
        });
    }

    // 完全可见执行
    @Override
    protected void onShow() {
        super.onShow();
    }

    // 完全消失执行
    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_upload_video_layout;
    }

}
