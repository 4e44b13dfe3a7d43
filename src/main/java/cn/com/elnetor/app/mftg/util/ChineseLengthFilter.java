/*
 * InputFilter that accepts only letters and digits and caps text length, counting each character
 * in U+4E00–U+9FA5 as two. Any other character rejects the whole insertion; otherwise an insertion
 * that would overflow maxLength is trimmed to its longest prefix that still fits.
 */
package cn.com.elnetor.app.mftg.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseLengthFilter implements InputFilter {
    String chineseCharRegex = "[\\u4e00-\\u9fa5]";
    int maxLength = 0;

    public ChineseLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //禁止输入非文字数字字符
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))) { // 当输入非文字数字时返回空
                return "";
            }
        }
        // 汉字按两个字符计算长度，判断长度是否合法
        String keptDest = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
        int destLength = keptDest.length() + countLength(keptDest);
        int sourceLength = source.toString().length() + countLength(source.toString());
        if ((destLength + sourceLength) > maxLength) {  //如果输入长度超过限制
            if (destLength < maxLength) { // 如果之前的字数没有超过则拿一部分字眼
                //计算截取长度，备份
                int i = 0;
                // The prefix grows one char at a time; e.g. maxLength 10, dest of 6 letters, three
                // Chinese chars inserted: prefixes cost 2 then 4, reaching 10, so two are kept.
                // With dest at 9, one Chinese char would make 11, i falls to 0 and nothing is
                // accepted.
                int backupLength = 0;
                while ((backupLength + destLength) < maxLength) {
                    i++;
                    String backup = source.subSequence(0, i).toString();
                    backupLength = backup.length() + countLength(backup);
                    if ((destLength + backupLength) > maxLength) {
                        i = i - 1;
                        break;
                    }
                }
                //截取
                if (i == 0) { // 如果本身源串就超过最大限定值则不准输入
                    return "";
                }
                return source.subSequence(0, i).toString();
            } else { // 本来就超过最大值则不接收
                return "";
            }
        }
        return source;
    }

    // 统计字符串中的汉字个数
    private int countLength(String str) {
        int realLength = 0;
        Pattern pattern = Pattern.compile(chineseCharRegex);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            // The pattern has no groups, so groupCount() is 0 and each match adds exactly one.
            for (int i = 0; i <= matcher.groupCount(); i++) {
                realLength = realLength + 1;
            }
        }
        return realLength;
    }


}
