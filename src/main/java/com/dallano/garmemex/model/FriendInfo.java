/*
 * Mutable member bean with plain accessors and no validation, copying or derived values. age,
 * status and isBlack are ints, checked is a boolean, and every other field is a String that stays
 * null until set. Several fields come in overlapping pairs, face160/face, lat/lng against
 * latitude/longitude, chatNum/unreadNum, isSincere/sincereMsg, and each field is stored and
 * returned on its own, with no setter keeping a pair in step. The class has no equals or hashCode,
 * so callers comparing members must compare getUid values.
 */
package com.dallano.garmemex.model;

/**
 * One member row of the chat friend lists (ListFriendView, UserListAdapter): profile fields as the
 * friend-list reply sends them, plus chat state (isChat, chatNum, asterisk, isBlack, sincereMsg).
 */
public class FriendInfo {
    private String uid;
    private String nickname;
    private String sex;
    /**
     * An int, so a missing age reads as 0 rather than null.
     */
    private int age;
    private String face160;
    private String faceId;
    private String vocation;
    private String education;
    private String place;
    private String height;
    private int status;
    private String isSincere;
    /**
     * Counts are kept as Strings, so a caller must parse chatNum before comparing, and null or ""
     * will not parse; setUnreadNum writes a separate field.
     */
    private String chatNum;
    private String unreadNum;
    private String flower;
    private String asterisk;
    /**
     * lat and lng are independent of latitude and longitude; getLat and getLng return only these
     * two.
     */
    private String lat;
    private String lng;
    private String isChat;
    private String salary;
    /**
     * isBlack is an int flag while isChat and isSincere are Strings, so each is tested in its own
     * way: by number here, by text for the other two.
     */
    private int isBlack;
    private String sincereMsg;
    /**
     * checked starts false and changes only through setChecked.
     */
    private boolean checked;
    /**
     * face is a separate field from face160; getFace returns this one, never face160.
     */
    private String face;
    private String isOnline;
    /**
     * getLatitude and getLongitude return these fields, never lat or lng.
     */
    private String latitude;
    private String longitude;
    private String photoId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getFace160() {
        return face160;
    }

    public void setFace160(String face160) {
        this.face160 = face160;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getVocation() {
        return vocation;
    }

    public void setVocation(String vocation) {
        this.vocation = vocation;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIsSincere() {
        return isSincere;
    }

    public void setIsSincere(String isSincere) {
        this.isSincere = isSincere;
    }

    public String getChatNum() {
        return chatNum;
    }

    public void setChatNum(String chatNum) {
        this.chatNum = chatNum;
    }

    public void setUnreadNum(String unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public String getAsterisk() {
        return asterisk;
    }

    public void setAsterisk(String asterisk) {
        this.asterisk = asterisk;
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

    public String getIsChat() {
        return isChat;
    }

    public void setIsChat(String isChat) {
        this.isChat = isChat;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public int getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    public void setSincereMsg(String sincereMsg) {
        this.sincereMsg = sincereMsg;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFace() {
        return face;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhotoId() {
        return photoId;
    }
}
