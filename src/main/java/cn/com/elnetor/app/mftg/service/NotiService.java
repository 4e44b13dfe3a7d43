/*
 * Base service that stays sticky, registers the close-service receiver on its first start command
 * and unregisters it on destroy. Binding returns a LocalBinder whose requestLocation does nothing
 * here; subclasses such as LocationService add the actual work.
 */
package cn.com.elnetor.app.mftg.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import compass.ILocationService;

public class NotiService extends Service {
	private Utils.CloseServiceReceiver closeReceiver;

	public class LocalBinder extends ILocationService.LocationServiceStub {
		@Override
		public void requestLocation() {
		}
	}

	public Binder binder;

	public void removeForeground() {
		// Passing true also removes the foreground notification.
		stopForeground(true);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		if (binder == null) {
			binder = new LocalBinder();
		}
		return binder;
	}

	@Override
	public void onDestroy() {
		if (closeReceiver!=null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The receiver is registered once, on the first start command; onDestroy unregisters the one
		// held here.
		if (closeReceiver == null) {
			closeReceiver = new Utils.CloseServiceReceiver(this);
			Utils.registerReceiver(this, closeReceiver, Utils.getCloseServiceFilter());
		}
		// START_STICKY asks the system to recreate the service after it is killed and to call
		// onStartCommand again with a null intent.
		return START_STICKY; // 返回START_STICKY粘性模式
	}
}
