// Stand-in for the support library's ViewCompat (SmartRefreshLayout 2.0.6 is built on the support library).
package android.support.v4.view;

public class ViewCompat extends androidx.core.view.ViewCompat {
    protected ViewCompat() {
    }
}
