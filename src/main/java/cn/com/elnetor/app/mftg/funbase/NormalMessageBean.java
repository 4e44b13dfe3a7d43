/*
 * Holds one chat message and presents it through the MessageBaseBean accessors. The send time, a
 * Long read as milliseconds since the epoch, serves as both the creation date and the message id.
 * Unlike the relation and team beans here, the source type comes from fromType, set by
 * setFromType() or by the JSON, not from a fixed constant. Every chat message is shown.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;

/**
 * A chat message of a trip or team (text, picture, voice ...), kept in table NORMAL_MESSAGE_BEAN keyed by send time. Field names are the JSON keys.
 */
public class NormalMessageBean extends MessageBaseBean {

    public Long sendTime;
    public long tripId;
    public long teamId;
    public long userId;
    public int mtype;
    public long sd;
    public int format;
    public int messageType;
    public String msg;
    public String extraInfo;
    public int fromType;
    public String title;

    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public int getFromType() {
        return fromType;
    }
    
    @Override
    public boolean getNeedShow() {
        return true;
    }
    
    @Override
    public long getTripId() {
        return tripId;
    }
    
    @Override
    public String getMessage() {
        return msg;
    }
    
    @Override
    public Date getCreatetime() {
        // A null send time gives a null date rather than the epoch.
        return sendTime == null ? null : new Date(sendTime);
    }
    
    @Override
    public int getMessageID() {
        // intValue keeps only the low 32 bits of the millisecond time, so the id differs from
        // sendTime and can be negative. A null time gives 0.
        return sendTime == null ? 0 : sendTime.intValue();
    }

    public Long getSendTime() {
        return sendTime;
    }

    public long getTeamId() {
        return teamId;
    }

    public long getUserId() {
        return userId;
    }

    public int getMtype() {
        return mtype;
    }

    public long getSd() {
        return sd;
    }

    public int getFormat() {
        return format;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
