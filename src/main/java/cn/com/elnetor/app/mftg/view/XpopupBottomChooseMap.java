/*
 * Shows a bottom sheet with up to three map option rows and a cancel entry, no taller than 85% of
 * the screen height. The three constructor flags are read only in onCreate, where they decide
 * which option rows and which of the two separators appear. Each option click calls the matching
 * listener method and then dismisses the sheet. Cancel only dismisses it.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomChooseMap extends BottomPopupView {
    private TextView cancelTv, gaodeTv, baiduTv, txTv;
    private View view1, view2;
    private OnTipClickListener mListener;
    /**
     * Set once by the constructor and never changed afterwards; together they pick which of the
     * eight visibility combinations onCreate applies.
     */
    private boolean isShowGaodeMap, isShowBaiduMap, isShowTxMap;

    /**
     * The listener is stored as given and called in every option handler without a null check, so
     * callers must pass a non-null one whenever any option can be shown.
     */
    public XpopupBottomChooseMap(@NonNull Context context, boolean isShowGaodeMap, boolean isShowBaiduMap, boolean isShowTxMap, OnTipClickListener mListener) {
        super(context);
        this.isShowGaodeMap = isShowGaodeMap;
        this.isShowBaiduMap = isShowBaiduMap;
        this.isShowTxMap = isShowTxMap;
        this.mListener = mListener;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at 85% of the value returned by XPopupUtils.getScreenHeight, truncated to an int; for example,
        // 2000 gives 1700.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = findViewById(R.id.cancelTv);
        gaodeTv = findViewById(R.id.gaodeTv);
        baiduTv = findViewById(R.id.baiduTv);
        txTv = findViewById(R.id.txTv);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        // The labels come from fixed string resources, so the flags affect only visibility, never
        // the text.
        gaodeTv.setText(R.string.gaode_map);
        baiduTv.setText(R.string.baidu_map);
        txTv.setText(R.string.tx_map);
        // The nested branches reduce to three rules. Each option row follows its own flag. view1
        // shows only when gaodeTv and baiduTv are both shown. view2 shows only when txTv is shown
        // with at least one row above it. For example, flags false, true, true hide gaodeTv and
        // view1 and show baiduTv, view2 and txTv.
        if (isShowGaodeMap) {
            gaodeTv.setVisibility(View.VISIBLE);
            if (isShowBaiduMap) {
                view1.setVisibility(View.VISIBLE);
                baiduTv.setVisibility(View.VISIBLE);
                if (isShowTxMap) {
                    view2.setVisibility(View.VISIBLE);
                    txTv.setVisibility(View.VISIBLE);
                } else {
                    view2.setVisibility(View.GONE);
                    txTv.setVisibility(View.GONE);
                }
            } else {
                view1.setVisibility(View.GONE);
                baiduTv.setVisibility(View.GONE);
                if (isShowTxMap) {
                    view2.setVisibility(View.VISIBLE);
                    txTv.setVisibility(View.VISIBLE);
                } else {
                    view2.setVisibility(View.GONE);
                    txTv.setVisibility(View.GONE);
                }
            }
        } else {
            gaodeTv.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            if (isShowBaiduMap) {
                baiduTv.setVisibility(View.VISIBLE);
                if (isShowTxMap) {
                    view2.setVisibility(View.VISIBLE);
                    txTv.setVisibility(View.VISIBLE);
                } else {
                    view2.setVisibility(View.GONE);
                    txTv.setVisibility(View.GONE);
                }
            } else {
                // With neither upper row shown, view2 stays hidden even when txTv appears, so a
                // lone row gets no separator above it.
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                baiduTv.setVisibility(View.GONE);
                txTv.setVisibility(isShowTxMap ? View.VISIBLE : View.GONE);
            }
        }


        // Cancel only dismisses; the listener is not told.
        cancelTv.setOnClickListener(view -> {
            dismiss();
        });

        // The listener runs before dismiss is called, so the callback happens before the sheet
        // starts closing.
        gaodeTv.setOnClickListener(view -> {
            mListener.onGaodeMapClick();
            dismiss();
        });

        baiduTv.setOnClickListener(view -> {
            mListener.onBaiduMapClick();

            dismiss();
        });

        txTv.setOnClickListener(view -> {
            mListener.onTxMapClick();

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

    /**
     * Every id looked up in onCreate must exist in this layout, because findViewById results are
     * used without null checks.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_choose_map_layout;
    }

    public interface OnTipClickListener {
        void onGaodeMapClick();

        void onBaiduMapClick();

        void onTxMapClick();

        void onCancelClick();
    }

}
