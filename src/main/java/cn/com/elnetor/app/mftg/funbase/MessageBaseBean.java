/*
 * Abstract base for the message bodies; each subclass supplies title, source type, display flag,
 * trip id, text, creation time and message id through the abstract getters.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;

/**
 * 精灵界面的所有消息体
 */
public abstract class MessageBaseBean {
    /**
     * Candidate getFromType values; GameTeamList returns 2, which is SYSTEM_MESSAGE, and the value
     * 3 is not used by any constant here.
     */
    public static final int MY_MESSAGE = 0;
    public static final int OHTER_MESSAGE = 1;
    public static final int SYSTEM_MESSAGE = 2;
    public static final int REQUEST_MORE_MESSAGE = 4;

    /**
     * 消息的标题
     *
     * @return
     */
    public abstract String getTitle();

    /**
     * 消息来着(0:自己 1:他人)
     *
     * @return
     */
    public abstract int getFromType();

    /**
     * 是否需要在外面显示出来
     *
     * @return
     */
    public abstract boolean getNeedShow();

    /**
     * 所属TripId
     *
     * @return
     */
    public abstract long getTripId();

    /**
     * 对应消息体的内容
     *
     * @return
     */
    public abstract String getMessage();

    /**
     * 发布消息的时间
     *
     * @return
     */
    public abstract Date getCreatetime();

    //消息ID
    public abstract int getMessageID();
}
