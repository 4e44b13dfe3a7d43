/*
 * Describes one message for the trace screen to animate, keyed by action. Each constructor fills a
 * different subset: a plain msg; msg with a customId; or a top line, bottom line and oid, with an
 * avatar optionally. Fields a constructor does not take stay null, so a subscriber should read
 * only the fields that fit the action it receives.
 */
package cn.com.elnetor.app.mftg.funbase.traceMessageEvent;

/**
 * EventBus event: a message to animate on the trace screen.
 */
public class MessageAnimationEvent {

    public String action;
    public String msg;
    public String topMsg;
    public String bottomMsg;
    public String avatar;
    public String oid;
    public String customId;

    public MessageAnimationEvent(String action) {
        this.action = action;
    }
    
    public MessageAnimationEvent(String action, String msg) {
        this.action = action;
        this.msg = msg;
    }
    
    public MessageAnimationEvent(String action, String msg, String customId) {
        this.action = action;
        this.msg = msg;
        this.customId = customId;
    }
    
    /**
     * Told apart from the three-string constructor only by argument count: with four strings, the
     * second and third go to topMsg and bottomMsg, not to msg.
     */
    public MessageAnimationEvent(String action, String topMsg, String bottomMsg, String oid) {
        this.action = action;
        this.topMsg = topMsg;
        this.bottomMsg = bottomMsg;
        this.oid = oid;
    }
    
    public MessageAnimationEvent(String action, String topMsg, String bottomMsg, String avatar, String oid) {
        this.action = action;
        this.topMsg = topMsg;
        this.bottomMsg = bottomMsg;
        this.avatar = avatar;
        this.oid = oid;
    }

    public String getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }

    public String getTopMsg() {
        return topMsg;
    }

    public String getBottomMsg() {
        return bottomMsg;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOid() {
        return oid;
    }

    public String getCustomId() {
        return customId;
    }
}
