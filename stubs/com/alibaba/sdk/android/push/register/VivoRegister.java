// Stand-in for Aliyun push's Vivo channel register (no vendor channel here).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
