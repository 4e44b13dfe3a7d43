package cn.com.elnetor.app.mftg.service;

import android.os.Message;

import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;

/**
 * Receives what MessageSyncService dispatches: plain codes as Messages, and received messages as
 * beans.
 */
public interface ServiceMessageListener {
    void onServiceMessage(Message msg);

    boolean onServiceMessage(MessageBaseBean bean);
}
