package cn.com.elnetor.app.mftg.view.dialog;

import android.content.Context;

import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;

/**
 * The new-equipment dialog of the many-fugitive chase; shown as EquipTraceDialog. The trip's
 * play model ("rescue", "zombie", ...) is kept for the chase's callers.
 */
public class GrabEquipTraceDialog extends EquipTraceDialog {

    private final String tracePlayModelType;

    public GrabEquipTraceDialog(Context mContext, TraceEquipBean.DataBean dataBean, int traceType, String tracePlayModelType, long myTripModelId) {
        super(mContext, dataBean, traceType, myTripModelId);
        this.tracePlayModelType = tracePlayModelType;
    }

    public String getTracePlayModelType() {
        return tracePlayModelType;
    }
}
