/*
 * Bottom popup with three actions and a cancel button. The three labels come, in order, from the
 * modify_folder_edit string array. Tapping an item calls the matching listener method and then
 * dismisses the popup. Item taps call the listener without a null check, so a listener must be
 * passed in.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * POI文件夹长按修改列表弹框
 */
public class XpopupFolderDialog extends BottomPopupView {
    private OnTipClickListener listener;
    private TextView cancelTv;
    private TextView item1;
    private TextView item2;
    private TextView item3;

    public XpopupFolderDialog(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_folder_layout;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = findViewById(R.id.cancelTv);
        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        item3 = findViewById(R.id.item3);

        // The array must hold at least three strings, or the indexing below throws.
        String[] tips = getResources().getStringArray(R.array.modify_folder_edit);
        item1.setText(tips[0]);
        item2.setText(tips[1]);
        item3.setText(tips[2]);

        // Cancel dismisses without calling the listener.
        cancelTv.setOnClickListener(v -> dismiss());
        item1.setOnClickListener(v -> {
            // The callback runs before dismiss, while the popup is still showing.
            listener.onItem1Click();
            dismiss();
        });
        item2.setOnClickListener(v -> {
            listener.onItem2Click();
            dismiss();
        });
        item3.setOnClickListener(v -> {
            listener.onItem3Click();
            dismiss();
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        // The cast truncates toward zero: a 2400 px screen gives 2040, and a 1999 px screen gives
        // 1699 (from 1699.15).
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f); // 限制最大高度为屏幕高度的85%
    }

    /**
     * The three methods match item1, item2 and item3, which show array entries 0, 1 and 2.
     */
    public interface OnTipClickListener {
        void onItem1Click();

        void onItem2Click();

        void onItem3Click();
    }
}
