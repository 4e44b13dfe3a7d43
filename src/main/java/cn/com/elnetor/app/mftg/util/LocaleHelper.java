/*
 * Picks a language code for the app from the in-app applied language if one is set, otherwise from
 * the system language. A Chinese language maps to "zh_Simp" and any other language maps to "en".
 * isChineseLocale chooses the locale the same way and checks only its language part.
 */
package cn.com.elnetor.app.mftg.util;

import java.util.Locale;
import com.blankj.utilcode.util.LanguageUtils;

/**
 * 语言种类判断
 */
public class LocaleHelper {
    /**
     * Every Chinese locale returns "zh_Simp" whatever its country: zh_CN, zh_HK and zh_MY all give
     * "zh_Simp". Any other language gives "en", so ja_JP gives "en".
     */
    public static String getLocaleCode() {

        //获取当前语言
        Locale locale = null;
        // An applied in-app language takes priority over the system language.
        if (LanguageUtils.isAppliedLanguage()) {
            locale = LanguageUtils.getAppliedLanguage();
        } else {
            locale = LanguageUtils.getSystemLanguage();
        }

        String language = locale.getLanguage(); // 例如：中文（中国大陆）为zh，日语为ja，韩语为ko
        String country = locale.getCountry(); // 例如：中国大陆为CN，香港特别行政区为HK ，马来西亚为MY
        String ccCode="zh_Simp";

        // Locale.CHINESE.getLanguage() is "zh", and the comparison ignores case.
        if (Locale.CHINESE.getLanguage().equalsIgnoreCase(language)) {
            if (AppConstants.cnSgCountryCodes.contains(country.toUpperCase())) {

                ccCode="zh_Simp";

            } else {

                if (AppConstants.twHkMoCountryCodes.contains(country.toUpperCase())) {

                    ccCode="zh_Simp";
                } else {
                    //其他中文地区同样使用简体
                    ccCode="zh_Simp";
                }
            }
        } else {
            //其他/英语代码
            ccCode="en";
        }

        return ccCode;
    }

    /**
     * 判断当前语言是否是中文
     */
    public static boolean isChineseLocale() {
        // 获取当前应用程序的语言设置
        Locale locale = null;
        if (LanguageUtils.isAppliedLanguage()) {
            locale = LanguageUtils.getAppliedLanguage();
        } else {
            locale = LanguageUtils.getSystemLanguage();
        }

        String language= locale.getLanguage();


        return Locale.CHINESE.getLanguage().equalsIgnoreCase(language);
    }
}
