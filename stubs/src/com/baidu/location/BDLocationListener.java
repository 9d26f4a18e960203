// Stand-in for the Baidu location SDK (a device service that can't run here): only the members the app calls.
package com.baidu.location;

/** Receives location fixes from a LocationClient. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
