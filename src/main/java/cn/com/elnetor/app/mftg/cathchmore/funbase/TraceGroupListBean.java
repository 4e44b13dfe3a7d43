/*
 * Plain holder of one group member's name, avatar and oid; the setters store their arguments
 * unchecked, and every field stays null until its setter runs.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * A member row of the group list.
 */
public class TraceGroupListBean {

    private String name;
    private String avatar;
    private String oid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }
}
