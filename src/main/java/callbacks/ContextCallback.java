/*
 * Starts work with an Android Context and reports the outcome to a ResultCallback.
 */
package callbacks;

import android.content.Context;

public interface ContextCallback {
    void start(Context context, ResultCallback resultCallback);
}
