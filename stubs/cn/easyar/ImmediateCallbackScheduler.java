// Stand-in for EasyAR's ImmediateCallbackScheduler: callbacks run on the calling thread.
package cn.easyar;

public class ImmediateCallbackScheduler extends CallbackScheduler {

    private static final ImmediateCallbackScheduler DEFAULT = new ImmediateCallbackScheduler();

    public static ImmediateCallbackScheduler getDefault() {
        return DEFAULT;
    }
}
