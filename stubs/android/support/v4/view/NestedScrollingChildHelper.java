// Stand-in for the support library's NestedScrollingChildHelper (SmartRefreshLayout 2.0.6 is built on the support library).
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
