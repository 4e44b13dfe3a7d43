/*
 * A JzvdStd player with the two standard constructors and a public WaveLineView field; it adds no
 * behaviour of its own.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;
import com.jaygoo.widget.wlv.WaveLineView;

/**
 * Player for an audio item.
 */
public class JzvdStdMp3 extends JzvdStd {
    public WaveLineView waveLineView;

    public JzvdStdMp3(Context context) {
        super(context);
    }

    public JzvdStdMp3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
