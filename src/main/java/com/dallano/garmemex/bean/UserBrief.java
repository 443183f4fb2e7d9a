package com.dallano.garmemex.bean;

/**
 * One promoted app as FreeActivity lists it: name = download or page URL, city = image URL,
 * age = target (1 download, 2 confirm then download, else open the page), height = description,
 * income = ad id, education = package name, occupation = app name, marriage = image shown when
 * installed, hobby = file size.
 */
public class UserBrief {
    private String name;
    private String city;
    private int age;
    private String height;
    private String income;
    private String education;
    private String occupation;
    private String marriage;
    private String hobby;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }
}
