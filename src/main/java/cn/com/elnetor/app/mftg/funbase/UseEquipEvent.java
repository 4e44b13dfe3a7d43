/*
 * Hands the chosen equipment item, a TraceEquipBean.DataBean, to whichever EventBus subscriber
 * handles its use.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: use an equipment item.
 */
public class UseEquipEvent {

    public TraceEquipBean.DataBean dataBean;

    public UseEquipEvent(TraceEquipBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public TraceEquipBean.DataBean getDataBean() {
        return dataBean;
    }
}
