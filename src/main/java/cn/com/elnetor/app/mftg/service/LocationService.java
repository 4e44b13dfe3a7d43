/*
 * Runs continuous high-accuracy AMap positioning and reports each fix in two ways. Every fix goes
 * out as a package-local location_in_background broadcast carrying a readable summary. When the
 * upload strategy allows it, the fix or its error code is also uploaded. onStartCommand decides on
 * uploading, then starts or restarts locating; stopLocating pauses the client and onDestroy
 * releases it. Binding and the close-service receiver come from NotiService.
 */
package cn.com.elnetor.app.mftg.service;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationService extends NotiService {
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption clientOption;
	/**
	 * Shared by both broadcast helpers and never reset, so the text for the third callback reads
	 * 第3次.
	 */
	private int locationCount;
	private UploadStrategy strategy = new DefaultUploadStrategy();
	private boolean uploadEnabled = false;

	/**
	 * 定位监听
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

		private void broadcastResult(AMapLocation location) {
			locationCount++;
			long time = System.currentTimeMillis();
			StringBuffer sb = new StringBuffer();
			sb.append("定位完成 第" + locationCount + "次" + '\n');
			sb.append("回调时间: " + Utils.formatTime(time, null)
					+ '\n');
			if (null == location) {
				sb.append("定位失败：location is null!!!!!!!");
			} else {
				sb.append(Utils.getLocationInfo(location));
			}
			Intent broadcastIntent = new Intent("location_in_background");
			broadcastIntent.setPackage(getPackageName());
			broadcastIntent.putExtra("result", sb.toString());
			sendBroadcast(broadcastIntent);
		}

		private void broadcastLocation(AMapLocation location) {
			locationCount++;
			long time = System.currentTimeMillis();
			StringBuffer sb = new StringBuffer();
			sb.append("定位完成 第" + locationCount + "次" + '\n');
			sb.append("回调时间: " + Utils.formatTime(time, null)
					+ '\n');
			if (null == location) {
				sb.append("定位失败：location is null!!!!!!!");
			} else {
				sb.append(Utils.getLocationInfo(location));
			}
			Intent broadcastIntent = new Intent("location_in_background");
			// setPackage keeps the broadcast inside this app; a null fix is still broadcast, as a
			// failure text.
			broadcastIntent.setPackage(getPackageName());
			broadcastIntent.putExtra("result", sb.toString());
			sendBroadcast(broadcastIntent);
		}

		// One broadcast per callback, so locationCount rises by one per fix.
		@Override
		public void onLocationChanged(AMapLocation location) {
			broadcastLocation(location);
			// The broadcast above is sent even when uploads are off or the fix is null; only the
			// upload is gated.
			if (!uploadEnabled || null == location) {
				return;
			}
			// A success code uploads the success parameters; any other code uploads that code with
			// the error parameters, and both send the current user data.
			if (location.getErrorCode()==AMapLocation.LOCATION_SUCCESS) {
				strategy.uploadLocation(getApplicationContext(), UserInfo.getInstance().getUserData(getApplicationContext()), LocationParams.getInstance().getSuccessParams(getApplicationContext()));
			}
			else {
				strategy.uploadError(getApplicationContext(), location.getErrorCode(), UserInfo.getInstance().getUserData(getApplicationContext()), LocationParams.getInstance().getErrorParams(getApplicationContext()));
			}
		}
	};

	void startLocating() {
		// Stopping first means a repeated start command restarts the same client instead of
		// leaving an earlier session running.
		stopLocating();
		if (null == locationClient) {
			try {
				// 定位SDK隐私合规设置
				AMapLocationClient.updatePrivacyShow(LocationService.this,true,true);
				AMapLocationClient.updatePrivacyAgree(LocationService.this,true);
				// The privacy calls come before construction; the client is built once and reused
				// across restarts.
				locationClient = new AMapLocationClient(this.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 声明AMapLocationClientOption对象
		clientOption = new AMapLocationClientOption();
		// 连续定位
		clientOption.setOnceLocation(false);
		clientOption.setLocationCacheEnable(false);
		// 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// One fix every 1000 ms with caching off, so each callback carries a fresh reading.
		clientOption.setInterval(1000);
		clientOption.setOnceLocationLatest(true);
		clientOption.setNeedAddress(true);
		locationClient.setLocationOption(clientOption);
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();
	}

	void stopLocating() {
		if (locationClient!=null) {
			locationClient.stopLocation();
		}
	}

	@Override
	public void onDestroy() {
		// Leaves the foreground, then stops and destroys the client before super unregisters the
		// close receiver.
		removeForeground();
		stopLocating();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
		super.onDestroy();
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// super registers the close receiver on the first start command.
		super.onStartCommand(intent, flags, startId);
		if (strategy.shouldUpload(getApplicationContext())) {
			// Nothing in this class sets it back to false, so once enabled, uploads continue for
			// the life of the service.
			uploadEnabled = true;
			strategy.prepare(getApplicationContext());
		}
		startLocating();
		return START_STICKY; // 返回START_STICKY粘性模式
	}

}
