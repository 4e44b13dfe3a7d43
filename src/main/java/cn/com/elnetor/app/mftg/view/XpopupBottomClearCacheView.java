/*
 * Shows a bottom sheet with a cache-clearing entry and a cancel entry. onCreate labels the entry
 * from a string resource. Tapping the entry calls onTipClick on the listener and then dismisses
 * the sheet, while cancel dismisses without any callback.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomClearCacheView extends BottomPopupView {
    private OnTipClickListener mListener;
    /**
     * These are package-private and assigned only in onCreate, so they stay null until the popup
     * has been created.
     */
    TextView cancelTv, outTv;

    /**
     * The listener is kept as given and invoked without a null check when the clear entry is
     * tapped.
     */
    public XpopupBottomClearCacheView(@NonNull Context context, OnTipClickListener mListener) {
        super(context);
        this.mListener = mListener;
    }

    @Override
    protected int getMaxHeight() {
        // 85% of the value returned by XPopupUtils.getScreenHeight, truncated; for example, 1920 gives 1632.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = findViewById(R.id.cancelTv);
        outTv = findViewById(R.id.outTv);
        outTv.setText(R.string.cache_clear);
        cancelTv.setOnClickListener(view -> {
            dismiss();
        });

        outTv.setOnClickListener(view -> {
            mListener.onTipClick();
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
        return R.layout.xpopup_bottom_clear_cache_layout;
    }

    public interface OnTipClickListener {
        void onTipClick();
        void onCancelClick();
    }
}
