/*
 * Mutable member bean with plain accessors and no validation or derived values. age and status are
 * ints and every other field a String, so an absent key leaves a String null but an int 0.
 */
package com.dallano.garmemex.bean;

/**
 * One member cell of the member grid (AllMemberActivity, AuthenticationMemberView), filled from
 * the reply's member object; each field is named for the key it holds.
 */
public class ProfileExtra {
    private String uid;
    private String face160;
    private String sex;
    private String nickname;
    /**
     * An int, so a member whose age was never set reads as 0 rather than as missing.
     */
    private int age;
    private String education;
    private String vocation;
    private String place;
    private int status;
    private String height;
    /**
     * lat and lng are Strings, so any distance work must parse them first, and parsing a null one
     * fails.
     */
    private String lat;
    private String lng;
    private String isSincere;
    /**
     * faceId is stored apart from face160; setting one leaves the other unchanged.
     */
    private String faceId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFace160() {
        return face160;
    }

    public void setFace160(String face160) {
        this.face160 = face160;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setVocation(String vocation) {
        this.vocation = vocation;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getIsSincere() {
        return isSincere;
    }

    public void setIsSincere(String isSincere) {
        this.isSincere = isSincere;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }
}
