// Stand-in for XPopup: a popup placed at offsetX/offsetY (or centred horizontally at offsetY).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class PositionPopupView extends BasePopupView {
    public PositionPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams getContentLayoutParams(ViewGroup.LayoutParams from) {
        FrameLayout.LayoutParams lp = super.getContentLayoutParams(from);
        if (popupInfo.isCenterHorizontal) {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.leftMargin = popupInfo.offsetX;
        }
        lp.topMargin = popupInfo.offsetY;
        return lp;
    }
}
