/*
 * Holds an order's fields for the order-detail screen and can travel through Java serialization,
 * for instance as a Serializable intent extra. Every field is a String except level, which is a
 * boxed Double.
 */
package com.mg.entity;

import java.io.Serializable;

/** An order as the order-detail screen shows it. */
public class OrderDetailEntity implements Serializable {

	/**
	 * A fixed version number that Java serialization compares on reading; changing it makes
	 * previously serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private String company_name;
	private String create_date;
	private String estimate;
	private String id;
	private String identification_type;
	private String img_path;
	/**
	 * A boxed Double that is null until set, so unboxing it into a double before it is set throws
	 * NullPointerException.
	 */
	private Double level;
	private String link_tel;
	private String linkman;
	private String reference_price;
	private String remark;
	private String require_service_time;
	/**
	 * sale_count is text, like both prices, so no parsing happens in this class.
	 */
	private String sale_count;
	private String service_pay_type;
	private String spes;
	private String status;
	private String title;
	/**
	 * total_price and reference_price are strings, so any arithmetic on them needs parsing by the
	 * caller.
	 */
	private String total_price;
	private String true_name;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getEstimate() {
		return estimate;
	}

	public void setEstimate(String estimate) {
		this.estimate = estimate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdentification_type() {
		return identification_type;
	}

	public void setIdentification_type(String identification_type) {
		this.identification_type = identification_type;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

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

	public String getRequire_service_time() {
		return require_service_time;
	}

	public void setRequire_service_time(String require_service_time) {
		this.require_service_time = require_service_time;
	}

	public String getSale_count() {
		return sale_count;
	}

	public void setSale_count(String sale_count) {
		this.sale_count = sale_count;
	}

	public String getService_pay_type() {
		return service_pay_type;
	}

	public void setService_pay_type(String service_pay_type) {
		this.service_pay_type = service_pay_type;
	}

	public String getSpes() {
		return spes;
	}

	public void setSpes(String spes) {
		this.spes = spes;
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

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
}
