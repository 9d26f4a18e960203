/*
 * Holds one priced spec of a service (count, creation date, id, name, price and owning service id,
 * all strings) and passes it between components as a Parcelable. writeToParcel and the private
 * Parcel constructor, reached through CREATOR, handle the six fields in the same fixed order.
 */
package com.mg.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One priced spec of a service. */
public class ServiceSpe implements Parcelable {

	private String count;
	private String create_date;
	private String id;
	private String name;
	private String price;
	private String service_id;

	public ServiceSpe() {
	}

	/**
	 * The read order must match writeToParcel field for field. Swapping, say, name and price on
	 * one side would silently hand back the price as the name.
	 */
	private ServiceSpe(Parcel in) {
		count = in.readString();
		create_date = in.readString();
		id = in.readString();
		name = in.readString();
		price = in.readString();
		service_id = in.readString();
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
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

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// count is written first and service_id last. This order is what the Parcel constructor
		// expects.
		dest.writeString(count);
		dest.writeString(create_date);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(price);
		dest.writeString(service_id);
	}

	public static final Parcelable.Creator<ServiceSpe> CREATOR = new Parcelable.Creator<ServiceSpe>() {
		@Override
		public ServiceSpe createFromParcel(Parcel in) {
			return new ServiceSpe(in);
		}

		@Override
		public ServiceSpe[] newArray(int size) {
			return new ServiceSpe[size];
		}
	};
}
