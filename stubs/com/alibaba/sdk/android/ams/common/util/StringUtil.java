// Stand-in for Aliyun push's StringUtil.
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
