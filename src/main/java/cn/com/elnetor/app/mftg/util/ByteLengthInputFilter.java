/*
 * Checks each EditText edit by rebuilding the text as it would read afterwards, counting chars up
 * to 127 as one and every other char as two. When the total passes maxBytes, the whole insertion
 * is dropped.
 */
package cn.com.elnetor.app.mftg.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * EditText 限制输入长度，非 ASCII 字符计为两个，超出时拒绝本次输入
 */
public class ByteLengthInputFilter implements InputFilter {
    private final int maxBytes;

    public ByteLengthInputFilter(int max) {
        maxBytes = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end).toString());
            //计算总字数
            int bytes = 0;
            for (int i = 0; i < builder.length(); i++) {
                char c = builder.charAt(i);
                bytes += c <= 127 ? 1 : 2;
                if (bytes > maxBytes) {
                    // An empty result discards all of source. Returning null at the end keeps the
                    // edit as typed.
                    return "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
