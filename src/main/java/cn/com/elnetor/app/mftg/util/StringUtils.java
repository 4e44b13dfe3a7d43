/*
 * Static string helpers: distance and duration formatting, date parsing and formatting, phone
 * masking, file-type and emoji checks, plain-text replacement, and white spans around a slash.
 * Date patterns live in per-thread SimpleDateFormat instances, and formatToMinute and
 * parseDateTime both build on them through parseDate. isEmpty guards several other helpers, so its
 * treatment of the text "null" carries over to them.
 */
package cn.com.elnetor.app.mftg.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private static final Pattern IMAGE_PATTERN = Pattern
            .compile(".*?(gif|jpeg|png|jpg|bmp|webp|jfif)");

    private static final Pattern HTTP_URL_PATTERN = Pattern
            .compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");


    /**
     * SimpleDateFormat keeps parse state between calls, so each thread gets its own instance,
     * built lazily by initialValue in the default locale.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {

                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                }

            };

    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {

                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                }

            };

    private static final ThreadLocal<SimpleDateFormat> MINUTE_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {

                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                }

            };

    /**
     * Captures year, month, day, hour, minute and second as six digit groups, with one or more
     * whitespace chars between date and time.
     */
    private static final Pattern DATE_TIME_PATTERN = Pattern.compile("([0-9]{4})-([0-9]{2})-([0-9]{2})[\\s]+([0-9]{2}):([0-9]{2}):([0-9]{2})");

    /**
     * Returns {number, unit}. Under 1000, the metres are returned as given with "m"; otherwise
     * kilometres are rounded half-up to one decimal with "km". 1250 becomes 1.250, rounds to 1.3
     * and gives {"1.3", "km"}. 2040 rounds to 2.0, then the trailing ".0" is cut, giving {"2",
     * "km"}.
     */
    public static String[] formatDistance(int distance) {
        String array[] = {"", ""};
        if (distance < 1000) {
            array[0] = distance + "";
            array[1] = "m";
        } else {
            array[1] = "km";
            BigDecimal bigDecimal = new BigDecimal(distance).movePointLeft(3);
            bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            array[0] = bigDecimal.floatValue() + "";
            if (array[0].endsWith(".0")) {
                array[0] = array[0].substring(0, array[0].length() - 2);
            }
        }
        return array;
    }

    /**
     * Joins the values as "textSize/total" and colours white the char just before the first slash
     * and everything from that slash to the end. textSize must not be empty, or the first span
     * would start at -1 and setSpan throws.
     */
    public static SpannableStringBuilder highlightSlash(String textSize, String total) {
        String str = textSize + "/" + total;
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        int index = str.indexOf("/");
        ForegroundColorSpan whitSpan = new ForegroundColorSpan(Color.parseColor("#ffffff"));
        builder.setSpan(whitSpan, index - 1, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan whitSpan2 = new ForegroundColorSpan(Color.parseColor("#ffffff"));
        builder.setSpan(whitSpan2, index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits. 3725 gives 62
     * minutes and 5 seconds, then 1 hour and 2 minutes, so "01:02:05". Hours of 100 or more print
     * all their digits.
     */
    public static String formatDurationHms(long second) {
        if (second == 0) {
            return "00:00:00";
        }
        long hour = 0;
        long minute = 0;
        StringBuffer sb = new StringBuffer();
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        if (hour > 0) {
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour).append(":");
        } else {
            sb.append("00:");
        }

        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute).append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

    /**
     * Milliseconds are truncated to whole seconds, and minutes are never folded into hours.
     * 3725000 gives 3725 s, so "62:05"; 999 gives "00:00".
     */
    public static String formatDurationMs(long millisecond) {
        if (millisecond == 0) {
            return "00:00";
        }
        long minute = 0;
        StringBuffer sb = new StringBuffer();
        long second = millisecond / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute).append(":");

        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }

    public static String formatToMinute(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            // A string that fails to parse gives a null date, so format throws. The catch swallows
            // this, and str is returned unchanged.
            Date date = StringUtils.parseDateTime(str);
            str = MINUTE_FORMAT.get().format(date);
        } catch (Exception ignored) {
        }
        return str;
    }

    public static String formatDateTime(Date value) {
        if (value == null) {
            return "";
        }
        return DATE_TIME_FORMAT.get().format(value);
    }

    public static String convertUtcToLocal(String utc) {
        // Rewrites Z as " UTC" so the pattern's zone field can read it. The input needs
        // milliseconds and must not be null. localFormat prints in the default time zone, and the
        // method returns null when parsing fails.
        utc = utc.replace("Z", " UTC");
        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
        DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String local = null;
        try {
            Date gmt = utcFormat.parse(utc);
            local = localFormat.format(gmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return local;
    }

    public static String maskPhone(String phone) {
        // For an 11-digit number that passes isPhoneNumber, keeps the first three chars, inserts
        // "****", then keeps everything from index 7, which is the last four digits. Anything else
        // gives "".
        return !isEmpty(phone) && isPhoneNumber(phone) ? phone.substring(0, 3) + "****" + phone.substring(7) : "";
    }

    /**
     * Whether path starts with prefix and the number that ends prefix ends there too: ".../use/7/42/1"
     * matches ".../use/7/42/1" and ".../use/7/42/1/x", not ".../use/7/42/12".
     */
    public static boolean startsWithWholeId(String path, String prefix) {
        // The length check comes first, so charAt is never read past the end of path.
        return path.startsWith(prefix) && (path.length() == prefix.length() || !Character.isDigit(path.charAt(prefix.length())));
    }

    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty, so helpers guarded by isEmpty treat it
        // like null.
        return str == null || "".equals(str) || "null".equals(str);
    }

    public static boolean isInteger(String value) {
        // The digit class may match zero times, so "", "+" and "-" all count as integers.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static boolean isPhoneNumber(String mobiles) {
        // Requires eleven digits: a prefix of 13x, 14x, 15x other than 154 (the class excludes
        // '4', ',' and non-digits) or 18x, then eight more digits.
        String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    public static boolean isAudioFile(String filename) {
        if (StringUtils.isEmpty(filename)) return false;
        filename = filename.toLowerCase();
        String text = "[\\w]+[\\.](" + "mp3" + "|" + "wav" + "|" + "wma" + "|" + "m4a" + "|" + "aac" + ")";
        Pattern pattern = Pattern.compile(text);
        Matcher matcher = pattern.matcher(filename);
        // find is unanchored, so the extension may appear anywhere after word chars and a dot.
        // "song.MP3" and "a.mp3.bak" both match, but ".mp3" alone does not.
        return matcher.find();
    }

    public static boolean isImageFile(String filename) {
        if (StringUtils.isEmpty(filename)) return false;
        filename = filename.toLowerCase();
        String text = "[\\w]+[\\.](" + "jpeg" + "|" + "gif" + "|" + "jpg" + "|" + "png" + "|" + "bmp" + "|" + "webp" + "|" + "jfif" + ")";
        Pattern pattern = Pattern.compile(text);
        Matcher matcher = pattern.matcher(filename);
        return matcher.find();
    }

    public static boolean isVideoFile(String filename) {
        if (StringUtils.isEmpty(filename)) return false;
        filename = filename.toLowerCase();
        // Same unanchored search as isAudioFile, so "clip.mp4" and "clip.mp4.tmp" both match.
        String text = "[\\w]+[\\.](" + "avi" + "|" + "mpg" + "|" + "3gp" + "|" + "mp4" + "|" + "wmv" + "|" + "rmvb" + "|" + "mkv" + "|" + "mov" + "|" + "m4v" + "|" + "webm" + "|" + "ogg"+")";
        Pattern pattern = Pattern.compile(text);
        Matcher matcher = pattern.matcher(filename);
        return matcher.find();
    }

    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (Character.isHighSurrogate(codePoint)) {
                //emoji表情符号由一对高低值组成的。
                // 这个区间是高位的unicode码点值范围
                if (i + 1 < len) {
                    // Decodes the surrogate pair to a code point. U+D83D followed by U+DE00 gives
                    // 0x3D*0x400 + 0x200 + 0x10000 = 0x1F600, which lies inside the tested range,
                    // so the method returns true.
                    int codePoint2 = (codePoint - 0xD800) * 0x400 + (source.charAt(i + 1) - 0xDC00) + 0x10000;
                    if (0x1D000 <= codePoint2 && codePoint2 <= 0x1F77F) {
                        return true;
                    }
                }
            } else {
                if (0x2100 <= codePoint && codePoint <= 0x27ff && codePoint != 0x263b) {
                    return true;
                } else if (0x2B05 <= codePoint && codePoint <= 0x2b07) {
                    return true;
                } else if (0x2934 <= codePoint && codePoint <= 0x2935) {
                    return true;
                } else if (0x3297 <= codePoint && codePoint <= 0x3299) {
                    return true;
                } else if (codePoint == 0xa9 || codePoint == 0xae || codePoint == 0x303d || codePoint == 0x3030
                        || codePoint == 0x2b55 || codePoint == 0x2b1c
                        || codePoint == 0x2b1b || codePoint == 0x2b50 || codePoint == 0x231a) {
                    return true;
                } else if (source.length() > 1 && i < source.length() - 1) {
                    //利用"️⃣"符号具有3个字符的特性，取出其最后一个字符
                    char isKeyCap = source.charAt(i + 1);
                    // Any char not matched above that is followed by U+20E3, the combining
                    // enclosing keycap, counts as emoji; "1" then U+20E3 returns true. An empty
                    // source returns false.
                    if (isKeyCap == '\u20e3') {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replace a non-regular expression string in a source string with another
     * string. This is a convenience method to replace a non-regular expression
     * string in a source string with another string (multiple replace is supported).
     * Thus to delete all occurances of the word "jvm" in the String
     * <code>s</code>, the code could look as follows:
     * <pre>String t = StringUtils.replaceAll(s, "jvm", "");</pre>
     *
     * @param text   the text to search and replace in
     * @param obsStr the String to search for and replace in <code>s</code>,
     *               not null
     * @param newStr the String to replace <code>obsStr</code> with, not null
     * @return the text <code>text</code> with all occurances of <code>obsStr</code>
     * replaced with <code>newStr</code>
     */
    public static String replaceAll(String text, String obsStr, String newStr) {
        return replaceLimited(text, obsStr, newStr, -1);
    }

    public static String replaceLimited(String text, String obsStr, String newStr, int max) {
        // Because isEmpty treats "null" as empty, searching for the text "null" returns text
        // unchanged. max 0 also returns text unchanged, while a negative max replaces every match.
        if (isEmpty(text) || isEmpty(obsStr) || (newStr == null) || (max == 0)) {
            return text;
        }

        int index = text.indexOf(obsStr, 0);
        if (index == -1) {
            return text;
        }

        int obsStrLen = obsStr.length();
        int growNest = newStr.length() - obsStrLen;
        if (growNest < 0) {
            growNest = 0;
        }
        int numOfIterations;
        // numOfIterations only sizes the buffer up front: growth per match times min(max, 64), or
        // 16 matches when unlimited. The StringBuffer still grows if more space is needed.
        if (max < 0) {
            numOfIterations = 16;
        } else if (max <= 64) {
            numOfIterations = max;
        } else {
            numOfIterations = 64;
        }
        int growLength = growNest * numOfIterations;

        StringBuffer buffer = new StringBuffer(text.length() + growLength);

        int lastEnd = 0;
        // Each search resumes after the replaced match, so inserted text is never rescanned and
        // overlapping matches are skipped. Replacing "aa" with "X" in "aaa" gives "Xa".
        // replaceLimited("a-b-c", "-", "+", 1) stops after one match and gives "a+b-c".
        while (index != -1) {
            buffer.append(text.substring(lastEnd, index));
            buffer.append(newStr);

            lastEnd = index + obsStrLen;
            if (--max == 0) {
                break;
            }
            index = text.indexOf(obsStr, lastEnd);
        }
        buffer.append(text.substring(lastEnd));

        return buffer.toString();
    }

    public static Date parseDateTime(String source) {
        // Expects "yyyy-MM-dd HH:mm:ss" and returns null when parsing fails.
        return parseDate(source, DATE_TIME_FORMAT.get());
    }

    public static Date parseDate(String source, SimpleDateFormat format) {
        try {
            // DateFormat.parse reads from the start of source and ignores trailing text. A parse
            // error or any other exception gives null.
            return format.parse(source);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static Date parseUtcDate(String srcTime) {
        if (isEmpty(srcTime)) return null;
        srcTime = srcTime.replace("Z", " UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.UK);
        Date date = null;
        try {
            date = sdf.parse(srcTime);
            // The parsed Date is printed with Date.toString, then parsed again under Locale.UK
            // with an English day-and-month pattern. If the first parse fails, date stays null; if
            // the second fails, date keeps the first parse's value.
            date = sdf2.parse(date.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
