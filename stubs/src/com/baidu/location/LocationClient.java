// Stand-in for the Baidu location SDK (a device service that can't run here): only the members the app calls.
// The fix it gives comes from the system properties location.city and location.district; an empty
// city gives a failed fix (no network), with no city or district.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Gives one location fix to its listeners on the main thread after start(). */
public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			public void run() {
				if (!started)
					return;
				String city = System.getProperty("location.city", "南宁市");
				BDLocation location = city.isEmpty() ? new BDLocation(BDLocation.TypeNetWorkException, null, null)
						: new BDLocation(BDLocation.TypeNetWorkLocation, city, System.getProperty("location.district", "兴宁区"));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
