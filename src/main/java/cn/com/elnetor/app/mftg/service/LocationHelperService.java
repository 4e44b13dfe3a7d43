/*
 * Companion service that binds to the app's location service, found by its action and made
 * explicit through Utils, and asks it for a location once connected. If that connection drops, it
 * starts the location service again with startService. It registers the shared close-service
 * receiver on creation and releases both the binding and the receiver on destruction. Clients bind
 * to it to get a ForegroundBinder.
 */
package cn.com.elnetor.app.mftg.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import compass.ILocationHelperService;
import compass.ILocationService;

public class LocationHelperService extends Service {
	private ServiceConnection connection;
	private Utils.CloseServiceReceiver closeReceiver;

	private class ForegroundBinder extends ILocationHelperService.LocationHelperServiceStub {
		@Override
		public void setInterval(int interval) throws RemoteException {
			// The interval doubles as the notification id; the service enters the foreground with
			// the Utils notification and then leaves it at once, removing that notification.
			startForeground(interval, Utils.buildNotification(getApplicationContext()));
			stopForeground(true);
		}
	}

	private ForegroundBinder binder;

	private void bindLocationService() {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ILocationService locationService = ILocationService.LocationServiceStub.asInterface(service);
				try {
					locationService.requestLocation();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// 重连
				Intent intent = new Intent();
				intent.setAction("cn.com.elnetor.app.mftg.LocationService");
				// Only starts the service; the binding made with BIND_AUTO_CREATE stays
				// registered, so onServiceConnected fires again when the service comes back.
				LocationHelperService.this.startService(Utils.getExplicitIntent(getApplicationContext(), intent));
			}
		};

		Intent intent = new Intent();
		intent.setAction("cn.com.elnetor.app.mftg.LocationService");
		bindService(Utils.getExplicitIntent(getApplicationContext(), intent), connection, Context.BIND_AUTO_CREATE);
	}


	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Created lazily, so every bind returns the same binder instance.
		if (binder == null) {
			binder = new ForegroundBinder();
		}
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bindLocationService();
		closeReceiver = new Utils.CloseServiceReceiver(this);
		Utils.registerReceiver(this, closeReceiver, Utils.getCloseServiceFilter());
	}

	@Override
	public void onDestroy() {
		if (connection!=null) {
			unbindService(connection);
			connection = null;
		}
		if (closeReceiver!=null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		super.onDestroy();
	}
}
