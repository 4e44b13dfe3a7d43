package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: the finish video recording started or stopped.
 */
public class UploadFinishVideoEvent {

    public boolean startRecord;

    public UploadFinishVideoEvent(boolean startRecord) {
        this.startRecord = startRecord;
    }

    public boolean isStartRecord() {
        return startRecord;
    }
}
