// Stand-in for Aliyun push's Meizu channel register (no vendor channel here).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
