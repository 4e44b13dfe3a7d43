/*
 * Holds a user account parsed from the server's JSON and keeps the signed-in user's copy in a
 * static field backed by SPUtils. getMyInfo loads that copy lazily from the stored JSON on its
 * first call. setMyInfo replaces both the in-memory and the stored copy, so the two stay in step
 * only while changes go through setMyInfo.
 */
package cn.com.elnetor.app.mftg.funbase;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * A user account. Field names are the server's JSON keys. The signed-in user's copy is kept in
 * memory and in SPUtils ("my_info", JSON) across restarts.
 */
public class UserInfoBean {

    private static final String KEY_MY_INFO = "my_info";
    /**
     * Process-wide cache. It is null until getMyInfo first runs, and again after setMyInfo(null).
     */
    private static UserInfoBean myInfo;

    public Long id;
    public String firstName;
    public String avatar;
    public String phone;
    public String gender;
    public String birth;
    public String singName;
    public String deviceId;
    public String leader;
    public boolean selected;
    public List<String> authorities;
    public UserDetail userDetail = new UserDetail();

    public static class UserDetail {
        public String city;
    }

    public static UserInfoBean getMyInfo() {
        if (myInfo == null) {
            String json = SPUtils.getInstance().getString(KEY_MY_INFO);
            if (json != null && !json.isEmpty()) {
                myInfo = new Gson().fromJson(json, UserInfoBean.class);
            }
            // Covers both no stored JSON and Gson yielding null. Callers then get a blank user
            // with id 0 instead of null, and it is cached so later calls return the same object;
            // it is not written to SPUtils.
            if (myInfo == null) {
                myInfo = new UserInfoBean();
                myInfo.id = 0L;
            }
        }
        return myInfo;
    }

    public static void setMyInfo(UserInfoBean info) {
        myInfo = info;
        if (info == null) {
            // Passing null signs out: the stored copy is removed, so the next getMyInfo builds a
            // new blank user with id 0.
            SPUtils.getInstance().remove(KEY_MY_INFO);
        } else {
            // Changes made to the object returned by getMyInfo reach storage only when that object
            // is passed here again.
            SPUtils.getInstance().put(KEY_MY_INFO, new Gson().toJson(info));
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAvatar() {
        return avatar;
    }
}
