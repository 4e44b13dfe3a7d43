// Stand-in for the support library's ContextCompat (SmartRefreshLayout 2.0.6 is built on the support library).
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
