package com.dallano.garmemex.bean;

/**
 * Holder the update check fills from the "screen" object: address = splash image URL, email = start
 * time, phone = end time (epoch seconds).
 */
public class ContactInfo {

	private String address;
	private String email;
	private String phone;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
