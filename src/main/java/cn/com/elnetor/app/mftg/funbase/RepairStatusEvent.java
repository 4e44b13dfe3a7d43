/*
 * Tells subscribers whether a repair request succeeded. The one-argument form leaves code at 0 and
 * message null, so only the three-argument form carries a code and text.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: result of a tracker's repair request.
 */
public class RepairStatusEvent {

    public boolean repairSuccess;
    public int code;
    public String message;

    public RepairStatusEvent(boolean repairSuccess) {
        this.repairSuccess = repairSuccess;
    }

    public RepairStatusEvent(boolean repairSuccess, int code, String message) {
        this.repairSuccess = repairSuccess;
        this.code = code;
        this.message = message;
    }

    public boolean isRepairSuccess() {
        return repairSuccess;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
