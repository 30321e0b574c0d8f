/*
 * Holds one read-only notification entry: who caused it, the message and how long ago it happened,
 * its type fields, an optional Content item and an isAd flag.
 */
package com.garrorio.android.models;

/**
 * An entry of the notifications list.
 */
public class Notification {

    /**
     * notification_type and notf_url sit beside type and sub_type; this class gives none of them
     * any meaning.
     */
    private String userid, user_notifier, profile_pic, message, type, sub_type, notification_type, notf_url, time_ago;
    private Content content;
    private int isAd;

    public String getUserid() { return userid; }
    public String getUser_notifier() { return user_notifier; }
    public String getProfile_pic() { return profile_pic; }
    public String getMessage() { return message; }
    public String getType() { return type; }
    public String getSub_type() { return sub_type; }
    public String getNotification_type() { return notification_type; }
    public String getNotf_url() { return notf_url; }
    public String getTime_ago() { return time_ago; }
    public Content getContent() { return content; }
    public int getIsAd() { return isAd; }
}
