/*
 * Carries a merchant's profile fields, all strings, between screens as a Parcelable. writeToParcel
 * writes the twelve fields in a fixed order, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The two lists must stay in step, because parcel
 * strings carry no names and any mismatch shifts every later value into the wrong field. Null
 * fields pass through, since writeString and readString carry null.
 */
package com.mg.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A merchant as the merchant-detail screens show it. */
public class CompanyDetail implements Parcelable {

	private String address;
	private String age;
	private String company_name;
	private String email;
	private String id;
	private String link_tel;
	private String merchant_certificate_photo;
	private String merchant_portrait_photo;
	private String rz_type;
	private String service_type;
	private String sex;
	private String true_name;

	/**
	 * The public no-argument constructor leaves every field null for callers that fill it with
	 * setters.
	 */
	public CompanyDetail() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so a new field must be added at the same
	 * position in both.
	 */
	private CompanyDetail(Parcel in) {
		address = in.readString();
		age = in.readString();
		company_name = in.readString();
		email = in.readString();
		id = in.readString();
		link_tel = in.readString();
		merchant_certificate_photo = in.readString();
		merchant_portrait_photo = in.readString();
		rz_type = in.readString();
		service_type = in.readString();
		sex = in.readString();
		true_name = in.readString();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLink_tel() {
		return link_tel;
	}

	public void setLink_tel(String link_tel) {
		this.link_tel = link_tel;
	}

	public String getMerchant_certificate_photo() {
		return merchant_certificate_photo;
	}

	public void setMerchant_certificate_photo(String merchant_certificate_photo) {
		this.merchant_certificate_photo = merchant_certificate_photo;
	}

	public String getMerchant_portrait_photo() {
		return merchant_portrait_photo;
	}

	public void setMerchant_portrait_photo(String merchant_portrait_photo) {
		this.merchant_portrait_photo = merchant_portrait_photo;
	}

	public String getRz_type() {
		return rz_type;
	}

	public void setRz_type(String rz_type) {
		this.rz_type = rz_type;
	}

	public String getService_type() {
		return service_type;
	}

	public void setService_type(String service_type) {
		this.service_type = service_type;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(age);
		dest.writeString(company_name);
		dest.writeString(email);
		dest.writeString(id);
		dest.writeString(link_tel);
		dest.writeString(merchant_certificate_photo);
		dest.writeString(merchant_portrait_photo);
		dest.writeString(rz_type);
		dest.writeString(service_type);
		dest.writeString(sex);
		dest.writeString(true_name);
	}

	/**
	 * Android finds this static field by name to rebuild the object when it is unparceled;
	 * newArray serves the framework's array creation.
	 */
	public static final Parcelable.Creator<CompanyDetail> CREATOR = new Parcelable.Creator<CompanyDetail>() {
		@Override
		public CompanyDetail createFromParcel(Parcel in) {
			return new CompanyDetail(in);
		}

		@Override
		public CompanyDetail[] newArray(int size) {
			return new CompanyDetail[size];
		}
	};
}
