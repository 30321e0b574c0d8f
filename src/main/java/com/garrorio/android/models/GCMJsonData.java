package com.garrorio.android.models;

/**
 * The "data" payload of a push message. page says which screen a tap opens. The same fields are
 * rebuilt from the extras of the notification's launch intent.
 */
public class GCMJsonData {

    private String userid, title, sub_title, image, sound, tune, page, notification_id, msgSenderID, follower_id;

    public String getUserid() { return userid; }
    public String getTitle() { return title; }
    public String getSub_title() { return sub_title; }
    public String getImage() { return image; }
    public String getSound() { return sound; }
    public String getTune() { return tune; }
    public String getPage() { return page; }
    public void setPage(String page) { this.page = page; }
    public String getNotification_id() { return notification_id; }
    public void setNotification_id(String notification_id) { this.notification_id = notification_id; }
    public String getMsgSenderID() { return msgSenderID; }
    public void setMsgSenderID(String msgSenderID) { this.msgSenderID = msgSenderID; }
    public String getFollower_id() { return follower_id; }
    public void setFollower_id(String follower_id) { this.follower_id = follower_id; }
}
