/*
 * Carries a source string and a long position, both set at construction and replaceable through
 * setters, with no checks on either value.
 */
package cn.com.elnetor.app.mftg.funbase;

public class DialogFullScreenBackEvent {

    private String from;
    private long position;

    public DialogFullScreenBackEvent(String from, long position) {
        this.from = from;
        this.position = position;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
