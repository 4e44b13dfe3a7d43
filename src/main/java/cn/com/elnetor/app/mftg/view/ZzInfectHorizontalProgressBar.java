package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mutants-against-fugitives bar of infect mode; drawn as ZzHorizontalProgressBar.
 */
public class ZzInfectHorizontalProgressBar extends ZzHorizontalProgressBar {

    public ZzInfectHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ZzInfectHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
