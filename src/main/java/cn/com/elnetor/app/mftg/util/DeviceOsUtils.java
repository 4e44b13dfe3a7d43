/*
 * Reads OS details by reflection: a Huawei build class for the OS brand, and the hidden
 * android.os.SystemProperties for a platform version. Failures fall back to false or the default
 * value instead of throwing.
 */
package cn.com.elnetor.app.mftg.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceOsUtils {

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is called as a static method, so the receiver is ignored; a missing class
            // or method or a null brand lands in the catch and gives false.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return false;
    }

    public static String getPlatformVersion() {
        String key = "hw_sc.build.platform.version";
        return getSystemProperty(key, "");
    }

    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String)get.invoke(c, key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

}
