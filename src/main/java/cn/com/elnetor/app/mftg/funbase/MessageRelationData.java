/*
 * Holds one relation message and presents it through the MessageBaseBean accessors that message
 * lists read: the title is the sender's username, the trip id is always 0, and the shown text
 * falls back to the action. parser() must run after Gson fills the fields and before getMessage()
 * is read, or a message without text shows null. The no-argument constructor lets Gson build the
 * object. The five-argument one sets every field except message, so such an object also needs
 * parser() to get its action as text.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;

/**
 * A relation message from the message service (/user/queue/RELATION), kept in table MESSAGE_RELATION_DATA. Field names are the JSON keys.
 */
public class MessageRelationData extends MessageBaseBean {

    public Long id;
    public long userid;
    public String username;
    public String action;
    public Date createtime;
    public String message;

    public MessageRelationData() {
    }

    public MessageRelationData(Long id, long userid, String username, String action, Date createtime) {
        this.id = id;
        this.userid = userid;
        this.username = username;
        this.action = action;
        this.createtime = createtime;
    }

    /**
     * Called after Gson; the text shown is the message, or the action when there is none.
     */
    public void parser() {
        if (message == null) {
            message = action;
        }
    }
    
    @Override
    public String getTitle() {
        return username;
    }
    
    @Override
    public int getFromType() {
        // Relation messages are reported as system messages, the same source type that
        // MessageTeamBean returns.
        return SYSTEM_MESSAGE;
    }
    
    @Override
    public boolean getNeedShow() {
        return true;
    }
    
    @Override
    public long getTripId() {
        return 0;
    }
    
    @Override
    public String getMessage() {
        return message;
    }
    
    @Override
    public Date getCreatetime() {
        return createtime;
    }
    
    @Override
    public int getMessageID() {
        // A null id, one not yet assigned, gives 0. Otherwise intValue keeps only the low 32 bits,
        // so id 4294967297 gives 1.
        return id == null ? 0 : id.intValue();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
