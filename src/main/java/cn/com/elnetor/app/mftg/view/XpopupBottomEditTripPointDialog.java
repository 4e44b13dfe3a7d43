/*
 * Shows a bottom sheet with two actions, labelled from the point_trip_edit string array, and a
 * cancel entry. Either action calls onItem1Click or onItem2Click on the listener and then
 * dismisses the sheet. Cancel dismisses with no callback.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomEditTripPointDialog extends BottomPopupView {
    private TextView cancelTv, item1, item2;
    private OnTipClickListener mListener;

    public XpopupBottomEditTripPointDialog(@NonNull Context context, OnTipClickListener mListener) {
        super(context);
        this.mListener = mListener;
    }

    @Override
    protected int getMaxHeight() {
        // The height limit is 85% of the reported screen height, truncated; for example, 1280
        // gives 1088.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = findViewById(R.id.cancelTv);
        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        // At least two entries are required, because indexes 0 and 1 are read directly. The order
        // decides which label sits on item1 and which on item2.
        String items[] = getResources().getStringArray(R.array.point_trip_edit);
        item1.setText(items[0]);
        item2.setText(items[1]);

        cancelTv.setOnClickListener(view -> {
            dismiss();
        });

        // There is no null check here, so a non-null listener must be passed to the constructor.
        item1.setOnClickListener(view -> {
            mListener.onItem1Click();
            dismiss();
        });

        item2.setOnClickListener(view -> {
            mListener.onItem2Click();
            dismiss();
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected int getImplLayoutId() {
        // This reuses the layout of XpopupBottomEditTripDialog, so both need the same ids:
        // cancelTv, item1 and item2.
        return R.layout.xpopup_bottom_edit_trip_layout;
    }

    public interface OnTipClickListener {
        void onItem1Click();

        void onItem2Click();
    }
}
