package com.mg.utils;

import android.app.Application;

/** The app's Application: holds the shared LocationService and gives Utils its context. */
public class LocationApplication extends Application {

	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.init(this);
		locationService = new LocationService(getApplicationContext());
	}
}
