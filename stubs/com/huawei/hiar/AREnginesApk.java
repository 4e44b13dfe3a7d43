// Stand-in for Huawei AR Engine's AREnginesApk: the AR Engine service app is never installed here.
package com.huawei.hiar;

import android.content.Context;

public class AREnginesApk {

    public static boolean isAREngineApkReady(Context context) {
        return false;
    }
}
