/*
 * A plain JzvdStd subclass that keeps the two standard constructors and adds nothing else.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * Video player of the chase equipment popup.
 */
public class TraceTaskDetailJzvdStd extends JzvdStd {

    public TraceTaskDetailJzvdStd(Context context) {
        super(context);
    }

    public TraceTaskDetailJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
