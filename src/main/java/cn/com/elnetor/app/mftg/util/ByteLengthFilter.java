/*
 * Android InputFilter that caps a text field by a byte count in which each char up to 127 counts
 * as 1 and any other char counts as 2; an edit that would go over maxLength is rejected whole, and
 * all other edits are accepted unchanged.
 */
package cn.com.elnetor.app.mftg.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 自定义输入过滤器
 * 用来限制输入的最大字节长度
 * 中文默认2个字节
 */
public class ByteLengthFilter implements InputFilter {
    private final int maxLength;

    public ByteLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // 计算当前字符串的实际字节长度
            StringBuilder str = new StringBuilder(dest);
            // The text is rebuilt as it would read after the edit, so the limit applies to the
            // whole result and not only to the typed part.
            str.replace(dstart, dend, source.subSequence(start, end).toString());
            int len = 0;
            for (int i = 0; i < str.length() ; i++) {
                // 小于等于127 范围内的字符为英文，1字节
                char c = str.charAt(i);
                if (c <= 127) {
                    len += 1;
                } else {
                    // 中文2字节
                    len += 2;
                }
                // Example with maxLength 5: dest "ab" plus two Chinese chars counts 1+1+2+2 = 6,
                // so the edit is dropped entirely rather than trimmed to fit.
                if (len > this.maxLength) {
                    // 超过上限返回空字符，取消最后一次输入
                    return "";
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null; // 返回null，表示接受输入的新字符
    }

}
