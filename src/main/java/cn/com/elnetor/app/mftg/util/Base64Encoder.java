/*
 * Encodes byte arrays as Base64-style text, using a 64-character alphabet that the constructor
 * builds once from four 16-character groups. Each group can be rotated, and one group can be
 * swapped into first place, so the same bytes give different text under different settings. encode
 * walks the input three bytes at a time through encodeBlock, which maps each 6-bit value through
 * symbolAt.
 */
package cn.com.elnetor.app.mftg.util;

public class Base64Encoder {

    private String alphabet = "";
    /**
     * Default group order, joined unchanged when the constructor's arguments fail the check.
     */
    private static String[] alphabets = {"ABCDEFGHIJKLMNOP", "QRSTUVWXYZ+abcde",
            "fghijk0123456789", "/lmnopqrstuvwxyz"};


    public Base64Encoder(int numberOfCharsetToShiftForFirst, int[] numberOfCharsetToShiftForOthers) {
        StringBuilder base64String = new StringBuilder();
        // Each shift must be 0 to 16 for substring, and the first index 0 to 3 for the array; e.g.
        // shift 3 turns ABCDEFGHIJKLMNOP into DEFGHIJKLMNOPABC.
        if (numberOfCharsetToShiftForFirst < 4 && numberOfCharsetToShiftForOthers != null && numberOfCharsetToShiftForOthers.length == 4) {
            String[] resultAlphabets = new String[4];
            for (int i = 0; i < alphabets.length; i++) {
                String remainString = alphabets[i].substring(0, numberOfCharsetToShiftForOthers[i]);
                resultAlphabets[i] = alphabets[i].substring(numberOfCharsetToShiftForOthers[i]) + remainString;
            }
            //switch for new 0
            String newZero = resultAlphabets[numberOfCharsetToShiftForFirst];
            // Swaps the chosen group with group 0; with index 0 the swap changes nothing.
            String oldZero = resultAlphabets[0];
            resultAlphabets[0] = newZero;
            resultAlphabets[numberOfCharsetToShiftForFirst] = oldZero;
            for (int i = 0; i < 4; i++) {
                base64String.append(resultAlphabets[i]);
            }
            alphabet = base64String.toString();
        } else {
            for (String base64 : alphabets) {
                base64String.append(base64);
            }
            alphabet = base64String.toString();
        }
    }

    /**
     * 3个字节， 转化成 4个字符
     */
    private char[] encodeBlock(byte[] raw, int offset) {
        // remain is 0, 1 or 2 for one, two or three bytes left; e.g. a lone byte 0xFF gives value
        // 0xFF0000 and sextets 63, 48, 0, 0, then both last chars become '='.
        int remain = raw.length - offset - 1; // 0 1 2
        remain = (remain>=2) ? 2 : remain; // 0 1 2
        int value = 0;
        for (int i=0; i<=remain; i++) {
            int ori = raw[offset+i];
            ori = (ori<0) ? ori+256 : ori; // byte 转为无符号 int
            int shiftleft = ori << ((2-i)*8);
            value += shiftleft;
        }
        char[] ret = new char[4];
        for (int i=0; i<4; i++) {
            int x = value >>> ((3-i)*6);
            x = x & 0x3F;   // 0x3f 111111  &运算 取的是6个bit上的int值
            ret[i] = symbolAt(x);
        }
        if (remain < 1) ret[2] = '=';
        if (remain < 2) ret[3] = '=';
        return ret;
    }

    /**
     * 按当前字母表取字符
     */
    private char symbolAt(int index) {
        return this.alphabet.charAt(index);
    }

    public String encode(byte[] raw) {
        StringBuffer sb = new StringBuffer();
        // Output has four characters per started group of three bytes, so empty input gives an
        // empty string.
        for (int i=0; i<raw.length; i+=3) {
            sb.append(encodeBlock(raw, i));
        }
        return sb.toString();
    }

}
