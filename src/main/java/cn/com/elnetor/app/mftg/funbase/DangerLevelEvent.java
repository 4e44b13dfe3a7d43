/*
 * Carries either an int danger level or a caught flag. Each constructor sets only one of the two,
 * so the other stays at 0 or false until its setter is called.
 */
package cn.com.elnetor.app.mftg.funbase;

public class DangerLevelEvent {

    private int dangerLevel;
    private boolean isCatched;

    public boolean isCatched() {
        return isCatched;

    }

    public DangerLevelEvent(boolean isCatched) {
        this.isCatched = isCatched;
    }

    public void setCatched(boolean catched) {
        isCatched = catched;
    }

    public DangerLevelEvent(int dangerLevel) {
        this.dangerLevel = dangerLevel;
    }

    public int getDangerLevel() {
        return dangerLevel;
    }

    public void setDangerLevel(int dangerLevel) {
        this.dangerLevel = dangerLevel;
    }
}
