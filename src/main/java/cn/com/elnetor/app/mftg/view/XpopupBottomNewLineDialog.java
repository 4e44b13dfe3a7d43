/*
 * Shows a bottom sheet with three option rows and a cancel row, labels the option rows from a
 * string array, and passes the chosen row to the listener given at construction before closing
 * itself. XPopup calls getImplLayoutId for the layout and getMaxHeight to cap the height, then
 * onCreate binds the views and click handlers.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomNewLineDialog extends BottomPopupView {
    private TextView cancelTv;
    private TextView professionalTv;
    private TextView treasureTv;
    private TextView traceTv;
    /**
     * Set once in the constructor and used without a null check by the three option rows, so a
     * null listener throws NullPointerException when one of them is clicked; the cancel row never
     * touches it.
     */
    private OnTipClickListener mListener;
    public interface OnTipClickListener {
        void onProfessionalClick();
        void onTreasureClick();
        void onTraceClick();
    }


    public XpopupBottomNewLineDialog(@NonNull Context context,OnTipClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int getMaxHeight() {
        // The cap is 85% of XPopupUtils.getScreenHeight's value, truncated by the cast. For example, 2000 gives 1700.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = findViewById(R.id.cancelTv);
        professionalTv = findViewById(R.id.professionalTv);
        treasureTv = findViewById(R.id.treasureTv);
        traceTv = findViewById(R.id.traceTv);
        // The array needs at least three entries, mapped by position to professional, treasure and
        // trace; a shorter one throws ArrayIndexOutOfBoundsException when the popup is created.
        String[] temp = getResources().getStringArray(R.array.add_spot_trip);
        professionalTv.setText(temp[0]);
        treasureTv.setText(temp[1]);
        traceTv.setText(temp[2]);
        cancelTv.setOnClickListener(view -> {
            dismiss();
        });
        professionalTv.setOnClickListener(view -> {
            // The callback runs before dismiss, so it sees the popup still showing.
            mListener.onProfessionalClick();
            dismiss();
        });
        treasureTv.setOnClickListener(view -> {
            mListener.onTreasureClick();
            dismiss();
        });

        traceTv.setOnClickListener(view -> {
            mListener.onTraceClick();
            dismiss();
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
        return R.layout.xpopup_bottom_new_line_layout;
    }

}
