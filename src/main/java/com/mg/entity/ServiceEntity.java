/*
 * Holds one service's details (merchant data, contact numbers, price, area, pay and service types,
 * rating level) for the service-detail screen, using plain getters and setters with no logic.
 * Being Serializable, it can travel whole inside an Intent or Bundle and be rebuilt on the other
 * side.
 */
package com.mg.entity;

import java.io.Serializable;

/** A service as the service-detail screen shows it. */
public class ServiceEntity implements Serializable {

	/**
	 * Fixed at 1 so the serialized form stays readable across compatible changes. Changing it
	 * makes objects serialized under the old value fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field except level is a String stored as given, with no parsing or checks.
	 * Numeric-looking values such as reference_price, sale_count and merchant_age stay text, so
	 * callers convert them themselves.
	 */
	private String id;
	private String issue_date;
	private String issue_member_name;
	/**
	 * A boxed Double, so an unset level is null rather than 0.0.
	 */
	private Double level;
	private String link_tel;
	private String linkman;
	private String merchant_age;
	private String merchant_certificate_photo;
	private String merchant_email;
	private String merchant_name;
	private String merchant_portrait_photo;
	private String merchant_service_type;
	private String merchant_sex;
	private String merchant_type;
	private String reference_price;
	private String remark;
	private String sale_count;
	private String serviceEstimate;
	private String service_area_str;
	private String service_pay_type;
	private String service_type;
	private String tel;
	/**
	 * All fields are Strings or a Double, which are Serializable, so default serialization writes
	 * the whole object. A new field of a non-Serializable type would make writing throw
	 * NotSerializableException.
	 */
	private String title;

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

	public String getIssue_member_name() {
		return issue_member_name;
	}

	public void setIssue_member_name(String issue_member_name) {
		this.issue_member_name = issue_member_name;
	}

	/**
	 * Returns the boxed value. Assigning it to a primitive double throws NullPointerException when
	 * level was never set.
	 */
	public Double getLevel() {
		return level;
	}

	public void setLevel(Double level) {
		this.level = level;
	}

	public String getLink_tel() {
		return link_tel;
	}

	public void setLink_tel(String link_tel) {
		this.link_tel = link_tel;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getMerchant_age() {
		return merchant_age;
	}

	public void setMerchant_age(String merchant_age) {
		this.merchant_age = merchant_age;
	}

	public String getMerchant_certificate_photo() {
		return merchant_certificate_photo;
	}

	public void setMerchant_certificate_photo(String merchant_certificate_photo) {
		this.merchant_certificate_photo = merchant_certificate_photo;
	}

	public String getMerchant_email() {
		return merchant_email;
	}

	public void setMerchant_email(String merchant_email) {
		this.merchant_email = merchant_email;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMerchant_portrait_photo() {
		return merchant_portrait_photo;
	}

	public void setMerchant_portrait_photo(String merchant_portrait_photo) {
		this.merchant_portrait_photo = merchant_portrait_photo;
	}

	public String getMerchant_service_type() {
		return merchant_service_type;
	}

	public void setMerchant_service_type(String merchant_service_type) {
		this.merchant_service_type = merchant_service_type;
	}

	public String getMerchant_sex() {
		return merchant_sex;
	}

	public void setMerchant_sex(String merchant_sex) {
		this.merchant_sex = merchant_sex;
	}

	public String getMerchant_type() {
		return merchant_type;
	}

	public void setMerchant_type(String merchant_type) {
		this.merchant_type = merchant_type;
	}

	/**
	 * Kept as text exactly as set, so a value like "100.00" is not rounded or reformatted here.
	 */
	public String getReference_price() {
		return reference_price;
	}

	public void setReference_price(String reference_price) {
		this.reference_price = reference_price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSale_count() {
		return sale_count;
	}

	public void setSale_count(String sale_count) {
		this.sale_count = sale_count;
	}

	public String getServiceEstimate() {
		return serviceEstimate;
	}

	public void setServiceEstimate(String serviceEstimate) {
		this.serviceEstimate = serviceEstimate;
	}

	public String getService_area_str() {
		return service_area_str;
	}

	public void setService_area_str(String service_area_str) {
		this.service_area_str = service_area_str;
	}

	public String getService_pay_type() {
		return service_pay_type;
	}

	public void setService_pay_type(String service_pay_type) {
		this.service_pay_type = service_pay_type;
	}

	public String getService_type() {
		return service_type;
	}

	public void setService_type(String service_type) {
		this.service_type = service_type;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
