/*
 * Mutable bean with one getter and setter for each field and no validation or derived values.
 * Every field is a String, held as the text the reply gave, except black and sincere, which are
 * ints that read 0 until set. The class has no equals or hashCode, so a comment parsed twice
 * yields two distinct objects.
 */
package com.dallano.garmemex.model;

/**
 * One photo comment as ListCommentView parses it and CommentListAdapter shows it.
 */
public class CommentItem {
    private String cid;
    private String pid;
    private String sid;
    private String parent;
    private String type;
    private String photoId;
    private String path160;
    private String description;
    private String faceId;
    private String faceUrl;
    private String nickname;
    private String sex;
    private String photoSex;
    /**
     * age is a String here, unlike the int age of FriendInfo and ProfileExtra, so it keeps the
     * text as received and needs parsing before any arithmetic.
     */
    private String age;
    private String place;
    private String content;
    /**
     * isMy is text, not a boolean; callers must compare its string value, and it reads null when
     * never set.
     */
    private String isMy;
    /**
     * addTime stays the text received; nothing here parses or formats it.
     */
    private String addTime;
    /**
     * floor is a String, so sorting by it as text puts "10" before "9"; compare parsed numbers
     * when order matters.
     */
    private String floor;
    /**
     * Both flags are ints; 0 is what an unset one reads, so 0 cannot be told apart from "not
     * sent".
     */
    private int black;
    private int sincere;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPath160() {
        return path160;
    }

    public void setPath160(String path160) {
        this.path160 = path160;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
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

    public String getPhotoSex() {
        return photoSex;
    }

    public void setPhotoSex(String photoSex) {
        this.photoSex = photoSex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsMy() {
        return isMy;
    }

    public void setIsMy(String isMy) {
        this.isMy = isMy;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getBlack() {
        return black;
    }

    public void setBlack(int black) {
        this.black = black;
    }

    public int getSincere() {
        return sincere;
    }

    public void setSincere(int sincere) {
        this.sincere = sincere;
    }
}
