/*
 * Carries the tracker's chosen fugitive through the event bus: a numeric user id plus the locked
 * player's name, avatar and oid. The setters store whatever they are given without checks, so any
 * field a sender skips stays zero or null.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event: the tracker locked a fugitive.
 */
public class LockFugitiveEvent {

    public long userId;
    public String lockName;
    public String lockAvatar;
    public String lockOid;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getLockAvatar() {
        return lockAvatar;
    }

    public void setLockAvatar(String lockAvatar) {
        this.lockAvatar = lockAvatar;
    }

    public String getLockOid() {
        return lockOid;
    }

    public void setLockOid(String lockOid) {
        this.lockOid = lockOid;
    }
}
