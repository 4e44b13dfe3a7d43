// Stand-in for the support library's NestedScrollingParent (SmartRefreshLayout 2.0.6 is built on the support library).
package android.support.v4.view;

public interface NestedScrollingParent extends androidx.core.view.NestedScrollingParent {
}
