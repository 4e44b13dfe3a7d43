/*
 * A clickable text span whose onClick does nothing when tapped.
 */
package cn.com.elnetor.app.mftg.util;

import android.text.style.ClickableSpan;
import android.view.View;

class ClickableLinkSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {
        // 无点击处理
    }
}
