/*
 * Non-cancelable dialog that picks its icon and text by checkType: 1, 2 and 3 select beacon,
 * Bluetooth and GPS resources, and any other value keeps the layout's defaults. The dialog never
 * closes itself: tapping checkRl only posts a CheckEvent carrying the type on the default
 * EventBus, and the host must dismiss it. getCheckType tells the host which check a showing dialog
 * is for.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.CheckEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;

import org.greenrobot.eventbus.EventBus;

/**
 * The tracker's notice that a device check failed (checkType 1 beacon, 2 Bluetooth, 3 GPS). It
 * counts no violation; a tap on the panel posts CheckEvent(checkType) for the host to act on.
 */
public class TraceCheckDialog extends Dialog {

    private final int checkType;

    public TraceCheckDialog(Activity context, TripBean trip, TeamInfoBean team, int checkType) {
        super(context, R.style.CustomeDialog);
        this.checkType = checkType;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_trace_check, null);
        setContentView(view);
        // Back presses and outside taps are both ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView checkIv = view.findViewById(R.id.check_icon);
        TextView checkTextTv = view.findViewById(R.id.check_text);
        if (checkType == 1) {
            checkIv.setImageResource(R.drawable.ibeacon_check_icon);
            checkTextTv.setText(R.string.pls_open_beacon_less_distance);
        } else if (checkType == 2) {
            checkIv.setImageResource(R.drawable.check_bluetooth_icon);
            checkTextTv.setText(R.string.enable_bluetooth);
        } else if (checkType == 3) {
            checkIv.setImageResource(R.drawable.check_gps_icon);
            checkTextTv.setText(R.string.enable_gps);
        }
        // Each tap posts a new event, so repeated taps post repeated events.
        view.findViewById(R.id.checkRl).setOnClickListener(v -> EventBus.getDefault().post(new CheckEvent(checkType)));
    }

    public int getCheckType() {
        return checkType;
    }
}
