/*
 * Supplies the user map that goes with a location upload. It reads the current UserInfoBean entry
 * on every call, so a change of login shows on the next upload.
 */
package cn.com.elnetor.app.mftg.service;

import android.content.Context;

import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's data sent with an uploaded location.
 */
public class UserInfo {
    private static final UserInfo instance = new UserInfo();

    public static UserInfo getInstance() {
        return instance;
    }

    public Map<String, String> getUserData(Context context) {
        Map<String, String> data = new HashMap<>();
        data.put("userId", String.valueOf(UserInfoBean.getMyInfo().getId()));
        return data;
    }
}
