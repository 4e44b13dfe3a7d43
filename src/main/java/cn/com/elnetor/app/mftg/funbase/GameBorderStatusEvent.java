package cn.com.elnetor.app.mftg.funbase;

/**
 * Event with an out-of-border flag and a maxProgress int, both set at construction.
 */
public class GameBorderStatusEvent {

    private boolean isOut;
    private int maxProgress;

    public GameBorderStatusEvent(boolean isOut, int maxProgress) {
        this.isOut = isOut;
        this.maxProgress = maxProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean out) {
        isOut = out;
    }
}
