package cn.com.elnetor.app.mftg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.com.elnetor.app.mftg.util.CrashHandler;

/**
 * The host's part in tests: Robolectric's paused main looper cannot run a loop nested in one of its
 * own messages, and the test JVM keeps its own handler for uncaught exceptions.
 */
@Implements(CrashHandler.class)
public class ShadowCrashHandler {
    @Implementation
    protected void installMainLooperGuard() {
    }

    @Implementation
    protected void setDefaultHandler() {
    }
}
