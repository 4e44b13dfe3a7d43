// Stand-in for the support library's NestedScrollingParentHelper (SmartRefreshLayout 2.0.6 is built on the support library).
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
