/*
 * Holds one withdrawal record, with eleven string fields covering the account, amounts, dates,
 * status and owner, and passes it between components as a Parcelable. writeToParcel writes every
 * field, and CREATOR rebuilds the object through the private Parcel constructor, which reads them
 * back in the same order.
 */
package com.mg.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One withdrawal record. */
public class Withdraw implements Parcelable {

	/**
	 * money and balance are kept as text, not numbers, so no arithmetic or formatting happens in
	 * this class.
	 */
	private String alipay_id;
	private String alipay_number;
	private String apply_date;
	private String money;
	private String remark;
	private String status;
	private String verify_date;
	private String balance;
	private String id;
	private String member_id;
	private String tel;

	public Withdraw() {
	}

	/**
	 * Eleven readString calls in the same order as the eleven writeString calls below. Inserting a
	 * field on one side only shifts every later value.
	 */
	private Withdraw(Parcel in) {
		alipay_id = in.readString();
		alipay_number = in.readString();
		apply_date = in.readString();
		money = in.readString();
		remark = in.readString();
		status = in.readString();
		verify_date = in.readString();
		balance = in.readString();
		id = in.readString();
		member_id = in.readString();
		tel = in.readString();
	}

	public String getAlipay_id() {
		return alipay_id;
	}

	public void setAlipay_id(String alipay_id) {
		this.alipay_id = alipay_id;
	}

	public String getAlipay_number() {
		return alipay_number;
	}

	public void setAlipay_number(String alipay_number) {
		this.alipay_number = alipay_number;
	}

	public String getApply_date() {
		return apply_date;
	}

	public void setApply_date(String apply_date) {
		this.apply_date = apply_date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVerify_date() {
		return verify_date;
	}

	public void setVerify_date(String verify_date) {
		this.verify_date = verify_date;
	}

	/**
	 * balance, id, member_id and tel have setters only. Their values still travel through
	 * writeToParcel and come back through the Parcel constructor.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public int describeContents() {
		// 0 because the object holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// alipay_id is written first and tel last. The Parcel constructor depends on exactly this
		// sequence.
		dest.writeString(alipay_id);
		dest.writeString(alipay_number);
		dest.writeString(apply_date);
		dest.writeString(money);
		dest.writeString(remark);
		dest.writeString(status);
		dest.writeString(verify_date);
		dest.writeString(balance);
		dest.writeString(id);
		dest.writeString(member_id);
		dest.writeString(tel);
	}

	public static final Parcelable.Creator<Withdraw> CREATOR = new Parcelable.Creator<Withdraw>() {
		@Override
		public Withdraw createFromParcel(Parcel in) {
			// Rebuilds a record by reading the parcel in writeToParcel's order.
			return new Withdraw(in);
		}

		@Override
		public Withdraw[] newArray(int size) {
			return new Withdraw[size];
		}
	};
}
