/*
 * Groups a seven-entry attribute array with seven index constants, 0 through 6, that name
 * positions within that array.
 */
package lannoto;

/**
 * wheelView的自定义属性
 */
public final class WheelViewStyleable {

    /**
     * Order matters: each index constant below picks the entry at its position, so inserting,
     * removing or reordering entries shifts what every index refers to.
     */
    public static final int[] pickerview = {
            0x7f040603, 0x7f040604, 0x7f040605, 0x7f040606,
            0x7f040607, 0x7f040608, 0x7f040609
    };

    /**
     * 分割线的颜色
     */
    public static final int pickerview_wheelview_dividerColor = 0x00000000;

    /**
     * 分割线的宽度
     */
    public static final int pickerview_wheelview_dividerWidth = 0x00000001;

    /**
     * item的gravity
     */
    public static final int pickerview_wheelview_gravity = 0x00000002;

    /**
     * 行间距倍数
     */
    public static final int pickerview_wheelview_lineSpacingMultiplier = 0x00000003;

    /**
     * 中间选择item的文字颜色
     */
    public static final int pickerview_wheelview_textColorCenter = 0x00000004;

    /**
     * 非选中状态下的文字颜色
     */
    public static final int pickerview_wheelview_textColorOut = 0x00000005;

    /**
     * item的文字大小
     */
    public static final int pickerview_wheelview_textSize = 0x00000006;

}
