/*
 * Shows a bottom sheet with a logout entry and a cancel entry. The logout entry is labelled from
 * the first element of the account_manage_logout array. Tapping it calls OnTipClick when a
 * listener is set and then dismisses the sheet. Cancel only dismisses it.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomLoginOut extends BottomPopupView {
    private OnTipClickListener listener;
    /**
     * These are package-private and assigned only in onCreate, so they stay null until the popup
     * has been created.
     */
    TextView cancelTv, outTv;

    public XpopupBottomLoginOut(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getMaxHeight() {
        // Limits the height to 85% of the reported screen height, truncated; for example, 2340
        // gives 1989.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = findViewById(R.id.cancelTv);
        outTv = findViewById(R.id.outTv);

        // Only items[0] is used, so the array needs at least one element.
        String items[] = getResources().getStringArray(R.array.account_manage_logout);
        outTv.setText(items[0]);

        cancelTv.setOnClickListener(view -> {
            dismiss();
        });

        outTv.setOnClickListener(view -> {
            // The null check lets the sheet be built without a listener and still close on tap.
            if (listener != null) {
                listener.OnTipClick();
            }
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
        return R.layout.xpopup_bottom_login_out_layout;
    }

    public interface OnTipClickListener {
        void OnTipClick();

        void OnCancelClick();
    }
}
