// Stand-in for Aliyun push's Huawei channel register (no vendor channel here).
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
