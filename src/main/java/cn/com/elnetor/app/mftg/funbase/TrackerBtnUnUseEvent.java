package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: the tracker's buttons are disabled while repairing (repair 1) or enabled again (0).
 */
public class TrackerBtnUnUseEvent {

    public int repair;

    public int getRepair() {
        return repair;
    }

    public void setRepair(int repair) {
        this.repair = repair;
    }
}
