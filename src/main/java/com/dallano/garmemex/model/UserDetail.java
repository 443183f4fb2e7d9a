/*
 * Mutable holder for detailed profile attributes: mostly strings, with age as an int and hasCar
 * and married as booleans. Every field has a setter, but only some have getters, so values such as
 * realName, salary or nation can be stored here yet not read back through this class. getBirthday
 * is the only method with logic; it normalizes the stored date text each time it is read.
 */
package com.dallano.garmemex.model;

public class UserDetail {
	private String realName;
	private String signature;
	private String address;
	private String education;
	private String workplace;
	private String income;
	private String school;
	private String hometown;
	private String hobby;
	private String industry;
	private String birthday;
	private String salary;
	private String position;
	private String smoking;
	private String drinking;
	
	/**
	 * A primitive, so an unset age reads as 0. Likewise, hasCar and married default to false.
	 */
	private int age;
	
	private boolean hasCar;
	private boolean married;
	
	private String nation;
	private String workCompany;
	private String workType;
	private String workEarning;
	private String workPost;

	public void setAge(int age) {
		this.age = age;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setHasCar(boolean hasCar) {
		this.hasCar = hasCar;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setMarried(boolean married) {
		this.married = married;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	/**
	 * Rewrites the field in place, turning every '月' into '-' and removing every '日'. For example,
	 * "3月15日" becomes "3-15", and later calls return that unchanged. birthday must have been set
	 * first, because a null field throws NullPointerException here.
	 */
	public String getBirthday() {
		birthday = birthday.replace('月', '-');
		birthday = birthday.replace("日", "");
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWorkplace() {
		return workplace;
	}

	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public void setSmoking(String smoking) {
		this.smoking = smoking;
	}

	public void setDrinking(String drinking) {
		this.drinking = drinking;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getWorkCompany() {
		return workCompany;
	}

	public void setWorkCompany(String workCompany) {
		this.workCompany = workCompany;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getWorkPost() {
		return workPost;
	}

	public void setWorkPost(String workPost) {
		this.workPost = workPost;
	}

	public String getWorkEarning() {
		return workEarning;
	}

	public void setWorkEarning(String workEarning) {
		this.workEarning = workEarning;
	}

}
