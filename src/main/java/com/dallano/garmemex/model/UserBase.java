/*
 * Serializable profile summary. Name, avatar, age, city and province are public fields; school,
 * job, income, marriage and height are private and reached through accessors.
 */
package com.dallano.garmemex.model;

import java.io.Serializable;

public class UserBase implements Serializable{
	/**
	 * Because the fields are public, callers can bypass the setters, which perform no checks
	 * anyway.
	 */
	public String name;
	
	public void setAge(int age) {
		this.age = age;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String avatar;
	/**
	 * A primitive int, so an age that was never set reads as 0, never null.
	 */
	public int age;
	
	public String city;
	
	public String province;
	
	private String school;
	private String job;
	private String income;
	private String marriage;
	private String height;
	
	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getAge() {
		return age;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public String getSchool() {
		return school;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getJob() {
		return job;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getIncome() {
		return income;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getHeight() {
		return height;
	}
	
	public void setHeight(String height) {
		this.height = height;
	}

}
