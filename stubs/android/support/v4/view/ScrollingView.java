// Stand-in for the support library's ScrollingView (SmartRefreshLayout 2.0.6 is built on the support library).
package android.support.v4.view;

public interface ScrollingView extends androidx.core.view.ScrollingView {
}
