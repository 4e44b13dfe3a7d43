// Stand-in for EasyAR's Engine: the native engine is absent, so no licence key starts it.
package cn.easyar;

import android.app.Activity;

public class Engine {

    public static boolean initialize(Activity activity, String licenseKey) {
        return false;
    }
}
