package cn.com.elnetor.app.mftg.cathchmore.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pile of mutants' avatars in infect mode; laid out as FugitivePileLayout.
 */
public class InfectPileLayout extends FugitivePileLayout {

    public InfectPileLayout(Context context) {
        this(context, null);
    }

    public InfectPileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
