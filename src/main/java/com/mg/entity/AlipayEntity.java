/*
 * Holds the five strings AlipayUtils quotes into its order string: order number, subject, body,
 * price and notify URL, set without checks.
 */
package com.mg.entity;

/** The values an Alipay payment is built from. */
public class AlipayEntity {

	private String body;
	private String notify_url;
	private String orderNo;
	/**
	 * The price is kept as text and copied into total_fee unchanged.
	 */
	private String price;
	private String subject;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
