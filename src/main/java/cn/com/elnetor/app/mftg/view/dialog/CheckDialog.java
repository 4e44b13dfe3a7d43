/*
 * Shows a non-cancelable countdown dialog warning that a check must be met (beacon distance,
 * Bluetooth or GPS, chosen by type 1, 2 or 3), and reports a rule-break status to the server once
 * the countdown reaches zero. The type sets the icon, the prompt, the button label and the
 * reported status code 5, 3 or 4. A Handler runnable lowers progress by one each second from
 * totalTime and keeps rescheduling itself after zero, so a failed report is sent again on a later
 * tick once isRequest is false. Progress and a pause timestamp are kept per team id in the
 * TRACE_BREAK_RULE preferences: pauseProgress saves both, startProgress restores progress and can
 * subtract the time spent away, and dismiss saves progress with a "0" timestamp. A successful
 * report clears the status preference and dismisses the dialog, which stops the runnable.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.funbase.CheckEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.GpsStateMonitor;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

public class CheckDialog extends Dialog{
	private Context mContext;
	private ImageView checkIv;
	private TextView checkTextTv;
	private TextView count_down_tv;
	private RelativeLayout checkRl;
	/**
	 * Countdown length in seconds, read once from TraceActivity.violationsTime when the dialog is
	 * built; it is also the progress bar's max and the default for the stored progress.
	 */
	private int totalTime= TraceActivity.violationsTime;
	/**
	 * Seconds left in the countdown; it falls to 0 and is the value stored under
	 * TRACE_BREAK_RULE_PROGRESS_TIME_ plus the team id.
	 */
	private int progress;
	private ProgressBar checkProgress;
	/**
	 * Built with no Looper argument, so ticks run on the looper of the thread that constructs the
	 * dialog, the same thread whose views they update.
	 */
	private Handler handler=new Handler();
	private TripBean mTrip;
	private TeamInfoBean mTeam;
	private int checkType;  //1:ibeacon  2：蓝牙  3：GPS
	/**
	 * When true, startProgress subtracts the seconds since the last pauseProgress from the
	 * restored progress.
	 */
	private boolean isAddTimeDifference;
	/**提交到服务器的状态
	 *  3--->未打开蓝牙；  4--->未打开GPS；  5--->未靠近兔子
	 */
	private int status;
	/**
	 * Set when a report starts and cleared only by onError or onBadNetwork, so the once-a-second
	 * runnable has at most one report in flight.
	 */
	private boolean isRequest;  //判断是否正在请求网络
	private TraceLoadingDialog traceLoadingDialog;
	public CheckDialog(Context context, TripBean trip, TeamInfoBean team, int type, boolean addTimeDiff) {
		super(context, R.style.CustomeDialog);
		mContext=context;
		mTrip=trip;
		mTeam=team;
		checkType=type;  //1:ibeacon  2：蓝牙  3：GPS
		isAddTimeDifference=addTimeDiff;
		// Maps type 1 to 5, 2 to 3 and 3 to 4; any other type leaves status at its default 0.
		if (type==1){
			status=5;
		}else if (type==2){
			status=3;
		}else if (type==3){
			status=4;
		}
		// initViews starts the countdown, which reads mTeam.getId(), so mTeam and checkType must
		// be assigned before this call.
		initViews();
	}




	private void initViews(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check, null);
		setContentView(view);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		checkIv=(ImageView) view.findViewById(R.id.check_icon);
		checkTextTv=(TextView) view.findViewById(R.id.check_text);
		count_down_tv=view.findViewById(R.id.count_down_tv);
		checkRl=(RelativeLayout)view.findViewById(R.id.checkRl);
		// Looked up on the dialog rather than on the inflated view; this works because
		// setContentView has already attached the view.
		checkProgress=(ProgressBar) findViewById(R.id.checkProgress);
		if (checkType==1){
			checkIv.setImageResource(R.drawable.ibeacon_check_icon);
			checkTextTv.setText(R.string.pls_open_beacon_less_distance);
		}else if (checkType==2){
			checkIv.setImageResource(R.drawable.check_bluetooth_icon);
			checkTextTv.setText(R.string.pls_enable_bluetooth_or_fail);
		}else if (checkType==3){
			checkIv.setImageResource(R.drawable.check_gps_icon);
			checkTextTv.setText(R.string.pls_enable_gps_or_fail);
		}
		// The first tick is scheduled here, one second after construction rather than after
		// show().
		startProgress(isAddTimeDifference);//开启进度条

		Window dialogWindow = getWindow();

		// 设置Dialog大小
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Padding is in raw pixels, 120 on each side, so the card narrows by 240 px whatever the
		// screen density.
		dialogWindow.getDecorView().setPadding(120,0,120,0);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		// 设置Dialog显示位置
		dialogWindow.setAttributes(lp);
		// Taps post CheckEvent(checkType) only while progress is below totalTime, so a tap in the
		// first second after a fresh start, while progress still equals totalTime, does nothing.
		checkRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (progress<totalTime){
					EventBus.getDefault().post(new CheckEvent(checkType));
				}
			}
		});
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		// Also closes the loading dialog shown while a report is pending and drops the reference,
		// so the runnable builds a new one next time.
		if(null != traceLoadingDialog && traceLoadingDialog.isShowing())
		{
			traceLoadingDialog.dismiss();
			traceLoadingDialog = null;
		}
		//正常结束
		handler.removeCallbacks(runnable);
		// Saves the progress reached with a "0" timestamp, so the next startProgress restores that
		// value without subtracting any elapsed time.
		SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_PROGRESS_TIME_"+mTeam.getId(),progress);
		SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_BAC_TIME_"+mTeam.getId(),"0");
	}

	public int getCheckType() {
		return checkType;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stops the countdown and stores progress together with the current time in milliseconds as a
	 * string, which startProgress reads back to subtract the time elapsed.
	 */
	public void pauseProgress(){
		SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_PROGRESS_TIME_"+mTeam.getId(),progress);
		SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_BAC_TIME_"+mTeam.getId(),String.valueOf(System.currentTimeMillis()));
		handler.removeCallbacks(runnable);
	}

	/**
	 * Switches an open dialog to another check type without restarting the countdown: status,
	 * icon, prompt and label change while progress keeps its value. For type 1 the label is left
	 * untouched if it already holds the i_got_it text.
	 */
	public void setInfo(int type){
		checkType=type;  //1:ibeacon  2：蓝牙  3：GPS
		if (type==1){
			status=5;
		}else if (type==2){
			status=3;
		}else if (type==3){
			status=4;
		}
		if (type==1){
			checkIv.setImageResource(R.drawable.ibeacon_check_icon);
			checkTextTv.setText(R.string.pls_open_beacon_less_distance);
			if (!count_down_tv.getText().toString().contains(mContext.getString(R.string.i_got_it))) {
				count_down_tv.setText(mContext.getString(R.string.i_got_it) + "(" + progress + ")");
			}
		}else if (type==2){
			checkIv.setImageResource(R.drawable.check_bluetooth_icon);
			checkTextTv.setText(R.string.pls_enable_bluetooth_or_fail);
			count_down_tv.setText(mContext.getString(R.string.enable_bluetooth)+ "(" + progress + ")");
		}else if (type==3){
			checkIv.setImageResource(R.drawable.check_gps_icon);
			checkTextTv.setText(R.string.pls_enable_gps_or_fail);
			count_down_tv.setText(mContext.getString(R.string.enable_gps)+ "(" + progress + ")");
		}
	}

	public void startProgress(boolean addTimeDifference){
		isAddTimeDifference=addTimeDifference;
		// With max set to totalTime, the bar empties as progress counts down.
		checkProgress.setMax(totalTime);
		/**
		 *判断进度：
		 * 前后台切换通过存储获取上一次的进度进行设定
		 **/
		progress = SPUtils.getInstance("TRACE_BREAK_RULE").getInt("TRACE_BREAK_RULE_PROGRESS_TIME_" + mTeam.getId(), totalTime);
		// A stored value above totalTime is capped at totalTime.
		if (progress > totalTime) {
			progress = totalTime;
		}else if (progress < totalTime) {
			// Zero or negative stored values clamp to 0, so the next tick sends the report at
			// once.
			if (progress<=0){
				progress=0;
			}else {
				// Only stored values strictly between 0 and totalTime consult the pause timestamp.
				// Example: progress 30 saved 12.5 s ago gives s = 12 by integer division, so with
				// isAddTimeDifference true progress becomes 18; with it false progress stays 30.
				long time = Long.parseLong(SPUtils.getInstance("TRACE_BREAK_RULE").getString("TRACE_BREAK_RULE_BAC_TIME_" + mTeam.getId(), "0"));
				if (time!=0){     //正常打开app，取出存储的时间为0
					//判断时长
					long s=(System.currentTimeMillis()-time)/1000;
					if (isAddTimeDifference){
						progress= (progress - (int) s);
					}
					if (progress<=0){
						progress=0;
					}
				}
			}
		}
		checkProgress.setProgress(progress);
		// Type 1 keeps an existing i_got_it label here, so its shown number can lag until the next
		// tick rewrites it.
		if (checkType==1){
			if (!count_down_tv.getText().toString().contains(mContext.getString(R.string.i_got_it))) {
				count_down_tv.setText(mContext.getString(R.string.i_got_it) + "(" + progress + ")");
			}
		}else if (checkType==2){
			count_down_tv.setText(mContext.getString(R.string.enable_bluetooth)+ "(" + progress + ")");
		}else if (checkType==3){
			count_down_tv.setText(mContext.getString(R.string.enable_gps)+ "(" + progress + ")");
		}
		// Removing before posting leaves a single pending tick, so repeated startProgress calls do
		// not make the countdown run faster.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable,1000);
	}


	/**
	 * Runs every second for as long as it stays scheduled, including after progress hits 0; that
	 * repeat lets a report go out again after onError or onBadNetwork reset isRequest.
	 */
	Runnable runnable=new Runnable(){
		@Override
		public void run() {
			if (progress <=0) {  //跳转进度到头了
				int type =checkType;
				if (checkType==3){
					// For GPS checks this removal happens on every zero tick, before the isRequest
					// check.
					GpsStateMonitor.getInstance().removeListener(TraceActivity.class.getName());  //移除GPS监听
				}
				if (!isRequest) {  //未在请求网络
					isRequest = true;
					if (traceLoadingDialog == null) {
						traceLoadingDialog = new TraceLoadingDialog(mContext);
					}
					traceLoadingDialog.setCancelable(false);
					traceLoadingDialog.setCanceledOnTouchOutside(false);
					if (!traceLoadingDialog.isShowing()) {
						traceLoadingDialog.show();
					}
					//未打开GPS  未靠近兔子  未打开蓝牙
					int uid = Integer.parseInt(String.valueOf(UserInfoBean.getMyInfo().getId())); //用户id
					// Stores the status being reported before the request; onSuccess clears this
					// store.
					SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").put("TRACE_BREAK_RULE_STATUS",status);
					//状态反馈
					RequestHelper.getInstance().changeTraceStatus(mTrip, mTeam, uid, status, false, listener);
				}
			} else {
				// progress is positive in this branch, so the decrement never takes it below 0.
				progress--;
				checkProgress.setProgress(progress);
				if (checkType == 1) {
					count_down_tv.setText(mContext.getString(R.string.i_got_it) + "(" + progress + ")");
				} else if (checkType == 2) {
					count_down_tv.setText(mContext.getString(R.string.enable_bluetooth) + "(" + progress + ")");
				} else if (checkType == 3) {
					count_down_tv.setText(mContext.getString(R.string.enable_gps) + "(" + progress + ")");
				}
			}
			handler.postDelayed(this,1000);
		}
	};



	/**
	 * Receives the result of changeTraceStatus; only onSuccess closes this dialog, and onRequest
	 * does nothing.
	 */
	private RequestCallback listener = new RequestCallback() {
		@Override
		public void onRequest(String url, boolean started, boolean silent) {
		}

		@Override
		public void onSuccess(String json, String url, final int actionId) {
			try {
				// Clears and dismisses before parsing, so any success response closes the dialog,
				// even one that is not valid JSON or whose code is not 0, -2 or -3; the code only
				// picks the log line.
				SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").clear();
				CheckDialog.this.dismiss();
				JSONObject object = new JSONObject(json);
				int code = object.optInt("code");
				if (code == 0) {
					//成功
					LogUtils.e("请求成功");
				} else if (code == -2) {
					//兔子已经被抓捕
					LogUtils.e("兔子已经被抓捕");
				} else if (code == -3) {
					//兔子已完成活动
					LogUtils.e("兔子已完成活动");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String error, String url, int actionId) {
			// On error only the loading dialog closes; this dialog stays open and a later tick
			// sends the report again.
			isRequest = false;
			if(null != traceLoadingDialog && traceLoadingDialog.isShowing())
			{
				traceLoadingDialog.dismiss();
				traceLoadingDialog = null;
			}
		}

		@Override
		public void onBadNetwork(String url) {
			isRequest = false;
			if(null != traceLoadingDialog && traceLoadingDialog.isShowing())
			{
				traceLoadingDialog.dismiss();
				traceLoadingDialog = null;
			}
		}
	};





}
