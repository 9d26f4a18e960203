/*
 * Carries one service image path and passes it between components as a Parcelable. It has one
 * field, written and read as a single string.
 */
package com.mg.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One image of a service. */
public class ServiceImg implements Parcelable {

	private String img_path;

	public ServiceImg() {
	}

	/**
	 * Used only by CREATOR and mirrors writeToParcel's single writeString.
	 */
	private ServiceImg(Parcel in) {
		img_path = in.readString();
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(img_path);
	}

	public static final Parcelable.Creator<ServiceImg> CREATOR = new Parcelable.Creator<ServiceImg>() {
		@Override
		public ServiceImg createFromParcel(Parcel in) {
			return new ServiceImg(in);
		}

		@Override
		public ServiceImg[] newArray(int size) {
			return new ServiceImg[size];
		}
	};
}
