// Stand-in for the support library's NestedScrollingChild (SmartRefreshLayout 2.0.6 is built on the support library).
package android.support.v4.view;

public interface NestedScrollingChild extends androidx.core.view.NestedScrollingChild {
}
