/*
 * Handles push notifications from the Alibaba push SDK. It localizes the offline warning, stores
 * each notification in the local database and sets a per-trip flag in MMKV. While the registered
 * activity is alive, it also forwards a summary to the listener. Tapping a notification opens
 * either the trip or the message center through an mftg deep link. The same offline-text rewrite
 * runs in showNotificationNow before the banner is built and in onNotification for the stored
 * copy. register must be called for the listener path to fire; storage and deep links work without
 * it.
 */
package cn.com.elnetor.app.mftg.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.util.LocaleUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mmkv.MMKV;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.greendao.AbstractDao;
import org.json.JSONObject;

public class NotificationReceiver extends MessageReceiver {

    /**
     * Snapshot of one notification handed to the listener; its ids stay 0 when the extras lack
     * them.
     */
    public class NotificationInfo {
        public String title;
        public String content;
        public long tripId;
        public long locationTaskId;
        public long taskId;

        public NotificationInfo(String title, String content, long tripId, String type, long locationTaskId, long limitSeconds) {
            this.title = title;
            this.content = content;
            this.tripId = tripId;
            this.locationTaskId = locationTaskId;
            this.taskId = limitSeconds;
        }
    }

    /**
     * Held only to check liveness before notifying; register sets this and the listener together.
     */
    private Activity activity;
    private NotificationListener listener;

    private void notifyListener(NotificationInfo info) {
        if (listener != null) {
            listener.onNotificationReceived(info);
        }
    }

    /**
     * 构建离线提示消息
     * @param originalMessage 原始消息
     * @return 处理后的消息
     */
    private String buildOfflineMessage(String originalMessage) {
        // Only the first run of digits followed by 秒 is used: a summary containing 30秒 yields
        // "disqualified in 30 seconds", and one without such a number gets the generic sentence.
        Pattern pattern = Pattern.compile("(\\d+)秒");
        Matcher matcher = pattern.matcher(originalMessage);

        if (matcher.find()) {
            String secondsStr = matcher.group(1);
            return "You have been detected offline, you will be disqualified in "+secondsStr+" seconds. Please don\'t switch to background or exit the APP, and keep network connection stable.";
        } else {
            return "You have been detected offline. Please don\'t switch to background or exit the APP, and keep network connection stable.";
        }
    }

    public void register(NotificationListener listener, Activity activity) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 推送通知的回调方法
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        LogUtils.e("Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

        // 英文环境下替换离线提示
        String finalSummary = summary;
        // Matches the Chinese offline notice; other summaries, and any locale other than English,
        // keep the original text.
        if (summary.contains("检测到您已离线") && "en".equalsIgnoreCase(LocaleUtils.getLocaleCode())) {
            finalSummary = buildOfflineMessage(summary);
        }

        long tripid = 0;
        long taskId = 0;
        String pushtype =null;
        long locationTaskId=0;

        try {
            JSONObject ob = new JSONObject(extraMap);
            // optString returns an empty string for a missing tripid, so parseLong throws; the
            // catch then leaves tripid and the later fields at their defaults and skips the MMKV
            // flag.
            tripid = Long.parseLong(ob.optString("tripid"));
            pushtype=ob.optString("pushtype");
            locationTaskId=ob.optLong("locationTaskId");
            taskId = ob.optLong("taskId");

            // Per-trip flag with a key such as newNotification_42, kept in its own MMKV instance
            // named notification.
            MMKV instance = MMKV.mmkvWithID("notification");
            String key = "newNotification_" + tripid;
            instance.encode(key, true);
        }catch (Exception e){

        }

        // The message is stored even when parsing failed, in which case its tripid is 0.
        AbstractDao messageTeamBeanDao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
        MessageTeamBean message = new MessageTeamBean();
        message.setTripid(tripid);
        message.setMessage(finalSummary);
        message.setTitle(title);
        message.setCreatetime(new Date());
        messageTeamBeanDao.insert(message);

        // Skips the listener when the activity is finishing or destroyed, so no callback reaches a
        // dead screen.
        if(activity!=null && !activity.isFinishing() && !activity.isDestroyed())
            notifyListener(new NotificationInfo(title,finalSummary,tripid,pushtype, locationTaskId, taskId));
    }

    /**
     * 推送消息的回调方法
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtils.e("onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        LogUtils.e("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        long tripid=0;
        try {
            JSONObject ob = new JSONObject(extraMap);
             // Any parse failure, including a missing tripid, leaves tripid at 0, which selects
             // the message-center link below.
             tripid = Long.valueOf(ob.optString("tripid"));
        }catch (Exception e){

        }

            Intent i =null;

                if (tripid!=0) {
                    i= new Intent("android.intent.action.VIEW", Uri.parse("mftg://gototrip?tripid=" + tripid));
                    // NEW_TASK is needed because the receiver's context is not an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } else {
                    i = new Intent("android.intent.action.VIEW", Uri.parse("mftg://notification_message_center"));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                }

        context.startActivity(i);
    }


    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        LogUtils.e("onNotificationRemoved");
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        LogUtils.e("onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        LogUtils.e("onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    public boolean showNotificationNow(Context context, Map<String, String> extraMap) {
        // 通知即将展示时，英文环境下替换离线提示
        String content = extraMap.get("content");
        // Null content is left alone; the rewritten map is what gets passed to super to build the
        // shown notification.
        if (content != null && content.contains("检测到您已离线") && "en".equalsIgnoreCase(LocaleUtils.getLocaleCode())) {
            String finalContent = buildOfflineMessage(content);
            extraMap.put("content", finalContent);
        }

        return super.showNotificationNow(context, extraMap);
    }
}
