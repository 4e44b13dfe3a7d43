/*
 * Callback through which NotificationReceiver hands a parsed push notification to a registered
 * screen.
 */
package cn.com.elnetor.app.mftg.receiver;

public interface NotificationListener {
    void onNotificationReceived(NotificationReceiver.NotificationInfo info);
}
