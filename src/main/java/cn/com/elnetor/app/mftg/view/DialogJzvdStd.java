/*
 * Adds nothing to JzvdStd: both constructors pass their arguments straight on, so it plays exactly
 * like the library player.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * Video player shown inside a dialog.
 */
public class DialogJzvdStd extends JzvdStd {

    public DialogJzvdStd(Context context) {
        super(context);
    }

    public DialogJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
