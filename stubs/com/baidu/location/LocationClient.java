package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient: while started, it asks Android's
 * LocationManager for GPS fixes (if the option opens GPS) and network fixes (if that provider is
 * enabled) every scan span, and hands each one to the listeners on the main thread as a
 * BDLocation. The address is the fix's "address" extra, when the option asks for it.
 */
public class LocationClient {
	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation bdLocation = new BDLocation();
			bdLocation.setLatitude(location.getLatitude());
			bdLocation.setLongitude(location.getLongitude());
			bdLocation.setRadius(location.getAccuracy());
			if (option.isNeedAddress && location.getExtras() != null) {
				bdLocation.setAddrStr(location.getExtras().getString("address"));
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(bdLocation);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.openGps) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, locationListener, Looper.getMainLooper());
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0, locationListener, Looper.getMainLooper());
		}
	}

	public void stop() {
		locationManager.removeUpdates(locationListener);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
