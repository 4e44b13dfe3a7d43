/*
 * Adds nothing to SwitchCompat; the two constructors let it be created in code and inflated from
 * XML layouts.
 */
package cn.com.elnetor.app.mftg.view.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch (a CompoundButton).
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
