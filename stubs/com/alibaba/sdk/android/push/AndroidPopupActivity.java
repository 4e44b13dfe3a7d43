// Stand-in for Aliyun push's AndroidPopupActivity: the opening intent's extras title and summary, and the rest as the ext map, go to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras == null || !extras.containsKey("title")) {
            return;
        }
        Map<String, String> extMap = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!"title".equals(key) && !"summary".equals(key) && extras.getString(key) != null) {
                extMap.put(key, extras.getString(key));
            }
        }
        onSysNoticeOpened(extras.getString("title"), extras.getString("summary"), extMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
