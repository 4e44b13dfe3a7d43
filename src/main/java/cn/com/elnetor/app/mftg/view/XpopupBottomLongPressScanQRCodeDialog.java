/*
 * Shows a bottom sheet for an image long-press with a save entry, an optional scan entry and a
 * cancel entry. The items array given to the constructor supplies the labels and decides whether
 * scanning is offered. Each action calls the matching listener method and then dismisses the
 * sheet. Cancel only dismisses it.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomLongPressScanQRCodeDialog extends BottomPopupView {

    /**
     * Stored as given and read only in onCreate. A length of 1 means save only; any other length
     * uses items[0] for scanTv and items[1] for saveTv.
     */
    private String[] items;
    private TextView cancelTv, saveTv, scanTv;
    private View scanView;
    private OnTipClickListener mListener;

    public XpopupBottomLongPressScanQRCodeDialog(@NonNull Context context, String[] items, OnTipClickListener mListener) {
        super(context);
        // The listener is called without a null check from both the save and scan handlers.
        this.items = items;
        this.mListener = mListener;
    }

    @Override
    protected int getMaxHeight() {
        // 85% of the value returned by XPopupUtils.getScreenHeight, truncated to an int.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        scanTv = findViewById(R.id.scanTv);
        saveTv = findViewById(R.id.saveTv);
        cancelTv = findViewById(R.id.cancelTv);
        scanView = findViewById(R.id.scanView);

        // A single item means only saving is offered, so the scan entry is hidden
        if (this.items.length == 1) {
            scanTv.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);
            saveTv.setText(items[0]);
        } else {
            // The order is scan first, save second; for example, a two-element array puts its
            // first string on scanTv. An empty array also reaches this branch and throws when
            // reading items[0].
            scanTv.setVisibility(View.VISIBLE);
            scanView.setVisibility(View.VISIBLE);
            scanTv.setText(items[0]);
            saveTv.setText(items[1]);
        }


        cancelTv.setOnClickListener(view -> {
            dismiss();
        });

        saveTv.setOnClickListener(view -> {
            mListener.onSavePhotoClick();
            dismiss();
        });

        // The handler is attached even when scanTv is GONE. A view that is GONE cannot be tapped,
        // so onScanQRCodeClick fires only in the multi-item layout.
        scanTv.setOnClickListener(view -> {
            mListener.onScanQRCodeClick();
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
        // Every id looked up in onCreate must exist in this layout, including scanView, which is
        // hidden together with scanTv.
        return R.layout.xpopup_bottom_long_press_scan_qrcode_layout;
    }

    public interface OnTipClickListener {
        void onSavePhotoClick();

        void onScanQRCodeClick();
    }

}
