// Stand-in for the WaveLineView library's animated audio wave line.
package com.jaygoo.widget.wlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WaveLineView extends View {
    public WaveLineView(Context context) {
        super(context);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopAnim() {
    }

    public void release() {
    }
}
