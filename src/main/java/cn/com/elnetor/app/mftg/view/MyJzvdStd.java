/*
 * Adds nothing to JzvdStd but its two constructors, so it plays video exactly as JzvdStd does.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * Video player of the event detail header.
 */
public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    /**
     * Layout inflation from XML calls this constructor.
     */
    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
