/*
 * Builds a non-cancelable welcome dialog whose text and icon depend on traceStyle and on whether
 * tracePlayModelType is "zombie"; all setup happens in the constructor through initViews.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;

public class GrabTraceWelcomeDialog extends Dialog {
	private Context mContext;
	private ImageView iconIv;
	private TextView textTv;
	private int traceStyle;
	private String tracePlayModelType;
	
	/**
	 * Fields are stored before initViews because it reads traceStyle and tracePlayModelType.
	 */
	public GrabTraceWelcomeDialog(Context context, int traceStyle, String tracePlayModelType) {
		super(context, R.style.CustomeDialog);
		this.mContext = context;
		this.traceStyle = traceStyle;
		this.tracePlayModelType = tracePlayModelType;
		initViews(); 
	}
	
	private void initViews() {
		View reportView = LayoutInflater.from(getContext()).inflate(R.layout.trace_welcome_dialog, null);
		setContentView(reportView);
        setCancelable(false);
	    setCanceledOnTouchOutside(false);
	    iconIv = (ImageView) reportView.findViewById(R.id.iconIv);
	    textTv = (TextView) reportView.findViewById(R.id.textTv);
	    // traceStyle 1 and 2 each pick one of two text and icon pairs; any other value leaves the
	    // layout's default text and icon. Calling equalsIgnoreCase on the literal makes a null
	    // mode type fall into the non-zombie branch.
	    if(traceStyle == 1) {
	    	if("zombie".equalsIgnoreCase(tracePlayModelType)) {
	    		textTv.setText(mContext.getString(R.string.grab_more_infect_mode_fugtive_welcome_text));
	    		iconIv.setImageResource(R.mipmap.infect_welcome_fugtive_icon);
			} else {
	    		textTv.setText(mContext.getString(R.string.grab_more_rescue_mode_fugtive_welcome_text));
	    		iconIv.setImageResource(R.mipmap.trace_detail_fugtive_icon);
	    	}
	    } else if(traceStyle == 2) {
	    	if("zombie".equalsIgnoreCase(tracePlayModelType)) {
	    		textTv.setText(mContext.getString(R.string.grab_more_infect_mode_tracker_welcome_text));
	    		iconIv.setImageResource(R.mipmap.infect_welcome_tracker_icon);
			} else {
	    		textTv.setText(mContext.getString(R.string.grab_more_rescue_mode_tracker_welcome_text));
	    		iconIv.setImageResource(R.mipmap.trace_detail_tracker_icon);
	    	}
	    }
		Window dialogWindow = getWindow();
	    // Full width with height wrapping the content, 120 px side padding on the decor view,
	    // centred on screen.
	    dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.getDecorView().setPadding(120, 0, 120, 0);
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(wl);
	}
	
	
	@Override
	public void onBackPressed() {
		// cancel() closes the dialog on back even though setCancelable(false) is set; touches
		// outside still do nothing.
		cancel(); //只消失
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
}
