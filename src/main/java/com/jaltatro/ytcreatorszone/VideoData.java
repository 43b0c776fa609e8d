/*
 * Serializable holder for one video campaign record read from a Firebase DataSnapshot, with every
 * value kept as a String. The snapshot constructor calls getData, which copies each child as
 * getValue()+"". As a result, an absent unguarded child becomes the text "null" rather than a Java
 * null. Only videoId, channelId and watchTime are guarded by hasChild and keep their defaults when
 * absent. The no-argument constructor and the getter/setter pairs allow building and filling
 * instances field by field.
 */
package com.jaltatro.ytcreatorszone;

import com.google.firebase.database.DataSnapshot;

import java.io.Serializable;

public class VideoData implements Serializable {
    String videoId = "";
    /**
     * The only field without a default, so it stays null after the no-argument constructor or when
     * the snapshot has no channelId.
     */
    String channelId;
    String uid = "";
    String count = "";
    String watchTime = "";
    String campType = "";
    String status = "",clicks = "";
    String videoKey = "";
    /**
     * Defaults to "0" rather than empty, but getData overwrites it even when endTime is absent.
     */
    String endTime = "0";
    String cpc = "";

    public VideoData() {
    }

    public VideoData(DataSnapshot data) {
        getData(data);
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }

    public String getCampType() {
        return campType;
    }

    public void setCampType(String campType) {
        this.campType = campType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClicks() {
        return clicks;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCpc() {
        return cpc;
    }

    public void setCpc(String cpc) {
        this.cpc = cpc;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    /**
     * Fills the fields from data and returns nothing. Unguarded fields are always overwritten: for
     * example, a snapshot without cpc sets cpc to the string "null".
     */
    public void getData(DataSnapshot data) {
        if (data.hasChild("videoId")) {
            this.videoId = data.child("videoId").getValue()+"";
        }

        if (data.hasChild("channelId")) {
            this.channelId = data.child("channelId").getValue()+"";
        }
        // From here on, uid, count, campType, status, endTime, clicks, cpc and videoKey are
        // assigned whether or not the child exists.
        this.uid = data.child("uid").getValue()+"";
        this.count = data.child("count").getValue()+"";
        if (data.hasChild("watchTime")) {
            this.watchTime = data.child("watchTime").getValue()+"";
        }
        this.campType = data.child("campType").getValue()+"";
        this.status = data.child("status").getValue()+"";
        this.endTime = data.child("endTime").getValue()+"";
        this.clicks = data.child("clicks").getValue()+"";
        this.cpc = data.child("cpc").getValue()+"";
        this.videoKey = data.child("videoKey").getValue()+"";
    }
}
