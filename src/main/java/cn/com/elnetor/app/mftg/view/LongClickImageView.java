/*
 * Adds a small callback interface on top of the platform long-click listener, for an image view.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that reports a long press.
 */
public class LongClickImageView extends AppCompatImageView {

    public interface OnLongClickEndListener {
        void OnLongClickEnd();
    }

    public LongClickImageView(Context context) {
        this(context, null);
    }

    public LongClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier long-click listener. The callback fires when the long press is
     * recognised. Returning true consumes the event, so no ordinary click follows. A null listener
     * still consumes long presses.
     */
    public void setOnLongClickEndListener(final OnLongClickEndListener listener) {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.OnLongClickEnd();
                }
                return true;
            }
        });
    }
}
