/*
 * A plain JzvdStd subclass with the two standard constructors and no added behaviour.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * Video player of the game review screen.
 */
public class JzvdStdReview extends JzvdStd {

    public JzvdStdReview(Context context) {
        super(context);
    }

    public JzvdStdReview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
