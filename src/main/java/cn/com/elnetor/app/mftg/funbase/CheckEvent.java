package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: a trace check of the given type was confirmed.
 */
public class CheckEvent {

    public int checkType;

    public CheckEvent(int checkType) {
        this.checkType = checkType;
    }

    public int getCheckType() {
        return checkType;
    }
}
