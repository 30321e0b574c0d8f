package com.garrorio.android.models;

/**
 * An activity entry (newsFeed, activities and dedications): who (userid, names, userInfo) did
 * what (sub_type) to which item (type, type_id, content_info).
 */
public class NewsFeed {

    private String id, userid, first_name, last_name, profile_pic, type, sub_type, type_id, title, date, time, songsCount, downloadUrl;
    /**
     * content_info and userInfo have setters, so the item and the member can be attached or
     * replaced after the entry is built.
     */
    private Content content_info;
    private User userInfo;
    private int isAd;

    /**
     * The action text shown between the member's name and the item's title, for example
     * " liked a song " or " followed ".
     */
    public static String getSubTypeText(String sub_type, String type) {
        // Null values become empty strings and both values are lowercased, so "Like_Song" and
        // "like_song" are treated the same.
        String s = sub_type == null ? "" : sub_type.toLowerCase();
        String t = type == null ? "" : type.toLowerCase();
        // A status type wins over every sub_type.
        if ("status".equals(t)) {
            return " updated status ";
        }
        // Prefixes are tested in this order and the first match wins, with an unknown or empty
        // sub_type falling back to "added". For example, "listen" gives "listened to" and
        // "commented" gives "commented on", but "watching" gives "added" because only the full
        // prefix "watched" matches.
        String verb = s.startsWith("like") ? "liked" : s.startsWith("repost") ? "reposted" : s.startsWith("share") ? "shared"
                : s.startsWith("comment") ? "commented on" : s.startsWith("follow") ? "followed" : s.startsWith("dedicate") ? "dedicated"
                : s.startsWith("watched") ? "watched" : s.startsWith("play") || s.startsWith("listen") ? "listened to"
                : s.startsWith("create") ? "created" : "added";
        // A profile, fanpage or missing type gets no noun after the verb; for example ("follow",
        // "profile") gives " followed ".
        if ("profile".equals(t) || "fanpage".equals(t) || t.isEmpty()) {
            return " " + verb + " ";
        }
        // Any other type is appended with an article chosen from its first letter: ("like",
        // "song") gives " liked a song " and ("share", "album") gives " shared an album ". Only a,
        // e, i, o and u count as vowels, so the article follows spelling, not sound.
        return " " + verb + ("aeiou".indexOf(t.charAt(0)) >= 0 ? " an " : " a ") + t + " ";
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserid() { return userid; }
    public String getFirst_name() { return first_name; }
    public String getLast_name() { return last_name; }
    public String getProfile_pic() { return profile_pic; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSub_type() { return sub_type; }
    public String getType_id() { return type_id; }
    public String getTitle() { return title; }
    public String getDate() { return date; }
    public String getTime() { return time; }
    public String getSongsCount() { return songsCount; }
    public String getDownloadUrl() { return downloadUrl; }
    public Content getContent_info() { return content_info; }
    public void setContent_info(Content content_info) { this.content_info = content_info; }
    public User getUserInfo() { return userInfo; }
    public void setUserInfo(User userInfo) { this.userInfo = userInfo; }
    public int getIsAd() { return isAd; }
}
