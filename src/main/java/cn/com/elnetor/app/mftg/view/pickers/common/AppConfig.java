/*
 * Compile-time constants holding the picker's debug logging switch, which is on, and the log tag.
 */
package cn.com.elnetor.app.mftg.view.pickers.common;

public class AppConfig {
    /**
     * Debug 日志开关
     */
    public static final boolean DEBUG_ENABLE = true;
    /**
     * Debug 日志标签
     */
    public static final String DEBUG_TAG = "AndroidPicker";

}
