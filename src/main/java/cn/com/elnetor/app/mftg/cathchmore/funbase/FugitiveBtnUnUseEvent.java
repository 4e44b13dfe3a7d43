package cn.com.elnetor.app.mftg.cathchmore.funbase;

/**
 * EventBus event: the fugitive's buttons are disabled after a catch.
 */
public class FugitiveBtnUnUseEvent {

    public boolean caught;

    public FugitiveBtnUnUseEvent(boolean isCatch) {
        this.caught = isCatch;
    }
    
    public boolean isCatch() {
        return caught;
    }
}
