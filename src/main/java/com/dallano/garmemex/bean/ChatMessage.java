/*
 * Mutable bean with an implicit no-argument constructor and one plain getter or setter per
 * property, with no validation, copying or derived values. Every String field starts null, the
 * numbers 0 and the flags false until a caller sets them. The pairs time/timestamp and
 * duration/durationText are separate fields, and setting one never touches the other, so a caller
 * that changes one must set its partner too. The class has no equals or hashCode, so two instances
 * with the same msgId count as different objects in any list or set.
 */
package com.dallano.garmemex.bean;

import android.widget.ImageView;

/**
 * One chat message as shown in the chat list and sent or received over the push socket.
 * direction "1" is a message this user sent; status, progress and uploading follow a media upload;
 * playing and audioView follow voice playback.
 */
public class ChatMessage {
    /**
     * msgId is the only id field, but nothing here compares messages by it; callers that look a
     * message up must match on getMsgId themselves.
     */
    private String msgId;
    private String uid;
    private String chatterId;
    private String chatter;
    private String channel;
    private String direction;
    private String contentType;
    private String content;
    private String time;
    /**
     * A numeric time kept apart from the String time. It stays 0 until setTimestamp runs, so a
     * message that was never stamped sorts before every stamped one when callers order by it.
     */
    private long timestamp;
    /**
     * status is an int while sendState and readState are Strings; each is set on its own, and no
     * setter updates another, so a caller that changes the send outcome must set every field it
     * relies on.
     */
    private int status;
    private String sendState;
    private String sendType;
    /**
     * setSendCount only overwrites the value and there is no increment helper, so a caller
     * counting retries must read, add one and set, for example 2 to 3.
     */
    private int sendCount;
    private String readState;
    private String sincere;
    /**
     * certified is an int and sincere a String, so an unset certified reads as 0 while an unset
     * sincere reads as null.
     */
    private int certified;
    private String mediaPath;
    private String imageUri;
    private String serverPath;
    private String fileName;
    private String localPath;
    private String duration;
    private String durationText;
    private String extra;
    private String note;
    private String myFace;
    private String peerFace;
    private String caption;
    /**
     * Stored exactly as given; nothing clamps it, so any range, such as 0 to 100, holds only if
     * the upload code keeps to it.
     */
    private int progress;
    /**
     * Upload and playback state are plain flags with no link to progress or status; setting
     * progress to 100 does not clear uploading.
     */
    private boolean uploading;
    private boolean playing;
    private boolean read;
    /**
     * Unlike the other fields this holds an Android view, not data. The message keeps the
     * reference for as long as it lives and nothing here clears it, so only setAudioView(null)
     * drops it.
     */
    private ImageView audioView;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChatterId() {
        return chatterId;
    }

    public void setChatterId(String chatterId) {
        this.chatterId = chatterId;
    }

    public String getChatter() {
        return chatter;
    }

    public void setChatter(String chatter) {
        this.chatter = chatter;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSendState() {
        return sendState;
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getSincere() {
        return sincere;
    }

    public void setSincere(String sincere) {
        this.sincere = sincere;
    }

    public int getCertified() {
        return certified;
    }

    public void setCertified(int certified) {
        this.certified = certified;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMyFace(String myFace) {
        this.myFace = myFace;
    }

    public void setPeerFace(String peerFace) {
        this.peerFace = peerFace;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean getRead() {
        return read;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public ImageView getAudioView() {
        return audioView;
    }

    public void setAudioView(ImageView audioView) {
        this.audioView = audioView;
    }
}
