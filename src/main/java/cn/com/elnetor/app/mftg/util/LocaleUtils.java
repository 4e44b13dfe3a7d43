/*
 * Chooses the app's effective locale, which is the language applied through LanguageUtils if one
 * is set and otherwise the system language. It maps that locale to a short code string and reports
 * whether it is Chinese.
 */
package cn.com.elnetor.app.mftg.util;

import com.blankj.utilcode.util.LanguageUtils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * 获取当前语言代码
     *
     * @return 语言代码字符串
     * 中文："zh_Simp"
     * 其他："en"（默认英文）
     */
    public static String getLocaleCode() {
        // An in-app applied language takes precedence over the device language.
        Locale locale = LanguageUtils.isAppliedLanguage() ?
                LanguageUtils.getAppliedLanguage() :
                LanguageUtils.getSystemLanguage();

        String language = locale.getLanguage();
        String country = locale.getCountry();
        // 中文逻辑：优先判断区域
        if (Locale.CHINESE.getLanguage().equalsIgnoreCase(language)) {
            if (AppConstants.cnSgCountryCodes.contains(country.toUpperCase())) {
                return "zh_Simp";
            }
            else if (AppConstants.twHkMoCountryCodes.contains(country.toUpperCase())) {
                return "zh_Simp";
            }
            // 默认中文使用简体
            return "zh_Simp";
        }

        // 其他语言默认英文
        return "en";
    }

    /**
     * 判断当前语言是否为中文
     *
     * @return true表示中文环境
     */
    public static boolean isChinese() {
        Locale locale = LanguageUtils.isAppliedLanguage() ?
                LanguageUtils.getAppliedLanguage() : LanguageUtils.getSystemLanguage();
        String language = locale.getLanguage();
        // This uses the same locale choice as getLocaleCode, so it is true exactly when that
        // method returns "zh_Simp".
        return Locale.CHINESE.getLanguage().equalsIgnoreCase(language);
    }

}
