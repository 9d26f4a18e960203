/*
 * Carries a need's sixteen fields, all strings, between screens as a Parcelable. writeToParcel
 * writes them in a fixed order, and the private Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The two sequences must match field for field, because parcel
 * strings carry no names and any slip moves every later value into the wrong field. Null values
 * pass through, since writeString and readString carry null.
 */
package com.mg.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A need as the need-detail screen shows it. */
public class NeedDetail implements Parcelable {

	private String address;
	private String already_bid;
	private String area;
	private String bid_num;
	private String content;
	private String id;
	private String issue_date;
	private String link_man;
	private String link_tel;
	/**
	 * money, like bid_num and already_bid, stays text, so nothing is parsed when the object is
	 * built or parceled.
	 */
	private String money;
	private String need_pay_type;
	private String status;
	private String title;
	private String type_name;
	private String winner_id;
	private String winner_name;

	/**
	 * The public no-argument constructor leaves every field null for callers that fill it with
	 * setters.
	 */
	public NeedDetail() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; adding a field means adding it at the same
	 * position in both.
	 */
	private NeedDetail(Parcel in) {
		address = in.readString();
		already_bid = in.readString();
		area = in.readString();
		bid_num = in.readString();
		content = in.readString();
		id = in.readString();
		issue_date = in.readString();
		link_man = in.readString();
		link_tel = in.readString();
		money = in.readString();
		need_pay_type = in.readString();
		status = in.readString();
		title = in.readString();
		type_name = in.readString();
		winner_id = in.readString();
		winner_name = in.readString();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAlready_bid() {
		return already_bid;
	}

	public void setAlready_bid(String already_bid) {
		this.already_bid = already_bid;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getBid_num() {
		return bid_num;
	}

	public void setBid_num(String bid_num) {
		this.bid_num = bid_num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIssue_date() {
		return issue_date;
	}

	public void setIssue_date(String issue_date) {
		this.issue_date = issue_date;
	}

	public String getLink_man() {
		return link_man;
	}

	public void setLink_man(String link_man) {
		this.link_man = link_man;
	}

	public String getLink_tel() {
		return link_tel;
	}

	public void setLink_tel(String link_tel) {
		this.link_tel = link_tel;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNeed_pay_type() {
		return need_pay_type;
	}

	public void setNeed_pay_type(String need_pay_type) {
		this.need_pay_type = need_pay_type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getWinner_id() {
		return winner_id;
	}

	public void setWinner_id(String winner_id) {
		this.winner_id = winner_id;
	}

	public String getWinner_name() {
		return winner_name;
	}

	public void setWinner_name(String winner_name) {
		this.winner_name = winner_name;
	}

	/**
	 * Returns 0 because none of the fields is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here defines the parcel layout that the private constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(already_bid);
		dest.writeString(area);
		dest.writeString(bid_num);
		dest.writeString(content);
		dest.writeString(id);
		dest.writeString(issue_date);
		dest.writeString(link_man);
		dest.writeString(link_tel);
		dest.writeString(money);
		dest.writeString(need_pay_type);
		dest.writeString(status);
		dest.writeString(title);
		dest.writeString(type_name);
		dest.writeString(winner_id);
		dest.writeString(winner_name);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild a NeedDetail from a parcel;
	 * newArray serves the framework when it needs an array.
	 */
	public static final Parcelable.Creator<NeedDetail> CREATOR = new Parcelable.Creator<NeedDetail>() {
		@Override
		public NeedDetail createFromParcel(Parcel in) {
			return new NeedDetail(in);
		}

		@Override
		public NeedDetail[] newArray(int size) {
			return new NeedDetail[size];
		}
	};
}
