/*
 * Holds the inbox as a list of Threads, each naming the other user, the last message text and an
 * isAd flag. SenderInfo carries that user's id, names and picture, and Conversation reuses it for
 * the other participant of an open thread.
 */
package com.garrorio.android.models;

import java.util.ArrayList;

/**
 * The inbox (messages response): one entry per chat thread.
 */
public class Messages {

    private ArrayList<Threads> f_threads;

    public static class Threads {
        private String t_userid, last_message;
        private SenderInfo t_userinfo;
        /**
         * isAd is an int flag, like the isAd fields of the other list models.
         */
        private int isAd;

        public String getT_userid() { return t_userid; }
        public String getLast_message() { return last_message; }
        public SenderInfo getT_userinfo() { return t_userinfo; }
        public int getIsAd() { return isAd; }
    }

    /**
     * SenderInfo is static and public, so it can be built and used without an enclosing Messages.
     */
    public static class SenderInfo {
        private String user_id, first_name, last_name, profile_pic;

        public String getUser_id() { return user_id; }
        public String getFirst_name() { return first_name; }
        public String getLast_name() { return last_name; }
        public String getProfile_pic() { return profile_pic; }
    }

    public ArrayList<Threads> getF_threads() { return f_threads; }
}
