/*
 * Wraps three SharedPreferences files: a file named at init for plain string get and put, and two
 * fixed files for settings and user info whose whole contents are held in memory maps. Settings
 * and user-info reads come from the maps. Every put through this class commits and then reloads
 * that whole map from its file, so the map matches the file afterwards. getInstance returns null
 * until init has run, and calling init again replaces the instance.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharedPrefsManager {

    private static Context appContext;
    private static SharedPrefsManager instance;
    public Context context;
    public SharedPreferences prefs;
    /**
     * Created once in init for the named file and reused by every putPrefString call.
     */
    public SharedPreferences.Editor editor;
    // 缓存字段
    private Map<String, ?> settingCache;
    private Map<String, ?> userInfoCache;
    private SharedPreferences settingPrefs;
    private SharedPreferences userInfoPrefs;

    /**
     * Opens the two fixed-name files in private mode and loads their snapshots; the named-file
     * fields are filled in afterwards by init.
     */
    private SharedPrefsManager(Context context) {
        appContext = context;
        userInfoCache = new HashMap<>();
        settingPrefs =
                appContext.getSharedPreferences("tasktour_setting", Context.MODE_PRIVATE);
        userInfoPrefs =
                appContext.getSharedPreferences("tasktour_userinfo", Context.MODE_PRIVATE);
        loadCaches();
    }

    public static SharedPrefsManager getInstance() {
        return instance;
    }

    public static void init(Context context, String name, int mode) {
        instance = new SharedPrefsManager(context);
        instance.context = context;
        instance.prefs = context.getSharedPreferences(name, mode);
        instance.editor = instance.prefs.edit();
    }

    // 初始化缓存
    private void loadCaches() {
        userInfoCache = userInfoPrefs.getAll();
        settingCache = settingPrefs.getAll();
    }

    public Set<String> getUserInfoStringSet(String key) {
        // A missing key gives a new empty HashSet, and a value of another type under the key
        // throws ClassCastException.
        Set set = (Set) userInfoCache.get(key);
        if (set == null) {
            set = new HashSet<>();
        }
        return set;
    }

    public String getSetting(String key) {
        // A missing key gives "", so callers cannot tell a missing value from a stored empty
        // string.
        String value = (String) settingCache.get(key);
        if (value == null) {
            value = "";
        }
        return value;
    }

    public String getPrefString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getUserInfoBoolean(String key) {
        // A missing key gives false; a stored value that is not a boolean throws
        // ClassCastException at the cast.
        if (userInfoCache != null && userInfoCache.containsKey(key)) {
            return (boolean) userInfoCache.get(key);
        }
        return false;
    }

    public String getUserInfo(String key) {
        String value = (String) userInfoCache.get(key);
        if (value == null) {
            value = "";
        }
        return value;
    }

    public SharedPrefsManager putPrefString(String key, String value) {
        // commit writes synchronously on the calling thread, and its success flag is ignored; the
        // method returns this so calls can be chained.
        editor.putString(key, value);
        editor.commit();
        return this;
    }

    // 修改存储方法
    public void putSetting(String key, String value) {
        SharedPreferences.Editor editor = settingPrefs.edit();
        editor.putString(key, value);
        editor.commit();
        // The whole file is reloaded so that the next getSetting sees the new value.
        settingCache = settingPrefs.getAll();
    }

    // 修改用户信息存储方法（带缓存更新）
    public void putUserInfo(String key, String value) {
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putString(key, value);
        editor.commit();
        userInfoCache = userInfoPrefs.getAll();
    }

    public void putUserInfoStringSet(String key, Set<String> value) {

        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putStringSet(key, value);
        editor.commit();
        // Reloading lets getUserInfoStringSet return the newly stored set.
        userInfoCache = userInfoPrefs.getAll();
    }

    public void putUserInfoBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        userInfoCache = userInfoPrefs.getAll();
    }

}
