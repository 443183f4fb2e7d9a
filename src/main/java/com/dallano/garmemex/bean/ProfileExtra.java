package com.dallano.garmemex.bean;

/**
 * One member cell of the member grid (AllMemberActivity, AuthenticationMemberView), filled from
 * the reply's member object: name = uid, company = face160, major = sex, school = nickname,
 * salary = age, tags = education, location = vocation, avatarUrl = place, rank = status,
 * intro = height, email and qq = lat and lng, title = issincere, remark = faceid.
 */
public class ProfileExtra {
    private String name;
    private String company;
    private String major;
    private String school;
    private int salary;
    private String tags;
    private String location;
    private String avatarUrl;
    private int rank;
    private String intro;
    private String email;
    private String qq;
    private String title;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getSalary() {
        return salary;
    }

    public void setSalary(int salary) {
        this.salary = salary;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
