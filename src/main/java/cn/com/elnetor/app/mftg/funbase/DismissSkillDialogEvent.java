/*
 * Carries one boolean, set at construction and replaceable through a setter.
 */
package cn.com.elnetor.app.mftg.funbase;

public class DismissSkillDialogEvent {

    private boolean isShowScan;
    public DismissSkillDialogEvent(boolean isShowScan) {
        this.isShowScan = isShowScan;
    }

    public boolean isShowScan() {
        return isShowScan;
    }

    public void setShowScan(boolean showScan) {
        isShowScan = showScan;
    }
}
