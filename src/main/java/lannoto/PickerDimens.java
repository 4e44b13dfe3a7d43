/*
 * Holds fixed integer identifiers, one per picker dimension, as public static final fields so
 * callers can use them as compile-time constants.
 */
package lannoto;

public final class PickerDimens {
    /**
     * topbar 的padding
     */
    public static final int pickerview_topbar_padding = 0x7f0701df;
    /**
     * topbar 按钮的文字大小
     */
    public static final int pickerview_topbar_btn_textsize = 0x7f0701dd;
    /**
     * topbar 标题文字大小
     */
    public static final int pickerview_topbar_title_textsize = 0x7f0701e0;
    /**
     * topbar 的高度
     */
    public static final int pickerview_topbar_height = 0x7f0701de;
    /**
     * pickerview 文字大小
     */
    public static final int pickerview_textsize = 0x7f0701dc;

}
