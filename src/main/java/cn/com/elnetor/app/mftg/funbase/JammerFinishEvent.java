/*
 * Event object carrying one boolean, jammerFinsh, set at construction and changeable afterwards
 * through its setter.
 */
package cn.com.elnetor.app.mftg.funbase;

public class JammerFinishEvent {
    private boolean jammerFinsh;

    public JammerFinishEvent(boolean jammerFinsh) {
        this.jammerFinsh = jammerFinsh;
    }

    public boolean isJammerFinsh() {
        return jammerFinsh;
    }

    public void setJammerFinsh(boolean jammerFinsh) {
        this.jammerFinsh = jammerFinsh;
    }
}
