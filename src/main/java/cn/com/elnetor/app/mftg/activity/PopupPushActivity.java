/*
 * Handles a tapped push notification: it reads a trip id from the notification's extra parameters,
 * opens a trip deep link or else the message-center link, then closes itself.
 */
package cn.com.elnetor.app.mftg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.elnetor.app.mftg.R;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

import org.json.JSONObject;

public class PopupPushActivity extends AndroidPopupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_push);
	}

	/**
	 * @param title
	 *            : 通知标题
	 * @param summary
	 *            : 通知内容
	 * @param extMap
	 *            ：通知extParam值
	 */
	@Override
	protected void onSysNoticeOpened(String title, String summary,
			Map<String, String> extMap) {
		// Zero means "no trip": a missing or non-numeric tripid makes Long.valueOf throw, and the
		// empty catch leaves zero.
		long tripid = 0l;
		try {
			JSONObject tripObject = new JSONObject(extMap);
			tripid = Long.valueOf(tripObject.optString("tripid"));
		} catch (Exception e) {
		}
		Intent intent = null;
		if (tripid != 0) {
			intent = new Intent("android.intent.action.VIEW",
					Uri.parse("mftg://gototrip?tripid=" + tripid));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent = new Intent("android.intent.action.VIEW",
					Uri.parse("mftg://notification_message_center"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
		// Closes this popup once the link is launched.
		finish();
	}
}
