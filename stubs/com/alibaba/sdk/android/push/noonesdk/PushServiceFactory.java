// Stand-in for Aliyun push's PushServiceFactory: a local CloudPushService that answers every call with success.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static Context appContext;
    private static CloudPushService service;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CloudPushService getCloudPushService() {
        if (service == null) {
            service = new LocalPushService();
        }
        return service;
    }

    private static class LocalPushService implements CloudPushService {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private String deviceId;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (appContext == null) {
                init(context);
            }
            SharedPreferences prefs = appContext.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
            String id = prefs.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", id).apply();
            }
            deviceId = id;
            succeed(callback);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            succeed(callback);
        }

        /**
         * Every call reports success on the main thread without contacting a server, unlike
         * Aliyun's service, which can report failure through onFailed.
         */
        private void succeed(CommonCallback callback) {
            if (callback != null) {
                handler.post(() -> callback.onSuccess("success"));
            }
        }
    }
}
