package cn.com.elnetor.app.mftg.util;

/**
 * Text length counted as ByteLengthFilter counts it: a char up to 127 is 1, any other char is 2.
 */
public class TextLengthUtils {

    public static boolean isOverLength(String text, int maxLength) {
        if (text == null) {
            return false;
        }
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += text.charAt(i) <= 127 ? 1 : 2;
        }
        return len > maxLength;
    }
}
