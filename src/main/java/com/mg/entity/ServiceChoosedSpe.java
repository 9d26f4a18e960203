/*
 * Holds one spec the user picked (count, id, name and price, all as strings) and passes it between
 * components as a Parcelable. writeToParcel writes the four fields, and CREATOR rebuilds an object
 * through the private Parcel constructor, which reads them back in the same order.
 */
package com.mg.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A spec the user picked, with its count. */
public class ServiceChoosedSpe implements Parcelable {

	private String count;
	private String id;
	private String name;
	private String price;

	public ServiceChoosedSpe() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
	 * same position in both methods, or every later field is read into the wrong slot.
	 */
	private ServiceChoosedSpe(Parcel in) {
		count = in.readString();
		id = in.readString();
		name = in.readString();
		price = in.readString();
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(count);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(price);
	}

	public static final Parcelable.Creator<ServiceChoosedSpe> CREATOR = new Parcelable.Creator<ServiceChoosedSpe>() {
		@Override
		public ServiceChoosedSpe createFromParcel(Parcel in) {
			return new ServiceChoosedSpe(in);
		}

		@Override
		public ServiceChoosedSpe[] newArray(int size) {
			return new ServiceChoosedSpe[size];
		}
	};
}
