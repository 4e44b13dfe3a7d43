/*
 * Reports platform details through reflection, so nothing here depends on the probed classes at
 * compile time. isHarmonyOs asks a vendor build class for its OS brand, and getPlatformVersion
 * reads a system property through the hidden SystemProperties.get.
 */
package cn.com.elnetor.app.mftg.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceUtils {
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            // Any reflection failure ends here as false, including a missing class, a missing
            // method or a null brand (toString on null throws).
            return false;
        }
    }

    public static String getPlatformVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(clz, key);
            // TextUtils.isEmpty treats null and "" alike, so either result falls back to
            // defaultValue.
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
}
