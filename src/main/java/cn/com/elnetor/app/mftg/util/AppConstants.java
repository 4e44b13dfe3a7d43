/*
 * Holds app-wide settings for WeChat OAuth (app id, secret, access-token endpoint, 30-second
 * timeout) and two fixed country-code groups; the non-final fields can be reassigned at runtime.
 */
package cn.com.elnetor.app.mftg.util;

import java.util.Arrays;
import java.util.List;

public class AppConstants {

    public static String appId = "YOUR_WECHAT_APP_ID";

    public static String appSecret = "YOUR_WECHAT_APP_SECRET";

    public static String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";

    public static int timeoutMillis = 30000;


    public static final List<String> cnSgCountryCodes = Arrays.asList("CN","SG");

    public static final List<String> twHkMoCountryCodes = Arrays.asList("TW","HK","MO");


}
