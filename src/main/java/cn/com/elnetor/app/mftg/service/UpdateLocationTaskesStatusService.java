/*
 * A job service that reports job start and stop events back to whoever supplied a Messenger.
 * onStartCommand stores the Messenger from the intent, and onStartJob and onStopJob then send
 * message codes 10027 and 10028 with the job id through sendToClient, which drops the message when
 * no Messenger is stored.
 */
package cn.com.elnetor.app.mftg.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * <h2>申请位置任务状态的作业服务</h2>
 */
public class UpdateLocationTaskesStatusService extends JobService {
    private static final String tag = UpdateLocationTaskesStatusService.class.getSimpleName();

    // 用于接收服务的消息
    private Messenger replyMessenger;

    /**
     *
     * 辅助方法
     * 向服务发起者发送一条消息, 主要是 服务信息/任务信息
     * @param messageID 服务的消息类型
     * @param params 服务回传的数据
     */
    private void sendToClient(int messageID, @Nullable Object params) {

        if (replyMessenger == null) {
            Log.d(tag, "Service is bound, not started. There's no callback to send a message to.");
            return;
        }


        Message m = Message.obtain();
        m.what = messageID;
        m.obj = params;
        try {
            replyMessenger.send(m);
        } catch (RemoteException e) {
            Log.e(tag, "Error passing service object back to activity.");
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(tag, "Service destroyed");
    }

    // Called by the Android system when it's been initiated.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Overwritten on each start; a start without this extra leaves the field null, and later
        // messages are dropped.
        replyMessenger = intent.getParcelableExtra("cn.com.elnetor.app.mftg.MESSENGER_INTENT_KEY");
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        sendToClient(10027, jobParameters.getJobId());
        // Returning false tells the scheduler the job finished here, so no jobFinished call is
        // expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        sendToClient(10028, jobParameters.getJobId());
        Log.i(tag, "on stop job: " + jobParameters.getJobId());
        // Returning false asks the scheduler not to reschedule the stopped job.
        return false;
    }
}
