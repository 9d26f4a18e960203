// Stand-in for the Baidu location SDK (a device service that can't run here): only the members the app calls.
package com.baidu.location;

/** One location fix: its result code, city and district. */
public class BDLocation {

	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int locType;
	private String city;
	private String district;

	BDLocation(int locType, String city, String district) {
		this.locType = locType;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
